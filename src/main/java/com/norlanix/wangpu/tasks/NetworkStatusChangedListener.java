/*
 * Callback interface that passes one boolean through networkEnabled.
 */
package com.norlanix.wangpu.tasks;

public interface NetworkStatusChangedListener {

	public void networkEnabled(boolean enabled);
}
