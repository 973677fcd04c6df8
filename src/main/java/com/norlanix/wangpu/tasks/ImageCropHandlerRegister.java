/*
 * Registry side of image cropping: handlers are stored under string keys, and one key is marked
 * current.
 */
package com.norlanix.wangpu.tasks;

public interface ImageCropHandlerRegister {
	
	public static final int ACTIVITY_RESULT_CROP_BIG_PICTURE = 3;
	public static final int ACTIVITY_RESULT_TAKE_BIG_PICTURE = 4;
	public static final int ACTIVITY_RESULT_CHOOSE_BIG_PICTURE = 5;
	/**
	 * String key under which an Intent can carry a crop handler key.
	 */
	public static final String INTENT_KEY_IMAGE_CROP_HANDLER = "image_crop_handler";	
	
	public void registerImageCropHandler(String key, ImageCropHandler handler);
	public void setCurrentHandlerKey(String key);
	
}
