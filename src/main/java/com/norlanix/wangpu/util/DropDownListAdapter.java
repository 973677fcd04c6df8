/*
 * Passes the caller's list to ArrayAdapter, which shows each string in the platform's one-line row
 * layout and adds nothing else.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One plain text row per string, for the drop-down list of PopWindow.
 */
public class DropDownListAdapter extends ArrayAdapter<String> {

	public DropDownListAdapter(Context context, ArrayList<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
