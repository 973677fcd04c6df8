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
 * ("HH:mm", or "" before PunchCardActivity has loaded them), saved as "HH:mm" for the enterprise.
 * On success the punch card screen reloads its header and this screen closes.
 */
public class PunchCardSetDateActivity extends SherlockActivity implements View.OnClickListener,
		Callback<RemoteService.op> {
	private static final int DEFAULT_OFFICE_HOUR = 9;
	private static final int DEFAULT_NON_OFFICE_HOUR = 18;

	private TimePicker officeHourPicker;
	private TimePicker nonOfficeHourPicker;
	private View saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punch_card_set_date);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		officeHourPicker = (TimePicker) findViewById(R.id.office_hour_picker);
		nonOfficeHourPicker = (TimePicker) findViewById(R.id.non_office_hour_picker);
		setTime(officeHourPicker, getIntent().getStringExtra("OFFICE_HOUR"), DEFAULT_OFFICE_HOUR);
		setTime(nonOfficeHourPicker, getIntent().getStringExtra("NON_OFFICE_HOUR"),
				DEFAULT_NON_OFFICE_HOUR);
		saveButton = findViewById(R.id.punch_card_set_save);
		saveButton.setOnClickListener(this);
	}

	/**
	 * Shows "HH:mm" (seconds after it are ignored) on the picker, or defaultHour:00 when the text
	 * is missing or not a time.
	 */
	private void setTime(TimePicker picker, String time, int defaultHour) {
		int hour = defaultHour;
		int minute = 0;
		if (time != null) {
			String[] parts = time.trim().split(":");
			if (parts.length >= 2) {
				try {
					int h = Integer.parseInt(parts[0].trim());
					int m = Integer.parseInt(parts[1].trim());
					if (h >= 0 && h < 24 && m >= 0 && m < 60) {
						hour = h;
						minute = m;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		picker.setIs24HourView(true);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	private static String getTime(TimePicker picker) {
		return String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
	}

	@Override
	public void onClick(View v) {
		if (!Utils.isNetworkConnected(this)) {
			Utils.showToastError(this, R.string.login_network_error);
			return;
		}
		// Cleared by success or failure, so a second tap cannot send the times twice.
		saveButton.setEnabled(false);
		String enterpriseId = User.getEnterpriseId(this, User.getPerferenceLogin(this));
		User.setPunchCardTime(enterpriseId, getTime(officeHourPicker),
				getTime(nonOfficeHourPicker), this);
	}

	@Override
	public void success(RemoteService.op result, Response response) {
		saveButton.setEnabled(true);
		if (result != null && "ok".equals(result.op)) {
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
		saveButton.setEnabled(true);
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
