/*
 * Declares a single no-argument callback, promotionChanged, for implementers to receive.
 */
package com.norlanix.wangpu.views;

public interface PromotionChangedListener {
	void promotionChanged();
}
