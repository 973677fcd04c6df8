/*
 * An EditText that tells an optional listener, on every measure pass, whether the height it is
 * offered is smaller than its current height. That shrinking is reported as the soft keyboard
 * being shown.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class EditTextImpl extends EditText {
	public interface SoftKeyboardListener {
		void keyboardChanged(EditText editText, boolean shown);
	}

	private SoftKeyboardListener softKeyboardListener;

	public EditTextImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextImpl(Context context) {
		super(context);
	}

	public void setSoftKeyboardListener(SoftKeyboardListener l) {
		softKeyboardListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The check runs before super.onMeasure, so getHeight still returns the previous layout
		// height. For example, a current height of 600 and an offered height of 350 reports true.
		// An equal or larger offered height reports false, so the listener can receive repeated
		// false calls.
		int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
		int actualHeight = getHeight();
		if (actualHeight > proposedheight) {
			if (softKeyboardListener != null) {
				softKeyboardListener.keyboardChanged(this, true);
			}
		} else {
			if (softKeyboardListener != null) {
				softKeyboardListener.keyboardChanged(this, false);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
