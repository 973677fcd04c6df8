package com.norlanix.wangpu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService.AboutModel;
import com.norlanix.wangpu.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 关于: the merchant's brand name from the server and the app's version.
 */
public class AboutActivity extends SherlockActivity implements Callback<AboutModel> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		User.getAboutCompanyName(this);
	}

	@Override
	public void success(AboutModel about, Response response) {
		((TextView) findViewById(R.id.about_brand_name)).setText(about.brand_name);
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
