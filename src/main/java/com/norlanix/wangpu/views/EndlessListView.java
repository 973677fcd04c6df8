/*
 * onScroll drives everything. It returns early unless a listener is set, no load is running and
 * the last row is visible. It then remembers the row count and asks the listener, and a true
 * answer marks loading and adds the non-selectable footer. The caller must call loadMoreComplete
 * when its load ends, or no later request is made.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norlanix.wangpu.R;

/**
 * A list that asks its listener for more when its end comes into view, with a loading footer
 * until loadMoreComplete. Laid out again at the end, it asks once more only if the list has grown,
 * so a failed load is tried again by scrolling.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

	public static interface OnLoadMoreListener {
		/**
		 * Returns false when there is nothing more to load.
		 */
		boolean onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private View footerView;
	private boolean loading;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * Row count at the last request; -1 before any request.
	 */
	private int askedAtCount = -1;

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerView = LayoutInflater.from(context).inflate(R.layout.view_loading, this, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	/**
	 * Ends a load, whether it brought anything or not.
	 */
	public void loadMoreComplete() {
		loading = false;
		removeFooterView(footerView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (onLoadMoreListener == null || loading || visibleItemCount == 0
				|| firstVisibleItem + visibleItemCount < totalItemCount) {
			return;
		}
		// onScroll also fires on layout while idle; at the same count that would ask again at
		// once, so only a real scroll or a grown list asks again.
		if (scrollState == SCROLL_STATE_IDLE && totalItemCount == askedAtCount) {
			return;
		}
		askedAtCount = totalItemCount;
		if (onLoadMoreListener.onLoadMore()) {
			loading = true;
			addFooterView(footerView, null, false);
		}
	}
}
