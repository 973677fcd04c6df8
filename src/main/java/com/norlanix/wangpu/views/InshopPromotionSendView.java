/*
 * Lets a shop compose a promotion from text and up to three cropped images, then send it to the
 * server through retrofit callbacks. The send button runs commitPromotion. It gathers files from
 * the registered ImageCropHandlers, shows a waiting dialog, and calls the Promotion.create
 * overload that matches the image count. Both success and failure cancel that dialog and hide the
 * publishing layout, but only success notifies the listener and clears the draft. Three handlers
 * must be added with addImageHandler before cleanupCache or setPromotionImageUri index them.
 */
package com.norlanix.wangpu.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.Promotion;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.tasks.ImageCropHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * This view is its own click listener and the callback for each create request, so the
 * waitingDialog written in commitPromotion is the one the callback later cancels.
 */
public class InshopPromotionSendView extends RelativeLayout implements
		View.OnClickListener, Callback<RemoteService.OperationResult> {

	private View imagesLayout;
	/**
	 * Files for the current send: filled in commitPromotion, emptied after each create call and in
	 * cleanupCache.
	 */
	private List<TypedFile> imageFiles;
	/**
	 * Crop handlers in slot order; indexes 0, 1 and 2 are the first, second and third image slots
	 * used by setPromotionImageUri and cleanupCache.
	 */
	private List<ImageCropHandler> imageUriListHandler;
	private PromotionChangedListener promotionChangedListener;
	private Button sendBtn;
	/**
	 * Only stored and returned here; starts at 0.
	 */
	private int secondHideLayout;
	private ProgressDialog waitingDialog;
	private EditText contentEditText;

	public InshopPromotionSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		i.inflate(R.layout.view_promotion_send, this);
		this.imageFiles = new ArrayList<TypedFile>();
		this.imageUriListHandler = new ArrayList<ImageCropHandler>();
		this.imagesLayout = this.findViewById(R.id.hide_layout);
		this.sendBtn = (Button) this.findViewById(R.id.send_button);
		this.contentEditText = (EditText) this
				.findViewById(R.id.bottom_edit);
		this.sendBtn.setOnClickListener(this);
		this.contentEditText.setEnabled(false);
		Promotion.setEditText(contentEditText);
		secondHideLayout = 0;
	}

	private void commitPromotion() {
		// A handler counts only if it has a URI and a file exists at that path; e.g. with images
		// in slots 1 and 3 only, imageFiles gets two entries in slot order and the two-image
		// overload is used.
		for (ImageCropHandler imageUriHandler : this.imageUriListHandler) {
			if (imageUriHandler.getImageUri() != null) {
				// Every file is sent with the image/png type, whatever its real format.
				TypedFile imageFile = new TypedFile("image/png", new File(
						imageUriHandler.getImageUri().getPath()));
				if (imageFile.file().exists()) {
					imageFiles.add(imageFile);
				}
			}
		}

		String content = contentEditText.getText().toString();

		// With no text and no image nothing happens: no dialog and no request.
		if (content.length() > 0 || imageFiles.size() > 0) {
			/* 显示等待框 */
			waitingDialog = ProgressDialog.show(getContext(), "",
					getResources().getString(R.string.waiting), true);
			// A text-only send uses the content-only overload and also hides the soft keyboard;
			// image sends pass the text too, which may be empty.
			if (content.length() > 0 && imageFiles.size() == 0) {
				Promotion.create(content, this);
				// Runs as soon as create returns, before the server replies. Only the files sent are
				// forgotten here; the text and chosen images are cleared in success, so a failed
				// send keeps the draft.
				imageFiles.clear();
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						contentEditText.getApplicationWindowToken(), 0);
			} else if (imageFiles.size() == 1) {
				// Each branch clears imageFiles right after create, so the next tap rebuilds the
				// list from the handlers rather than adding to old entries.
				Promotion.create(content, imageFiles.get(0), this);
				imageFiles.clear();
			} else if (imageFiles.size() == 2) {
				Promotion.create(content, imageFiles.get(0), imageFiles.get(1),
						this);
				imageFiles.clear();
			} else if (imageFiles.size() == 3) {
				Promotion.create(content, imageFiles.get(0), imageFiles.get(1),
						imageFiles.get(2), this);
				imageFiles.clear();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_button:
			commitPromotion();
			break;
		}
	}

	public int getSecondHideLayout() {
		return secondHideLayout;
	}

	public void setSecondHideLayout(int secondHideLayout) {
		this.secondHideLayout = secondHideLayout;
	}

	public PromotionChangedListener getPromotionChangedListener() {
		return promotionChangedListener;
	}

	public void setPromotionChangedListener(
			PromotionChangedListener promotionChangedListener) {
		this.promotionChangedListener = promotionChangedListener;
	}

	public void hideLayout() {
		this.imagesLayout.setVisibility(View.GONE); // 隐藏信息发布布局
	}

	public void showLayout() {
		this.imagesLayout.setVisibility(View.VISIBLE); // 显示信息发布布局
	}

	public void addImageHandler(ImageCropHandler handler) {
		imageUriListHandler.add(handler);
	}

	/**
	 * Needs at least three added handlers, or get throws IndexOutOfBoundsException; clears each
	 * slot's image, the text and the pending files.
	 */
	public void cleanupCache() {
		for (int i = 0; i < 3; i++) {
			imageUriListHandler.get(i).clearImage();
		}
		contentEditText.setText(null);
		imageFiles.clear();
	}

	/**
	 * Maps a slot key to handler 0, 1 or 2; any other key, or null, changes nothing.
	 */
	public void setPromotionImageUri(String key) {
		if ("Promotion_Customized_first".equals(key)) {
			imageUriListHandler.get(0).setImageUri();
		}

		if ("Promotion_Customized_second".equals(key)) {
			imageUriListHandler.get(1).setImageUri();
		}

		if ("Promotion_Customized_third".equals(key)) {
			imageUriListHandler.get(2).setImageUri();
		}
	}

	/**
	 * Cancels the dialog shown in commitPromotion and hides the layout, but leaves the text and
	 * slot images in place for another try.
	 */
	@Override
	public void failure(RetrofitError error) {
		error.printStackTrace();
		Utils.showToastError(getContext(), R.string.login_network_error);
		this.hideLayout();
		waitingDialog.cancel();
	}

	/**
	 * The listener hears first, then cleanupCache clears the draft, then the layout hides and the
	 * dialog closes.
	 */
	@Override
	public void success(RemoteService.OperationResult result, Response response) {
		if (promotionChangedListener != null) {
			promotionChangedListener.promotionChanged();
		}
		cleanupCache();
		this.hideLayout();
		waitingDialog.cancel();
	}

}
