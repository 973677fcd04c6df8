/*
 * Lists punch-card entries under a header of late-arrival counts and working hours, with pull-down
 * refresh. initData loads the entries in one AsyncTask, whose onPostExecute rebuilds sourcesItem
 * and the adapter and chains BindTaskGetLateStat to fill the header. Because the header view
 * occupies list position 0, each click, long press or delete maps a list position p to sourcesItem
 * index p - 1. A long press stores that index in positionFinal and opens a confirm dialog;
 * confirming runs BindTaskForDele, which removes the entry locally on success. The activity
 * registers itself in Utils.PUNCH_CARD_HANDLER so refreshData can reload it from elsewhere.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.model.RemoteService.EmployeesLateStat;
import com.norlanix.wangpu.model.RemoteService.OperationMessage;
import com.norlanix.wangpu.model.RemoteService.PunchCard;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.tasks.PunchCardHandler;
import com.norlanix.wangpu.util.TestSectionedAdapter;
import com.norlanix.wangpu.views.TrendsItemView;

import java.util.ArrayList;
import java.util.List;

public class PunchCardActivity extends SherlockActivity implements
		OnClickListener, PunchCardHandler, OnItemLongClickListener {
	private ListView listView;
	private View progress;
	private TestSectionedAdapter sectionedAdapter;
	/**
	 * Entries behind the adapter, replaced by a new list on every load and null until the first
	 * load finishes.
	 */
	private List<PunchCard> sourcesItem;
	/**
	 * A PunchCard used only to hold the header's hours and late counts; it is never added to the
	 * list.
	 */
	private PunchCard headerItem;
	private TrendsItemView lateDay;
	private TrendsItemView lateMonth;
	private TrendsItemView lateLastMonth;
	private TextView dataTextView;
	private PullToRefreshListViewTwo mPullRefreshListView;
	private AlertDialog deleDialog;
	/**
	 * sourcesItem index of the last long-pressed entry, read when the delete dialog is built and
	 * when it is confirmed.
	 */
	private int positionFinal;
	/**
	 * Working hours from the last stat load, empty until then, and handed to the settings screen
	 * from the menu.
	 */
	private String officeHour;
	private String nonOfficeHour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_card);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Registered before the first load so that refreshData calls made through the handler
		// reach this instance.
		Utils.PUNCH_CARD_HANDLER = this;
		init();
		initData(false);
	}

	private void init() {
		officeHour = "";
		nonOfficeHour = "";
		progress = findViewById(R.id.progress_id);
		headerItem = new PunchCard();
		mPullRefreshListView = (PullToRefreshListViewTwo) findViewById(R.id.alliance_enterprise_list);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshViews) {
						initData(true);
					}

					// Pull-up is ignored; only pull-down reloads the list.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshViews) {
					}
				});
		listView = mPullRefreshListView.getRefreshableView();
		View layout = LayoutInflater.from(this).inflate(
				R.layout.head_view_punch_card, null);
		dataTextView = (TextView) layout.findViewById(R.id.data_id);
		lateDay = (TrendsItemView) layout.findViewById(R.id.late_today_id);
		lateMonth = (TrendsItemView) layout.findViewById(R.id.late_month_id);
		lateLastMonth = (TrendsItemView) layout
				.findViewById(R.id.late_before_month_id);
		lateDay.setOnClickListener(this);
		lateMonth.setOnClickListener(this);
		lateLastMonth.setOnClickListener(this);
		((RelativeLayout) layout.findViewById(R.id.local_add_layout))
				.setOnClickListener(this);
		((RelativeLayout) layout.findViewById(R.id.sms_add_layout))
				.setOnClickListener(this);
		// Adding this header makes it list position 0, so entry i appears at position i + 1.
		listView.addHeaderView(layout);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position > 0) {
					Intent intent = new Intent(PunchCardActivity.this,
							PunchCardAddNumberInfoActivity.class);
					// The header offset is removed here; for example, position 3 opens
					// sourcesItem.get(2).
					PunchCard item = sourcesItem.get(position - 1);
					intent.putExtra("id", item.id);
					intent.putExtra("mobile", item.mobile);
					intent.putExtra("name", item.name);
					PunchCardActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
	}

	/**
	 * Loads the entry list, then chains the late-stat task. isPullDown is true only for pull-down
	 * refresh and only controls onRefreshComplete.
	 */
	public void initData(final Boolean isPullDown) {
		if (Utils.isNetworkConnected(this)) {
			try {
				new AsyncTask<String, String, List<PunchCard>>() {
					@Override
					protected List<PunchCard> doInBackground(String... params) {
						// Starts as an empty list so that a failed fetch yields an empty list
						// instead of null.
						List<PunchCard> item = new ArrayList<PunchCard>();
						try {
							item = User.punchCard();
						} catch (Exception e) {
						}
						return item;
					}

					@Override
					protected void onPostExecute(List<PunchCard> result) {
						// Connectivity is checked again after the fetch; when offline the stat
						// task is skipped and only the entry list is shown.
						if (Utils.isNetworkConnected(PunchCardActivity.this)) {
							try {
								// The stat task starts before the adapter below exists, but its
								// onPostExecute runs later on this same main thread, so
								// sectionedAdapter is already set when it calls
								// notifyDataSetChanged.
								BindTaskGetLateStat bindTaskGetLateStat = new BindTaskGetLateStat(
										isPullDown);
								bindTaskGetLateStat.execute();
							} catch (Exception e) {
								Utils.showToastError(PunchCardActivity.this,
										R.string.remote_server_error);
							}
						} else {
							progress.setVisibility(View.GONE);
							Utils.showToastError(PunchCardActivity.this,
									R.string.login_network_error);
						}
						sourcesItem = new ArrayList<PunchCard>();
						sourcesItem.clear();
						List<PunchCard> entries = new ArrayList<PunchCard>();
						if (result.size() > 0) {
							for (PunchCard item : result) {
								// Each entry gets isClassfity 2 and an empty hour before it
								// reaches the adapter.
								item.isClassfity = 2;
								item.hour = "";
								entries.add(item);
							}
							sourcesItem.addAll(entries);
						}
						// A fresh adapter is built on every load, so list positions and
						// positionFinal refer to the newest sourcesItem.
						sectionedAdapter = new TestSectionedAdapter(
								PunchCardActivity.this, sourcesItem);
						listView.setAdapter(sectionedAdapter);
						super.onPostExecute(result);
						((LinearLayout) findViewById(R.id.arrival_loading_indicator))
								.setVisibility(View.GONE);
					}
				}.execute();
			} catch (Exception e) {
				((LinearLayout) findViewById(R.id.arrival_loading_indicator))
						.setVisibility(View.GONE);
			}
		} else {
			progress.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.arrival_loading_indicator))
					.setVisibility(View.GONE);
			Utils.showToastError(this, R.string.login_network_error);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Passes the current hours, which are both empty strings if the stats have not loaded yet.
		case R.id.punch_card_set:
			Intent intent = new Intent(this, PunchCardSetDateActivity.class);
			intent.putExtra("OFFICE_HOUR", officeHour);
			intent.putExtra("NON_OFFICE_HOUR", nonOfficeHour);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_punch_card, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Both dialog buttons report to this activity's onClick. The prompt shows the name at
	 * positionFinal, so that index must be set before this is called.
	 */
	public AlertDialog deleteDialog() {
		View view = View.inflate(this, R.layout.dialog_delete_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		view.findViewById(R.id.dialog_sure_btn).setOnClickListener(this);
		((TextView) view.findViewById(R.id.prompt))
				.setText(sourcesItem.get(positionFinal).name);
		view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
		return dialog;
	}

	@Override
	public void onClick(View view) {
		// The late-details intent is built on every click but is only started for the three stat
		// views, which pass Type as the string "1", "2" or "3".
		Intent intent = new Intent(this, PunchCardLateDetailsActivity.class);
		switch (view.getId()) {
		case R.id.dialog_cancel_btn:
			deleDialog.dismiss();
			break;
		case R.id.dialog_sure_btn:
			if (Utils.isNetworkConnected(this)) {
				progress.setVisibility(View.VISIBLE);
				// The id is read now, while positionFinal still points at the entry the dialog was
				// opened for.
				BindTaskForDele deleItem = new BindTaskForDele(
						sourcesItem.get(positionFinal).id);
				deleItem.execute();
			} else {
				Utils.showToastError(this, getResources()
						.getString(R.string.login_network_error));
			}
			// The dialog closes whether or not the delete was started.
			deleDialog.dismiss();
			break;
		case R.id.late_today_id:
			intent.putExtra("Type", "1");
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.late_month_id:
			intent.putExtra("Type", "2");
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.late_before_month_id:
			intent.putExtra("Type", "3");
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.local_add_layout:
			Intent intent1 = new Intent(this,
					PunchCardAddNumberActivity.class);
			// TYPE 0 marks the local-add entry point and TYPE 1 the SMS-add one for the same
			// screen.
			intent1.putExtra("TYPE", 0);
			startActivity(intent1);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.sms_add_layout:
			Intent intent2 = new Intent(this,
					PunchCardAddNumberActivity.class);
			intent2.putExtra("TYPE", 1);
			startActivity(intent2);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	public class BindTaskForDele extends
			AsyncTask<String, String, OperationMessage> {
		private int id;
		// The entry's index when the delete was confirmed, whatever is long-pressed meanwhile.
		private int position = positionFinal;
		public BindTaskForDele(int id) {
			this.id = id;
		}

		@Override
		protected OperationMessage doInBackground(String... params) {
			OperationMessage resultItem = null;
			try {
				resultItem = User.punchCardDeleItem(id);
			} catch (Exception e) {
			}
			return resultItem;
		}

		@Override
		protected void onPostExecute(OperationMessage result) {
			// Progress is hidden first, on every outcome.
			progress.setVisibility(View.GONE);
			// A null result means the remote call threw or returned null.
			if (result == null) {
				Utils.showToastError(PunchCardActivity.this,
						R.string.remote_server_error);
			} else {
				if (result.op.equals("ok")) {
					Utils.showToastError(
							PunchCardActivity.this,
							getResources().getString(
									R.string.delete_success));
					// On success the entry is removed locally instead of reloading, at the index
					// captured when the delete started.
					initDeleData(position);
				} else {
					Utils.showToastError(
							PunchCardActivity.this,
							getResources().getString(R.string.dele_faild));
				}
			}
			super.onPostExecute(result);
		}
	}

	public class BindTaskGetLateStat extends
			AsyncTask<String, String, EmployeesLateStat> {
		private boolean isPullDown;

		public BindTaskGetLateStat(boolean isPullDown) {
			this.isPullDown = isPullDown;
		}

		@Override
		protected EmployeesLateStat doInBackground(String... params) {
			EmployeesLateStat result = null;
			try {
				result = User.getEmployeesLateStat();
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(EmployeesLateStat result) {
			// On a null result the header keeps its old values, but the pull-down indicator is
			// still completed below.
			if (result == null) {
				progress.setVisibility(View.GONE);
				Utils.showToastError(PunchCardActivity.this,
						R.string.remote_server_error);
			} else {
				// Hours are set only when both are present. For example, 09:00 and 18:00 show as
				// the work_time string followed by "09:00--18:00".
				if (result.office_hour != null && result.non_office_hour != null) {
					headerItem.hour = getResources().getString(R.string.work_time)
							+ result.office_hour + "--"
							+ result.non_office_hour;
					dataTextView.setText(headerItem.hour);
					officeHour = result.office_hour;
					nonOfficeHour = result.non_office_hour;
				}
				// Each late count is checked separately, so a missing count keeps its previous
				// value in the header.
				if (result.late_num_day != null) {
					headerItem.late_num_day = result.late_num_day;
					lateDay.setValue(headerItem.late_num_day);
				}
				if (result.late_num_this_month != null) {
					headerItem.late_num_this_month = result.late_num_this_month;
					lateMonth.setValue(headerItem.late_num_this_month);
				}
				if (result.late_num_last_month != null) {
					headerItem.late_num_last_month = result.late_num_last_month;
					lateLastMonth.setValue(headerItem.late_num_last_month);
				}
				progress.setVisibility(View.GONE);
				sectionedAdapter.notifyDataSetChanged();
			}
			// Only a pull-down load started the refresh indicator, so only that path completes it.
			if (isPullDown) {
				mPullRefreshListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Removes the entry by index and redraws without asking the server for the list again.
	 */
	public void initDeleData(int position) {
		sourcesItem.remove(position);
		sectionedAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshData() {
		progress.setVisibility(View.VISIBLE);
		initData(false);
	}
	@Override
	@TargetApi(5)
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is the header and opens no dialog. Returning true consumes the long press in
		// every case, so no item click follows it.
		if (position > 0) {
			positionFinal = position - 1;
			deleDialog = deleteDialog();
			deleDialog.show();
		}
		return true;
	}
}
