package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlanix.wangpu.PunchCardAddNumberActivity;
import com.norlanix.wangpu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Contact list grouped under first-letter headers. Checkbox state lives in mSelectMap, keyed by
 * the PhoneItem itself, so it stays with the contact when a filtered list is swapped in.
 */
public class PhoneListAdapter extends BaseAdapter {
	private Context ctx;
	private List<PunchCardAddNumberActivity.PhoneItem> sourceItem;

	/**
	 * The constructor seeds false for every item. Items without a key show as unchecked.
	 */
	private HashMap<PunchCardAddNumberActivity.PhoneItem, Boolean> mSelectMap = new HashMap<PunchCardAddNumberActivity.PhoneItem, Boolean>();

	public PhoneListAdapter(Context ctx, List<PunchCardAddNumberActivity.PhoneItem> source) {
		super();
		this.ctx = ctx;
		this.sourceItem = source;
		for (PunchCardAddNumberActivity.PhoneItem phoneItem : sourceItem) {
			mSelectMap.put(phoneItem, false);
		}
	}

	@Override
	public int getCount() {

		return sourceItem.size();
	}

	@Override
	public Object getItem(int position) {

		return sourceItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row_view = convertView;
		LayoutInflater inflator = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		if (convertView == null) {
			row_view = inflator.inflate(R.layout.item_phone_list, null);
			viewHolder = new ViewHolder();
			viewHolder.addCheck = (CheckBox) row_view
					.findViewById(R.id.check_id);
			viewHolder.name = (TextView) row_view.findViewById(R.id.name_id);
			viewHolder.phone = (TextView) row_view.findViewById(R.id.phone_id);
			viewHolder.topTitleLayout = (RelativeLayout) row_view
					.findViewById(R.id.top_layout_id);
			viewHolder.classfityTextView = (TextView) row_view
					.findViewById(R.id.title_id);
			viewHolder.divideView = row_view.findViewById(R.id.divide_id);
			row_view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) row_view.getTag();
		}
		// 根据position获取分类的首字母的char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.topTitleLayout.setVisibility(View.VISIBLE);
			viewHolder.classfityTextView
					.setText(sourceItem.get(position).sortLetters);
			viewHolder.divideView.setVisibility(View.GONE);
		} else {
			viewHolder.topTitleLayout.setVisibility(View.GONE);
			viewHolder.divideView.setVisibility(View.VISIBLE);
		}

		viewHolder.name.setText(sourceItem.get(position).name);
		viewHolder.phone.setText(sourceItem.get(position).phone);
		// The listener is replaced before setChecked below. That way, if setChecked fires, it
		// records the state under this row's item. In the reverse order, a recycled checkbox
		// would write into the old row's item.
		final PunchCardAddNumberActivity.PhoneItem item = sourceItem.get(position);
		viewHolder.addCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mSelectMap.put(item, isChecked);
					}
				});
		viewHolder.addCheck.setChecked(mSelectMap.containsKey(item) ? mSelectMap
				.get(item) : false);
		return row_view;
	}

	/**
	 * The item at this position must already be in mSelectMap. A missing key yields null, and
	 * unboxing it throws NullPointerException.
	 */
	public void setCheckBox(int position) {
		PunchCardAddNumberActivity.PhoneItem item = sourceItem.get(position);
		Boolean checked = mSelectMap.get(item);
		if (checked) {
			mSelectMap.put(item, false);
		} else {
			mSelectMap.put(item, true);
		}
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<PunchCardAddNumberActivity.PhoneItem> list) {
		// mSelectMap is left as is, so selections stay with their contacts, shown or not.
		this.sourceItem = list;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public CheckBox addCheck;
		public TextView name;
		public TextView phone;
		public TextView classfityTextView;
		public RelativeLayout topTitleLayout;
		public View divideView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// This is the raw first char, while getPositionForSection compares upper-cased chars. A
		// lower-case sortLetters therefore finds no match, and its header stays hidden. An empty
		// sortLetters throws.
		return sourceItem.get(position).sortLetters.charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan for the first match, returning -1 if none. For example, with letters A, A,
		// B, section 'B' gives 2.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sourceItem.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 获取被选中了的联系人电话
	 */
	public List<String> getSelectItems() {
		List<String> list = new ArrayList<String>();
		Iterator<Map.Entry<PunchCardAddNumberActivity.PhoneItem, Boolean>> iterator = mSelectMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<PunchCardAddNumberActivity.PhoneItem, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				// Each entry has the form 'phone:name' with both parts trimmed; phone 123 and name
				// X give '123:X'. Order follows HashMap iteration, not list order.
				list.add("'" + entry.getKey().phone.toString().trim() + ":" + entry.getKey().name.toString().trim()
						+ "'");
			}
		}
		return list;
	}
}
