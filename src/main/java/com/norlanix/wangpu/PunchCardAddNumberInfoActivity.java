/*
 * Shows one punch card entry, taking the name and mobile from intent extras and loading its
 * history in the background by the "id" extra. BindTaskForShow calls User.getPunchCardInfo off the
 * main thread and appends the result to sourceItem, which backs the adapter of a non-scrolling
 * list; a hint view covers the no-network, failed and empty cases. The call and SMS icons build
 * their intents from the displayed mobile text. initView must run before initData, because
 * initData writes to the views and the task fills the list that initView gave the adapter.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.util.PunchCardInfoAdapter;
import com.norlanix.wangpu.views.MyListViewNoScroll;

import java.util.ArrayList;
import java.util.List;

public class PunchCardAddNumberInfoActivity extends SherlockActivity implements View.OnClickListener {

	private ImageView phoneImage;
	private ImageView messageImage;
	private TextView phoneContext;
	private TextView nameContext;
	private View progressBar;
	private List<RemoteService.PunchCardListInfo> sourceItem;
	private PunchCardInfoAdapter adapter;
	private MyListViewNoScroll historyListView;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_punch_card_add_number);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		initData();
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

	public void initView() {
		progressBar = findViewById(R.id.progress_bar_id);
		historyListView = (MyListViewNoScroll) findViewById(R.id.history_layout_id);
		sourceItem = new ArrayList<RemoteService.PunchCardListInfo>();
		phoneImage = (ImageView) findViewById(R.id.call_image_id);
		messageImage = (ImageView) findViewById(R.id.sms_image_id);
		phoneContext = (TextView) findViewById(R.id.phone_context_id);
		nameContext = (TextView) findViewById(R.id.name_context_id);
		// The adapter wraps sourceItem, so the task later updates the list with addAll and
		// notifyDataSetChanged instead of a new adapter.
		adapter = new PunchCardInfoAdapter(PunchCardAddNumberInfoActivity.this, sourceItem);
		historyListView.setAdapter(adapter);
		phoneImage.setOnClickListener(this);
		messageImage.setOnClickListener(this);
	}

	public void initData() {
		intent = getIntent();
		nameContext.setText(intent.getStringExtra("name"));
		phoneContext.setText(intent.getStringExtra("mobile"));
		// Without a network the task is not started; the hint shows the network error and the
		// history list stays empty.
		if (Utils.isNetworkConnected(this)) {
			progressBar.setVisibility(View.VISIBLE);
			BindTaskForShow item = new BindTaskForShow();
			item.execute();
		} else {
			progressBar.setVisibility(View.GONE);
			((TextView) findViewById(R.id.hint_textviw_id)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.hint_textviw_id)).setText(R.string.login_network_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_image_id:
			// ACTION_CALL dials straight away without the dialer's confirmation, which needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneContext.getText().toString().trim()));
			startActivity(intent);
			break;
		case R.id.sms_image_id:
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:" + phoneContext.getText().toString().trim()));
			// An empty sms_body opens the messaging app addressed to the number with no prefilled
			// text.
			sendIntent.putExtra("sms_body", "");
			startActivity(sendIntent);
			break;
		default:
			break;
		}
	}

	public class BindTaskForShow extends AsyncTask<String, String, List<RemoteService.PunchCardListInfo>> {
		@Override
		protected List<RemoteService.PunchCardListInfo> doInBackground(String... params) {
			List<RemoteService.PunchCardListInfo> resultItem = new ArrayList<RemoteService.PunchCardListInfo>();
			try {
				// The "id" extra defaults to -1. Any exception leaves the result null, which
				// onPostExecute shows as the empty hint with a server-error toast.
				resultItem = User.getPunchCardInfo(intent.getIntExtra("id", -1));
			} catch (Exception e) {
				resultItem = null;
			}

			return resultItem;

		}

		@Override
		protected void onPostExecute(List<RemoteService.PunchCardListInfo> result) {
			super.onPostExecute(result);
			if (result == null) {
				Utils.showToastError(PunchCardAddNumberInfoActivity.this, R.string.remote_server_error);
			}
			// An empty but non-null result shows the hint without a toast; only a null result also
			// shows the server-error toast.
			if (result != null && result.size() > 0) {
				sourceItem.addAll(result);
				adapter.notifyDataSetChanged();
				((TextView) findViewById(R.id.hint_textviw_id)).setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.hint_textviw_id)).setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	@TargetApi(5)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//设置左入右出反转动画  
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
