package com.norlanix.wangpu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.tasks.PortalSetImageHandler;
import com.norlanix.wangpu.tasks.PunchCardHandler;
import com.norlanix.wangpu.tasks.SetImageInfoHandler;
import com.norlanix.wangpu.tasks.SurroundingPromotionHandler;
import com.norlanix.wangpu.tasks.SurroundingPromotionReleasehandler;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, and the registry of screens that other screens call
 * back.
 */
public class Utils {

	// Screens registered here so that other screens can make them reload or take a result
	public static PunchCardHandler PUNCH_CARD_HANDLER;
	public static PortalSetImageHandler PORTAL_SET_IMAGE_HANDLER = null;
	public static SetImageInfoHandler SET_IMAGE_INFO_HANDLER;
	public static SurroundingPromotionHandler surroundingPromotionHandler;
	public static SurroundingPromotionReleasehandler surroundReleaseHandler;
	/** Which client started the image picker: 0 = portal template upload. */
	public static int chooseType;
	/** SMS templates by category name, kept for the whole process. */
	public static LinkedHashMap<String, List<RemoteService.CategoryItems>> templateCache = new LinkedHashMap<String, List<RemoteService.CategoryItems>>();

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEK_NAMES = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	// Types 0 (thumbnail) and 1 (theme overview) are kept in memory; type 2 (large image) only on disc
	private static final DisplayImageOptions SMALL_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private static final DisplayImageOptions LARGE_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	public static void showToastError(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastError(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Safe to call from a background thread.
	 */
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Loads a server-relative image path (or an absolute http/file URL) into the view. type 0:
	 * thumbnail, 1: theme overview, 2: large image.
	 */
	public static void ImageLoadHandler(ImageView imageView, String path, int type) {
		DisplayImageOptions options = type == 2 ? LARGE_IMAGE_OPTIONS : SMALL_IMAGE_OPTIONS;
		ImageLoader.getInstance().displayImage(remoteUrl(path), imageView, options);
	}

	private static String remoteUrl(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		if (path.startsWith("http://") || path.startsWith("https://")
				|| path.startsWith("file://")) {
			return path;
		}
		return RemoteService.Builder.encodeRemoteFileName(path);
	}

	/**
	 * Fades an image in (500 ms) the first time its URI finishes loading in the process.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * "Last updated" label for an epoch time in ms; 0 means never updated.
	 */
	public static String relative_time(Activity activity, long time) {
		if (time <= 0) {
			return "上次更新：从未";
		}
		return "上次更新：" + relativeLabel(new Date().getTime(), time);
	}

	/**
	 * Relative label of then as seen from now, both "yyyy-MM-dd HH:mm:ss". An unreadable date is
	 * returned as it is.
	 */
	public static String relative_time_between(Context ctx, String now, String then) {
		if (then == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		try {
			long nowTime = now == null ? new Date().getTime() : format.parse(now).getTime();
			return relativeLabel(nowTime, format.parse(then).getTime());
		} catch (ParseException e) {
			return then;
		}
	}

	private static String relativeLabel(long now, long then) {
		long minutes = Math.max(0, now - then) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return (minutes / 60) + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return (minutes / (60 * 24)) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(then));
	}

	/**
	 * Chinese weekday name of a "yyyy-MM-dd" date, e.g. 星期一; "" when it cannot be read.
	 */
	public static String getWeek(String date) {
		if (date == null) {
			return "";
		}
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim()));
			return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Splits text at the first separator. before true: the part before it (all of text when
	 * absent); false: the part after it ("" when absent). Never null.
	 */
	public static String strSplit(boolean before, String separator, String text) {
		if (text == null) {
			return "";
		}
		int index = text.indexOf(separator);
		if (before) {
			return index < 0 ? text : text.substring(0, index);
		}
		return index < 0 ? "" : text.substring(index + separator.length());
	}

	/**
	 * Joins with "," and nothing else.
	 */
	public static String listToString(List<String> list) {
		StringBuilder builder = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					builder.append(",");
				}
				builder.append(list.get(i));
			}
		}
		return builder.toString();
	}

	/**
	 * Hides the digits between the first 3 and the last 4, e.g. 138****1234. Shorter numbers are
	 * returned as they are.
	 */
	public static String numberEncryption(String mobile) {
		if (mobile == null) {
			return "";
		}
		String number = mobile.trim();
		if (number.length() <= 7) {
			return number;
		}
		StringBuilder builder = new StringBuilder(number.substring(0, 3));
		for (int i = 3; i < number.length() - 4; i++) {
			builder.append('*');
		}
		return builder.append(number.substring(number.length() - 4)).toString();
	}

	public static int dipToPixels(Context ctx, int dip) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * Action bar height in px from the theme; 0 when the theme has none.
	 */
	public static int getActionTitleHeight(Activity activity) {
		TypedValue value = new TypedValue();
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
				|| activity.getTheme().resolveAttribute(
						com.actionbarsherlock.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources()
					.getDisplayMetrics());
		}
		return 0;
	}

	public static void closeKeyBox(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public static void showKeyBox(Context ctx, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager manager = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Decimal number input, e.g. a price.
	 */
	public static void setInputNumber(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	/**
	 * URL input: letters, digits and URL characters.
	 */
	public static void setInputNumberEnglish(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_URI);
	}

	/**
	 * Null for an empty or unreadable string.
	 */
	public static Bitmap decodeBase64(String input) {
		if (input == null || input.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(input, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Downloads the avatar in the background and stores it Base64 for the login; an address that
	 * gives no image stores nothing.
	 */
	public static void saveBase64Bitmap(final Context ctx, String imageUrl, final String login) {
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
				User.storeAvatarBitmap(ctx, login,
						Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
			}
		});
	}
}
