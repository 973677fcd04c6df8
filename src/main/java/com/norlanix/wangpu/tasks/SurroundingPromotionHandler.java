/*
 * Callback interface with one no-argument method, notifyDataForChange.
 */
package com.norlanix.wangpu.tasks;

public interface SurroundingPromotionHandler {

	public void notifyDataForChange();
}
