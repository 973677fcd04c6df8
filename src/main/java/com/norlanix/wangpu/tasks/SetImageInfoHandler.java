/*
 * Callback interface with two no-argument methods and one that takes a file path.
 */
package com.norlanix.wangpu.tasks;

public interface SetImageInfoHandler {
	
	public void notifyDataForSet();
	public void finishActivity();
	public void updateImage(String filepath);

}
