/*
 * Lists attendance records, one row per day, with the sample date, its weekday, the first and last
 * clock times and a status bar. Rows are recycled through a ViewHolder kept in the row's tag, and
 * every bind rewrites the texts and colors from sourceList by position.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class PunchCardInfoAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Read by position on every bind; its size is the row count.
	 */
	private List<RemoteService.PunchCardListInfo> sourceList;

	public PunchCardInfoAdapter(Context ctx,
			List<RemoteService.PunchCardListInfo> sourceList) {
		super();
		this.ctx = ctx;
		this.sourceList = sourceList;
	}

	@Override
	public int getCount() {
		
		return sourceList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return sourceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// row_view starts as convertView and is replaced only when a new row must be inflated.
		View row_view = convertView;
		LayoutInflater inflator = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		// Child views are looked up once when a row is inflated and read back from the tag
		// afterwards.
		if (convertView == null) {
			row_view = inflator.inflate(R.layout.item_punch_card_info, null);
			viewHolder = new ViewHolder();
			viewHolder.dateBig = (TextView) row_view.findViewById(R.id.date_big_id);
			viewHolder.dateSmall = (TextView) row_view.findViewById(R.id.date_small_id);
			viewHolder.firstClock = (TextView) row_view.findViewById(R.id.go_to_work_id);
			viewHolder.lastClock = (TextView) row_view.findViewById(R.id.off_work_id);
			viewHolder.leftView = row_view.findViewById(R.id.state_view_id);
			row_view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row_view.getTag();
		}
		// Status colors are set on every bind, starting from the normal colors, so a recycled row
		// never keeps the colors of another item. Status 1 turns the bar and both times red.
		// Status 2 turns the bar and the first time red, and 3 the bar and the last time. Any other
		// number keeps the normal colors. A non-numeric status makes parseInt throw.
		viewHolder.leftView.setBackgroundColor(ctx.getResources().getColor(R.color.punch_card_state_normal));
		viewHolder.firstClock.setTextColor(ctx.getResources().getColor(R.color.punch_card_time));
		viewHolder.lastClock.setTextColor(ctx.getResources().getColor(R.color.punch_card_time));
		switch (Integer.parseInt(sourceList.get(position).status)) {
		case 1:
			viewHolder.leftView.setBackgroundColor(ctx.getResources().getColor(R.color.red));
			viewHolder.firstClock.setTextColor(ctx.getResources().getColor(R.color.red));
			viewHolder.lastClock.setTextColor(ctx.getResources().getColor(R.color.red));
			break;
		case 2:
			viewHolder.leftView.setBackgroundColor(ctx.getResources().getColor(R.color.red));
			viewHolder.firstClock.setTextColor(ctx.getResources().getColor(R.color.red));
			break;
		case 3:
			viewHolder.leftView.setBackgroundColor(ctx.getResources().getColor(R.color.red));
			viewHolder.lastClock.setTextColor(ctx.getResources().getColor(R.color.red));
			break;
		
		}
		
		// The date string appears as is; Utils.getWeek derives the weekday shown beneath it from
		// the same string.
		viewHolder.dateBig.setText(sourceList.get(position).sampledate);
		viewHolder.dateSmall.setText(Utils.getWeek(sourceList.get(position).sampledate));
		// Each clock time shows the result of Utils.strSplit on a space, trimmed before display.
		viewHolder.firstClock.setText(Utils.strSplit(false, " ", sourceList.get(position).first_clock_time).trim());
		viewHolder.lastClock.setText(Utils.strSplit(false, " ", sourceList.get(position).last_clock_time).trim());
		
		return row_view;

	}

	/**
	 * Holds the row's five views, so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public TextView dateBig;
		public TextView dateSmall;
		public TextView firstClock;
		public TextView lastClock;
		public View leftView;
	}

}
