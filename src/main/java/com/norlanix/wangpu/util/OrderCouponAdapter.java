/*
 * Shows order coupons as list rows with the coupon id in brackets, the member, the ad name, a
 * status label and the update date. Rows are recycled through a ViewHolder kept in each row's tag,
 * and every bind rewrites the texts from source by position; the status decides the color of the
 * id and of the label.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class OrderCouponAdapter extends BaseAdapter {
	private List<RemoteService.OrderCouponItem> source;
	private Context ctx;

	public OrderCouponAdapter(Context ctx,
			List<RemoteService.OrderCouponItem> source) {
		super();
		this.source = source;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {

		return source.size();
	}

	/**
	 * Rows are bound straight from source by position. This adapter gives callers no item and no
	 * distinct id.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflate = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		// Row views are looked up only when a row is first inflated; recycled rows read them back
		// from the tag.
		if (convertView == null) {
			convertView = layoutInflate.inflate(R.layout.item_order_coupon,
					null);
			viewHolder = new ViewHolder();
			viewHolder.idText = (TextView) convertView
					.findViewById(R.id.mumber_id);
			viewHolder.numberText = (TextView) convertView
					.findViewById(R.id.tel_number_id);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.ad_name_id);
			viewHolder.statusText = (TextView) convertView
					.findViewById(R.id.status_id);
			viewHolder.updateTimeText = (TextView) convertView
					.findViewById(R.id.update_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Status is compared as a string: "2" gets green and the consumption_y text, "1" gets
		// orange and consumption_n. Any other value runs neither branch, so the id color and label
		// stay as the recycled row last had them, and a null status throws.
		if(source.get(position).status.equals("2"))
		{
			viewHolder.idText.setTextColor(ctx.getResources().getColor(R.color.green));
			viewHolder.statusText.setBackgroundResource(R.color.green);
			viewHolder.statusText.setText(ctx.getResources().getString(R.string.consumption_y));
		}
		if(source.get(position).status.equals("1"))
		{
			viewHolder.idText.setTextColor(ctx.getResources().getColor(R.color.orange));
			viewHolder.statusText.setBackgroundResource(R.color.orange);
			viewHolder.statusText.setText(ctx.getResources().getString(R.string.consumption_n));
		}
		
		// The id is wrapped in full-width lenticular brackets.
		viewHolder.idText.setText("【"+source.get(position).id+"】");
		viewHolder.numberText.setText(source.get(position).member);
		viewHolder.nameText.setText(source.get(position).ad_name);
		// Only the text before the first space of updated_at is shown; a value with no space is
		// shown whole.
		viewHolder.updateTimeText.setText(source.get(position).updated_at.split(" ")[0]);

		return convertView;
	}

	public class ViewHolder {
		public TextView idText;
		public TextView numberText;
		public TextView nameText;
		public TextView statusText;
		public TextView updateTimeText;
	}
}
