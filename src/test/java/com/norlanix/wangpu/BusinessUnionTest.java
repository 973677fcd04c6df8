/*
 * Tests the business-alliance page of MainActivity and the blacklist screen it opens, against the
 * stub server's alliance and black_list arrays. openUnion must run first: it sets main, union and
 * both list fields, then waits for the first page of ten merchants. Helpers read merchant ids from
 * the adapter and scroll and tap rows through the main looper. Other tests change the server
 * behind the app's back to check reloads and refusals.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.views.main.BusinessUnionView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.MerchantServer;

public class BusinessUnionTest extends ServerTestBase {

	private MainActivity main;
	private BusinessUnionView union;
	private PullToRefreshListViewTwo pullList;
	private ListView list;

	private void openUnion() throws Exception {
		logIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		union = page(main, BusinessUnionView.class);
		pullList = (PullToRefreshListViewTwo) union.findViewById(R.id.alliance_enterprise_list);
		list = pullList.getRefreshableView();
		// The first page holds ten merchants, so waiting on the count means the load has finished.
		waitUntil(() -> ids(list).size() == 10);
	}

	/** The enterprise ids of the list's merchant rows, top to bottom. */
	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter adapter = list.getAdapter();
		// Skips the header and any non-merchant items; a null adapter yields an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof RemoteService.AroundMerchants)
				ids.add(((RemoteService.AroundMerchants) adapter.getItem(i)).enterprise_id);
		return ids;
	}

	private static List<Integer> range(int from, int to) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id = from; id <= to; id++)
			ids.add(id);
		return ids;
	}

	/** Scrolls the list so the given position shows, and lets it lay out. */
	private static void scroll(ListView list, int position) {
		list.setSelection(position);
		// Gives the layout pass 100 ms of looper time so the rows exist before a tap or pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list down to its last row (footers are not selectable). */
	private static void scrollToEnd(ListView list) {
		// Excludes footers because setSelection cannot land on them; the last real row is count -
		// 1 - footers.
		scroll(list, list.getCount() - 1 - list.getFooterViewsCount());
	}

	/** Taps the list row at the given position (0 is the header). */
	private void tap(int position) {
		// Scrolls first so the row exists as a child; the final idle lets the click's effects run.
		scroll(list, position);
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean barShown() {
		return union.findViewById(R.id.action_layout_id).getVisibility() == View.VISIBLE;
	}

	private JsonArray serverList(String key) {
		return account().getAsJsonArray(key);
	}

	/** Merchant 201 leaves the alliance on the server alone, as if done from another device. */
	private void dropFirstAllianceOnServer() {
		// Removes the merchant only on the server, so the app's list keeps 201 until it reloads.
		MerchantServer.without(account(), "alliance", MerchantServer.find(serverList("alliance"), "enterprise_id", 201));
	}

	private List<Integer> serverIds(String key) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonElement e : serverList(key))
			ids.add(e.getAsJsonObject().get("enterprise_id").getAsInt());
		return ids;
	}

	@Test
	public void pageShowsTenMerchantsPullUpAddsMorePullDownReloads() throws Exception {
		openUnion();
		assertEquals(range(201, 210), ids(list));
		assertEquals(View.GONE, union.findViewById(R.id.load_view_id).getVisibility());

		scrollToEnd(list);
		pull(pullList, false);
		// A pull-up appends the next page, merchants 211 and 212.
		waitUntil(() -> ids(list).size() == 12);
		assertEquals(range(201, 212), ids(list));

		dropFirstAllianceOnServer();
		scroll(list, 0);
		pull(pullList, true);
		// A pull-down reloads page one from scratch: 201 is gone, and the ten rows now run from
		// 202 to 211.
		waitUntil(() -> ids(list).get(0) == 202);
		assertEquals(range(202, 211), ids(list));
	}

	@Test
	public void aRowReusedForAMerchantWithoutLogoDropsTheOtherLogo() throws Exception {
		// Only the first merchant gets a logo.
		serverList("alliance").get(0).getAsJsonObject().addProperty("enterprise_logo", "/portal_art/8D6E63_480x800.png");
		openUnion();
		ListAdapter adapter = list.getAdapter();
		int first = list.getHeaderViewsCount();
		View row = adapter.getView(first, null, list);
		ImageView logo = (ImageView) row.findViewById(R.id.business_icon_id);
		waitUntil(() -> colour(logo) == 0x8D6E63);
		assertEquals(0x8D6E63, colour(logo));
		ImageView own = (ImageView) adapter.getView(first + 1, null, list).findViewById(R.id.business_icon_id);
		// Rebinds the first row's view to merchant 2, which has no logo; its image must then match
		// a freshly built merchant-2 row instead of keeping the old logo.
		adapter.getView(first + 1, row, list);
		assertEquals(colour(own), colour(logo));
	}

	@Test
	public void twoTickedMerchantsLeaveTheListAndNoOtherDoes() throws Exception {
		openUnion();
		// Positions 2 and 5, counted after the header at 0, are merchants 202 and 205.
		tap(2);
		tap(5);
		assertTrue(barShown());
		union.findViewById(R.id.add_black_name_id).performClick();
		waitUntil(() -> ids(list).size() < 10);

		// Exactly the two ticked merchants leave, and the rest keep their order.
		assertEquals(Arrays.asList(201, 203, 204, 206, 207, 208, 209, 210), ids(list));
		assertEquals(main.getString(R.string.add_black_success), ShadowToast.getTextOfLatestToast());
		assertFalse(barShown());
		assertFalse(serverIds("alliance").contains(202) || serverIds("alliance").contains(205));
		// The server appends them after the two seed entries, 213 and 214.
		assertEquals(Arrays.asList(213, 214, 202, 205), serverIds("black_list"));
	}

	@Test
	public void tappingATickedRowAgainOrCancelUnticksAndHidesTheBar() throws Exception {
		openUnion();
		tap(1);
		assertTrue(barShown());
		// A second tap on the same row unticks it, and with nothing ticked the bar hides.
		tap(1);
		assertFalse(barShown());

		tap(3);
		assertTrue(barShown());
		union.findViewById(R.id.cancel).performClick();
		assertFalse(barShown());
		// Cancel clears the selection as well as hiding the bar.
		assertEquals(0, union.getSelectItem().size());
	}

	@Test
	public void refusedBlacklistingKeepsTheRowsTicked() throws Exception {
		openUnion();
		tap(1);
		// Merchant 201, the one ticked at position 1, no longer exists on the server, so the
		// request is refused.
		dropFirstAllianceOnServer();
		union.findViewById(R.id.add_black_name_id).performClick();
		waitUntil(() -> union.findViewById(R.id.load_view_id).getVisibility() == View.GONE);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("联盟商家不存在"));
		// Nothing is removed locally and the tick survives.
		assertEquals(range(201, 210), ids(list));
		assertEquals(1, union.getSelectItem().size());
	}

	@Test
	public void headerOpensTheReadOnlyBlacklistPagedByPullUp() throws Exception {
		// Ten more blacklisted merchants, 301 to 310, join the two seed entries to make twelve, so
		// a second page exists.
		for (int id = 301; id <= 310; id++)
			serverList("black_list").add(MerchantServer.obj("enterprise_id", id, "enterprise_name", "商家" + id,
					"address", "建国路" + id + "号"));
		openUnion();
		tap(0);
		// Tapping the header starts the blacklist, and the test builds that activity itself from
		// the same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RejectCoalitionActivity.class.getName(), intent.getComponent().getClassName());
		shadowOf(main).clearNextStartedActivities();
		Activity blacklist = Robolectric.buildActivity(RejectCoalitionActivity.class, intent).setup().get();
		PullToRefreshListView pullBlack = (PullToRefreshListView) blacklist.findViewById(R.id.black_list_id);
		ListView black = pullBlack.getRefreshableView();
		waitUntil(() -> ids(black).size() == 10);
		assertEquals(Arrays.asList(213, 214, 301, 302, 303, 304, 305, 306, 307, 308), ids(black));
		View row = black.getChildAt(black.getHeaderViewsCount());
		// The blacklist is read-only: rows show no tick image, and tapping one starts nothing.
		assertEquals(View.GONE, row.findViewById(R.id.image_judge_id).getVisibility());
		shadowOf(black).performItemClick(black.getHeaderViewsCount());
		assertNull(shadowOf(blacklist).getNextStartedActivity());

		scrollToEnd(black);
		pull(pullBlack, false);
		waitUntil(() -> ids(black).size() == 12);
		// The second page holds the last two merchants.
		assertEquals(Arrays.asList(309, 310), ids(black).subList(10, 12));
	}
}
