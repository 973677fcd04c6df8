/*
 * Shows a list of image paths in grid cells, with an optional clear icon on every cell and at most
 * one chosen cell marked by a check and a green background. updateView moves the mark by
 * repainting the old and new visible cells directly, and records chosenPosition so that getView
 * draws the mark again on rebinding. showClear only sets a flag, which takes effect when cells are
 * next bound.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;

import java.util.List;

public class GridViewPortalTemplateMineAdapter extends BaseAdapter {

	private List<String> list;
	private GridView gridView;
	private boolean isShowCheck;
	/**
	 * -1 matches no position, so no cell starts chosen.
	 */
	private int chosenPosition = -1;

	protected LayoutInflater mInflater;

	public GridViewPortalTemplateMineAdapter(Context context,
			List<String> list, GridView mGridView) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.gridView = mGridView;
		this.isShowCheck = false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView imageH;
		public ImageView checkImage;
		public ImageView clearImage;
		public RelativeLayout imageLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		String path = list.get(position).toString();
		LayoutInflater inflator = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflator.inflate(R.layout.portal_template_grid_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageH = (ImageView) convertView
					.findViewById(R.id.child_image_h);
			viewHolder.checkImage = (ImageView) convertView
					.findViewById(R.id.check_image_id);
			viewHolder.clearImage = (ImageView) convertView
					.findViewById(R.id.clear_image_id);
			viewHolder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.image_layout_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, with the chosen mark below, because recycled cells may carry the
		// other state.
		if (this.isShowCheck) {
			viewHolder.clearImage.setVisibility(ImageView.VISIBLE);
		} else {
			viewHolder.clearImage.setVisibility(ImageView.GONE);
		}
		if (position == chosenPosition) {
			viewHolder.checkImage.setVisibility(View.VISIBLE);
			viewHolder.imageLayout.setBackgroundColor(Color.rgb(37, 167, 47));
		} else {
			viewHolder.checkImage.setVisibility(View.GONE);
			viewHolder.imageLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		viewHolder.imageH.setVisibility(ImageView.VISIBLE);
		if (position == 9) {
			System.out.println("11");
		}
		// The image is requested on every bind, so a recycled cell gets the path for its new
		// position.
		Utils.ImageLoadHandler(viewHolder.imageH, path, 0);
		return convertView;
	}

	// 更新点选对象
	public void updateView(List<Integer> itemIndex) {
		// itemIndex needs at least two positions: index 0 is deselected, index 1 selected; both
		// must be on screen, since getChildAt returns null off screen. getView draws the selected
		// one from chosenPosition when a cell is bound again.
		chosenPosition = itemIndex.get(1);
		// For example, with first visible 6 and itemIndex [7, 9], child 1 loses the mark and child
		// 3 gains it.
		int visiblePosition = gridView.getFirstVisiblePosition();

		View viewOld = gridView.getChildAt(itemIndex.get(0) - visiblePosition);
		// A new holder, not the cell's tagged one, is used only to find the two views to repaint.
		ViewHolder holderOld = new ViewHolder();
		holderOld.checkImage = (ImageView) viewOld
				.findViewById(R.id.check_image_id);
		holderOld.imageLayout = (RelativeLayout) viewOld
				.findViewById(R.id.image_layout_id);
		holderOld.checkImage.setVisibility(View.GONE);
		holderOld.imageLayout.setBackgroundColor(Color.TRANSPARENT);

		View viewNew = gridView.getChildAt(itemIndex.get(1) - visiblePosition);
		ViewHolder holderNew = new ViewHolder();
		holderNew.checkImage = (ImageView) viewNew
				.findViewById(R.id.check_image_id);
		holderNew.imageLayout = (RelativeLayout) viewNew
				.findViewById(R.id.image_layout_id);
		holderNew.checkImage.setVisibility(View.VISIBLE);
		holderNew.imageLayout.setBackgroundColor(Color.rgb(37, 167, 47));
	}

	/**
	 * Cells show the new clear-icon state only when getView runs for them again.
	 */
	public void showClear(boolean isCheck) {
		this.isShowCheck = isCheck;
	}
}
