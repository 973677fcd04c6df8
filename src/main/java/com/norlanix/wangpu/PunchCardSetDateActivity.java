package com.norlanix.wangpu;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 设置上下班时间: two 24-hour pickers filled from the "OFFICE_HOUR" and "NON_OFFICE_HOUR" extras
 * ("HH:mm", or "" before PunchCardActivity has loaded them), saved for the enterprise. On success
 * the punch card screen reloads its header and this screen closes.
 */
public class PunchCardSetDateActivity extends SherlockActivity implements View.OnClickListener,
		Callback<RemoteService.op> {

	private TimePicker officeHourPicker;
	private TimePicker nonOfficeHourPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_card_set_date);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		officeHourPicker = (TimePicker) findViewById(R.id.office_hour_picker);
		nonOfficeHourPicker = (TimePicker) findViewById(R.id.non_office_hour_picker);
		setTime(officeHourPicker, getIntent().getStringExtra("OFFICE_HOUR"));
		setTime(nonOfficeHourPicker, getIntent().getStringExtra("NON_OFFICE_HOUR"));
		findViewById(R.id.punch_card_set_save).setOnClickListener(this);
	}

	private static void setTime(TimePicker picker, String time) {
		picker.setIs24HourView(true);
		if (time != null && time.matches("\\d{1,2}:\\d{2}")) {
			picker.setCurrentHour(Integer.parseInt(time.split(":")[0]));
			picker.setCurrentMinute(Integer.parseInt(time.split(":")[1]));
		}
	}

	private static String getTime(TimePicker picker) {
		return String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
	}

	@Override
	public void onClick(View v) {
		User.setPunchCardTime(User.getEnterpriseId(this, User.getPreferenceLogin(this)),
				getTime(officeHourPicker), getTime(nonOfficeHourPicker), this);
	}

	@Override
	public void success(RemoteService.op result, Response response) {
		if (User.LOGIN_SUCCESSFULLY.equals(result.op)) {
			if (Utils.PUNCH_CARD_HANDLER != null) {
				Utils.PUNCH_CARD_HANDLER.refreshData();
			}
			onBackPressed();
		} else {
			Utils.showToastError(this, R.string.punch_card_set_failed);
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
