/*
 * Callback interface with two no-argument methods, showClean and hideClean.
 */
package com.norlanix.wangpu.tasks;

public interface ClearEditHandler {

	public void showClean();
	public void hideClean();
}
