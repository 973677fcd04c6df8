/*
 * The header's height is measured once in the constructor, and its top margin is set to minus that
 * height so it sits above the visible area; every later move only changes that margin.
 * onInterceptTouchEvent takes a downward drag past the touch slop when the content cannot scroll
 * up, and onTouchEvent then moves the header by half the drag. While refreshing, all dragging is
 * blocked until the caller calls onHeaderRefreshComplete, which snaps the header back.
 */
package com.norlanix.wangpu.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanix.wangpu.R;

/**
 * A vertical container whose first child is a pull-down header, kept above the top. Dragging down
 * while the content is at its top pulls the header in; released once fully shown, or through
 * headerRefreshing, it shows refreshing and calls the listener until onHeaderRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private View header;
	private View headerProgress;
	private TextView headerText;
	private TextView headerUpdated;
	/**
	 * Fixed at construction; the header's top margin runs up from -headerHeight when hidden, and 0
	 * or more means fully shown.
	 */
	private int headerHeight;
	private int touchSlop;
	private float lastY;
	private boolean refreshing;

	public PullToRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header_view, this, false);
		headerProgress = header.findViewById(R.id.refresh_header_progress);
		headerText = (TextView) header.findViewById(R.id.refresh_header_text);
		headerUpdated = (TextView) header.findViewById(R.id.refresh_header_updated);
		// UNSPECIFIED specs give the header's natural height before any layout pass.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		addView(header, params);
		// Scaled to the screen density, so a small jitter does not start a pull.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setLastUpdated(String text) {
		headerUpdated.setText(text);
	}

	/**
	 * Shows the header refreshing and calls the listener; smooth slides the header in.
	 */
	public void headerRefreshing(boolean smooth) {
		refreshing = true;
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.header_refreshing);
		// Shows the header before the listener is called, and the listener runs at once on the
		// calling thread.
		setHeaderTop(0, smooth);
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_down_refresh);
		setHeaderTop(-headerHeight, false);
	}

	private int getHeaderTop() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	private void setHeaderTop(int top, boolean smooth) {
		if (smooth) {
			// Animates from the current margin with the animator's default duration, and each
			// frame applies its value through the non-smooth path.
			ValueAnimator animator = ValueAnimator.ofInt(getHeaderTop(), top);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setHeaderTop((Integer) animation.getAnimatedValue(), false);
				}
			});
			animator.start();
			return;
		}
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		// Setting the params again is what requests a new layout with the new margin.
		header.setLayoutParams(params);
	}

	/** The content is the last child; it is at its top when it cannot scroll further up. */
	private boolean isContentAtTop() {
		View content = getChildAt(getChildCount() - 1);
		// With no content child the last child is the header itself, so a pull is always allowed.
		return content == header || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only a downward move beyond touchSlop from the down point is taken, so taps and
			// upward scrolls still reach the content.
			return !refreshing && event.getY() - lastY > touchSlop && isContentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			// Consumes the whole gesture while refreshing, so the header cannot be dragged.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, never above the hidden position.
			int top = getHeaderTop() + (int) ((event.getY() - lastY) / 2);
			lastY = event.getY();
			// Clamped only from below, so the margin can grow past 0 while the finger keeps moving
			// down.
			setHeaderTop(Math.max(top, -headerHeight), false);
			// Uses the unclamped value; e.g. with header height 100 and margin -100, a 60px drag
			// moves it to -70, and a further 140px drag to 0, which shows the release text.
			headerText.setText(top >= 0 ? R.string.release_to_refresh : R.string.pull_down_refresh);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released when fully shown, the refresh starts without animation; otherwise the
			// header snaps back to hidden.
			if (getHeaderTop() >= 0) {
				headerRefreshing(false);
			} else {
				setHeaderTop(-headerHeight, false);
			}
			break;
		}
		return true;
	}
}
