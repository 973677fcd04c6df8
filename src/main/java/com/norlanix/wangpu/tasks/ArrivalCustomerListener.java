/*
 * Callback interface that passes one int count to its implementer.
 */
package com.norlanix.wangpu.tasks;

public interface ArrivalCustomerListener {
	public void customerArrived(int count);
}
