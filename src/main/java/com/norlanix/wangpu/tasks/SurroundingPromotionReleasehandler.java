/*
 * Callback interface through which an implementer receives a list of ad sites, two time strings
 * and one image item.
 */
package com.norlanix.wangpu.tasks;

import com.norlanix.wangpu.model.RemoteService;

import java.util.List;

public interface SurroundingPromotionReleasehandler {
	
	public void getReleaseLimit(List<RemoteService.SurroundPromotionAdSite> list);
	public void getTime(String time);
	public void getEnableTime(String time);
	public void getImageItem(RemoteService.SurroundPromotionAdImageItem item);

}
