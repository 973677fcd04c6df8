/*
 * Wraps subclass content in a pull-to-refresh container that loads data on a background AsyncTask
 * and hands the result back to the subclass. Subclasses supply loadData, which runs on the worker
 * thread, and refreshUI, which runs on the UI thread with a non-null result. The time of the last
 * successful refresh is kept in the activity's preferences under a key built from the concrete
 * class and the current user id. That time feeds the "last updated" label and the 30-minute
 * staleness check used by requestRefresh. An HTTP 401 from Retrofit is turned into a marker value
 * that opens LoginActivity and finishes the current activity.
 */
package com.norlanix.wangpu.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import com.norlanix.wangpu.LoginActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.WifunApplication;

import java.util.Date;

import org.apache.http.conn.HttpHostConnectException;

import retrofit.RetrofitError;

public abstract class RefreshableContentView extends PullToRefreshView
		implements PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Comes from Activity.getPreferences, so the stored refresh times belong to the hosting
	 * activity.
	 */
	private SharedPreferences preferences;

	/**
	 * Returned by the background task in place of data; onPostExecute matches it with equals.
	 */
	private static final String RELOGIN = "RELOGIN";
	private static final int HTTP_UNAUTHORIZED = 401;

	public RefreshableContentView(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		preferences = ((Activity) getContext())
				.getPreferences(Context.MODE_APPEND);
		setOnHeaderRefreshListener(this);
	}

	public void onRestart() {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		resetUpdateLabel();
		if (Utils.isNetworkConnected(getContext())) {
			executeRefreshTask();
		} else {
			// With no network the header is closed at once, so the refresh indicator does not stay
			// open with no task running.
			onHeaderRefreshComplete();
			Utils.showToastError(getContext(), R.string.login_network_error);
		}
	}

	public void onRefresh(PullToRefreshView refreshView) {
		resetUpdateLabel();
		if (Utils.isNetworkConnected(getContext())) {
			executeRefreshTask();
		} else {
			Utils.showToastError(getContext(), R.string.login_network_error);
		}
	}

	public void setContentView(View view) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(view, params);
		// The child is added in code rather than from XML, so the post-inflation hook is called by
		// hand after adding it.
		onFinishInflate();
	}

	public void resetUpdateLabel() {
		// 0 means this class and user have never refreshed successfully.
		long update = preferences.getLong(encodeUpdateTimeKey(), 0);
		String text = Utils.relative_time((Activity) this.getContext(), update);
		this.setLastUpdated(text);
	}

	public void requestRefresh(boolean force) {
		// force skips only the staleness check, never the connectivity check.
		if (Utils.isNetworkConnected(getContext()) && (force || needRefresh())) {
			headerRefreshing(false);
		}
	}

	protected Date getUpdatedTime() {
		long update = preferences.getLong(encodeUpdateTimeKey(), 0);
		// Both the never-refreshed case and any stored value of 0 or less give the epoch.
		return (update > 0 ? new Date(update) : new Date(0));
	}

	protected boolean needRefresh() {
		long update = preferences.getLong(encodeUpdateTimeKey(), 0);
		long current = new Date().getTime();
		// Stale after 30 minutes (1800 s): last refresh 31 minutes ago gives 1860 > 1800, so true;
		// a missing time of 0 is always stale.
		if ((current - update) / 1000 > 1800) {
			return true;
		} else {
			return false;
		}
	}

	private void recordUpdateTime() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(encodeUpdateTimeKey(), new Date().getTime());
		// commit writes synchronously, so the label refresh below reads the new time.
		editor.commit();
		resetUpdateLabel();
	}

	private String encodeUpdateTimeKey() {
		// Each concrete subclass and each user gets its own timestamp, so one screen's refresh
		// doesn't mark another as fresh.
		return this.getClass().getCanonicalName() + "_"
				+ WifunApplication.getCurrentUserId();
	}

	private void executeRefreshTask() {
		new RefreshTask().execute();
	}

	protected abstract Object loadData();

	protected abstract void refreshUI(Object data);

	private class RefreshTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... v) {
			// Stays null for connection-refused errors and for Retrofit errors other than 401,
			// which onPostExecute reports as a network error.
			Object data = null;
			try {
				data = loadData();
			} catch (Exception e) {
				if (e instanceof RetrofitError) {
					RetrofitError re = (RetrofitError) e;
					Throwable cause = re.getCause();
					if (cause instanceof HttpHostConnectException) {
						// TODO: notify user
					} else {
						if (re.getResponse() != null) {
							int statusCode = re.getResponse().getStatus();
							if (statusCode == HTTP_UNAUTHORIZED) {
								data = RELOGIN;
							}
						}
					}
				} else {
					// Errors that are not RetrofitError are rethrown and end the task with an
					// exception.
					throw new RuntimeException(e);
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(Object result) {
			onHeaderRefreshComplete();
			// null covers both loadData returning null and the Retrofit errors swallowed above.
			if (result == null) {
				Utils.showToastError(getContext(), R.string.login_network_error);
			} else if (result.equals(RELOGIN)) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			} else {
				refreshUI(result);
				// The timestamp is saved only after the UI has taken new data, so failed loads
				// keep the screen stale.
				recordUpdateTime();
			}
		}
	}

}
