/*
 * onMeasure swaps the parent's height limit for the largest AT_MOST size a MeasureSpec's 30-bit
 * size field can hold, so GridView sums every row instead of fitting the screen.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures the full height of all its rows, so it can sit inside a ScrollView
 * and let that scroll instead.
 */
public class MyGridViewNoScroll extends GridView {

	public MyGridViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
