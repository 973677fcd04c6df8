/*
 * Callback interface with one no-argument method, finishActivity.
 */
package com.norlanix.wangpu.tasks;

public interface LocalAccessImageHandler {
	
	public void finishActivity();
	
}
