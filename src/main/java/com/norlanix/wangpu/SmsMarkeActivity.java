/*
 * Lets the user pick which customers get an SMS, grouped by the category titles passed in the
 * intent. The first spinner callback starts five LoadTask runs. Each run fetches one category,
 * drops numbers that are not 11 characters long, copies names from phone contacts, and caches the
 * list in allSource under its bare title. A background thread polls threadCount once per second,
 * and at zero it posts arg1 1 to mHandler, which shows the latest selected title's list and
 * enables both buttons. Tapping rows toggles checkboxes, and either button forwards the selected
 * numbers.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.util.SystemContacts;
import com.norlanix.wangpu.viewpage.SmsMarkAdapter;
import com.norlanix.wangpu.views.SmsMarkeTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择短信要发送的customers
 */
public class SmsMarkeActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private SmsMarkeTitleView titleView;
	private AdapterView.OnItemSelectedListener spinnerOnItemSelect;
	private String[] titleString;
	private RelativeLayout startSendLayout, bottomLayout;
	private Button templateBtn;

	private ListView listView;
	private SmsMarkAdapter cusAdapter;
	private List<Customer> sourcePhone;
	/**
	 * Cached customer lists keyed by bare title text, written only by LoadTask.onPostExecute on
	 * the main thread.
	 */
	private Map<String, List<Customer>> allSource;
	/**
	 * Holds a category id taken from keyID, not a spinner index; the buttons send it as
	 * customizer_category.
	 */
	private int choosedPosition;
	/**
	 * Keeps the polling loop alive; the polling thread clears it itself once threadCount hits
	 * zero, so the final message is posted once.
	 */
	private boolean isThreading = true;
	/**
	 * Counts LoadTask runs not yet finished; it starts at 5 and each onPostExecute subtracts one.
	 */
	private int threadCount;
	private ArrayList<String> titleSpinnerSource;
	private ArrayList<Integer> titleSpinnerCount;
	/**
	 * Index into titleString of the latest spinner selection, read by mHandler to pick which
	 * cached list to show.
	 */
	private int choosePositionOrder;
	/**
	 * True until the first spinner callback, which is the one that starts loading.
	 */
	private boolean judgeSpinnerFirst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_mark);

		titleView = new SmsMarkeTitleView(this);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(titleView, params);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		initView();
		new Thread() {

			@Override
			public void run() {
				// The sleep comes before the check, so the list appears up to a second after the
				// last task ends; an interrupt is only logged and the loop goes on.
				while (isThreading) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (threadCount == 0) {
						isThreading = false;
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						// Messages with arg1 0 match no case in the handler and change nothing.
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
				}
				super.run();
			}

		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// Runs on the main thread once every category is loaded. It shows the chosen title's
			// list and enables the two buttons that stayed disabled until now.
			case 1:
				sourcePhone.clear();
				// The index is whatever was picked last, so a selection made during loading is
				// honored here.
				sourcePhone.addAll(allSource.get(titleString[choosePositionOrder]));
				cusAdapter = new SmsMarkAdapter(SmsMarkeActivity.this,
						sourcePhone, true);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(cusAdapter);
				startSendLayout.setEnabled(true);
				templateBtn.setEnabled(true);
				titleView.hideProgress();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void initView() {
		// Must equal the number of LoadTask runs started below, or the handler fires too early or
		// never.
		threadCount = 5;
		allSource = new HashMap<String, List<Customer>>();
		judgeSpinnerFirst = true;

		titleSpinnerSource = new ArrayList<String>();
		titleSpinnerCount = new ArrayList<Integer>();
		startSendLayout = (RelativeLayout) findViewById(R.id.start_sendLayout_id);
		templateBtn = (Button) findViewById(R.id.template_id);

		// "ONE" carries the titles and "TWO" their ids in the same order, so keyID[i] belongs to
		// titleString[i].
		titleString = (String[]) getIntent().getBundleExtra("SOURCE")
				.getSerializable("ONE");

		// Each label starts as the bare title with a count of 0 until its task finishes.
		for (String string : titleString) {
			titleSpinnerSource.add(string);
			titleSpinnerCount.add(0);

		}
		final int[] keyID = (int[]) getIntent().getBundleExtra("SOURCE")
				.getSerializable("TWO");
		titleView.initSpinnerData(titleSpinnerSource);

		spinnerOnItemSelect = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (judgeSpinnerFirst) {

					judgeSpinnerFirst = false;
					// Both arrays need at least five entries; only indexes 0 to 4 are loaded, and
					// the fields set here are overwritten by the current position right after the
					// loop.
					for (int i = 0; i < 5; i++) {
						choosedPosition = keyID[i];
						choosePositionOrder = i;
						LoadTask loadPhone = new LoadTask(choosedPosition,
								choosePositionOrder);
						loadPhone.execute();
					}
				} else if (allSource.containsKey(titleString[position])) {

					// Later selections only swap in the list cached in allSource under the bare
					// title; a group still loading is shown by the handler once all are loaded.
					sourcePhone.clear();
					sourcePhone.addAll(allSource.get(titleString[position]));
					cusAdapter = new SmsMarkAdapter(SmsMarkeActivity.this,
							sourcePhone, true);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(cusAdapter);
					startSendLayout.setEnabled(true);
					templateBtn.setEnabled(true);

				}
				// Runs for every selection, including the first, so the buttons use the id of what
				// the spinner shows.
				choosedPosition = keyID[position];
				choosePositionOrder = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		titleView.setSpinnerOnItemSelect(spinnerOnItemSelect);

		listView = (ListView) findViewById(R.id.phone_list_id);
		listView.setOnItemClickListener(this);
		sourcePhone = new ArrayList<Customer>();
		cusAdapter = new SmsMarkAdapter(this, sourcePhone, true);
		listView.setAdapter(cusAdapter);

		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout_sms_id);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = Utils.getActionTitleHeight(this);
		bottomLayout.setLayoutParams(params);

		startSendLayout.setOnClickListener(this);
		// Both buttons stay disabled until a list is shown, by mHandler or by a later selection of
		// a loaded group.
		startSendLayout.setEnabled(false);
		templateBtn.setOnClickListener(this);
		templateBtn.setEnabled(false);

	}

	protected List<Customer> getCustomer(int position) {
		// Positions that Customer.isAllCustomer accepts load every customer; any other position is
		// treated as a loyalty level.
		return Customer.isAllCustomer(position) ? Customer
				.getAllCustomers(this) : Customer.getCustomersByLoyalty(this,
				position);
	}

	/**
	 * choosePosition is the category id passed to getCustomer, and titlePosition indexes its title
	 * and label.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<Customer>> {

		public int choosePosition;
		public int personCount;
		public int titlePosition;

		public LoadTask(int position, int titlePosition) {

			choosePosition = position;
			this.titlePosition = titlePosition;

		}

		@Override
		protected List<Customer> doInBackground(Void... params) {

			Map<String, Customer> customerMap = new HashMap<String, Customer>();

			List<Customer> customers = getCustomer(choosePosition);
			List<SystemContacts.Contact> contacts = SystemContacts
					.getContacts(SmsMarkeActivity.this);

			personCount = customers.size();
			// Each customer enters customerMap under its space-stripped number before the length
			// test, which reads the raw number. Stepping i back after a removal keeps the next one
			// from being skipped: with 13800000000 and 12345, index 1 is removed, personCount
			// drops from 2 to 1, and the loop ends at size 1.
			for (int i = 0; i < customers.size(); i++) {
				customerMap.put(
						customers.get(i).mobile.replace(" ", "").trim(),
						customers.get(i));
				if (customers.get(i).mobile.length() != 11) {
					customers.remove(i);
					personCount--;
					i--;
				}
			}

			// A contact whose stripped number matches a key has its name copied into that
			// customer's displayName.
			for (SystemContacts.Contact contact : contacts) {
				String mobilephone = contact.mobile.replace(" ", "").trim();

				if (customerMap.containsKey(mobilephone)) {
					customerMap.get(mobilephone).displayName = contact.name;
				}
			}

			return customers;
		}

		@Override
		protected void onPostExecute(List<Customer> result) {
			// The label becomes the title plus the count in parentheses, so "VIP" with 3 kept
			// gives "VIP(3)", while allSource keeps the bare title as its key.
			titleSpinnerCount.set(titlePosition, personCount);
			titleSpinnerSource.set(titlePosition, titleString[titlePosition]
					+ "(" + titleSpinnerCount.get(titlePosition) + ")");
			titleView.update();

			// An empty result is stored as a new empty list so the handler's addAll has a list to
			// read.
			if (result.size() == 0) {
				List<Customer> nullLis = new ArrayList<Customer>();
				allSource.put(titleString[titlePosition], nullLis);
			} else {
				allSource.put(titleString[titlePosition], result);

			}
			// The polling thread waits on this decrement, which comes after the cache is written.
			threadCount--;

		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	@Override
	public void onClick(View v) {
		Bundle map = new Bundle();
		// Selections are read from whichever adapter is current, and each title switch builds a
		// new one.
		List<String> choosePhone = cusAdapter.getSelectItems();
		int i = 0;
		String[] countPhone = new String[choosePhone.size()];
		for (String string : choosePhone) {
			countPhone[i] = string;
			i++;
		}
		// Both targets get this Bundle, with the numbers as a String array under "ONE" and their
		// count sent alongside as COUNT_SIZE.
		map.putSerializable("ONE", countPhone);

		switch (v.getId()) {
		case R.id.start_sendLayout_id:
			Intent intent = new Intent(this, SMSSalesActivity.class);
			intent.putExtra("customizer_category", choosedPosition);
			intent.putExtra("PHONE_LIST", map);
			intent.putExtra("COUNT_SIZE", choosePhone.size());
			// Only the send screen gets MESSAGE, set to an empty string.
			intent.putExtra("MESSAGE", "");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.template_id:

			Intent intent1 = new Intent(this, TemplateActivity.class);
			intent1.putExtra("customizer_category", choosedPosition);
			intent1.putExtra("PHONE_LIST", map);
			intent1.putExtra("COUNT_SIZE", choosePhone.size());
			startActivity(intent1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tapped row's checkbox in the adapter, then redraws the list.
		cusAdapter.setCheckBox(position);
		cusAdapter.notifyDataSetChanged();
	}

}
