/*
 * Shows a promotion's fixed details read-only: six disabled text fields for its dates, URL and
 * remark, plus its image, totals, prices and two color-coded status labels. The constructor
 * inflates the layout and builds the image display options and loader configuration. Only then
 * does it call initView, which needs mItem, options and config to be set. Every value comes from
 * the item passed in; only the image is fetched.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SurroundingPromotionInfoItemBaseInfoView extends LinearLayout
{
  private RemoteService.SurroundPromotionItem mItem;
  private DisplayImageOptions options;
  private ImageLoaderConfiguration config;
  private EditText startTime, endTime, assessTime, expireTime, adUrl, remark;

  public SurroundingPromotionInfoItemBaseInfoView(Context context, RemoteService.SurroundPromotionItem item)
  {
    super(context);
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_coupon_info_base_info, this);
    this.mItem = item;
    // A placeholder shows while loading and for an empty URI, and an error image on failure.
    // Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel.
    // resetViewBeforeLoading clears the old image before a new one loads.
    options = new DisplayImageOptions.Builder().
            showImageOnLoading(R.drawable.default_photo).
            showImageForEmptyUri(R.drawable.default_photo).
            showImageOnFail(R.drawable.error_ic).cacheInMemory(true).
            cacheOnDisc(true).
            bitmapConfig(Bitmap.Config.RGB_565).
            imageScaleType(ImageScaleType.EXACTLY).
            resetViewBeforeLoading(true).
            build();

    // Disk-cached images are capped at 480x800 as PNG at quality 75. Five threads download images.
    // The memory cache holds 4 * 1024 * 1024 = 4194304 bytes and keeps one size per image. Connect
    // and read timeouts are 3000 and 8000 ms.
    config = new ImageLoaderConfiguration.Builder(context).
            discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null).
            threadPoolSize(5).threadPriority(5).
            denyCacheImageMultipleSizesInMemory().
            memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024)
            ).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(context, 3 * 1000, 8 * 1000)).defaultDisplayImageOptions(options).build();

    initView();
  }

  public void initView()
  {
    startTime = (EditText)findViewById(R.id.start_time_id);
    endTime = (EditText)findViewById(R.id.end_time_id);
    assessTime = (EditText)findViewById(R.id.assess_time_id);
    expireTime = (EditText)findViewById(R.id.expire_time_id);
    adUrl = (EditText)findViewById(R.id.ad_url_id);
    remark = (EditText)findViewById(R.id.remark_id);
    // Disabling the fields makes them display-only.
    startTime.setEnabled(false);
    endTime.setEnabled(false);
    assessTime.setEnabled(false);
    expireTime.setEnabled(false);
    adUrl.setEnabled(false);
    remark.setEnabled(false);

    startTime.setText(mItem.publish_at);
    endTime.setText(mItem.finish_at);
    assessTime.setText(mItem.assess_time_format);
    expireTime.setText(mItem.expire_at);
    adUrl.setText(mItem.url);
    remark.setText(mItem.remark);

    // ImageLoader is a process-wide singleton; once it has been initialized, a later init call
    // does not replace the configuration.
    ImageLoader imageLoader = ImageLoader.getInstance();
    imageLoader.init(this.config);

    // The item's image name goes through encodeRemoteFileName to form the URI; the placeholders
    // set in options cover loading, an empty URI and failure.
    imageLoader.displayImage(RemoteService.Builder.encodeRemoteFileName(mItem.image), (ImageView)findViewById(R.id.image_id),
            this.options, new Utils.AnimateFirstDisplayListener());
    ((TextView)findViewById(R.id.show_text_id)).setText(String.valueOf(mItem.view_total));
    ((TextView)findViewById(R.id.title_text_id)).setText(String.valueOf(mItem.name));
    ((TextView)findViewById(R.id.click_text_id)).setText(String.valueOf(mItem.click_total));
    ((TextView)findViewById(R.id.order_text_id)).setText(String.valueOf(mItem.pull_total));
    ((TextView)findViewById(R.id.deal_text_id)).setText(String.valueOf(mItem.pay_total));
    ((TextView)findViewById(R.id.price_old_id)).setText("¥" + String.valueOf(mItem.price));
    ((TextView)findViewById(R.id.price_new_id)).setText("¥" + String.valueOf(mItem.favorable_price));
    Paint oldPrice = ((TextView)findViewById(R.id.price_old_id)).getPaint();
    // OR-ing the flag adds a strike-through to the old price while keeping the paint's other
    // flags.
    oldPrice.setFlags(oldPrice.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    // Label and color for the promotion status
    switch (mItem.status) {
      // Statuses 1 to 4 each get their own color and string; any other value leaves the label as
      // inflated.
      case 1:
        ((TextView)findViewById(R.id.state_text_one_id)).setTextColor(this.getResources().getColor(R.color.orange));
        ((TextView)findViewById(R.id.state_text_one_id)).setText(getResources().getString(R.string.surround_promotion_status_one));
        break;
      case 2:
        ((TextView)findViewById(R.id.state_text_one_id)).setTextColor(this.getResources().getColor(R.color.blue));
        ((TextView)findViewById(R.id.state_text_one_id)).setText(getResources().getString(R.string.surround_promotion_status_two));
        break;
      case 3:
        ((TextView)findViewById(R.id.state_text_one_id)).setTextColor(this.getResources().getColor(R.color.red));
        ((TextView)findViewById(R.id.state_text_one_id)).setText(getResources().getString(R.string.surround_promotion_status_three));
        break;
      case 4:
        ((TextView)findViewById(R.id.state_text_one_id)).setTextColor(this.getResources().getColor(R.color.gray));
        ((TextView)findViewById(R.id.state_text_one_id)).setText(getResources().getString(R.string.surround_promotion_status_four));
        break;
    }
    // Label and color for the validity state
    switch (mItem.is_valid) {
      // Validity values 0, 1 and 2 are handled; any other value leaves the second label as
      // inflated.
      case 0:
        ((TextView)findViewById(R.id.state_text_two_id)).setTextColor(this.getResources().getColor(R.color.orange));
        ((TextView)findViewById(R.id.state_text_two_id)).setText(getResources().getString(R.string.surround_promotion_is_valid_zero));
        break;
      case 1:
        ((TextView)findViewById(R.id.state_text_two_id)).setTextColor(this.getResources().getColor(R.color.blue));
        ((TextView)findViewById(R.id.state_text_two_id)).setText(getResources().getString(R.string.surround_promotion_is_valid_one));
        break;
      case 2:
        ((TextView)findViewById(R.id.state_text_two_id)).setTextColor(this.getResources().getColor(R.color.gray));
        ((TextView)findViewById(R.id.state_text_two_id)).setText(getResources().getString(R.string.surround_promotion_is_valid_two));
        break;
    }
  }
}
