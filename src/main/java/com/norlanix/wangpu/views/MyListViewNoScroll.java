/*
 * Only onMeasure changes: the width spec passes through as given, and the parent's height spec,
 * including the UNSPECIFIED one a ScrollView sends, is replaced by the expanded spec.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures the full height of all its rows, so it can sit inside a ScrollView
 * and let that scroll instead.
 */
public class MyListViewNoScroll extends ListView {

	public MyListViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a measure spec can carry, with AT_MOST so every row is measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
