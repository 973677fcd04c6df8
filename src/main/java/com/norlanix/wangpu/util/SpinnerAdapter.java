/*
 * Only passes the caller's row layout and list to ArrayAdapter, whose root TextView then shows
 * each string.
 */
package com.norlanix.wangpu.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner rows over the caller's list, kept by reference: the caller edits the list in place and
 * then calls notifyDataSetChanged.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}
}
