/*
 * Static helpers that share no state: one prepares the app's image folders, one stamps the current
 * time in two formats, and one reads an image uri into a Bitmap through the content resolver.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norlanix.wangpu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Local image folders, time stamps for temp file names and decoding of picked or cropped images.
 */
public class ImageCropTool {

	/**
	 * Creates the promotion and avatar folders. The resources are file:// URI prefixes.
	 */
	public static void createLocalFolder(Context ctx) {
		int[] folders = { R.string.folder_Promotion, R.string.folder_local_head_url };
		for (int folder : folders) {
			// mkdirs also creates missing parents and simply returns false when the folder already
			// exists, so this can run on every start.
			new File(Uri.parse(ctx.getString(folder)).getPath()).mkdirs();
		}
	}

	/**
	 * Element 0: now as "yyyy-MM-dd HH:mm:ss" (the server's created_at format). Element 1: now as
	 * "yyyyMMddHHmmss", for temp file names.
	 */
	public static List<String> getDate() {
		// One Date serves both strings, so the two stamps always name the same second.
		Date now = new Date();
		List<String> dates = new ArrayList<String>();
		// Locale.US keeps ASCII digits whatever the device's locale, so the strings parse and sort
		// the same everywhere.
		dates.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		dates.add(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now));
		return dates;
	}

	/**
	 * Returns null when the uri cannot be opened or decoded.
	 */
	public static Bitmap decodeUriAsBitmap(Uri uri, Context ctx) {
		try {
			return BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
