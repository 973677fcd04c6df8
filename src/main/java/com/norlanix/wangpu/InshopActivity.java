package com.norlanix.wangpu;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.tasks.ImageCropHandler;
import com.norlanix.wangpu.tasks.ImageCropHandlerRegister;
import com.norlanix.wangpu.util.ImageCropHelper;
import com.norlanix.wangpu.views.InshopPromotionContentView;
import com.norlanix.wangpu.views.InshopPromotionImageView;
import com.norlanix.wangpu.views.InshopPromotionSendView;

import java.util.HashMap;
import java.util.Map;

/**
 * 店内推广: the shop's posts, newest first, and the bar to post a text with up to three photos,
 * each taken or picked from the album and cropped.
 */
public class InshopActivity extends SherlockActivity implements ImageCropHandlerRegister {

	/**
	 * The keys InshopPromotionSendView.setPromotionImageUri knows, in the slots' order.
	 */
	private static final String[] IMAGE_KEYS = { "Promotion_Customized_first",
			"Promotion_Customized_second", "Promotion_Customized_third" };
	private static final int[] IMAGE_IDS = { R.id.promotion_image_first,
			R.id.promotion_image_second, R.id.promotion_image_third };

	private InshopPromotionContentView contentView;
	private InshopPromotionSendView sendView;
	private InshopPromotionImageView currentImageView;
	/**
	 * True while the context menu is a post's, false while it is a photo slot's.
	 */
	private boolean isPostMenu;
	private Map<String, ImageCropHandler> cropHandlers = new HashMap<String, ImageCropHandler>();
	private String currentHandlerKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inshop);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		contentView = (InshopPromotionContentView) findViewById(R.id.promotion_content);
		sendView = (InshopPromotionSendView) findViewById(R.id.promotion_send);
		sendView.setPromotionChangedListener(contentView);
		for (int i = 0; i < IMAGE_KEYS.length; i++) {
			InshopPromotionImageView imageView = (InshopPromotionImageView) findViewById(IMAGE_IDS[i]);
			imageView.installCropHandlerRegister(this, IMAGE_KEYS[i]);
			sendView.addImageHandler(imageView);
		}
		// A send hides the photo strip; a tap on the text box brings it back.
		findViewById(R.id.bottom_edit).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendView.showLayout();
				return false;
			}
		});
	}

	public void setIsPostMenu(boolean isPostMenu) {
		this.isPostMenu = isPostMenu;
	}

	/**
	 * The photo slot whose menu is open.
	 */
	public void setCurrentImageView(InshopPromotionImageView imageView) {
		currentImageView = imageView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (isPostMenu) {
			contentView.onCreateContextMenu(menu, v, menuInfo);
		} else {
			// Item ids are photoChoose's choices: 0 album, 1 camera.
			String[] choices = getResources().getStringArray(R.array.avatar_choices);
			for (int i = 0; i < choices.length; i++) {
				menu.add(Menu.NONE, i, i, choices[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		if (isPostMenu) {
			return contentView.onContextItemSelected(item);
		}
		currentImageView.photoChoose(item.getItemId());
		return true;
	}

	@Override
	public void registerImageCropHandler(String key, ImageCropHandler handler) {
		cropHandlers.put(key, handler);
	}

	@Override
	public void setCurrentHandlerKey(String key) {
		currentHandlerKey = key;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImageCropHandler handler = cropHandlers.get(currentHandlerKey);
		if (ImageCropHelper.onActivityResult(this, handler, requestCode, resultCode, data)) {
			// The slot hands out its file only once marked as cropped.
			sendView.setPromotionImageUri(currentHandlerKey);
			handler.handleCroppedImage();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
