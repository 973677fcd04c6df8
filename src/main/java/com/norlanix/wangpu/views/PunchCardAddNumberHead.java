/*
 * Provides the header bar of the add-contact screen: a back button, an action button, a title and
 * a search toggle. Tapping the search icon hides the icon, clears the title and reveals the filter
 * box with the keyboard; hideSearch and showSearch restore the title and hide the box, differing
 * only in whether the icon shows. Callers supply the action button's listener and a TextWatcher
 * for the filter text.
 */
package com.norlanix.wangpu.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.util.ClearEditText;

public class PunchCardAddNumberHead extends LinearLayout implements View.OnClickListener{
	private RelativeLayout view;
	private Context ctx;
	private LayoutInflater mInflater;
	private RelativeLayout backBtn;
	private RelativeLayout actionBtn;
	private ImageView searchIcon;
	private ClearEditText filterEditText;
	private TextView titleText;
	private TextView actionText;
	
	public PunchCardAddNumberHead(Context context) {
		super(context);
		ctx = context;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and added below with match-parent layout params.
		view = (RelativeLayout) mInflater.inflate(R.layout.activity_punch_card_number_head, null);
		
		backBtn = (RelativeLayout) view.findViewById(R.id.back_id);
		actionBtn = (RelativeLayout) view.findViewById(R.id.action_id);
		titleText = (TextView) view.findViewById(R.id.titie_id);
		actionText = (TextView) view.findViewById(R.id.action_text_id);
		searchIcon = (ImageView) view.findViewById(R.id.search_ic_id);
		
		filterEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
		// Only the back button and search icon use this class's onClick; actionBtn gets its
		// listener from setActionOnClick.
		backBtn.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(view, layoutParams);
	}

	@Override
	public void onClick(View clicked) {
		switch (clicked.getId()) {
		case R.id.back_id:
			((Activity) ctx).onBackPressed();
			break;
		case R.id.search_ic_id:
			searchIcon.setVisibility(View.GONE);
			titleText.setText("");
			filterEditText.setVisibility(View.VISIBLE);
			// Opens the soft keyboard for the filter box that has just been made visible.
			Utils.showKeyBox(ctx, filterEditText);
			break;
		}
	}
	
	public void hideSearch(){
		searchIcon.setVisibility(View.GONE);
		filterEditText.setVisibility(View.GONE);
		titleText.setText(getResources().getString(R.string.add_contact_list));
	}
	
	public void showSearch(){
		searchIcon.setVisibility(View.VISIBLE);
		filterEditText.setVisibility(View.GONE);
		titleText.setText(getResources().getString(R.string.add_contact_list));
	}
	
	public void setActionOnClick(OnClickListener OnClick){
		actionBtn.setOnClickListener(OnClick);
	}
	
	/**
	 * addTextChangedListener adds rather than replaces, so each call stacks another watcher.
	 */
	public void setFilterEdittext(TextWatcher textWatch){
		filterEditText.addTextChangedListener(textWatch);
	}
	
	/**
	 * isShown is true only when the icon and all its ancestors are visible and attached to a
	 * window.
	 */
	public boolean isSearchIconShow(){
		return searchIcon.isShown();
	}
	
	/**
	 * Zero when the filter box is empty.
	 */
	public int getEditTextLength(){
		return filterEditText.getText().length();
	}
	
	public void setEditText(String str){
		filterEditText.setText(str);
	}
	
	

}
