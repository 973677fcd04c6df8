/*
 * Callback interface with one no-argument method, refreshData.
 */
package com.norlanix.wangpu.tasks;

public interface PunchCardHandler {
	
	public void refreshData();
	
}
