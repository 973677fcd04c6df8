/*
 * Screen-size helpers: reSizeImg scales a bitmap to the screen's pixel width and keeps its height
 * in proportion, getDevMetrics reads the screen's pixel width and height, and dip2px converts dp
 * to pixels.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public class ImageFitXY {
	public static Bitmap reSizeImg(Bitmap bitmap, Context context, float scale) {
		int[] metrics = getDevMetrics(context);
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		float scaleX =0,scaleY=0;

		
		scaleX = (metrics[0]*scale) /dip2px(context, width);
		scaleY = (metrics[1]*scale) /dip2px(context, height);
		
		
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		// The height is the width times the aspect ratio: on a 1080-pixel-wide screen, a 540 by
		// 300 bitmap becomes 1080 by 600.
		return Bitmap.createScaledBitmap(bitmap, metrics[0], (int)(metrics[0]/width*height), true);
	}

	public static int[] getDevMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getApplicationContext().getResources()
		.getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 11 dp at density 1.5 is 16.5, plus 0.5
		// gives 17.
		return (int) (dpValue * scale + 0.5f);
	}
}
