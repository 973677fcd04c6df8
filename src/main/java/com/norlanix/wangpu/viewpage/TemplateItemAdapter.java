/*
 * Turns category items into message-template rows, setting each row's label text from the item's
 * content.
 */
package com.norlanix.wangpu.viewpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public class TemplateItemAdapter extends BaseAdapter {
	private Context ctx;
	private List<RemoteService.CategoryItems> sources;
	private int id;
	public TemplateItemAdapter(Context ctx, List<RemoteService.CategoryItems> source) {
		this.ctx = ctx;
		this.sources = source;
	}

	@Override
	public int getCount() {
		return sources.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; getView reads sources by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
		
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// rowView starts out null, so each call inflates a fresh row_msg_template_list view and
		// contentView is not reused.
		View rowView=null;
		if(rowView==null){
		LayoutInflater inflater = (LayoutInflater) parent.getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(
				R.layout.row_msg_template_list, null);
		TextView title=(TextView)rowView.findViewById(R.id.price);
		TextView content=(TextView)rowView.findViewById(R.id.label);
		content.setText(sources.get(position).content);
		
		}
		return rowView;
	}

}
