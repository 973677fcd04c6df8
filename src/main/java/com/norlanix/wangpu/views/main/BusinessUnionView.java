/*
 * Shows merchants in a pull-to-refresh list with a fixed header row, lets the user tick rows, and
 * sends the ticked items to the server, dropping them from the list when the server answers ok.
 * Pulling down reloads from page 1 and replaces the list, while pulling up appends the next page.
 * Both tasks read the shared page counter on a background thread and advance it only in
 * onPostExecute. The adapter shares dataSource and mSelectMap with this view, so each change to
 * either is followed by setSelectMap and notifyDataSetChanged. The action bar is shown after a tap
 * leaves at least one row ticked, and is hidden by cancel, by success and by each reload.
 */
package com.norlanix.wangpu.views.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.RejectCoalitionActivity;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.util.AroundMerchantsAdapter;
import com.norlanix.wangpu.views.LoadingOnChangeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BusinessUnionView extends LinearLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		Callback<RemoteService.OperationMessage> {
	private List<RemoteService.AroundMerchants> dataSource;
	private AroundMerchantsAdapter adapter;
	private Context ctx;
	/**
	 * Spinner shown from construction until the first page arrives, and again while an add request
	 * is in flight.
	 */
	private LoadingOnChangeView progressView;
	/**
	 * Keys are data positions 0..n-1 (the header row is not counted), with one false entry per
	 * item in dataSource. It is rebuilt whenever the list changes.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private PullToRefreshListViewTwo mPullRefreshListView;
	private ListView myListView;
	/**
	 * Next page number to request, where 1 means start over. Pull-down and requestRefresh reset
	 * it, and each non-empty result advances it.
	 */
	private int page;
	private LinearLayout actionLayout;
	private TextView addActionBtn, cancelBtn;
	private RelativeLayout headView;

	@SuppressWarnings("unused")
	public BusinessUnionView(Context context) {
		super(context);
		ctx = context;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.item_bunion, this);

		mPullRefreshListView = (PullToRefreshListViewTwo) findViewById(R.id.alliance_enterprise_list);
		actionLayout = (LinearLayout) findViewById(R.id.action_layout_id);
		addActionBtn = (TextView) findViewById(R.id.add_black_name_id);
		addActionBtn.setOnClickListener(this);
		cancelBtn = (TextView) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshViews) {
						page = 1;
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshViews) {
						new GetDataTaskLoadMore().execute();
					}
				});

		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(
						ctx.getResources().getString(R.string.up_load_more));
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						ctx.getResources().getString(R.string.up_loading));
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(
						ctx.getResources().getString(R.string.up_release_load));

		myListView = mPullRefreshListView.getRefreshableView();
		myListView.setOnItemClickListener(this);

		// The header goes in before initView calls setAdapter, since ListView on older platform
		// versions refuses addHeaderView once an adapter is set. It also shifts every data row
		// down by one list position.
		addHeadView();

		initView();

		// initView must run first, because the task's onPostExecute writes into the dataSource and
		// adapter that initView creates.
		requestRefresh();
	}

	public void initView() {
		page = 1;
		dataSource = new ArrayList<RemoteService.AroundMerchants>();
		progressView = (LoadingOnChangeView) this
				.findViewById(R.id.load_view_id);
		progressView.setVisibility(View.VISIBLE);
		adapter = new AroundMerchantsAdapter(getContext(), dataSource,
				myListView);
		myListView.setAdapter(adapter);
	}

	/**
	 * 填充head
	 */
	private void addHeadView() {
		headView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.head_around_merchants_view, null);
		myListView.addHeaderView(headView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is always the header row added in addHeadView. Any other position is one past
		// its data index, so list position 3 toggles item 2.
		if (position == 0) {
			Intent intent = new Intent(ctx, RejectCoalitionActivity.class);
			((Activity) ctx).startActivity(intent);
			((Activity) ctx).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			adapter.setCheckBox(position - 1);
			// A Handler built here binds to the UI thread's looper, so the count check runs only
			// after this click callback has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (adapter.getTrueCount() > 0) {
						actionLayout.setVisibility(View.VISIBLE);
					} else {
						actionLayout.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public void clearSelect() {
		mSelectMap.clear();
		int index = 0;
		for (@SuppressWarnings("unused")
		RemoteService.AroundMerchants storeProfile : dataSource) {
			mSelectMap.put(index, false);
			index++;
		}
		// The rebuilt map gives every item an unticked entry, for example keys 0..4 for five
		// items, so the adapter shows nothing selected.
		adapter.setSelectMap(mSelectMap);
		adapter.notifyDataSetChanged();
	}

	public List<List<String>> getSelectItem() {
		return adapter.getSelectItems();
	}

	public void requestRefresh() {
		actionLayout.setVisibility(View.GONE);
		page = 1;
		new GetDataTask().execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			actionLayout.setVisibility(View.GONE);
			clearSelect();
			break;
		case R.id.add_black_name_id:
			// Offline taps only show an error toast. Online, the answer arrives later in success
			// or failure of this class, and both hide the spinner again.
			if (Utils.isNetworkConnected(ctx)) {
				progressView.setVisibility(View.VISIBLE);
				User.addRejectCoalition(User.getEnterpriseId(ctx,
						User.getPreferenceLogin(ctx)), getSelectItem(), this);
			} else {
				Utils.showToastError(ctx, R.string.login_network_error);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void failure(RetrofitError error) {
		progressView.setVisibility(View.GONE);
		Utils.showToastError(ctx, R.string.remote_server_error);
	}

	@Override
	public void success(RemoteService.OperationMessage result, Response response) {
		progressView.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
		// Only an op of exactly "ok" removes rows. Any other op shows the server's message and
		// leaves the rows and ticks as they were.
		if (result.op.equals("ok")) {
			// Highest index first, so each removal leaves the lower indices in place.
			List<Integer> selected = adapter.getSelectPosition();
			for (int i = selected.size() - 1; i >= 0; i--) {
				dataSource.remove(selected.get(i).intValue());
			}

			// The new map size is the old entry count minus the ticked count: with 20 entries and
			// 3 ticked, keys 0..16 are rebuilt, all false.
			int size = mSelectMap.size() - adapter.getSelectPosition().size();
			mSelectMap.clear();
			for (int i = 0; i < size; i++) {
				mSelectMap.put(i, false);
			}
			adapter.setSelectMap(mSelectMap);
			adapter.notifyDataSetChanged();
			Utils.showToastError(ctx, R.string.add_black_success);
		} else {
			Utils.showToastError(ctx, result.message);
		}
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<RemoteService.AroundMerchants>> {

		@Override
		protected ArrayList<RemoteService.AroundMerchants> doInBackground(Void... params) {
			// The list starts empty, so being offline or any exception from the request yields an
			// empty result rather than null.
			List<RemoteService.AroundMerchants> result = new ArrayList<RemoteService.AroundMerchants>();
			if (Utils.isNetworkConnected(ctx)) {
				try {
					result = User.getAllianceEnterpriseList(User
							.getEnterpriseId(ctx,
									User.getPreferenceLogin(ctx)), page);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			try {
				// Every load, successful or not, waits two more seconds before onPostExecute runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return (ArrayList<RemoteService.AroundMerchants>) result;
		}

		@Override
		protected void onPostExecute(ArrayList<RemoteService.AroundMerchants> result) {
			progressView.setVisibility(View.GONE);
			// A non-empty page replaces the whole list in place and moves page on by one, so after
			// a reload the next pull-up asks for page 2.
			if (result.size() > 0) {
				page++;
				int index = 0;
				mSelectMap.clear();
				for (@SuppressWarnings("unused")
				RemoteService.AroundMerchants storeProfile : result) {
					mSelectMap.put(index, false);
					index++;
				}
				dataSource.clear();
				dataSource.addAll(result);
				adapter.setSelectMap(mSelectMap);
				actionLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else if (result.size() == 0) {
				// An empty reply keeps the old rows and resets page to 1.
				page = 1;
			}
			// This runs on both branches, so the pull indicator always stops.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Appends the next page. New map keys continue from the current size so they stay aligned with
	 * positions in dataSource: with 20 loaded and 10 more arriving, the new keys are 20..29.
	 */
	private class GetDataTaskLoadMore extends
			AsyncTask<Void, Void, ArrayList<RemoteService.AroundMerchants>> {

		@Override
		protected ArrayList<RemoteService.AroundMerchants> doInBackground(Void... params) {
			List<RemoteService.AroundMerchants> result = new ArrayList<RemoteService.AroundMerchants>();
			if (Utils.isNetworkConnected(ctx)) {
				try {
					result = User.getAllianceEnterpriseList(User
							.getEnterpriseId(ctx,
									User.getPreferenceLogin(ctx)), page);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return (ArrayList<RemoteService.AroundMerchants>) result;
		}

		@Override
		protected void onPostExecute(ArrayList<RemoteService.AroundMerchants> result) {
			// An empty reply changes nothing here, so the next pull-up requests the same page
			// again. This task never touches the spinner.
			if (result.size() > 0) {
				page++;
				int index = mSelectMap.size();
				for (@SuppressWarnings("unused")
				RemoteService.AroundMerchants storeProfile : result) {
					mSelectMap.put(index, false);
					index++;
				}
				dataSource.addAll(result);
				adapter.setSelectMap(mSelectMap);
				actionLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else if (result.size() == 0) {
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
