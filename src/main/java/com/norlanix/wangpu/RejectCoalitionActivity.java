package com.norlanix.wangpu;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlanix.wangpu.model.RemoteService.AroundMerchants;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.util.AroundMerchantsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 黑名单: the merchants this enterprise has blacklisted, read-only, one page more per pull-up.
 */
public class RejectCoalitionActivity extends SherlockActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, Callback<List<AroundMerchants>> {
	private List<AroundMerchants> merchants = new ArrayList<AroundMerchants>();
	private AroundMerchantsAdapter adapter;
	private PullToRefreshListView listView;
	/** The next page to request; it advances after a non-empty page. */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reject_coalition);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = (PullToRefreshListView) findViewById(R.id.black_list_id);
		listView.setOnRefreshListener(this);
		adapter = new AroundMerchantsAdapter(this, merchants, listView.getRefreshableView());
		adapter.setIsShowSelect(false);
		listView.setAdapter(adapter);
		load();
	}

	private void load() {
		User.getRejectCoalition(User.getEnterpriseId(this, User.getPreferenceLogin(this)), page,
				this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		load();
	}

	@Override
	public void success(List<AroundMerchants> result, Response response) {
		if (result.size() > 0) {
			page++;
			merchants.addAll(result);
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}

	@Override
	public void failure(RetrofitError error) {
		listView.onRefreshComplete();
		Utils.showToastError(this, R.string.remote_server_error);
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
}
