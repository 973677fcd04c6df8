/*
 * Shows the account settings layout with an up arrow in the action bar, and plays a right-slide
 * transition when going back.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

public class AccountSettingActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	@TargetApi(5)
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the animation applies to this screen's closing
		// transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
