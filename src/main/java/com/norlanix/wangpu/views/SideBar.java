/*
 * Maps a touch's y position to one of 27 equal horizontal bands and draws one entry of LETTERS
 * centred in each band. Down and move events only act when the finger enters a new band: they
 * store it in chosen, call the listener once, fill the overlay TextView and request a redraw. Up
 * or cancel clears chosen, hides the overlay and restores a transparent background. The listener
 * and the overlay are both optional and may be set at any time.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlanix.wangpu.R;

/**
 * A vertical A-Z and # index strip. Touching or sliding over it reports the letter under the
 * finger to the listener and shows that letter in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {
	/**
	 * The order of the bands on screen; touches compute an index into this array, and chosen holds
	 * that index.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Index of the letter under the finger, -1 when not touched. */
	private int chosen = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal share of the height, e.g. 540 px / 27 = 20 px per band.
		float cellHeight = (float) getHeight() / LETTERS.length;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Offset from a cell's centre to the baseline that centres the text vertically.
		float baselineOffset = -(metrics.ascent + metrics.descent) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(
					i == chosen ? R.color.side_bar_text_chosen : R.color.side_bar_text));
			paint.setFakeBoldText(i == chosen);
			canvas.drawText(LETTERS[i], width / 2f, cellHeight * i + cellHeight / 2
					+ baselineOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same banding as onDraw: in a 540 px view, y = 45 gives 45 / 540 * 27 = 2.25,
		// truncated to 2, "C"; y = 540 gives 27, which the range check below rejects.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			chosen = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textDialog != null) {
				textDialog.setVisibility(View.GONE);
			}
			invalidate();
			break;
		default:
			setBackgroundColor(getResources().getColor(R.color.side_bar_pressed));
			// Skips further moves inside the same band, so the listener fires once per change of
			// letter.
			if (index != chosen && index >= 0 && index < LETTERS.length) {
				chosen = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Always consumes the event so that the later moves and the lift keep arriving here.
		return true;
	}
}
