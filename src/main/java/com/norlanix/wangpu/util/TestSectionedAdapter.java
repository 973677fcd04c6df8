/*
 * Shows punch-card records as list rows, each with the customer's name, mobile number and
 * checking_at time, read straight from the list passed to the constructor.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class TestSectionedAdapter extends BaseAdapter {

	private List<RemoteService.PunchCard> sources;
	private Context ctx;

	public TestSectionedAdapter(Context context,
			List<RemoteService.PunchCard> customers) {
		this.sources = customers;
		this.ctx = context;
	}

	@Override
	public int getCount() {
		return sources.size();
	}

	@Override
	public RemoteService.PunchCard getItem(int position) {
		return sources.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LinearLayout layout;
		// A new list_item row is inflated only when no view is offered for reuse; a recycled view
		// is cast to the same LinearLayout type.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			layout = (LinearLayout) inflater
					.inflate(R.layout.list_item, null);
		} else {
			layout = (LinearLayout) view;
		}

		// The three text views are looked up on every call, since no holder is cached with the
		// row.
		TextView name = (TextView) layout.findViewById(R.id.name_id);
		name.setText(getItem(position).name);

		TextView phone = (TextView) layout.findViewById(R.id.phone_id);
		phone.setText(getItem(position).mobile);// 顾客手机号码

		TextView date = (TextView) layout.findViewById(R.id.date_id);
		date.setText(getItem(position).checking_at);

		return layout;

	}

}
