package com.norlanix.wangpu;

import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

/**
 * 投放时间: a start and an end date, handed to the ad form as "start 至 end".
 */
public class ChooseDateActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/** The picker's date as "yyyy-MM-dd". */
	static String date(DatePicker picker) {
		return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(),
				picker.getMonth() + 1, picker.getDayOfMonth());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_surround_enable_time, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.sure_id:
			Utils.surroundReleaseHandler.getTime(date((DatePicker) findViewById(R.id.start_date_id))
					+ " 至 " + date((DatePicker) findViewById(R.id.end_date_id)));
			onBackPressed();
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
