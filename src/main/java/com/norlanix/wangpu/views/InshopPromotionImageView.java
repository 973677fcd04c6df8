/*
 * An ImageView for a promotion picture that either starts choosing a new image or previews the
 * current one. Clicking it while empty sets imageUri to a temp path, opens the context menu
 * through InshopActivity and makes this view the activity's current image view. photoChoose then
 * passes the choice, register, key and uri to ImageCropHelper, and handleCroppedImage decodes the
 * uri into the view. installCropHandlerRegister must run before photoChoose, because photoChoose
 * uses the register and key it stores.
 */
package com.norlanix.wangpu.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norlanix.wangpu.InshopActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.tasks.ImageCropHandler;
import com.norlanix.wangpu.tasks.ImageCropHandlerRegister;
import com.norlanix.wangpu.util.ImageCropHelper;
import com.norlanix.wangpu.util.ImageCropTool;

/**
* 图片操作视图，封装了拍照与裁剪
* 
**/
public class InshopPromotionImageView extends ImageView implements
		View.OnClickListener, ImageCropHandler {
	private AlertDialog imageBigCropDialog;
	private ImageCropHandlerRegister cropHandlerRegister;
	/**
	 * This is the key this view was registered under. photoChoose passes it on again.
	 */
	private String key;
	/**
	 * It is set when the image is cleared, from the preview's delete button or from clearImage, so
	 * the next click starts a new choice.
	 */
	private boolean isImageNull;
	private Uri imageUri;
	private boolean isCutout = false;

	public InshopPromotionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The temp path is the folder resource plus element 1 of ImageCropTool.getDate() plus
		// "temp.jpg".
		if (getDrawable() == null || isImageNull) {
			imageUri = Uri.parse(getResources().getString(R.string.folder_Promotion)
					+ ImageCropTool.getDate().get(1) + "temp.jpg");
			// The new file is handed out only once cropped.
			isCutout = false;
			((InshopActivity) getContext()).setIsPostMenu(false);
			((Activity) getContext()).registerForContextMenu(this);
			v.showContextMenu();
			((InshopActivity) getContext()).setCurrentImageView(this);
			// The flag is reset right after the menu opens. From then on, the drawable alone
			// decides which branch the next click takes.
			isImageNull = false;
		} else {
			View view = View.inflate(getContext(),
					R.layout.promotion_show_big_image_layout, null);
			(view.findViewById(R.id.dele_customized_image))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View button) {
							imageBigCropDialog.dismiss();
							// Deleting in the preview clears the uri, the drawable and the view's
							// state together.
							imageUri = null;
							setImageDrawable(null);
							isImageNull = true;
						}
					});
			// The preview decodes from the stored imageUri, not from the drawable that is shown.
			Bitmap bitmap = ImageCropTool.decodeUriAsBitmap(this.imageUri,
					this.getContext());
			((ImageView) view.findViewById(R.id.show_big_image))
					.setImageBitmap(bitmap);
			(view.findViewById(R.id.close_customized_image))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View button) {
							imageBigCropDialog.dismiss();
						}
					});
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setView(view);
			imageBigCropDialog = builder.create();
			imageBigCropDialog.show();
		}
	}

	@Override
	public void handleCroppedImage() {
		// A null uri leaves the current image as it is.
		if (imageUri != null) {
			Bitmap bitmap = ImageCropTool.decodeUriAsBitmap(imageUri,
					getContext());
			this.setImageBitmap(bitmap);
		}
	}

	@Override
	public Uri getImageUri() {
		// Reading the uri has a side effect. Unless setImageUri has marked the image as cropped
		// since the last empty click, the uri is cleared and null is returned. So setImageUri must
		// be called before getImageUri for the uri to survive.
		if (!isCutout) {
			imageUri = null;
		}
		return imageUri;
	}

	@Override
	public void installCropHandlerRegister(ImageCropHandlerRegister register,
			String key) {
		this.cropHandlerRegister = register;
		cropHandlerRegister.registerImageCropHandler(key, this);
		this.key = key;
	}

	public void photoChoose(int choice) {
		ImageCropHelper.showContentMenu(choice, cropHandlerRegister, key,
				this.getContext(), this.imageUri);

	}

	@Override
	// 清除图片
	public void clearImage() {
		imageUri = null;
        this.setImageDrawable(null);
        isImageNull = true;
	}

	@Override
	public void setImageUri() {
		isCutout = true;

	}
}
