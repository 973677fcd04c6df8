/*
 * Callback interface with one show/hide flag method and one no-argument prompt method.
 */
package com.norlanix.wangpu.tasks;

public interface BusinessUnionViewHandler {

	public void bottomActionMenuAnima(boolean isShow);
	public void showPrompt();
}
