/*
 * An empty RelativeLayout subclass with only a context constructor and no behaviour of its own.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.widget.RelativeLayout;

public class CustomizerReplyView extends RelativeLayout {

	public CustomizerReplyView(Context context) {
		super(context);
	}
}
