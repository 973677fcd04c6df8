package com.norlanix.clearableedittext;

/**
 * clear text listener
 * 
 */
public interface ClearTextListener {

	/**
	 * Implemented by code that reacts when the text is cleared.
	 */
	void onCleared(String text);
	

}
