/*
 * Shows one portal image from the IMAGEURL extra and, depending on the TYPE extra, lets the user
 * confirm applying it. onCreate finds the views, then initType picks the mode: 3 hides the button
 * bar, while 0 and 1 show cancel and confirm. Confirming in mode 0 sets the image as the portal
 * theme. Confirming in mode 1 applies a template, from the system set or the user's own according
 * to the FROM extra. Each action runs in an AsyncTask whose onPostExecute reports the returned
 * OperationMessage, notifies a shared handler in Utils on success and closes the screen.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService.OperationMessage;
import com.norlanix.wangpu.model.User;

public class PortalShowImageActivity extends SherlockActivity implements OnClickListener {
	private ImageView showImage;
	private RelativeLayout cancelRelayout;
	private RelativeLayout sureRelayout;
	private Intent intent;
	/**
	 * Display mode from the TYPE extra, -1 when absent; onClick branches on it as well as
	 * initType.
	 */
	private int type;
	private String imageAddress;
	private View progressBar;
	private LinearLayout bottomLayout;
	/**
	 * Image id from the ID extra, read only in modes 0, 1 and 3 and passed to the theme task in
	 * mode 0.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal_image_show);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// initView must run first, because initType reads the intent and the layout fields it
		// assigns.
		initView();
		initType();

	}

	public void initView() {
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_id);
		intent = getIntent();
		cancelRelayout = (RelativeLayout) findViewById(R.id.cancel_btn_layout_id);
		sureRelayout = (RelativeLayout) findViewById(R.id.sure_btn_layout_id);
		showImage = (ImageView) findViewById(R.id.show_image_id);
		progressBar = findViewById(R.id.progress_id);
		cancelRelayout.setOnClickListener(this);
		sureRelayout.setOnClickListener(this);
	}

	/**
	 * Any TYPE other than 0, 1 or 3 loads no image, leaves id at 0 and keeps the layout's own
	 * bottom-bar visibility.
	 */
	public void initType() {
		type = intent.getIntExtra("TYPE", -1);
		imageAddress = intent.getStringExtra("IMAGEURL");
		if(type == 3){
			bottomLayout.setVisibility(View.GONE);
			id = intent.getIntExtra("ID", -1);
			Utils.ImageLoadHandler(showImage, imageAddress,2);
		}else if (type == 1) {
			id = intent.getIntExtra("ID", -1);
			bottomLayout.setVisibility(View.VISIBLE);
			Utils.ImageLoadHandler(showImage, imageAddress,2);
		} else if (type == 0) {
			id = intent.getIntExtra("ID", -1);
			bottomLayout.setVisibility(View.VISIBLE);
			Utils.ImageLoadHandler(showImage, imageAddress,2);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		// Modes other than 0 and 1 have no branch, so clicks are ignored there.
		if (type == 0) {
			switch (view.getId()) {
			case R.id.cancel_btn_layout_id:
				finish();
				break;
			case R.id.sure_btn_layout_id:

				// Offline, the user gets a toast and the progress bar stays hidden; no task is
				// started.
				if (Utils.isNetworkConnected(this)) {
					progressBar.setVisibility(View.VISIBLE);
					BindTaskForSetTheme bindTaskForSetTheme = new BindTaskForSetTheme(
							id);
					bindTaskForSetTheme.execute();
				} else {
					Utils.showToastError(this, R.string.login_network_error);
				}
				break;

			default:
				break;
			}
		} else if (type == 1) {
			switch (view.getId()) {
			case R.id.cancel_btn_layout_id:
				finish();
				break;
			case R.id.sure_btn_layout_id:

				progressBar.setVisibility(View.VISIBLE);
				// PORTAL_ID and ID are read from the intent again here rather than from the id
				// field; a missing extra is passed on as -1.
				switch (intent.getIntExtra("FROM", -1)) {
				// 从系统模板中选取图片进行添加
				case 1:
					BindTaskForLoadImageFromNet itemForNet = new BindTaskForLoadImageFromNet(
							intent.getIntExtra("PORTAL_ID", -1),
							intent.getIntExtra("ID", -1));
					itemForNet.execute();
					break;
				// 从本地的模板中进行添加
				case 0:
					BindTaskForLoadImageFromMy item = new BindTaskForLoadImageFromMy(
							intent.getIntExtra("PORTAL_ID", -1),
							intent.getIntExtra("ID", -1));
					item.execute();
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	public class BindTaskForSetTheme extends
			AsyncTask<String, Integer, OperationMessage> {
		int choosedId;

		public BindTaskForSetTheme(int id) {
			choosedId = id;
		}

		@Override
		protected OperationMessage doInBackground(String... params) {
			// Any exception from the remote call leaves result null, which onPostExecute reports
			// as a server error.
			OperationMessage result = null;
			try {
				result = User.setPortalThemeImage(choosedId);
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(OperationMessage result) {
			if (result == null) {
				Utils.showToastError(PortalShowImageActivity.this,
						R.string.remote_server_error);
			} else {
				// op must equal "ok" exactly; any other value shows the server's message, trimmed,
				// and keeps the screen open.
				if (result.op.equals("ok")) {
					finish();
					Utils.PORTAL_SET_IMAGE_HANDLER.notifyDataForChange();
				} else {
					Utils.showToastError(PortalShowImageActivity.this,
							result.message.trim());
				}
			}
			// The progress bar is hidden on every outcome, after the result has been handled.
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	public void setHandler(OperationMessage result) {
		
	}

	// 从我的系统模板中加载图片进行应用
	public class BindTaskForLoadImageFromMy extends
			AsyncTask<String, Integer, OperationMessage> {
		int id;
		int portal_id;

		public BindTaskForLoadImageFromMy(int portal_id, int id) {
			this.portal_id = portal_id;
			this.id = id;
		}

		@Override
		protected OperationMessage doInBackground(String... params) {
			OperationMessage resultItem = null;
			try {
				// An exception leaves resultItem null, which onPostExecute reports as a failed
				// upload.
				resultItem = User.setPortalTemplateFromMy(portal_id, id);
			} catch (Exception e) {
			}
			return resultItem;
		}
		
		@Override
		protected void onPostExecute(OperationMessage result) {
			
			if (result == null ) {
				Utils.showToastError(PortalShowImageActivity.this,
						R.string.image_upload_failed);
			} else {
				if (result.op.equals("ok")) {
					// The shared handler is notified before finish; success is then shown through
					// the same toast helper used for errors.
					Utils.SET_IMAGE_INFO_HANDLER.notifyDataForSet();
					finish();
					Utils.showToastError(
							PortalShowImageActivity.this,
							getResources().getString(
									R.string.success_set_image));
				} else {
					Utils.showToastError(PortalShowImageActivity.this,
							result.message.toString());
				}
			}
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	// 从网络上加载图片进行应用
	public class BindTaskForLoadImageFromNet extends
			AsyncTask<String, Integer, OperationMessage> {
		int id;
		int portal_id;

		public BindTaskForLoadImageFromNet(int portal_id, int id) {
			this.portal_id = portal_id;
			this.id = id;
		}

		@Override
		protected OperationMessage doInBackground(String... params) {
			OperationMessage resultItem = null;
			try {
				resultItem = User.setPortalTemplateFromNet(portal_id, id);
			} catch (Exception e) {
			}
			return resultItem;
		}

		@Override
		protected void onPostExecute(OperationMessage result) {
			// A null result, from an exception in doInBackground, is reported as a failed upload,
			// as in the task for the user's own templates.
			if (result == null) {
				Utils.showToastError(PortalShowImageActivity.this,
						R.string.image_upload_failed);
			} else if (result.op.equals("ok")) {
				Utils.SET_IMAGE_INFO_HANDLER.notifyDataForSet();
				finish();
				Utils.showToastError(
						PortalShowImageActivity.this,
						getResources().getString(
								R.string.success_set_image));
			} else {
				Utils.showToastError(PortalShowImageActivity.this,
						result.message.toString());
			}
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
	@Override
	@TargetApi(5)
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
}
