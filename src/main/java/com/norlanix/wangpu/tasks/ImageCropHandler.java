/*
 * Handler side of image cropping: it is given a register and its key, handles the cropped image,
 * and gets, sets or clears its image Uri.
 */
package com.norlanix.wangpu.tasks;

import android.net.Uri;

public interface ImageCropHandler {

	/**
	 * These three result codes equal those in ImageCropHandlerRegister, so changing one means
	 * changing both.
	 */
	public static final int ACTIVITY_RESULT_CROP_BIG_PICTURE = 3;
	public static final int ACTIVITY_RESULT_TAKE_BIG_PICTURE = 4;
	public static final int ACTIVITY_RESULT_CHOOSE_BIG_PICTURE = 5;	
	
	public void installCropHandlerRegister(
			ImageCropHandlerRegister cropHandlerRegister, String cropHandlerKey);
	public void handleCroppedImage();
	public void clearImage();
	public Uri getImageUri();
	public void setImageUri();
	
}
