package com.norlanix.wangpu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * 短信群发: the text (MESSAGE) goes to every number in PHONE_LIST "ONE" through the phone's
 * SmsManager. The templates button picks a text in TemplateActivity, which comes back here.
 */
public class SMSSalesActivity extends SherlockActivity implements View.OnClickListener {
	private EditText content;
	private String[] phones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_sales);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		content = (EditText) findViewById(R.id.sms_content_id);
		content.setText(getIntent().getStringExtra("MESSAGE"));
		phones = (String[]) getIntent().getBundleExtra("PHONE_LIST").getSerializable("ONE");
		((TextView) findViewById(R.id.sms_count_id)).setText(getString(
				R.string.sms_recipient_count, getIntent().getIntExtra("COUNT_SIZE", 0)));
		findViewById(R.id.sms_template_id).setOnClickListener(this);
		findViewById(R.id.sms_send_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sms_template_id) {
			// TemplateActivity reads these three and hands them back with the picked text.
			Intent intent = new Intent(this, TemplateActivity.class);
			intent.putExtra("customizer_category",
					getIntent().getIntExtra("customizer_category", 0));
			intent.putExtra("PHONE_LIST", getIntent().getBundleExtra("PHONE_LIST"));
			intent.putExtra("COUNT_SIZE", getIntent().getIntExtra("COUNT_SIZE", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (content.getText().toString().trim().length() == 0) {
			Utils.showToastError(this, R.string.sms_empty_text);
		} else if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.SEND_SMS }, 1);
		} else {
			send();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			send();
		}
	}

	private void send() {
		String text = content.getText().toString();
		SmsManager sms = SmsManager.getDefault();
		for (String phone : phones) {
			// one SMS holds 70 Chinese characters; a longer text goes out in parts the phone joins
			if (text.length() <= 70) {
				sms.sendTextMessage(phone, null, text, null, null);
			} else {
				sms.sendMultipartTextMessage(phone, null, sms.divideMessage(text), null, null);
			}
		}
		Utils.showToastError(this, getString(R.string.sms_sent, phones.length));
		onBackPressed();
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
