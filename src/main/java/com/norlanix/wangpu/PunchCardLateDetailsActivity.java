/*
 * Lists late-arrival details for the kind given by the "Type" intent extra. initData asks
 * User.getEmployeeLateDetails with this activity as the Retrofit callback, and success appends the
 * result to the list that backs the adapter. A prompt layout shows the network error, server error
 * or no-data text, and a no-network layout opens the system settings when tapped. initData runs
 * only from onCreate, so coming back from settings does not reload the list.
 */
package com.norlanix.wangpu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.util.PunchCardLateDetailsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PunchCardLateDetailsActivity extends SherlockActivity implements View.OnClickListener,
		Callback<List<RemoteService.EmployeesLateDetails>> {

	private ListView listView;
	private PunchCardLateDetailsAdapter adapter;
	private List<RemoteService.EmployeesLateDetails> sources;
	private View noWifiLayout;
	private RelativeLayout promptText;
	private View progressBar;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_card_details);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		initData();
	}

	public void initView() {
		intent = getIntent();
		listView = (ListView) findViewById(R.id.list_id);
		sources = new ArrayList<RemoteService.EmployeesLateDetails>();
		adapter = new PunchCardLateDetailsAdapter(PunchCardLateDetailsActivity.this, sources);
		listView.setAdapter(adapter);
		noWifiLayout = findViewById(R.id.no_wifi_layout_id);
		noWifiLayout.setOnClickListener(this);
		promptText = (RelativeLayout) findViewById(R.id.prompt_id);
		progressBar = findViewById(R.id.progress_bar_id);
	}

	public void initData() {
		if (Utils.isNetworkConnected(this)) {
			hideNoWifiLayout();
			hidePrompt();
			progressBar.setVisibility(View.VISIBLE);
			// The catch covers a call that throws before a request starts; errors after that
			// arrive in failure.
			try {
				User.getEmployeeLateDetails(intent.getStringExtra("Type"), this);
			} catch (Exception e) {
				Utils.showToastError(PunchCardLateDetailsActivity.this, R.string.remote_server_error);
				progressBar.setVisibility(View.GONE);
			}
		} else {
			// Offline, the no-network layout, the prompt text and a toast all show the same
			// network error, and the progress bar is left as the layout sets it.
			showNoWifiLayout();
			showPrompt(getResources().getString(R.string.login_network_error));
			Utils.showToastError(PunchCardLateDetailsActivity.this, R.string.login_network_error);
		}
	}

	/**
	 * Looks up text_show_id on every call. The same prompt serves the network, server-error and
	 * no-data messages.
	 */
	public void showPrompt(String str) {
		promptText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text_show_id)).setText(str);
	}

	public void hidePrompt() {
		promptText.setVisibility(View.GONE);
	}

	public void showNoWifiLayout() {
		noWifiLayout.setVisibility(View.VISIBLE);
	}

	public void hideNoWifiLayout() {
		noWifiLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only noWifiLayout registers this listener, so any click here opens the system Settings
		// screen.
		Intent intentL = new Intent(android.provider.Settings.ACTION_SETTINGS);
		startActivity(intentL);
	}

	@SuppressLint("ShowToast")
	@Override
	public void failure(RetrofitError error) {
		progressBar.setVisibility(View.GONE);
		showPrompt(getResources().getString(R.string.remote_server_error));
	}

	@Override
	public void success(List<RemoteService.EmployeesLateDetails> result, Response response) {
		progressBar.setVisibility(View.GONE);
		// An empty result shows the no_more_data prompt. Otherwise rows are appended to sources,
		// which would add to any rows already loaded.
		if (result.size() == 0) {
			showPrompt(getResources().getString(R.string.no_more_data));
		} else {
			hidePrompt();
			sources.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
		super.onBackPressed();
		//设置左入右出反转动画  
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
