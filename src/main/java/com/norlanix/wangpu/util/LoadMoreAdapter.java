package com.norlanix.wangpu.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.tasks.LoadMoreAddItemHandler;

/**
 * Endless-list wrapper. Each load step asks loadHandler to append items to the wrapped adapter.
 */
public class LoadMoreAdapter extends EndlessAdapter {
	private boolean isFirst = true;
	private int emptyFooterCount = 0;
	private boolean isLoadMore = true;
	private LoadMoreAddItemHandler loadHandler;
	private Context context;

	public LoadMoreAdapter(Context ctx, BaseAdapter wrapped,LoadMoreAddItemHandler handler) {
		
		super(wrapped);
        this.loadHandler =handler;
        this.context = ctx;
	}

	protected View getPendingView(ViewGroup parent) {
		View row = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.row, null);
		View pendingView = row.findViewById(R.id.row_id);
		pendingView.setVisibility(View.VISIBLE);

		// On the first display the footer shows neither text nor progress bar. After that,
		// isLoadMore decides between the loading footer and an empty one. emptyFooterCount counts empty
		// footers built since loading last ran, so the no-more-data toast appears only once until
		// loading resumes.
		if (!isFirst) {
			if (isLoadMore) {
				emptyFooterCount = 0;
				TextView throbber_word = (TextView) row
						.findViewById(R.id.throbber_word);
				throbber_word.setVisibility(View.VISIBLE);
				row.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			} else {
				emptyFooterCount++;
				TextView throbber_word = (TextView) row
						.findViewById(R.id.throbber_word);
				throbber_word.setVisibility(View.GONE);
				row.findViewById(R.id.progressbar).setVisibility(View.GONE);
				if (emptyFooterCount == 1) {
					Utils.showToastError(context, R.string.no_more_data);
				}
			}
		} else {
			TextView throbber_word = (TextView) row
					.findViewById(R.id.throbber_word);
			throbber_word.setVisibility(View.GONE);
			row.findViewById(R.id.progressbar).setVisibility(View.GONE);
		}
		return (row);
	}

	protected boolean cacheInBackground() {
		// Always returns true after a fixed two-second sleep, which blocks whichever thread calls
		// it.
		SystemClock.sleep(2000);

		return (true);
	}

	protected void appendCachedData() {
		// Once setLoadBoolean(false) is called, no further items are requested from the handler.
		if (isLoadMore) {
			loadHandler.addLoadMoreItem();

		}
	}

	public void setLoadBoolean(boolean isLoad) {
		isLoadMore = isLoad;
	}

	public void setIsFirstBoolean(boolean isFirstMore) {
		isFirst = isFirstMore;
	}
}
