/*
 * A dashboard panel that shows three customer counts and a 30-point line chart of new against
 * loyal customers, plus a single table row that opens staff attendance. The constructor inflates
 * the layout and draws an all-zero chart. It then wires the click handlers, starts polling for the
 * table's height and launches GetDataTask. Pulling down reruns the task, which fetches off the
 * main thread, hands the results to Customer for storage and then redraws from
 * Customer.trendsViewCount. The counts held in customerCount also decide whether taps on the three
 * count items open the customer list.
 */
package com.norlanix.wangpu.views.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import br.com.dina.ui.widget.UITableView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norlanix.wangpu.OnlineCustomerListActivity;
import com.norlanix.wangpu.PunchCardActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.util.LineGraph;
import com.norlanix.wangpu.views.TrendsItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrendsView extends LinearLayout implements android.view.View.OnClickListener {
	private Context ctx;
	private LineGraph lineGraph;
	private String[] lineGraphTitles;
	private LinearLayout summaryContainer;
	private RelativeLayout.LayoutParams linearParams;
	private RemoteService.TrendsCount customerCount;
	private RemoteService.CustomerSummary customerSummary;
	private PullToRefreshScrollView mPullRefreshScrollView;

	private List<Double> newValues = new ArrayList<Double>();
	private List<Double> loyalValues = new ArrayList<Double>();

	/**
	 * Written in onPostExecute only after a successful count fetch, and read in onRefresh to label
	 * the pull header with the time of that last success.
	 */
	private String LAST_UPDATE_KEY = "PERFERENCE_TREADSVIEW_DATA";
	private SharedPreferences preferences;

	private UITableView trendsGroupTableView;

	private Timer layoutTimer;

	public TrendsView(Context context) {
		super(context);
		ctx = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_trends, this);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		summaryContainer = (LinearLayout) findViewById(R.id.summary_container);
		lineGraph = (LineGraph) findViewById(R.id.line_graph_id);
		lineGraphTitles = new String[] { getResources().getString(R.string.trends_chart_lable_last_days), "日期", "客流" };

		linearParams = (RelativeLayout.LayoutParams) summaryContainer.getLayoutParams();
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		// Draws the chart from 30 zeros so it has a full axis before any network data arrives.
		refreshChart(getDefaultCusCount());

		( (TrendsItemView)findViewById(R.id.trendsItemOnline) ).setOnClickListener(this);
		( (TrendsItemView)findViewById(R.id.trendsItemNew) ).setOnClickListener(this);
		( (TrendsItemView)findViewById(R.id.trendsItemAll) ).setOnClickListener(this);

		( (TrendsItemView)findViewById(R.id.trendsItemOnline) ).hideTopLine();
		( (TrendsItemView)findViewById(R.id.trendsItemNew) ).hideTopLine();
		( (TrendsItemView)findViewById(R.id.trendsItemAll) ).hideTopLine();

		trendsGroupTableView = (UITableView) findViewById(R.id.trends_table_id);
		trendsGroupTableView.clear();
		trendsGroupTableView.addBasicItem(R.drawable.staff_punch_card_ic, getResources().getString(R.string.staff_punch_card), getResources().getString(R.string.punch_card_info));
		trendsGroupTableView.setClickListener(new UITableView.ClickListener() {
			public void onClick(int index) {
				switch (index) {
				case 0://员工考勤
					Intent intent = new Intent(ctx, PunchCardActivity.class);
					ctx.startActivity(intent);
					 break;

				default:
					break;
				}

				((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		trendsGroupTableView.commit();
		// Poll until the table has been laid out, then size the summary container to match it
		layoutTimer = new Timer();
		// Runs every 10 ms on the Timer's background thread, so it only reads the height and hands
		// the layout change to layoutHandler, which runs it on the thread that created the view.
		// Message 111 has no case in the handler, so it leaves the layout alone and polling goes
		// on.
		layoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (trendsGroupTableView.getHeight() > 0) {
					layoutHandler.sendEmptyMessage(0);
				} else {
					layoutHandler.sendEmptyMessage(111);
				}
			}
		}, 0, 10);

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshViews) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
				// The label shows the previous successful load time, or an empty suffix if no load
				// has succeeded yet.
				refreshViews.getLoadingLayoutProxy().setLastUpdatedLabel(ctx.getResources().getString(R.string.last_update) + preferences.getString(LAST_UPDATE_KEY, ""));
				new GetDataTask().execute();
			}
		});
		// Starts the first load at once; a later pull-to-refresh runs a fresh task instance, since
		// an AsyncTask can execute only once.
		new GetDataTask().execute();
	}

	/**
	 * A field initializer, so it already exists when the constructor schedules the timer. Its
	 * messages run on the thread that built the view, which is where layout params may be changed.
	 */
	private Handler layoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The container takes the table's measured height minus one pixel, so a 400 px
				// table gives 399 px.
				linearParams.height = trendsGroupTableView.getHeight() - 1;
				linearParams.width = LayoutParams.FILL_PARENT;
				summaryContainer.setLayoutParams(linearParams);
				// Cancelling the timer stops the 10 ms polling once the size has been applied.
				layoutTimer.cancel();
				break;

			}
		}
	};

	/**
	 * Right-aligns each series into 30 slots and pads the front with zeros. With 25 values,
	 * newStart is 5: slots 0 to 4 get 0.0, slot 5 gets inc_new[0] and slot 29 gets inc_new[24].
	 * With 35 values, newStart is -5, so slot 0 reads inc_new[5] and the first five entries are
	 * dropped.
	 */
	private void refreshChart(RemoteService.TrendsCount count) {

		int maxSize = 30, newUserSize, loyalUserSize;

		newUserSize = count.trends.inc_new.length;
		loyalUserSize = count.trends.inc_loyal.length;

		// The lists are shared fields, and add(i, ...) inserts rather than replaces, so without
		// clearing each redraw would grow them past 30.
		newValues.clear();
		loyalValues.clear();

		int newStart = maxSize - newUserSize;
		for (int i = 0; i < maxSize; i++) {
			if (i >= newStart) {
				newValues.add(i, (double) count.trends.inc_new[i - newStart]);
			} else
				newValues.add(i, 0.0d);
		}

		int loyalStart = maxSize - loyalUserSize;
		for (int i = 0; i < maxSize; i++) {
			if (i >= loyalStart) {
				loyalValues.add(i, (double) count.trends.inc_loyal[i - loyalStart]);
			} else
				loyalValues.add(i, 0.0d);
		}

		String[] titles = { "新顾客", "老顾客" };

		List<double[]> x = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			// Both series share the x positions 0 to 29, one for each slot; the count must match
			// maxSize.
			x.add(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 });

		}
		List<List<Double>> values = new ArrayList<List<Double>>();

		values.add(newValues);
		values.add(loyalValues);

		lineGraph.initLineGraph(getContext(), titles, values, x);

	}

	/**
	 * Copies the three totals into their item views as text. The "new" item also gets its own
	 * colour.
	 */
	private void refreshCount(RemoteService.TrendsCount count) {
		( (TrendsItemView)findViewById(R.id.trendsItemOnline) ).setValue(String.valueOf(count.online_count));
		( (TrendsItemView)findViewById(R.id.trendsItemNew) ).setValue(String.valueOf(count.new_count));
		( (TrendsItemView)findViewById(R.id.trendsItemNew) ).setTextColor(ctx.getResources().getColor(R.color.trends_item_color2));
		( (TrendsItemView)findViewById(R.id.trendsItemAll) ).setValue(String.valueOf(count.total_count));
	}

	/**
	 * Thirty zeros for each series, matching refreshChart's slot count so the placeholder chart
	 * spans the whole axis.
	 */
	private RemoteService.TrendsCount getDefaultCusCount() {
		RemoteService.TrendsCount count = new RemoteService.TrendsCount();
		count.trends = new RemoteService.Trends();

		int size = 30;
		count.trends.inc_loyal = new int[size];
		count.trends.inc_new = new int[size];

		for (int i = 0; i < size; i++) {
			count.trends.inc_loyal[i] = 0;
			count.trends.inc_new[i] = 0;
		}

		return count;
	}

	public class GetDataTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			// Reset first so a failed fetch leaves nulls. While a reload is running, onClick sees
			// null and ignores taps.
			customerCount = null;
			customerSummary = null;

			try {
				// If the count call throws, the summary call is skipped and both stay null. If
				// only the summary call throws, the count is kept.
				customerCount = Customer.getCustomerCount();
				customerSummary = Customer.getSummaryCus();

			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (customerCount != null) {
				Customer.storeTrendsView(ctx, customerCount);

				String dateString = DateUtils.formatDateTime(ctx.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(LAST_UPDATE_KEY, dateString);
				editor.commit();
			}

			if (customerSummary != null)
				Customer.storeLastCustomerSummary(getContext(), customerSummary);

			// An error toast appears only when both requests failed; a partial success stays
			// silent.
			if (customerSummary == null && customerCount == null) {

				Utils.showToastError(ctx, R.string.login_network_error);
			}

			// Redraws from Customer.trendsViewCount rather than customerCount, so the counts and
			// chart are refreshed even when this fetch failed.
			refreshCount(Customer.trendsViewCount(ctx));
			refreshChart(Customer.trendsViewCount(ctx));
			// Runs on success and on failure alike, so the pull spinner always stops.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {

		// Counts are not loaded yet or loading failed
		if (customerCount == null) {
			return;
		}

		// Each branch below sends the same activity with a different "key" extra that selects
		// which list to show.
		Intent intent = new Intent(getContext(), OnlineCustomerListActivity.class);

		switch (v.getId()) {
		case R.id.trendsItemOnline:
			// A zero count opens nothing, so tapping an empty category is a no-op.
			if(customerCount.online_count != 0){
				intent.putExtra("key", "on_line");
				getContext().startActivity(intent);
				((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.trendsItemNew:
			if(customerCount.new_count != 0){
				intent.putExtra("key", "new");
				getContext().startActivity(intent);
				((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.trendsItemAll:
			if(customerCount.total_count != 0){
				intent.putExtra("key", "all");
				getContext().startActivity(intent);
				((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		default:
			break;
		}

	}
}
