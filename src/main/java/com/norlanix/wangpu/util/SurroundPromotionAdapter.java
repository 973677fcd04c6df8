/*
 * Binds a list of surround-promotion items to list rows. Each row shows an image fetched through
 * Universal Image Loader, the item's name, four counters, an original price drawn struck through
 * beside a favorable price, and two colored state labels chosen from the status and is_valid
 * codes. The constructor builds the display options and loader configuration once, and getView
 * hands both to the shared ImageLoader for each row it binds.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class SurroundPromotionAdapter extends BaseAdapter {

	/**
	 * Backing data that getCount and getView read directly, so its size and order define the rows.
	 */
	private List<RemoteService.SurroundPromotionItem> sourceList;
	/**
	 * Used only to look up the colors and strings for the two state labels.
	 */
	private Context ctx;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;

	public SurroundPromotionAdapter(Context ctx,
			List<RemoteService.SurroundPromotionItem> sourceList) {
		this.sourceList = sourceList;
		this.ctx = ctx;
		// The placeholder shows while loading and for an empty URI, and a separate icon shows on
		// failure. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		// resetViewBeforeLoading clears a recycled ImageView so the previous row's picture is not
		// left showing.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_photo)
				.showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnFail(R.drawable.error_ic).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(true).build();

		// Disk-cached images are capped at 480 by 800 and written as PNG at quality 75. The memory
		// cache holds up to 4 * 1024 * 1024 = 4,194,304 bytes, and downloads time out after 3,000
		// ms to connect and 8,000 ms to read.
		config = new ImageLoaderConfiguration.Builder(ctx)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null)
				.threadPoolSize(5).threadPriority(5)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(ctx, 3 * 1000, 8 * 1000))
				.defaultDisplayImageOptions(options).build();
	}

	@Override
	public int getCount() {
		return sourceList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This fresh holder is only kept when a row is inflated; for a recycled view it is
		// replaced by the one stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// Subviews are looked up once per inflated row, cached in the holder, and attached as
			// the tag for later reuse.
			convertView = inflator.inflate(
					R.layout.item_surround_promotion, null);
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.image_id);
			holder.name = (TextView) convertView.findViewById(R.id.title_text_id);
			holder.viewTotal = (TextView) convertView.findViewById(R.id.show_text_id);
			holder.clickTotal = (TextView) convertView.findViewById(R.id.click_text_id);
			holder.pullTotal = (TextView) convertView.findViewById(R.id.order_text_id);
			holder.payTotal = (TextView) convertView.findViewById(R.id.deal_text_id);
			holder.favorablePrice = (TextView) convertView.findViewById(R.id.price_new_id);
			holder.price = (TextView) convertView.findViewById(R.id.price_old_id);
			holder.status = (TextView) convertView.findViewById(R.id.state_text_one_id);
			holder.isValid = (TextView)convertView.findViewById(R.id.state_text_two_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The singleton loader is given the configuration built in the constructor before the
		// image is requested.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// The item's image name goes through encodeRemoteFileName to form the URI, and the
		// per-call options override the configuration defaults.
		imageLoader.displayImage(RemoteService.Builder
				.encodeRemoteFileName(this.sourceList.get(position)
						.image), holder.imageIcon, options,
				new Utils.AnimateFirstDisplayListener());

		holder.name.setText(sourceList.get(position).name);
		holder.viewTotal.setText(String.valueOf(sourceList.get(position).view_total));
		holder.clickTotal.setText(String.valueOf(sourceList.get(position).click_total));
		holder.pullTotal.setText(String.valueOf(sourceList.get(position).pull_total));
		holder.payTotal.setText(String.valueOf(sourceList.get(position).pay_total));
		// Both prices get a ¥ prefix, and String.valueOf renders the numeric field as is, without
		// formatting.
		holder.price.setText("¥"+String.valueOf(sourceList.get(position).price));
		holder.favorablePrice.setText("¥"+String.valueOf(sourceList.get(position).favorable_price));
		// OR-ing the flag adds strikethrough to the original price while keeping the paint's other
		// flags.
		holder.price.getPaint().setFlags(holder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Status codes 1 to 4 each pick a color and label; any other code leaves the text and
		// color the view already had.
		switch (sourceList.get(position).status) {
		case 1:
			holder.status.setTextColor(ctx.getResources().getColor(R.color.orange));
			holder.status.setText(ctx.getResources().getString(R.string.surround_promotion_status_one));
			break;
		case 2:
			holder.status.setTextColor(ctx.getResources().getColor(R.color.blue));
			holder.status.setText(ctx.getResources().getString(R.string.surround_promotion_status_two));
			break;
		case 3:
			holder.status.setTextColor(ctx.getResources().getColor(R.color.red));
			holder.status.setText(ctx.getResources().getString(R.string.surround_promotion_status_three));
			break;
		case 4:
			holder.status.setTextColor(ctx.getResources().getColor(R.color.text_color));
			holder.status.setText(ctx.getResources().getString(R.string.surround_promotion_status_four));
			break;
		default:
			break;
		}
		// Validity codes 0 to 2 map the same way, and other codes leave the label unchanged.
		switch (sourceList.get(position).is_valid) {
		case 0:
			holder.isValid.setTextColor(ctx.getResources().getColor(R.color.orange));
			holder.isValid.setText(ctx.getResources().getString(R.string.surround_promotion_is_valid_zero));
			break;
		case 1:
			holder.isValid.setTextColor(ctx.getResources().getColor(R.color.blue));
			holder.isValid.setText(ctx.getResources().getString(R.string.surround_promotion_is_valid_one));
			break;
		case 2:
			holder.isValid.setTextColor(ctx.getResources().getColor(R.color.text_color));
			holder.isValid.setText(ctx.getResources().getString(R.string.surround_promotion_is_valid_two));
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Cache of a row's subviews, so findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView viewTotal;
		public TextView clickTotal;
		public TextView pullTotal;
		public TextView payTotal;
		public TextView price;
		public TextView favorablePrice;
		public TextView status;
		public TextView isValid;
		public ImageView imageIcon;
	}

}
