/*
 * Keeps NetworkStatusChangedListener instances in a list. Adding appends, so a listener added
 * twice is held twice.
 */
package com.norlanix.wangpu.tasks;

import java.util.ArrayList;
import java.util.List;

public class NetworkCheckTask {
	private List<NetworkStatusChangedListener> listeners = new ArrayList<NetworkStatusChangedListener>();
	
	public void addNetworkStatusChangedListener(NetworkStatusChangedListener l){
		listeners.add(l);
	}
}
