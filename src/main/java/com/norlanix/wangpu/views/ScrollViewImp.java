/*
 * While MainActivity's ViewPager is not on its last page, asks the pager's parent not to intercept
 * touches, then intercepts as a normal ScrollView would; with three pages, items 0 and 1 block the
 * parent and item 2 does not.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.norlanix.wangpu.MainActivity;

/**
 * 拦截Touch事件,在最后一页时不拦截事件,使ViewPager能够接收事件
 */
public class ScrollViewImp extends ScrollView {

	public ScrollViewImp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewPager vp = ((MainActivity) getContext()).getViewPager();
		if (vp.getCurrentItem() < vp.getAdapter().getCount() - 1)
			vp.getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
