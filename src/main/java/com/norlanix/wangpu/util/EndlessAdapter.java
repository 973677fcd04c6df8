/*
 * Every query for a real row is forwarded to the wrapped adapter, and only the one extra position
 * is answered here. The wrapped adapter's change events are relayed so the host list redraws. The
 * first getView for the extra row creates the pending view and starts an AppendTask. onPostExecute
 * records whether more may come, lets the subclass add its data, drops the pending view and
 * notifies, so the next showing of the extra row starts the next load.
 */
package com.norlanix.wangpu.util;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and adds one pending row at its end. When that row is shown,
 * cacheInBackground runs off the UI thread, then appendCachedData runs on the UI thread; the row
 * stays, and loads again when shown, while cacheInBackground returns true.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private ListAdapter wrapped;
	private View pendingView;
	/**
	 * While true, getCount reports one extra row at index wrapped.getCount(); e.g. 20 wrapped
	 * items give 21 rows, and position 20 is the pending one.
	 */
	private boolean keepOnAppending = true;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	protected abstract View getPendingView(ViewGroup parent);

	protected abstract boolean cacheInBackground();

	protected abstract void appendCachedData();

	private boolean isPending(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// IGNORE_ITEM_VIEW_TYPE keeps the pending view out of the list's recycler, so it is never
		// handed back as a convertView to the wrapped adapter.
		return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position)) {
			return wrapped.getView(position, convertView, parent);
		}
		// A non-null pendingView means a task is already running, so repeated getView calls for
		// the same row start no second load.
		if (pendingView == null) {
			pendingView = getPendingView(parent);
			new AppendTask().execute();
		}
		return pendingView;
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return cacheInBackground();
		}

		@Override
		protected void onPostExecute(Boolean more) {
			// Runs on the UI thread, so appendCachedData may change the wrapped adapter here
			// before the list is told to redraw.
			keepOnAppending = more;
			appendCachedData();
			pendingView = null;
			notifyDataSetChanged();
		}
	}
}
