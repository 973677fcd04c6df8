/*
 * Shows the loading_no_change layout as the whole content of this view, with its item_layout_id
 * child forced visible.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norlanix.wangpu.R;

public class LoadingOnChangeView extends RelativeLayout {

	private LayoutInflater mInflater;

	private RelativeLayout view, itemView;

	public LoadingOnChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root params are dropped and the match-parent
		// params added below take their place; its padding is then reset to zero.
		view = (RelativeLayout) mInflater.inflate(R.layout.loading_no_change,
				null);
		itemView = (RelativeLayout) view.findViewById(R.id.item_layout_id);
		itemView.setVisibility(RelativeLayout.VISIBLE);
		LinearLayout.LayoutParams paramsFF = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		view.setPadding(0, 0, 0, 0);
		this.addView(view, paramsFF);
	}
}
