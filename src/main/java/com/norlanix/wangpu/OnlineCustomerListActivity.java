package com.norlanix.wangpu;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.util.SystemContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;
import za.co.immedia.pullableview.PinnedHeaderListView;

/**
 * 客户列表: the online, today's new or all customers (extra "key" = on_line, new or all), grouped
 * in sections, with the names from the phone's contacts.
 */
public class OnlineCustomerListActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_customer_list);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		new LoadTask().execute(getIntent().getStringExtra("key"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class LoadTask extends AsyncTask<String, Void, Map<String, List<Customer>>> {

		@Override
		protected Map<String, List<Customer>> doInBackground(String... key) {
			Map<String, List<Customer>> customers;
			try {
				if ("on_line".equals(key[0])) {
					customers = Customer.getOnlineCustomersMap();
				} else if ("new".equals(key[0])) {
					customers = Customer.getTodayNewCustomersMap();
				} else {
					customers = Customer.getAllCustomersMap(OnlineCustomerListActivity.this);
				}
			} catch (Exception e) {
				return null;
			}
			Map<String, String> names = new HashMap<String, String>();
			for (SystemContacts.Contact contact : SystemContacts
					.getContacts(OnlineCustomerListActivity.this)) {
				names.put(contact.mobile.replace(" ", ""), contact.name);
			}
			for (List<Customer> group : customers.values()) {
				for (Customer customer : group) {
					customer.displayName = names.get(customer.mobile);
				}
			}
			return customers;
		}

		@Override
		protected void onPostExecute(Map<String, List<Customer>> customers) {
			findViewById(R.id.online_loading_indicator).setVisibility(View.GONE);
			if (customers == null) {
				Utils.showToastError(OnlineCustomerListActivity.this, R.string.login_network_error);
				return;
			}
			((PinnedHeaderListView) findViewById(R.id.online_customers_list))
					.setAdapter(new CustomersAdapter(customers));
		}
	}

	private class CustomersAdapter extends SectionedBaseAdapter {
		private List<String> sections;
		private Map<String, List<Customer>> customers;

		CustomersAdapter(Map<String, List<Customer>> customers) {
			this.customers = customers;
			this.sections = new ArrayList<String>(customers.keySet());
		}

		@Override
		public Object getItem(int section, int position) {
			return customers.get(sections.get(section)).get(position);
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}

		@Override
		public int getSectionCount() {
			return sections.size();
		}

		@Override
		public int getCountForSection(int section) {
			return customers.get(sections.get(section)).size();
		}

		@Override
		public View getItemView(int section, int position, View convertView, ViewGroup parent) {
			final Customer customer = customers.get(sections.get(section)).get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_sms_list_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.mobile_number)).setText(Utils
					.numberEncryption(customer.mobile));
			((TextView) convertView.findViewById(R.id.contact_name))
					.setText(customer.displayName != null ? customer.displayName : "未知");
			convertView.findViewById(R.id.add_contact).setVisibility(
					customer.displayName != null ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.call_phone).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
									+ customer.mobile)));
						}
					});
			convertView.findViewById(R.id.add_contact).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_INSERT);
							intent.setType("vnd.android.cursor.dir/contact");
							intent.putExtra("phone", customer.mobile);
							startActivity(intent);
						}
					});
			return convertView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_group_arrival_customer, parent, false);
			}
			((TextView) convertView.findViewById(R.id.textItem)).setText(sections.get(section));
			return convertView;
		}
	}
}
