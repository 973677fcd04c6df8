/*
 * Lists customers recorded as arrivals, grouped under their arrival day with the newest day first.
 * LoadTask reads arrival records and the phone's contacts in the background, names each customer
 * whose mobile matches a saved contact, and buckets customers by a yyyy-MM-dd string.
 * onPostExecute sorts those keys, switches between the empty, loading and list views, and hands
 * keys plus map to ArrivalCustomersListAdapter, whose rows offer call and add-contact buttons.
 * SwitchActionProvider supplies an action-bar switch bound to the stored arrival-notification
 * preference.
 */
package com.norlanix.wangpu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.ArrivalCustomer;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.util.SystemContacts;
import com.norlanix.wangpu.views.SwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;
import za.co.immedia.pullableview.PinnedHeaderListView;

/**
 * this class is used to display those
 * customers who arrived at some store
 * displayed with grouping and ordering 
 *
 */
@SuppressLint("SimpleDateFormat") 
public class ArrivalCustomerActivity extends SherlockActivity {
	/**
	 * Assigned only in onPostExecute, so it stays null until the first load finishes.
	 */
	private PinnedHeaderListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrival_customers);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		new LoadTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_arrival_customer, menu);
		// Each menu build starts another load, so the list is rebuilt and its adapter replaced
		// once more.
		new LoadTask().execute();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case falls into default, so after going back it returns the superclass result;
		// menu_templates returns true without further action.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		default:
			return super.onOptionsItemSelected(item);
		case R.id.menu_templates:
			return true;
		}
	}

	@Override
	@TargetApi(5)
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Action-bar provider whose view is a switch that mirrors the stored notification setting and
	 * writes it back on click.
	 */
	public static class SwitchActionProvider extends ActionProvider {
		Context mContext;
		public SwitchActionProvider(Context context) {
			super(context);
			mContext = context;
		}

		// This is where the magic happens, have your view ready to go
		// then return it!
		@Override
		public View onCreateActionView() {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.arrival_cus_notification_switch, null);
			final SwitchView switchView = (SwitchView) view.findViewById(R.id.notification_switch);
			// The initial state comes from ArrivalCustomer.isNotifiable, so each newly created
			// view reflects the saved preference.
			switchView.setChecked(ArrivalCustomer.isNotifiable(mContext));
			switchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves whatever checked state the switch reports at the moment it is clicked.
					ArrivalCustomer.changeNotifyPreference(mContext, switchView.isChecked());
				}
			});
			return view;
		}
	}
	
	/**
	 * an specific implementation of PinnedHeaderListView
	 * in this <code>ListView</code>, the group header is date,
	 * that is, those customers who arrived within the same date
	 * are grouped by date
	 */
	public class ArrivalCustomersListAdapter extends SectionedBaseAdapter {
		/**
		 * Date keys in display order. Each must be a key of customers, because every lookup goes
		 * through sections.get(section) into the map.
		 */
		private List<String> sections;
		private Map<String, List<Customer>> customers;

		public ArrivalCustomersListAdapter(List<String> sections,
				Map<String, List<Customer>> customers) {
			this.sections = sections;
			this.customers = customers;
		}

		@Override
		public Object getItem(int section, int position) {
			return customers.get(sections.get(section)).get(position);
		}

		/**
		 * All rows report the same id, 0.
		 */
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
		
		/**
		 * Binds the row's call and add-contact buttons to this customer. Rebinding on every
		 * getItemView keeps recycled rows from acting on a previous customer.
		 */
		private void installListener(View layout, final Customer customer) {
			ImageButton callBtn = (ImageButton) layout.findViewById(R.id.call_phone);
			ImageButton addContactBtn = (ImageButton) layout.findViewById(R.id.add_contact);
			callBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL dials the customer's mobile directly, passed as a tel: URI.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customer.mobile));
					startActivity(intent);
				}
			});
			addContactBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the contact editor prefilled with the mobile and an empty name.
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType("vnd.android.cursor.dir/contact");
					intent.putExtra("name", "");
					intent.putExtra("phone", customer.mobile);
					startActivityForResult(intent, 2);
				}
			});
		}
		
		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {
			Customer customer = this.customers.get(sections.get(section)).get(position);

			// Inflates only when no row is recycled; otherwise the old view is refilled with this
			// customer's data.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.activity_sms_list_item, null);
			}
            ((TextView) convertView.findViewById(R.id.mobile_number)).setText(Utils.numberEncryption(customer.mobile));
			// A matched contact name hides the add-contact button; without one, a fixed label is
			// shown and the button is offered.
			if (customer.displayName != null) {
				((TextView) convertView.findViewById(R.id.contact_name)).setText(customer.displayName);
				convertView.findViewById(R.id.add_contact).setVisibility(View.GONE);
			} else {
				((TextView) convertView.findViewById(R.id.contact_name)).setText("未知");
				convertView.findViewById(R.id.add_contact).setVisibility(View.VISIBLE);
			}
			installListener(convertView, customer);
			return convertView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			LinearLayout layout = null;
			// Headers follow the same reuse rule, and the text is set to the section's date key in
			// either case.
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(
						R.layout.list_group_arrival_customer, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			((TextView) layout.findViewById(R.id.textItem)).setText(sections
					.get(section));
			return layout;
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Object> {
		/**
		 * Each task owns its formatter and uses it only inside doInBackground.
		 */
		private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		protected Object doInBackground(Void... params) {
			List<ArrivalCustomer> arrivalCustomers = ArrivalCustomer.findAllCustomers();
			List<SystemContacts.Contact> contacts = SystemContacts.getContacts(ArrivalCustomerActivity.this);
			Map<String, SystemContacts.Contact> contactMap = new HashMap<String, SystemContacts.Contact>();
			Map<String, List<Customer>> customerMap = new HashMap<String, List<Customer>>();
			// Contacts are keyed by mobile with spaces removed, and only results exactly 11
			// characters long are kept. For example, "123 4567 8901" becomes the key
			// "12345678901", while a 10-digit number is dropped.
			for (SystemContacts.Contact contact : contacts) {
				String mobile = contact.mobile.replace(" ", "");
				if (mobile.length() == 11) {
					contactMap.put(mobile, contact);
				}
			}
			// Groups by formatted day, creating a day's list the first time that date is seen.
			for (ArrivalCustomer arrivalCustomer : arrivalCustomers) {
				String group = formatter.format(arrivalCustomer.getDate());
				List<Customer> customers;
				if (customerMap.containsKey(group)) {
					customers = customerMap.get(group);
				} else {
					customers = new ArrayList<Customer>();
					customerMap.put(group, customers);
				}
				// Arrival mobiles are looked up as stored, without stripping spaces, so only exact
				// matches get a name.
				SystemContacts.Contact contact = contactMap.get(arrivalCustomer.mobile);
				// Every listed customer is created with LOYALTY_LOYAL, whatever its record holds.
				Customer customer = new Customer(arrivalCustomer.mobile, Customer.LOYALTY_LOYAL);
				if (contact != null) {
					customer.displayName = contact.name;
				}
				customers.add(customer);
			}
			return customerMap;
		}

		@Override
		protected void onPostExecute(Object result) {
			@SuppressWarnings("unchecked")
			Map<String, List<Customer>> customerMap = (Map<String, List<Customer>>)result;
			listView = (PinnedHeaderListView) findViewById(R.id.arrival_customers_list);
			// An empty map shows the empty-state view and hides the list; the loading indicator is
			// hidden in both branches.
			if (customerMap.isEmpty()) {
				findViewById(R.id.arrival_contact_null).setVisibility(View.VISIBLE);
				findViewById(R.id.arrival_loading_indicator).setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else {
				findViewById(R.id.arrival_loading_indicator).setVisibility(View.GONE);
				findViewById(R.id.arrival_contact_null).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// yyyy-MM-dd strings sort lexically in date order, so sorting and then reversing puts
			// the latest day first. The adapter is set even when there are no days.
			List<String> dates = new ArrayList<String>(customerMap.keySet());
			Collections.sort(dates);
			Collections.reverse(dates);
			listView.setAdapter(new ArrivalCustomersListAdapter(dates, customerMap));
		}
	}
}
