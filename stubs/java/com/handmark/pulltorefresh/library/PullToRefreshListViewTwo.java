/*
 * Stand-in for the PullToRefreshListViewTwo variant, which the served PullToRefresh library (2.1.1)
 * lacks, written for this app: a pull-to-refresh ListView like the library's PullToRefreshListView,
 * but it never puts loading views of its own inside the ListView. Its callers add one header of
 * their own and count it as position 0, so the pull indicators stay outside the list (the
 * library's default loading layouts at the top and bottom of this view).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class PullToRefreshListViewTwo extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListViewTwo(Context context) {
		super(context);
	}

	public PullToRefreshListViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// As in the library, so it can also serve a ListActivity.
		lv.setId(android.R.id.list);
		return lv;
	}

	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
				int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
				boolean isTouchEvent) {
			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			// A fling past either end pulls the refresh indicator, as in the library's list.
			OverscrollHelper.overScrollBy(PullToRefreshListViewTwo.this, deltaX, scrollX, deltaY,
					scrollY, isTouchEvent);
			return returnValue;
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListViewTwo.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
