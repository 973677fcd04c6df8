/*
 * Builds a reusable trends row. The constructor inflates a fixed layout, applies the top bar
 * colour and the label and value text from XML attributes, and adds that layout as its only child.
 * Afterwards callers can change just the value text, its colour and whether the top bar shows.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanix.wangpu.R;

public class TrendsItemView extends LinearLayout {
	
	private LinearLayout view;
	private LayoutInflater mInflater;
	private View topBar;
	public TrendsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		 mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 view = (LinearLayout) mInflater.inflate(
					R.layout.trends_item_view, null);
		 
		 LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.TrendsItemView, 0,0);
		 // styleable indices: 0 = top bar color, 1 = label, 2 = value
		 int bgColor=a.getColor(R.styleable.TrendsItemView_topBarColor, context.getResources().getColor(android.R.color.background_dark));
		 String label=a.getString(R.styleable.TrendsItemView_label);
		 String value=a.getString(R.styleable.TrendsItemView_value);
		 // The TypedArray goes back to its pool here, so every attribute must be read above this
		 // line.
		 a.recycle();
		 topBar=view.findViewById(R.id.topBar);
		 topBar.setBackgroundColor(bgColor);
		 // A missing label or value attribute leaves the layout's own text in place.
		 if(label!=null)
		 ((TextView)view.findViewById(R.id.trendsLabel)).setText(label);
		 if(value!=null)
			 ((TextView)view.findViewById(R.id.trendsValue)).setText(value);
		 addView(view, lp);
	}
	
	public void setValue(String value){
		 ((TextView)view.findViewById(R.id.trendsValue)).setText(value);
	}
	public void setTextColor(int color){
		 ((TextView)view.findViewById(R.id.trendsValue)).setTextColor(color);
	}
	
	public void hideTopLine(){
		// GONE also removes the bar's space from the layout, unlike INVISIBLE.
		topBar.setVisibility(View.GONE);
	}
	public void showTopLine(){
		topBar.setVisibility(View.VISIBLE);
	}

}
