/*
 * Holds a single checked flag that both setChecked and a click change. Every onDraw paints the
 * whole switch from that flag, reusing one Paint and one RectF, and measuring defaults to a fixed
 * dp size.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn by itself: a rounded track, green when on and grey when off, with a white
 * knob at the right when on and at the left when off. A click flips the state before the click
 * listener runs, so the listener reads the new state from isChecked().
 */
public class SwitchView extends View {

	private static final int TRACK_ON = 0xff4cd964;
	private static final int TRACK_OFF = 0xffbbbbbb;

	private boolean checked;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// A repeated value leaves the view alone, so no redraw is queued.
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 52 x 28 dp by default; an exact or tighter parent spec wins through
		// resolveSize.
		setMeasuredDimension(resolveSize(dp(52), widthMeasureSpec), resolveSize(dp(28), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		// Padding can leave no room at all, and a negative height would give a negative knob
		// radius.
		if (right <= left || height <= 0) {
			return;
		}
		track.set(left, top, right, bottom);
		paint.setColor(checked ? TRACK_ON : TRACK_OFF);
		// Corner radii of half the height turn the track into a pill.
		canvas.drawRoundRect(track, height / 2, height / 2, paint);

		// The knob sits inside the track with a 2 dp margin: at density 2 a 56 px track gives
		// dp(2) = 4, a radius of 24, and a centre 28 px in from the active end.
		float radius = height / 2 - dp(2);
		float cx = checked ? right - height / 2 : left + height / 2;
		paint.setColor(0xffffffff);
		canvas.drawCircle(cx, top + height / 2, radius, paint);
	}

	private int dp(float value) {
		// Adds 0.5 before the cast to round instead of truncating, e.g. 3 dp at density 1.5 is
		// 4.5, which becomes 5 rather than 4.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
