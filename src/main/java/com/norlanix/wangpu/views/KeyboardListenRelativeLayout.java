/*
 * Relays every size change of this layout, with new and old width and height, to one optional
 * listener, after RelativeLayout has handled it.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenRelativeLayout extends RelativeLayout {

	private onSizeChangedListener mListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}

	}

	public static interface onSizeChangedListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}

	/**
	 * Replaces any earlier listener; null stops the relay.
	 */
	public void setOnSizeChangedListener(onSizeChangedListener listener) {
		this.mListener = listener;
	}

}
