/*
 * Callback interface with one no-argument method, onRefresh.
 */
package com.norlanix.wangpu.tasks;

public interface OnRefreshListener {

	
	public void onRefresh();
}
