/*
 * Lists the current enterprise's alliance merchants under a header row, with pull-to-refresh,
 * page-by-page loading and row check boxes. A refresh starts just after construction and on each
 * pull. GetDataTask reloads page 1 and replaces the rows, while addLoadMoreItem, called through
 * LoadMoreAdapter, appends the next page. mSelectMap, shared with AroundMerchantsAdapter, is
 * rebuilt or extended with unchecked entries whenever rows change. Tapping the header opens
 * RejectCoalitionActivity; tapping a row goes to adapter.setCheckBox, and the handler shows the
 * bottom action menu while the adapter counts any checked row.
 */
package com.norlanix.wangpu.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.RejectCoalitionActivity;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.WifunApplication;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.tasks.BusinessUnionViewHandler;
import com.norlanix.wangpu.tasks.LoadMoreAddItemHandler;
import com.norlanix.wangpu.util.AroundMerchantsAdapter;
import com.norlanix.wangpu.util.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestClassView extends LinearLayout implements LoadMoreAddItemHandler,
		AdapterView.OnItemClickListener {

	private BusinessUnionViewHandler handler;
	private PullToRefreshListView mPullRefreshListView;
	private ListView myListView;
	private Context ctx;
	
	/**
	 * Page of the last request: set to 1 on every refresh and raised before each load-more
	 * request.
	 */
	private int page;
	private List<RemoteService.AroundMerchants> dataSource;
	private AroundMerchantsAdapter adapter;
	private LoadMoreAdapter adapterAll;
	/**
	 * Gates addLoadMoreItem; set after a refresh brings 20 or more rows, and cleared when a
	 * load-more page comes back empty.
	 */
	private boolean isLoadMore;
	/**
	 * Maps a 0-based index in dataSource, not counting the header, to that row's checked state.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private RelativeLayout headView;
	public TestClassView(Context context, BusinessUnionViewHandler handlers) {
		super(context);
		this.ctx = context;
		this.handler = handlers;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_bunion, this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.alliance_enterprise_list);
		myListView = mPullRefreshListView.getRefreshableView();
		myListView.setOnItemClickListener(this);

		// The header is added before initView sets the adapter, as older Android versions accept
		// header views only before setAdapter.
		addHeadView();
		
		initView();
		// requestRefresh only posts its work, so it runs after the constructor returns, when the
		// refresh listener below is already set.
		requestRefresh();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The last-updated label reads a time stored under a per-class, per-user
						// key; with no stored time, the default 0 is passed on.
						SharedPreferences preferences = ((Activity) getContext())
								.getPreferences(Context.MODE_APPEND);
						long lastUpdate = preferences.getLong(
								encodeUpdateTimeKey(), 0);
						String labelText = Utils.relative_time(
								(Activity) getContext(), lastUpdate);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								labelText);

						// Do work to refresh the list here.
						new GetDataTask().execute();
					}
				});

		
	}
	
	/**
	 * The list shows adapterAll, which wraps adapter and calls back into this view for more rows;
	 * its load-more footer starts off.
	 */
	public void initView() {
		page = 1;
		isLoadMore = false;
		dataSource = new ArrayList<RemoteService.AroundMerchants>();
		adapter = new AroundMerchantsAdapter(this.getContext(),dataSource, myListView);
		adapterAll = new LoadMoreAdapter(this.getContext(), adapter, TestClassView.this);
		adapterAll.setLoadBoolean(false);
		myListView.setAdapter(adapterAll);
	}

	private void addHeadView() {
		headView = (RelativeLayout)LayoutInflater.from(this.getContext()).inflate(R.layout.head_around_merchants_view, null);		
		myListView.addHeaderView(headView);
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<RemoteService.AroundMerchants>> {
		@Override
		protected ArrayList<RemoteService.AroundMerchants> doInBackground(Void... params) {
			
			// page is reset on the worker thread; with no network or a failed call, the task
			// returns an empty list.
			page = 1;
			List<RemoteService.AroundMerchants> result = new ArrayList<RemoteService.AroundMerchants>();
			if (Utils.isNetworkConnected(ctx)) {
				try {
					result = User.getAllianceEnterpriseList(User.getEnterpriseId(ctx, User.getPreferenceLogin(ctx)), page);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			return (ArrayList<RemoteService.AroundMerchants>) result;
		}

		@Override
		protected void onPostExecute(ArrayList<RemoteService.AroundMerchants> result) {
			// Hide the bottom action menu once the list has been reloaded.
			handler.bottomActionMenuAnima(false);
			mPullRefreshListView.onRefreshComplete();
			// An empty result, which is also the outcome of a network failure, keeps the rows
			// shown before.
			if (result.size() > 0) {
				int i = 0;
				// Every row is reset to unchecked, keyed to the new dataSource indices.
				mSelectMap.clear();
				for (@SuppressWarnings("unused") RemoteService.AroundMerchants item : result) {
					mSelectMap.put(i, false);
					i++;
				}
				dataSource.clear();
				dataSource.addAll(result);
				adapter.setSelectMap(mSelectMap);
				adapter.notifyDataSetChanged();
				// Twenty or more rows turn on load-more; a shorter page changes neither the footer
				// flag nor isLoadMore.
				if (result.size() >= 20) {
					adapterAll.setLoadBoolean(true);
					adapterAll.setIsFirstBoolean(false);
					isLoadMore = true;
				}
			}
		}
	}
	
	public void requestRefresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				// Puts the list into its refreshing state from code; false asks for no scroll to
				// the header.
				mPullRefreshListView.setRefreshing(false);
			}
		}, 0);
	}
	
	@Override
	public void addLoadMoreItem() {
		// page is raised before the request starts and stays raised even if the page comes back
		// empty.
		if (isLoadMore) {
			page++;
			new AsyncTask<String, Integer, List<RemoteService.AroundMerchants>>() {
				@Override
				protected ArrayList<RemoteService.AroundMerchants> doInBackground(String... params) {
					List<RemoteService.AroundMerchants> result = new ArrayList<RemoteService.AroundMerchants>();
					if (Utils.isNetworkConnected(ctx)) {
						try {
							result = User.getAllianceEnterpriseList(User.getEnterpriseId(ctx, User.getPreferenceLogin(ctx)), page);
						} catch (Exception e) {
							System.out.println(e);
						}
					}
					return (ArrayList<RemoteService.AroundMerchants>) result;
				}

				@Override
				protected void onPostExecute(List<RemoteService.AroundMerchants> result) {
					if (result.size() > 0) {
								// New keys continue from the current row count, so 20 rows plus 20
								// new ones add keys 20 to 39, matching the indices the rows take
								// once appended.
								int i = dataSource.size();
								for (@SuppressWarnings("unused") RemoteService.AroundMerchants item : result) {
									mSelectMap.put(i, false);
									i++;
								}
					 			adapter.setSelectMap(mSelectMap);
								dataSource.addAll(result);
								adapter.notifyDataSetChanged();
								adapterAll.setLoadBoolean(true);
								adapterAll.setIsFirstBoolean(false);
								isLoadMore = true;
							} else {
								 // An empty page stops paging until a refresh brings 20 or more
								 // rows again.
								 adapterAll.setLoadBoolean(false);
								 isLoadMore = false;
							}
					super.onPostExecute(result);
				}
			}.execute();
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so position - 1 is the dataSource index. Position 3 is item 2.
		if (position == 0) {
			Intent intent = new Intent(ctx, RejectCoalitionActivity.class);
			((Activity)ctx).startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			adapter.setCheckBox(position - 1);
			// The checked count is read in a posted runnable, after this click has been handled.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (adapter.getTrueCount() > 0) {
						handler.bottomActionMenuAnima(true);
					} else {
						handler.bottomActionMenuAnima(false);
					}
				}
			});
		}
	}
	
	/**
	 * Unchecks every current row and keeps one map entry per item in dataSource.
	 */
	public void clearSelect() {
		int i = 0;
		mSelectMap.clear();
	    for (@SuppressWarnings("unused") RemoteService.AroundMerchants item : dataSource) {
			mSelectMap.put(i, false);
			i++;
		}
	    adapter.setSelectMap(mSelectMap);
	    adapter.notifyDataSetChanged();
	}
	
	public List<List<String>> getSelectItem() {
		// Returns what the adapter reports as checked; this view keeps no copy.
		return adapter.getSelectItems();
	}

	/**
	 * The key joins the canonical class name and the current user id with an underscore, so each
	 * user keeps a separate last-update time.
	 */
	private String encodeUpdateTimeKey() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getCanonicalName());
		sb.append("_");
		sb.append(WifunApplication.getCurrentUserId());
		return sb.toString();
	}
	
}
