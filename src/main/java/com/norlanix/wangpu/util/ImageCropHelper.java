/*
 * Two calls make one flow, and showContentMenu must run first. It stores the handler key on the
 * register and the target uri in a static field, then starts the camera or the album.
 * onActivityResult later gets that result and starts the system crop on the chosen image, writing
 * to the stored uri. It reports true only for the crop's own result.
 */
package com.norlanix.wangpu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.norlanix.wangpu.tasks.ImageCropHandler;
import com.norlanix.wangpu.tasks.ImageCropHandlerRegister;

/**
 * Takes a photo or picks one from the album, then crops it into the handler's image file. The
 * activity behind the register gets the results under ImageCropHandler's request codes.
 */
public class ImageCropHelper {

	/**
	 * The file given to showContentMenu, which the camera and the crop write to. A handler may
	 * hand out its uri only once cropped (InshopPromotionImageView), so the crop takes it from here.
	 */
	private static Uri outputUri;

	/**
	 * choice 1 starts the camera, which writes to imageUri; otherwise the album.
	 */
	public static void showContentMenu(int choice, ImageCropHandlerRegister register,
			String key, Context ctx, Uri imageUri) {
		register.setCurrentHandlerKey(key);
		outputUri = imageUri;
		if (choice == 1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full-size photo to this file instead of
			// returning a thumbnail in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			((Activity) ctx).startActivityForResult(intent,
					ImageCropHandler.ACTIVITY_RESULT_TAKE_BIG_PICTURE);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			((Activity) ctx).startActivityForResult(intent,
					ImageCropHandler.ACTIVITY_RESULT_CHOOSE_BIG_PICTURE);
		}
	}

	/**
	 * Answers the camera's and the album's result with the crop into the handler's image file.
	 * Returns true when the crop's result has come, for the caller to hand on.
	 */
	public static boolean onActivityResult(Activity activity, ImageCropHandler handler,
			int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || handler == null) {
			return false;
		}
		if (requestCode == ImageCropHandler.ACTIVITY_RESULT_TAKE_BIG_PICTURE
				|| requestCode == ImageCropHandler.ACTIVITY_RESULT_CHOOSE_BIG_PICTURE) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			// From the album, the source is the content uri carried in the result; from the
			// camera, it is the file the photo was just written to.
			intent.setDataAndType(
					requestCode == ImageCropHandler.ACTIVITY_RESULT_CHOOSE_BIG_PICTURE ? data
							.getData() : outputUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			// With return-data false, the crop writes to EXTRA_OUTPUT instead of putting a bitmap
			// into the result intent.
			intent.putExtra("return-data", false);
			activity.startActivityForResult(intent,
					ImageCropHandler.ACTIVITY_RESULT_CROP_BIG_PICTURE);
		}
		// For camera and album results this is false, since the crop has only just been started
		// and its own result comes later.
		return requestCode == ImageCropHandler.ACTIVITY_RESULT_CROP_BIG_PICTURE;
	}
}
