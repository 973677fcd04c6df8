package com.norlanix.wangpu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.RemoteService.LoginInfo;
import com.norlanix.wangpu.model.ServerDetectionService;
import com.norlanix.wangpu.model.ServerDetectionService.ServerLocation;
import com.norlanix.wangpu.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录界面: logs in, stores the account and opens the main screen.
 */
public class LoginActivity extends SherlockActivity implements OnClickListener,
		Callback<LoginInfo> {

	private EditText loginEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginEdit = (EditText) findViewById(R.id.login_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String login = loginEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		if (!WifunApplication.isProduction()) {
			User.login(login, password, this);
			return;
		}
		// In production each account has its own server, found before the login.
		ServerDetectionService.Builder.createService().getServerLocation(login,
				new Callback<ServerLocation>() {
					@Override
					public void success(ServerLocation location, Response response) {
						if (!User.LOGIN_SUCCESSFULLY.equalsIgnoreCase(location.op)) {
							Utils.showToastError(LoginActivity.this, R.string.login_failed);
							return;
						}
						RemoteService.Builder.setBaseUrl(location.location);
						User.storeBaseUrl(LoginActivity.this, login, location.location);
						User.login(login, password, LoginActivity.this);
					}

					@Override
					public void failure(RetrofitError error) {
						Utils.showToastError(LoginActivity.this, R.string.login_network_error);
					}
				});
	}

	@Override
	public void success(LoginInfo result, Response response) {
		if (!User.isLoginSuccessfully(result)) {
			Utils.showToastError(this, result.message);
			return;
		}
		User.storeLogin(this, result.login);
		User.storeUserId(this, result.login, result.user_id);
		User.storeName(this, result.login, result.username);
		User.storeAvatar(this, result.login, result.avatar_uri);
		User.storeEnterpriseId(this, result.login, result.enterprise_id);
		User.storeEnterpriseName(this, result.login, result.enterprise_name);
		User.storeAutoLogin(this, true);
		WifunApplication.setLogin(result.login);
		WifunApplication.setUserId(result.user_id);
		WifunApplication.setUsername(result.username);
		WifunApplication.setEnterpriseName(result.enterprise_name);
		WifunApplication.setUserAvatar(result.avatar_uri);
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	public void failure(RetrofitError error) {
		Utils.showToastError(this, R.string.login_network_error);
	}
}
