/*
 * Title bar with a back button, an action area, a category spinner and a progress bar. Back calls
 * the hosting activity's onBackPressed, while the caller supplies listeners for the action area
 * and spinner selection. initSpinnerData creates the spinner adapter, so it must run before
 * update, which only tells that adapter its list changed.
 */
package com.norlanix.wangpu.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.util.SpinnerAdapter;

import java.util.List;

public class SmsMarkeTitleView extends LinearLayout implements View.OnClickListener {
	/**
	 * Cast to Activity in onClick, so the view must be created with an Activity context.
	 */
	private Context ctx;
	private LayoutInflater mInflater;
	private RelativeLayout backIcon;
	private RelativeLayout actionLayout;
	private Spinner spinner;
	private SpinnerAdapter adapterSpinner;
	private ProgressBar progress;

	public SmsMarkeTitleView(Context c) {

		super(c);
		ctx = c;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.activity_sms_marke_title, this);
		backIcon = (RelativeLayout) findViewById(R.id.back_ic_id);
		actionLayout = (RelativeLayout) findViewById(R.id.action_layout_id);
		spinner = (Spinner) findViewById(R.id.title_spinner_id);
		progress = (ProgressBar) findViewById(R.id.progressbar);
		backIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		((Activity) ctx).onBackPressed();
	}

	public void setActionOnClick(View.OnClickListener onclick) {
		actionLayout.setOnClickListener(onclick);
	}

	public void initSpinnerData(List<String> listCategoryName) {
		adapterSpinner = new SpinnerAdapter(getContext(),
				R.layout.my_spinner, listCategoryName);
		// The drop-down list uses the platform item layout, while the closed spinner uses
		// my_spinner.
		adapterSpinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterSpinner);
	}

	public void setSpinnerOnItemSelect(AdapterView.OnItemSelectedListener spinnerOnItemClick) {
		spinner.setOnItemSelectedListener(spinnerOnItemClick);
	}

	public void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		// GONE also frees the bar's space in the layout, unlike INVISIBLE.
		progress.setVisibility(View.GONE);
	}
	
	public void update(){
		// adapterSpinner is null until initSpinnerData runs, so calling this first throws
		// NullPointerException.
		adapterSpinner.notifyDataSetChanged();
	}
}
