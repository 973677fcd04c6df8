/*
 * Callback interface with one no-argument method, addLoadMoreItem.
 */
package com.norlanix.wangpu.tasks;

public interface LoadMoreAddItemHandler {

	public void addLoadMoreItem();
}
