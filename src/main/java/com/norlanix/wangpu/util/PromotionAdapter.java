/*
 * Shows promotions as list rows with avatar, sender, content, source, relative time and a strip of
 * thumbnail images, loaded through Universal Image Loader. The adapter keeps its own list and
 * overrides count and item lookup, so the ArrayAdapter base is built without data. An item whose
 * sender_name is null is a loading placeholder drawn from view_loading; any other item gets a full
 * row built once per position and cached in viewMap, and convertView is ignored. setItems swaps
 * the list and drops that cache but does not call notifyDataSetChanged, so the caller has to.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PromotionAdapter extends ArrayAdapter<RemoteService.PromotionInfo> {

	private List<RemoteService.PromotionInfo> promotionInfos;
	private int layout;
	/**
	 * Keyed by position. setItems empties it, so a position never keeps a row built for an earlier
	 * list's item.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private ImageLoadingListener animateFirstListener;
	private Context ctx;

	public PromotionAdapter(Context context, int layout,
			List<RemoteService.PromotionInfo> promotionInfos) {
		// No list is passed up, so the base ArrayAdapter holds nothing; getCount and getItem below
		// read promotionInfos instead.
		super(context, layout);
		this.ctx = context;
		this.promotionInfos = promotionInfos;
		this.layout = layout;
		animateFirstListener = new AnimateFirstDisplayListener();

	}

	@Override
	public int getCount() {
		return promotionInfos.size();
	}

	@Override
	public RemoteService.PromotionInfo getItem(int position) {
		return promotionInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Loading rows and full rows are of two types, so a cached full row is never handed to
	 * getLoadingView as its convertView.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks placeholders and 0 marks full rows, matching the choice made in getView.
		return getItem(position).sender_name == null ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemoteService.PromotionInfo promotionInfo = getItem(position);
		return promotionInfo.sender_name == null ? getLoadingView(position,
				convertView, parent) : getNormalView(position, convertView,
				parent);
	}

	public void setItems(List<RemoteService.PromotionInfo> promotionInfos) {
		// The previous list object is emptied in place before the field points at the new one.
		this.promotionInfos.clear();
		this.promotionInfos = promotionInfos;
		viewMap.clear();
	}

	private View getNormalView(int position, View convertView, ViewGroup parent) {
		// A cached row for this position is returned as is, so a row's content stays fixed once
		// built until setItems clears the cache.
		View rowView = viewMap.get(position);
		if (rowView == null) {

			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(layout, null);

			RemoteService.PromotionInfo promotionInfo = getItem(position);

			// Image
			ImageLoader.getInstance().displayImage(
					RemoteService.Builder
							.encodeRemoteFileName(promotionInfo.avatar),
					(ImageView) rowView.findViewById(R.id.avatar),
					animateFirstListener);

			// Content
			TextView content = (TextView) rowView.findViewById(R.id.content);
			content.setText(promotionInfo.content);

			// Sender name
			TextView senderName = (TextView) rowView
					.findViewById(R.id.sender_name);
			senderName.setText(promotionInfo.sender_name);

			// Created at
			TextView createdAt = (TextView) rowView
					.findViewById(R.id.created_at);
			createdAt.setText(Utils.relative_time_between(ctx, ImageCropTool
					.getDate().get(0), promotionInfo.created_at));

			// From
			TextView from = (TextView) rowView.findViewById(R.id.from);
			from.setText(promotionInfo.from);

			// Images
			addImages(rowView, promotionInfo);

			viewMap.put(position, rowView);
		}

		return rowView;
	}

	private View getLoadingView(int position, View convertView, ViewGroup parent) {
		View view;

		// Placeholders carry no data, so a recycled loading view is returned unchanged.
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.view_loading, null);

		} else {
			view = convertView;
		}
		return view;
	}

	private void addImages(View parent, RemoteService.PromotionInfo promotionInfo) {
		ViewGroup imageContainer = (ViewGroup) parent
				.findViewById(R.id.image_container);
		// The container is emptied first; then one 80 by 80 dp image with an 8 dp right margin is
		// added per image entry, each using its entry's id as view id.
		imageContainer.removeAllViewsInLayout();

		for (RemoteService.PromotionImageInfo imageInfo : promotionInfo.images) {
			String imageSrc = RemoteService.Builder.encodeRemoteFileName(imageInfo.src);

			// An id already in the container is skipped, so entries with ids 5, 7, 5 give two
			// images.
			if (imageContainer.findViewById(imageInfo.id) == null) {
				ImageView image = new ImageView(ctx);
				image.setBackgroundResource(R.drawable.pic_default);
				image.setId(imageInfo.id);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						Utils.dipToPixels(ctx, 80), Utils.dipToPixels(ctx, 80));
				param.setMargins(0, 0, Utils.dipToPixels(ctx, 8), 0);
				image.setLayoutParams(param);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				imageContainer.addView(image);
				ImageLoader.getInstance().displayImage(imageSrc, image,
						animateFirstListener);
			}
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share one record of the URIs that have already
		 * faded in, across threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only the first time a URI completes; a null bitmap does
				// nothing.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
