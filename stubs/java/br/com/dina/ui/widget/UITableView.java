/*
 * Stand-in for the UITableView of the UITableView library, written for this app: a vertical list
 * of rows inside a rounded group. Each row shows an icon, a title and a subtitle; rows are split
 * by a thin divider, and a tap on a row reports its index to the ClickListener.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private static class BasicItem {
		final int drawable;
		final String title;
		final String subtitle;

		BasicItem(int drawable, String title, String subtitle) {
			this.drawable = drawable;
			this.title = title;
			this.subtitle = subtitle;
		}
	}

	private final List<BasicItem> items = new ArrayList<BasicItem>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		GradientDrawable group = new GradientDrawable();
		group.setColor(Color.WHITE);
		group.setCornerRadius(dp(8));
		group.setStroke(1, 0xffcccccc);
		setBackgroundDrawable(group);
		setPadding(1, 1, 1, 1);
	}

	/** Drops every item and row. */
	public void clear() {
		items.clear();
		removeAllViews();
	}

	/** Queues a row; it is shown after the next commit(). */
	public void addBasicItem(int drawableRes, String title, String subtitle) {
		items.add(new BasicItem(drawableRes, title, subtitle));
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	/** Builds one row per item, in the order they were added. */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				View divider = new View(getContext());
				divider.setBackgroundColor(0xffdddddd);
				addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
			addView(createRow(i, items.get(i)), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private View createRow(final int index, BasicItem item) {
		Context context = getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(56));
		row.setPadding(dp(12), dp(8), dp(12), dp(8));
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0x22000000));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		row.setBackgroundDrawable(background);

		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setImageResource(item.drawable);
		LayoutParams iconParams = new LayoutParams(dp(36), dp(36));
		iconParams.rightMargin = dp(12);
		row.addView(icon, iconParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(0xff333333);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setText(item.title);
		texts.addView(title);
		if (item.subtitle != null && item.subtitle.length() > 0) {
			TextView subtitle = new TextView(context);
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			subtitle.setTextColor(0xff888888);
			subtitle.setSingleLine(true);
			subtitle.setEllipsize(TextUtils.TruncateAt.END);
			subtitle.setText(item.subtitle);
			texts.addView(subtitle);
		}
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		row.setClickable(true);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(index);
				}
			}
		});
		return row;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
