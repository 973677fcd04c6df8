/*
 * Lets the user pick one or more promotion ad sites and passes the chosen sites to a shared
 * handler. onCreate sets up empty state, then requests the sites with this activity as the
 * Retrofit callback. success stores the list in source and adds one checkbox per site. Each
 * checkbox carries its list index as its tag, and onCheckedChanged copies its state into map under
 * that index. The confirm menu item turns the checked indices back into sites.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService.SurroundPromotionAdSite;
import com.norlanix.wangpu.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SurroundingPromotionReleaseScopeActivity extends SherlockActivity
		implements Callback<List<SurroundPromotionAdSite>>,OnCheckedChangeListener {

	private RadioGroup group;
	/**
	 * Checked state of each site, keyed by the same index that serves as the checkbox tag and as
	 * the position in source.
	 */
	private Map<Integer,Boolean> map;
	private List<SurroundPromotionAdSite> source;
	private int selectRadioBtn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surround_release_limit);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
		initData();
	}


	public void initView() {
		map = new HashMap<Integer, Boolean>();
		source = new ArrayList<SurroundPromotionAdSite>();
		group = (RadioGroup) findViewById(R.id.radiogroup_id);
		selectRadioBtn = -1;
	}

	// 请求数据
	public void initData() {
		try {
			// The answer arrives later in success or failure on this activity, and either one
			// hides the loading view.
			User.getSurroundPromotionAdSite(this);
		} catch (Exception e) {

		}
	}

	
	// 添加RadioBtn
	public void addRadioBtn(List<SurroundPromotionAdSite> items) {

		RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int i = 0;
		for (SurroundPromotionAdSite item : items) {
			CheckBox radio = new CheckBox(this);
			radio.setBackgroundResource(R.color.white);
			// The tag is the item's position in items, which matches its position in source
			// because success copies the same list into source just before this call.
			radio.setTag(i);
			radio.setOnCheckedChangeListener(this);
			radio.setPadding(5, 10, 5, 10);
			radio.setText(item.name);
			radio.setButtonDrawable(getResources().getDrawable(R.drawable.custom_radio_btn));
			// The first site starts checked. Its map entry is written before setChecked because
			// the listener set above fires on that change and looks the entry up by tag. Later
			// sites stay unchecked like a new CheckBox, so no callback runs for them.
			if (i == 0) {
				map.put(i, true);
				radio.setChecked(true);
			} else {
				map.put(i, false);
				radio.setChecked(false);
			}

			group.addView(radio, p);
			i++;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.sure_id:
			// Collects the keys whose value is true; with sites 0 and 2 checked, this picks
			// source.get(0) and source.get(2) below.
			List<Integer> result = new ArrayList<Integer>();
			for (Entry<Integer, Boolean> entry : map.entrySet()) {
				if (entry.getValue().equals(true)) {
					result.add(entry.getKey());
				}
			}
			// With nothing checked, a toast asks for a selection and the activity stays open; only
			// a non-empty choice reaches the handler and finishes.
			if(result.size() == 0)
			{
				Utils.showToastError(this, "请选定热点");
				break;
			}
			else
			{
				List<SurroundPromotionAdSite> sites = new ArrayList<SurroundPromotionAdSite>();
				for (Integer integer : result) {
					sites.add(source.get(integer));
				}
				Utils.surroundReleaseHandler.getReleaseLimit(sites);
			}
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_surround_enable_time,
				menu);
		return super.onCreateOptionsMenu(menu);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}



	@Override
	public void failure(RetrofitError error) {
		findViewById(R.id.load_id).setVisibility(View.GONE);
		Utils.showToastError(this, R.string.remote_server_error);
	}



	@Override
	public void success(List<SurroundPromotionAdSite> result, Response response) {
		findViewById(R.id.load_id).setVisibility(View.GONE);
		if(result!=null)
		{
			source.addAll(result);
			addRadioBtn(result);
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton check, boolean status) {
		
		// Only the map entry whose key equals this checkbox's tag takes the new state.
		int i = (Integer) check.getTag();
		for (Entry<Integer, Boolean> entry : map.entrySet()) {
			if (entry.getKey().equals(i)) {
				if(status)
					entry.setValue(true);
				else
					entry.setValue(false);
			}
		}
	}
}
