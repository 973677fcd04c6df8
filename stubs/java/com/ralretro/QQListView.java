/*
 * Stand-in for the QQListView of the ralretro library, written for this app: an ExpandableListView
 * that keeps the header view given by setHeaderView pinned at the top while the children of the
 * topmost expanded group scroll under it; the next group's row pushes it up as it arrives. A tap on
 * the pinned header collapses its group. The adapter fills the header through QQHeaderAdapter.
 */
package com.ralretro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class QQListView extends ExpandableListView {

	/** Implemented by the adapter: shows the group's name in the pinned header. */
	public interface QQHeaderAdapter {
		void configureQQHeader(View header, int groupPosition);
	}

	private View header;
	private int headerGroup = -1; // the group the header shows, -1 while it is hidden
	private int headerTop;
	private boolean headerTouched;

	public QQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View view) {
		header = view;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		headerGroup = -1;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (header == null || !(adapter instanceof QQHeaderAdapter) || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		if (group < 0 || !isGroupExpanded(group)) {
			return;
		}
		((QQHeaderAdapter) adapter).configureQQHeader(header, group);

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams params = header.getLayoutParams();
		int heightSpec = params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = header.getMeasuredHeight();
		header.layout(0, 0, width, height);

		// The next group's row pushes the header up when it reaches it.
		headerTop = 0;
		if (group + 1 < adapter.getGroupCount()) {
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - first);
			if (next != null && next.getTop() - getPaddingTop() < height) {
				headerTop = next.getTop() - getPaddingTop() - height;
			}
		}
		headerGroup = group;

		int save = canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), getPaddingTop() + headerTop);
		header.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches that start on the pinned header go to it, not to the row hidden under it.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			headerTouched = headerGroup >= 0
					&& ev.getY() < getPaddingTop() + headerTop + header.getMeasuredHeight();
		}
		if (!headerTouched) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			int group = headerGroup;
			collapseGroup(group);
			setSelectedGroup(group);
		}
		return true;
	}
}
