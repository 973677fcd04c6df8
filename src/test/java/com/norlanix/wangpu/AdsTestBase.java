/*
 * Gives the ads tests one way in. openAds logs in, starts MainActivity, taps through to the ads
 * list and waits for its first rows, leaving ads and list set for the test. storedAds and storedAd
 * read the server-side copy of the ads.
 */
package com.norlanix.wangpu;

import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.views.main.SMSView;

import org.robolectric.Robolectric;

import stubserver.MerchantServer;

/** Base of the tests of the ads list (周边推广) and the screens it opens. */
public abstract class AdsTestBase extends ServerTestBase {

	/** List positions of the seed ads: the list shows the newest (highest id) first. */
	protected static final int AD_1 = 4, AD_3 = 2;

	protected SurroundingPromotionActivity ads;
	protected ListView list;

	protected JsonArray storedAds() {
		return account().getAsJsonArray("enterprise_ads");
	}

	/**
	 * Looks the ad up by id in the server's list; the delete test expects null once it is gone.
	 */
	protected JsonObject storedAd(int id) {
		return MerchantServer.find(storedAds(), "id", id);
	}

	/** Logs in and taps the Interaction page's second row, the ads list. */
	protected void openAds() throws Exception {
		// The contacts are installed before MainActivity starts.
		TestContacts.install();
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup table = (ViewGroup) page(main, SMSView.class).findViewById(R.id.smsTable);
		table.getChildAt(2).performClick(); // row 1, after row 0 and a divider
		ads = follow(main, SurroundingPromotionActivity.class);
		list = ((PullToRefreshListViewTwo) ads.findViewById(R.id.list_id)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() > 0);
	}
}
