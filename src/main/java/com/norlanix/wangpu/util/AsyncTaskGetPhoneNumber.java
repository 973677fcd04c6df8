/*
 * AsyncTask whose background step returns null in place of a list of
 * PunchCardAddNumberActivity.PhoneItem.
 */
package com.norlanix.wangpu.util;

import android.os.AsyncTask;

import com.norlanix.wangpu.PunchCardAddNumberActivity;

import java.util.List;

public class AsyncTaskGetPhoneNumber extends AsyncTask<Void, Void, List<PunchCardAddNumberActivity.PhoneItem>> {

	@Override
	protected List<PunchCardAddNumberActivity.PhoneItem> doInBackground(Void... params) {
		return null;
	}
	
}
