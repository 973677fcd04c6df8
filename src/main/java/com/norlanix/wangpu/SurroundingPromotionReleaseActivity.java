package com.norlanix.wangpu;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.views.SurroundPromotionCreatModifyView;

/**
 * 发布广告: hosts the ad form in create mode; the save item sends it. The form closes this screen
 * and reloads the ad list once the server has saved the ad.
 */
public class SurroundingPromotionReleaseActivity extends SherlockActivity {

	private SurroundPromotionCreatModifyView form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surround_promotion_release);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		form = (SurroundPromotionCreatModifyView) findViewById(R.id.creat_modify_view);
		initForm(form);
	}

	/** judgeType must come first: initView reads it. */
	protected void initForm(SurroundPromotionCreatModifyView form) {
		form.judgeType(true);
		form.initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.surround_promotion_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.save_id:
			form.createAd();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
