/*
 * Stand-in for the PinnedHeaderListView of the PinnedHeaderListView library, written for this app:
 * a ListView over a SectionedBaseAdapter that keeps the header of the topmost section drawn at the
 * top while scrolling; the next section's header pushes it up as it arrives.
 */
package za.co.immedia.pullableview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class PinnedHeaderListView extends ListView {

	private View pinnedHeader;

	/**
	 * The only constructor in this stub; the library's view also has constructors that take just a
	 * Context or add a style attribute.
	 */
	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedHeader = null;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SectionedBaseAdapter adapter = sectionedAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		// Positions in the adapter, after the list's own header views.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= adapter.getCount()) {
			return;
		}
		int section = adapter.getSectionForPosition(first);
		pinnedHeader = adapter.getSectionHeaderView(section, pinnedHeader, this);

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams params = pinnedHeader.getLayoutParams();
		int heightSpec = params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = pinnedHeader.getMeasuredHeight();
		pinnedHeader.layout(0, 0, width, height);

		// When the next row starts a new section and reaches the pinned header, push it up.
		int offset = 0;
		if (first + 1 < adapter.getCount() && adapter.isSectionHeader(first + 1) && getChildCount() > 1) {
			int nextTop = getChildAt(1).getTop() - getPaddingTop();
			if (nextTop < height) {
				offset = nextTop - height;
			}
		}

		int save = canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedHeader.draw(canvas);
		canvas.restoreToCount(save);
	}

	private SectionedBaseAdapter sectionedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}
}
