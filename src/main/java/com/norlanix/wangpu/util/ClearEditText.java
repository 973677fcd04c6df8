/*
 * The icon is fetched once in the constructor and given its intrinsic bounds. A text watcher then
 * puts it into, or takes it out of, the right compound-drawable slot on every edit. onTouchEvent
 * turns an ACTION_UP inside that slot into clearing the text, which fires the watcher again and so
 * hides the icon.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norlanix.wangpu.R;

/**
 * An EditText with a clear icon at its right end, shown while it holds text. Tapping the icon
 * empties the field. The icon is the layout's drawableRight if it sets one, else
 * R.drawable.edit_text_clear.
 */
public class ClearEditText extends EditText {
	/**
	 * Kept even while hidden, because hiding removes it from the compound drawables and the right
	 * slot can then no longer supply it.
	 */
	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.edit_text_clear);
		}
		// setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing for a
		// drawable without bounds, so they are set here once.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		setClearIconVisible(getText().length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the other three slots as the layout set them and swaps only the right one.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null,
				drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap that ends on the icon (the area right of the text) clears the field.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			// Reached only for x in the band from width minus total right padding to width minus
			// plain right padding; e.g. width 300, total right padding 60 and padding 10 give x
			// from 240 to 290.
			setText("");
		}
		// The event still goes to EditText, so focus and the cursor behave as they do for any
		// other tap.
		return super.onTouchEvent(event);
	}
}
