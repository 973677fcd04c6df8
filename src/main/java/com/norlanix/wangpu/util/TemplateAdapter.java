/*
 * keyList sets the order of the groups, and each key looks up that group's templates in the map.
 * Group i and child j therefore resolve through keyList.get(i) and then get(j) on every call.
 * Group rows and the header pinned by QQListView are both filled by configureQQHeader, so they
 * show the same category name.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.model.RemoteService.CategoryItems;
import com.ralretro.QQListView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * SMS templates by category: group i is the category name keyList.get(i), its children the
 * template texts stored under that name. The map is read on every call, since the activity
 * replaces its lists as they load.
 */
public class TemplateAdapter extends BaseExpandableListAdapter implements
		QQListView.QQHeaderAdapter {
	private LayoutInflater inflater;
	private List<String> keyList;
	/**
	 * Must hold a list for every key in keyList, since getChildrenCount and getChild read it
	 * without a null check.
	 */
	private LinkedHashMap<String, List<CategoryItems>> items;

	public TemplateAdapter(Context ctx, QQListView listView, List<String> keyList,
			LinkedHashMap<String, List<CategoryItems>> items) {
		this.inflater = LayoutInflater.from(ctx);
		this.keyList = keyList;
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return keyList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(keyList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return keyList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(keyList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so the list does not track expanded
		// or selected rows by id when data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated against parent without attaching, so the layout's own params apply;
			// recycled views are refilled by configureQQHeader below.
			view = inflater.inflate(R.layout.group_header, parent, false);
		}
		configureQQHeader(view, groupPosition);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.child, parent, false);
		}
		((TextView) view.findViewById(R.id.childto))
				.setText(((CategoryItems) getChild(groupPosition, childPosition)).content);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// True, so a template row can be picked by tapping.
		return true;
	}

	/** The pinned header has the group row's layout. */
	@Override
	public void configureQQHeader(View header, int groupPosition) {
		((TextView) header.findViewById(R.id.groupto)).setText(keyList.get(groupPosition));
	}
}
