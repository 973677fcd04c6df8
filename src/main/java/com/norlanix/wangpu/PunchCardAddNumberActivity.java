/*
 * Lets the user add phone numbers to the punch card list in one of two modes, chosen by the "TYPE"
 * intent extra: 0 is manual entry of a name and an 11-character phone, and 1 is picking from
 * device contacts. In mode 1, LoadTask reads and dedupes the contacts in the background, keeps
 * 11-character numbers, and fills a pinyin-sorted list with a letter side bar and a search filter
 * wired through afterTextChanged. The action button in the custom action bar sends the chosen
 * entries through User.punchCardAddItem, with this activity as the Retrofit callback. success
 * refreshes Utils.PUNCH_CARD_HANDLER and finishes, while failure only hides the loading view.
 * isDataNull is shared by the action handler, LoadTask and filterData, and initTopBar must run
 * before initView because initView reads the intent that initTopBar stores.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.util.CharacterParser;
import com.norlanix.wangpu.util.PhoneListAdapter;
import com.norlanix.wangpu.util.SystemContacts;
import com.norlanix.wangpu.views.PunchCardAddNumberHead;
import com.norlanix.wangpu.views.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PunchCardAddNumberActivity extends SherlockActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, Callback<RemoteService.OperationMessage> {

	private RelativeLayout addManuallyLayout;
	private PunchCardAddNumberHead titleView;
	private RelativeLayout addFromAddressBook;
	private EditText nameEditText;
	private EditText phoneEditText;
	private View.OnClickListener titleActionOnClick;
	private View loadView;
	private boolean isJudge = true;
	private Intent intent;
	private SearchView searchView;
	private ListView myList;
	private PhoneListAdapter adapter;
	private CharacterParser characterParser;
	private List<PhoneItem> itemSource;
	private List<PhoneItem> sortItemSource;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialogText;
	private boolean isDataNull = false;

	/**
	 * Reads "customizer_category" from the extras, where getInt yields 0 when the key is absent.
	 * Customer.isAllCustomer decides whether every customer is loaded or only those of that
	 * loyalty category.
	 */
	protected List<Customer> getCustomer() {
		Bundle bundle = this.getIntent().getExtras();
		Integer customizerCategory = bundle.getInt("customizer_category");
		if (Customer.isAllCustomer(customizerCategory)) {
			return Customer.getAllCustomers(this);
		} else {
			return Customer.getCustomersByLoyalty(this, customizerCategory);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punchcard_add_number);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initTopBar();// 初始化topbar
		initView();

		// The side bar shows the touched letter in dialogText. The listener scrolls to the first
		// row of that letter, and getPositionForSection returns -1 when no row has it, so the list
		// then stays where it is.
		sideBar.setTextView(dialogText);//设置右侧触摸监听  
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置  
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					myList.setSelection(position);
				}
			}
		});

		myList.setOnItemClickListener(this);
	}

	public void initTopBar() {
		intent = getIntent();
		titleView = new PunchCardAddNumberHead(this);
		// Only values 0 and 1 change the search box; any other TYPE leaves the head view's default
		// state.
		switch (intent.getIntExtra("TYPE", -1)) {
		case 0:
			titleView.hideSearch();
			break;
		case 1:
			titleView.showSearch();
			break;
		default:
			break;
		}

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
		//设置自定义actionbar  
		getSupportActionBar().setCustomView(titleView, params);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// setDisplayOptions replaces the whole option mask, so after this call only
		// DISPLAY_SHOW_CUSTOM is set.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		titleActionOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.closeKeyBox(PunchCardAddNumberActivity.this);
				// isDataNull is set while the address book loads and by LoadTask when it yields no
				// usable numbers; the action then does nothing. It starts false, so the manual mode
				// is never blocked by it.
				if (!isDataNull) {
					if (Utils.isNetworkConnected(PunchCardAddNumberActivity.this)) {
						List<String> sourceItem = new ArrayList<String>();

						// 0: 手动添加, 其他: 从通讯录添加
						if (intent.getIntExtra("TYPE", -1) == 0) {
							Utils.closeKeyBox(PunchCardAddNumberActivity.this);
							if (!nameEditText.getText().toString().trim().equals("")
									&& !phoneEditText.getText().toString().trim().equals("")) {
								// Only the trimmed length is checked here; digits are limited by
								// the number input type set in initView. For example, "123456789"
								// (9 characters) shows phone_length_limit and sends nothing.
								if (phoneEditText.getText().toString().trim().length() != 11) {
									Utils.showToastError(PunchCardAddNumberActivity.this,
											R.string.phone_length_limit);
								} else {
									// Builds the quoted "phone:name" form, for example phone
									// "12345678901" and name "Ann" give "'12345678901:Ann'".
									String itemStrings = "'"
											+ phoneEditText.getText().toString().trim()
											+ ":"
											+ nameEditText.getText().toString().trim() + "'";
									sourceItem.add(itemStrings);
									// The loading view stays visible until success or failure
									// hides it. The catch hides it only when punchCardAddItem
									// throws before any request is made.
									loadView.setVisibility(View.VISIBLE);
									try {
										User.punchCardAddItem(sourceItem,
												PunchCardAddNumberActivity.this);
									} catch (Exception e) {
										Utils.showToastError(PunchCardAddNumberActivity.this,
												R.string.remote_server_error);
										loadView.setVisibility(View.GONE);
									}
								}
							} else {
								Utils.showToastError(PunchCardAddNumberActivity.this, R.string.empty_no);
							}
						} else {
							// The adapter's selection strings are sent after trimming, without the
							// quoting used in manual mode.
							if (adapter.getSelectItems().size() > 0) {
								loadView.setVisibility(View.VISIBLE);
								for (String itemText : adapter.getSelectItems()) {
									sourceItem.add(itemText.trim());
								}
								try {
									User.punchCardAddItem(sourceItem,
											PunchCardAddNumberActivity.this);
								} catch (Exception e) {
									Utils.showToastError(PunchCardAddNumberActivity.this,
											R.string.remote_server_error);
								}
							} else {
								Utils.showToastError(PunchCardAddNumberActivity.this,
										R.string.choose_phone);
							}
						}
					} else {
						Utils.showToastError(PunchCardAddNumberActivity.this,
								R.string.login_network_error);
					}
				}
			}
		};
		titleView.setActionOnClick(titleActionOnClick);
		// Registers this activity as the TextWatcher of the search box, so each edit reaches
		// afterTextChanged and then filterData.
		titleView.setFilterEdittext(this);
	}

	public void initView() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.center_dialog);

		nameEditText = (EditText) findViewById(R.id.edittext_name_id);
		nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		nameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		phoneEditText = (EditText) findViewById(R.id.edittext_phone_id);
		phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		loadView = findViewById(R.id.load_id);

		addManuallyLayout = (RelativeLayout) findViewById(R.id.add_manually_layout_id);
		addFromAddressBook = (RelativeLayout) findViewById(R.id.add_address_book_id);

		nameEditText = (EditText) findViewById(R.id.edittext_name_id);
		phoneEditText = (EditText) findViewById(R.id.edittext_phone_id);

		myList = (ListView) findViewById(R.id.listview);
		// adapter is still null here; LoadTask.onPostExecute creates the real adapter and sets it
		// on the list.
		myList.setAdapter(adapter);
		switch (intent.getIntExtra("TYPE", -1)) {
		case 0:
			loadView.setVisibility(View.GONE);
			addManuallyLayout.setVisibility(View.VISIBLE);
			addFromAddressBook.setVisibility(View.GONE);
			break;
		case 1:
			loadView.setVisibility(View.VISIBLE);
			addManuallyLayout.setVisibility(View.GONE);
			addFromAddressBook.setVisibility(View.VISIBLE);
			// LoadTask is started only from this branch, so the contact list, side bar and filter
			// have data only in mode 1.
			isDataNull = true;
			LoadTask item = new LoadTask();
			item.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	private class LoadTask extends AsyncTask<Void, Void, List<PhoneItem>> {

		@Override
		protected List<PhoneItem> doInBackground(Void... nil) {
			// These fields are created on the background thread and are read later on the main
			// thread by filledData, filterData and the comparator sort.
			characterParser = CharacterParser.getInstance();
			pinyinComparator = new PinyinComparator();
			itemSource = new ArrayList<PhoneItem>();
			sortItemSource = new ArrayList<PhoneItem>();
			Map<String, Customer> customerMap = new HashMap<String, Customer>();
			List<Customer> customers = getCustomer();
			List<SystemContacts.Contact> contactsAl = SystemContacts.getContacts(PunchCardAddNumberActivity.this);
			ArrayList<SystemContacts.Contact> contacts = new ArrayList<SystemContacts.Contact>();
			// The HashSet drops contacts that its equals and hashCode treat as equal, and loses
			// their order; the pinyin sort in onPostExecute sets the final order.
			HashSet<SystemContacts.Contact> hs = new HashSet<SystemContacts.Contact>();
			hs.addAll(contactsAl);
			contacts.clear();
			contacts.addAll(hs);

			for (Customer customer : customers) {
				// Numbers are keyed with spaces removed, so they match the normalised contact
				// numbers below. When two customers share a number, the later one replaces the
				// earlier in the map.
				customerMap.put(customer.mobile.replace(" ", "").trim(), customer);
			}
			for (SystemContacts.Contact contact : contacts) {
				String mobilephone = contact.mobile.replace(" ", "").trim();
				if (customerMap.containsKey(mobilephone)) {
					// A customer whose number matches a contact takes that contact's name as
					// displayName.
					customerMap.get(mobilephone).displayName = contact.name;
				}
				PhoneItem item = new PhoneItem();
				item.name = contact.name;
				item.phone = mobilephone;

				// Only numbers that are exactly 11 characters long after removing spaces are
				// listed. For example, "123 4567 8901" becomes "12345678901" and is kept, while a
				// 7-digit number is dropped.
				if (mobilephone.length() == 11) {
					itemSource.add(item);
				}
			}
			
			return itemSource;
		}

		@Override
		protected void onPostExecute(List<PhoneItem> phoneItems) {
			loadView.setVisibility(View.GONE);
			// With no usable numbers, isDataNull stays true, so the action button and the filter
			// do nothing and no adapter is created.
			if (phoneItems.size() == 0) {
				Utils.showToastError(PunchCardAddNumberActivity.this, R.string.no_empty_contacts);
				isDataNull = true;
			} else {
				isDataNull = false;
				// 根据首字母进行排序  
				sortItemSource = filledData(itemSource);
				Collections.sort(sortItemSource, pinyinComparator);
				// Replaces the list's adapter. From now on the side bar lookup, onItemClick,
				// filterData and the action handler all use this adapter.
				adapter = new PhoneListAdapter(PunchCardAddNumberActivity.this, sortItemSource);
				myList.setAdapter(adapter);
				sideBar.setVisibility(View.VISIBLE);
				sideBar.startAnimation(AnimationUtils.loadAnimation(PunchCardAddNumberActivity.this,
						R.anim.fade_in));
			}
		}

		/**
		 * Copies each item and sets sortLetters to the first character of getSpelling(name),
		 * uppercased, or "#" when that character is not A–Z. substring(0, 1) requires getSpelling
		 * to return a non-empty string.
		 */
		private List<PhoneItem> filledData(List<PhoneItem> data) {
			List<PhoneItem> mSortList = new ArrayList<PhoneItem>();
			for (int i = 0; i < data.size(); i++) {
				PhoneItem sortModel = new PhoneItem();
				sortModel.name = data.get(i).name;
				sortModel.phone = data.get(i).phone;
				//汉字转换成拼音  
				String sortString = characterParser.getSpelling(data.get(i).name).substring(0, 1)
						.toUpperCase();
				// 正则表达式，判断首字母是否是英文字母  
				if (sortString.matches("[A-Z]")) {
					sortModel.sortLetters = sortString.toUpperCase();
				} else {
					sortModel.sortLetters = "#";
				}
				mSortList.add(sortModel);
			}
			return mSortList;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position goes to the adapter, and the action handler later reads the chosen rows
		// back through adapter.getSelectItems.
		adapter.setCheckBox(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void failure(RetrofitError error) {
		// The activity stays open with its input intact, so the action can be tapped again.
		Utils.showToastError(PunchCardAddNumberActivity.this, "error");
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void success(RemoteService.OperationMessage result, Response response) {
		// Refreshes the punch card data held by the shared handler before closing, so the previous
		// screen can show the added numbers.
		Utils.PUNCH_CARD_HANDLER.refreshData();
		loadView.setVisibility(View.GONE);
		PunchCardAddNumberActivity.this.finish();
	}

	/**
	 * Keeps names that contain filterStr or whose getSpelling result starts with it; both checks
	 * are case-sensitive. An empty filter shows the whole sorted list. Filtering does nothing
	 * while isDataNull is set.
	 */
	private void filterData(String filterStr) {
		List<PhoneItem> filterDataList = new ArrayList<PhoneItem>();
		if (!isDataNull) {
			if (TextUtils.isEmpty(filterStr)) {
				// An empty filter reuses sortItemSource itself, so the sort below reorders that
				// list in place.
				filterDataList = sortItemSource;
			} else {
				filterDataList.clear();
				for (PhoneItem sortModel : sortItemSource) {
					String name = sortModel.name;
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSpelling(name).startsWith(filterStr.toString())) {
						filterDataList.add(sortModel);
					}
				}
			}

			// 根据a-z进行排序  
			Collections.sort(filterDataList, pinyinComparator);
			adapter.updateListView(filterDataList);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In any mode other than manual, Back is used up in steps. The first press clears typed
		// search text, the next restores the search icon if it is hidden, and only then does the
		// default Back handling run. getRepeatCount() == 0 keeps a held key from running these
		// steps repeatedly.
		if (intent.getIntExtra("TYPE", -1) != 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				if (titleView.getEditTextLength() > 0) {
					titleView.setEditText("");
					return true;
				}
				if (!titleView.isSearchIconShow()) {
					titleView.showSearch();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void afterTextChanged(Editable s) {
		filterData(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) item goes through onBackPressed to get the slide animation; super is still
		// called and its result returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@TargetApi(5)
	@Override
	public void onBackPressed() {
		// The transition is overridden after super.onBackPressed finishes the activity, so the
		// closing uses the right-push animations.
		super.onBackPressed();
		//设置左入右出反转动画  
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Row model. phone holds the number with spaces removed, and sortLetters is filled only by
	 * filledData with an uppercase letter or "#".
	 */
	public static class PhoneItem {
		public String name;
		public String phone;
		public String sortLetters;

	}

	/**
	 * "#" sorts after every letter and "@" before every letter; other values compare
	 * alphabetically. For example, "A" < "Z" < "#". Equal letters, "#" with "#" too, compare equal.
	 */
	public class PinyinComparator implements Comparator<PhoneItem> {

		@Override
		public int compare(PhoneItem o1, PhoneItem o2) {
			if (o1.sortLetters.equals(o2.sortLetters)) {
				return 0;
			} else if (o1.sortLetters.equals("@") || o2.sortLetters.equals("#")) {
				return -1;
			} else if (o1.sortLetters.equals("#") || o2.sortLetters.equals("@")) {
				return 1;
			} else {
				return o1.sortLetters.compareTo(o2.sortLetters);
			}
		}
	}
}
