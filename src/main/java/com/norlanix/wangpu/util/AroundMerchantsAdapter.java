/*
 * Binds a list of RemoteService.AroundMerchants to rows that show name, address, logo and a
 * selection mark. Selection is kept in mSelectMap, keyed by position in sources. A key therefore
 * means whichever merchant sits at that index. setCheckBox flips one entry and repaints only that
 * row through updateProgressPartly, without rebuilding the whole list. getSelectItems turns the
 * true entries into pairs of the logged-in user's enterprise id and the merchant's enterprise id.
 * trueCount follows the flips made through setCheckBox.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AroundMerchantsAdapter extends BaseAdapter {

	private Context ctx;
	private List<RemoteService.AroundMerchants> sources;
	/**
	 * Set to true by the constructor. When false, getView hides both the mark and the checkbox.
	 */
	private boolean isShowSelect;
	private ListView myListView;
	// 记录点选的项的checkbox编号
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	/**
	 * Goes up or down by one per setCheckBox call. setSelectMap sets it to zero without counting
	 * the true entries in the new map.
	 */
	private int trueCount;

	public AroundMerchantsAdapter(Context context,
			List<RemoteService.AroundMerchants> dataSource, ListView listview) {
		this.sources = dataSource;
		this.ctx = context;
		this.isShowSelect = true;
		this.myListView = listview;
	}

	@Override
	public int getCount() {
		return sources.size();
	}

	@Override
	public Object getItem(int position) {
		return sources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView businessName;
		public TextView businessAddress;
		public ImageView imageIcon;
		public ImageView imageJudge;
		public CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		LayoutInflater inflator = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = convertView;
		// A recycled row already holds its ViewHolder in its tag, so the findViewById lookups
		// happen only when a row is inflated.
		if (row == null) {
			row = inflator.inflate(R.layout.around_merchants_item, null);
			viewHolder = new ViewHolder();
			viewHolder.businessName = (TextView) row
					.findViewById(R.id.business_name_id);
			viewHolder.businessAddress = (TextView) row
					.findViewById(R.id.business_address_id);
			viewHolder.imageIcon = (ImageView) row
					.findViewById(R.id.business_icon_id);
			viewHolder.checkBox = (CheckBox) row
					.findViewById(R.id.check_id);
			viewHolder.imageJudge = (ImageView) row
					.findViewById(R.id.image_judge_id);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		viewHolder.businessName
				.setText(sources.get(position).enterprise_name);
		viewHolder.businessAddress
				.setText(sources.get(position).address);
		if (sources.get(position).enterprise_logo != null) {
			Utils.ImageLoadHandler(viewHolder.imageIcon,
					sources.get(position).enterprise_logo, 0);
		} else {
			// A recycled row drops the logo it showed, or is still loading, for another merchant.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageIcon);
			viewHolder.imageIcon.setImageResource(R.drawable.default_photo);
		}
		if (isShowSelect) {
			viewHolder.imageJudge.setVisibility(ImageView.VISIBLE);
			// A position missing from the map is drawn unchecked, the same as an explicit false.
			if (mSelectMap.containsKey(position)) {
				if (mSelectMap.get(position)) {
					viewHolder.imageJudge
							.setBackgroundResource(R.drawable.paysafe_checkbox_checked);
				} else {
					viewHolder.imageJudge
							.setBackgroundResource(R.drawable.paysafe_checkbox_unchecked);
				}
			} else {
				viewHolder.imageJudge
						.setBackgroundResource(R.drawable.paysafe_checkbox_unchecked);
			}
		} else {
			viewHolder.imageJudge.setVisibility(ImageView.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		return row;
	}

	/**
	 * Each true entry gives a two-element list: the login's enterprise id from User, then the
	 * merchant's enterprise_id as a string. Results follow HashMap iteration order, not position
	 * order. For example, {2:true, 5:false} gives one item, [own id, sources[2].enterprise_id].
	 */
	public List<List<String>> getSelectItems() {
		List<List<String>> list = new ArrayList<List<String>>();
		Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				List<String> item = new ArrayList<String>();
				item.add(User.getEnterpriseId(ctx,
						User.getPreferenceLogin(ctx)));
				item.add(String.valueOf(sources.get(entry.getKey().intValue()).enterprise_id));
				list.add(item);
			}
		}
		return list;
	}


	/**
	 * 返回选中的位置信息
	 * 
	 * @return
	 */
	public List<Integer> getSelectPosition() {
		// i counts every entry visited, true or false, in the map's iteration order. The values
		// returned are those ordinals, not the map's position keys.
		List<Integer> list = new ArrayList<Integer>();
		int i = 0;
		Iterator<Map.Entry<Integer, Boolean>> it = this.mSelectMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				list.add(i);
			}
			i++;
		}
		return list;
	}

	/**
	 * Precondition: mSelectMap must already hold an entry for position, because unboxing the
	 * result of get needs a value. The flip then moves trueCount by one, and only this row's mark
	 * is repainted.
	 */
	public void setCheckBox(int position) {
		if (mSelectMap.get(position)) {
			mSelectMap.put(position, false);
			trueCount--;
		} else {
			mSelectMap.put(position, true);
			trueCount++;
		}
		this.updateProgressPartly(position);
	}

	public void setIsShowSelect(boolean isShow) {
		isShowSelect = isShow;
	}

	// 设置选择的item，用于刷新
	public void setSelectMap(HashMap<Integer, Boolean> selectMaps) {
		// The adapter keeps the caller's map object, so later setCheckBox changes also appear in
		// that map.
		mSelectMap = selectMaps;
		trueCount = 0;
	}

	public int getTrueCount() {
		return trueCount;
	}

	/**
	 * Repaints the mark of one row only if that row is on screen. For example, with first visible
	 * 3 and position 4, 5 lies in range and the child index is 4 - 3 + 1 = 2. mSelectMap must hold
	 * position.
	 */
	public void updateProgressPartly(int position) {
		int visiblePosition = myListView.getFirstVisiblePosition();
		int visiblelastPosition = myListView.getLastVisiblePosition();
		// The row sits at list position + 1, after the header.
		if (position + 1 >= visiblePosition && position + 1 <= visiblelastPosition) {
			int index = position - visiblePosition + 1;// 获取在当前可见区域的位置
			View view = myListView.getChildAt(index);
			ViewHolder viewHolder;
			viewHolder = (ViewHolder) view.getTag();
			viewHolder.imageJudge = (ImageView) view
					.findViewById(R.id.image_judge_id);
			if (mSelectMap.get(position)) {
				viewHolder.imageJudge
						.setBackgroundResource(R.drawable.paysafe_checkbox_checked);
			} else {
				viewHolder.imageJudge
						.setBackgroundResource(R.drawable.paysafe_checkbox_unchecked);
			}
		}
	}
}
