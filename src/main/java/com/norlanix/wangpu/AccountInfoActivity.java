/*
 * Shows the logged-in account's profile and lets the user edit address, contact person, phone and
 * introduction. onCreate starts User.getProfile with the activity itself as the callback, so
 * success fills the fields and failure reports a network error; both hide the progress bar. The
 * modify button reads the four edit fields and sends them through User.updateProfile with a
 * ModofyClass callback. That callback closes the waiting dialog the click opened.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountInfoActivity extends SherlockActivity implements
		Callback<RemoteService.Profile> {
	/**
	 * Loading indicator that stays visible until the profile request answers; both success and
	 * failure hide it.
	 */
	private View progressBar;
	private ScrollView parentScroll;
	private EditText childScroll;
	private Button modify_info;
	/**
	 * Opened by each modify click and cancelled by the ModofyClass callbacks or the catch block.
	 * It is assigned before updateProfile runs, so those paths always find it set.
	 */
	private ProgressDialog waitingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		progressBar = findViewById(R.id.progressbar_id);
		parentScroll = (ScrollView) findViewById(R.id.scrollView);
		childScroll = (EditText) findViewById(R.id.info_introduce);

		// Touching the outer ScrollView clears the disallow flag so it may intercept and scroll
		// again; returning false leaves the event to normal handling.
		parentScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				childScroll.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		
		// Touching the introduction field asks its parent not to intercept, so drags scroll the
		// field's own text instead of the whole page.
		childScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Only an exception thrown while starting the request lands here; errors reported later
		// arrive in failure.
		try {
			User.getProfile(this);
		} catch (Exception e) {
			Utils.showToastError(this, R.string.remote_server_error);
		}

		modify_info = (Button) findViewById(R.id.modify_info);
		modify_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = ((EditText) findViewById(R.id.info_address))
						.getText().toString();
				String contacter = ((EditText) findViewById(R.id.info_contacter))
						.getText().toString();
				String contact_phone = ((EditText) findViewById(R.id.info_phone))
						.getText().toString();
				// This is the same field held in childScroll, so the remark shown there is sent
				// back as whatever text it now holds.
				String remark = ((EditText) findViewById(R.id.info_introduce))
						.getText().toString();
				waitingDialog= ProgressDialog.show(AccountInfoActivity.this, "", getResources().getString(R.string.wait_save), true);
				try {
					User.updateProfile(address, contacter, contact_phone,
							remark, new ModofyClass());
				} catch (Exception e) {
					Utils.showToastError(AccountInfoActivity.this,
							R.string.remote_server_error);
					waitingDialog.cancel();
				}

			}
		});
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
	public void failure(RetrofitError error) {
		Toast.makeText(getApplicationContext(), R.string.login_network_error,
				Toast.LENGTH_SHORT).show();
		progressBar.setVisibility(View.GONE);

	}

	@Override
	public void success(RemoteService.Profile profile, Response r) {
		((TextView) findViewById(R.id.info_account)).setText(WifunApplication
				.getLogin());
		((TextView) findViewById(R.id.info_name)).setText(profile.name);
		((TextView) findViewById(R.id.info_enterprise_type_name))
				.setText(profile.enterprise_type_name);
		((EditText) findViewById(R.id.info_address)).setText(profile.address);
		((EditText) findViewById(R.id.info_contacter))
				.setText(profile.contacter);
		((EditText) findViewById(R.id.info_phone))
				.setText(profile.contact_phone);
		if (profile.remark != null) {
			// Double spaces are stripped and the remark is wrapped in a div before Html.fromHtml
			// turns it into styled text for the field.
			String content = "<div style=\"width:100px;text-align:justify;text-justify:inter-ideograph\">"+profile.remark.replace("  ", "")+"</div>";
			childScroll.setText(Html.fromHtml(content));
		} else {
			// A null remark shows a placeholder string rather than leaving the field empty.
			childScroll.setText(getResources().getString(R.string.no_introduce));
		}
		progressBar.setVisibility(View.GONE);

	}

	@Override
	@TargetApi(5)
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Callback for the save request; both outcomes show a toast and cancel the waiting dialog
	 * opened by the click.
	 */
	public class ModofyClass implements Callback<RemoteService.Profile> {

		@Override
		public void failure(RetrofitError error) {
			Utils.showToastError(AccountInfoActivity.this,
					R.string.remote_server_error);
			waitingDialog.cancel();
		}

		@Override
		public void success(RemoteService.Profile result, Response response) {
			Utils.showToastError(AccountInfoActivity.this,
					R.string.modify_success);
			waitingDialog.cancel();
		}

	}
}
