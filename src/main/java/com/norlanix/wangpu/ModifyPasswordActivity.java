package com.norlanix.wangpu;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService.OperationMessage;
import com.norlanix.wangpu.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 修改密码: the server checks the old password and the confirmation, and its message is shown.
 */
public class ModifyPasswordActivity extends SherlockActivity implements View.OnClickListener,
		Callback<OperationMessage> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.modify_password).setOnClickListener(this);
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	@Override
	public void onClick(View v) {
		User.resetPassword(text(R.id.old_password), text(R.id.new_password),
				text(R.id.confirm_password), this);
	}

	@Override
	public void success(OperationMessage result, Response response) {
		Utils.showToastError(this, result.message);
		if (User.LOGIN_SUCCESSFULLY.equalsIgnoreCase(result.op)) {
			onBackPressed();
		}
	}

	@Override
	public void failure(RetrofitError error) {
		Utils.showToastError(this, R.string.login_network_error);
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
