/*
 * Exercises the ads list screen and the details screen it opens, using the shared setup of
 * AdsTestBase and the stub merchant server. Helpers build row views straight from the adapter,
 * drive the long-press bottom menu and its confirmation dialog, and pull lists up to load further
 * pages. Several tests change the server's stored ads or its base URL in mid-test to provoke
 * reloads, hung replies and refusals. They then poll with waitUntil, because replies reach the UI
 * through the main looper.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.util.LineGraph;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.List;

import stubserver.MerchantServer;

public class AdsTest extends AdsTestBase {

	/** Scrolls a list to its end and drags it further up. */
	private static void pullUp(PullToRefreshListViewTwo view) {
		ListView rows = view.getRefreshableView();
		// Selecting the last row first puts the list at its end, where an upward drag asks for the
		// next page; idling lets the selection lay out before the drag.
		rows.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(view, false);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The status label of a row, or "" while the list is reloading. */
	private String status(int position) {
		// Builds a row only when the position exists in the adapter at this moment.
		return list.getAdapter().getCount() > position ? text(row(position), R.id.state_text_one_id) : "";
	}

	private void longPress(int position) {
		// The position doubles as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
	}

	/** Taps a bottom-menu entry and returns the confirmation's text. */
	private String choose(int entry) {
		ads.findViewById(entry).performClick();
		// The bottom-menu entry opens a dialog whose prompt names the action and the ad's title.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.prompt_text)).getText()
				.toString();
	}

	private static void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Twelve more ads on the server, copies of the third, so the list fills a page. */
	private void copiesOfAd3() {
		for (int i = 0; i < 12; i++) {
			// Re-parses the JSON so each copy is a separate object rather than the same element
			// added twelve times.
			JsonObject copy = new JsonParser().parse(storedAd(3).toString()).getAsJsonObject();
			// Ids 100 to 111 are all above the seed ids, so the copies sort to the top of the
			// list.
			copy.addProperty("id", 100 + i);
			storedAds().add(copy);
		}
	}

	@Test
	public void listShowsTheAdsAndPullUpLoadsTheNextPage() throws Exception {
		copiesOfAd3();
		openAds();
		// The first load shows 15 of the 17 ads: the twelve copies and seed ads 5, 4 and 3; row 0
		// is copy 111, titled like ad 3.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("周末套餐八折", text(row(0), R.id.title_text_id));

		pullUp((PullToRefreshListViewTwo) ads.findViewById(R.id.list_id));
		// The second page brings the last two seed ads, 2 and 1, for 17 rows.
		waitUntil(() -> list.getAdapter().getCount() == 17);
		View ad1 = row(16); // the oldest, on the second page
		assertEquals("招牌牛肉面特价", text(ad1, R.id.title_text_id));
		assertEquals("650", text(ad1, R.id.show_text_id));
		assertEquals("161", text(ad1, R.id.click_text_id));
		assertEquals("31", text(ad1, R.id.order_text_id));
		assertEquals("21", text(ad1, R.id.deal_text_id));
		assertEquals("¥28.0", text(ad1, R.id.price_old_id));
		assertEquals("¥23.0", text(ad1, R.id.price_new_id));
		assertEquals("投放中", text(ad1, R.id.state_text_one_id));
		assertEquals("审核通过", text(ad1, R.id.state_text_two_id));

		ShadowToast.reset();
		// A third pull finds nothing more: a toast says so and the count stays at 17.
		pullUp((PullToRefreshListViewTwo) ads.findViewById(R.id.list_id));
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ads.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(17, list.getAdapter().getCount());
	}

	@Test
	public void longPressDisablesAndEnablesAfterConfirmation() throws Exception {
		openAds();
		// Seed ad 1 is running, so the menu shows disable and hides enable.
		longPress(AD_1);
		assertEquals(View.VISIBLE, visibility(ads, R.id.action_layout_id));
		assertEquals(View.VISIBLE, visibility(ads, R.id.disable_layout_id));
		assertEquals(View.GONE, visibility(ads, R.id.enable_layout_id));
		assertEquals(View.GONE, visibility(ads, R.id.modify_layout_id)); // approved: no modify, no delete
		assertEquals(View.GONE, visibility(ads, R.id.delete_layout_id));
		assertEquals("确定禁用  招牌牛肉面特价?", choose(R.id.disable_layout_id));
		confirm(R.id.dialog_sure_btn);
		// Polls the row label because the reply and the reload come back asynchronously.
		waitUntil(() -> "已停用".equals(status(AD_1)));
		assertEquals("已停用", status(AD_1));
		assertTrue(storedAd(1).get("stopped").getAsBoolean());
		// The bottom menu closes once the action completes.
		assertEquals(View.GONE, visibility(ads, R.id.action_layout_id));

		longPress(AD_1);
		assertEquals(View.GONE, visibility(ads, R.id.disable_layout_id));
		assertEquals("确定启用  招牌牛肉面特价?", choose(R.id.enable_layout_id));
		confirm(R.id.dialog_sure_btn);
		waitUntil(() -> "投放中".equals(status(AD_1)));
		assertEquals("投放中", status(AD_1));
		assertFalse(storedAd(1).get("stopped").getAsBoolean());
		// The progress spinner is hidden again after the second action.
		assertEquals(View.GONE, visibility(ads, R.id.progress_id));
	}

	@Test
	public void rowsClearedForAReloadAreGoneFromTheListBeforeTheReply() throws Exception {
		copiesOfAd3();
		openAds();
		// A listening socket that never accepts gives connections no HTTP reply, so requests sent
		// to it hang.
		try (ServerSocket silent = new ServerSocket(0)) {
			longPress(AD_1);
			choose(R.id.disable_layout_id);
			confirm(R.id.dialog_sure_btn);
			// Polls the server's own record for up to 400 x 25 ms, about 10 s, without idling the
			// main looper, so the app has not yet handled the reply.
			for (int i = 0; i < 400 && !storedAd(1).get("stopped").getAsBoolean(); i++)
				Thread.sleep(25); // the server has it; its reply waits on the main looper
			RemoteService.Builder.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort()); // the reload hangs
			// Handling the reply clears the rows before reloading, so the adapter reaches zero
			// while the reload still waits.
			waitUntil(() -> list.getAdapter().getCount() == 0);
			list.scrollListBy(300);
			// After a scroll pass the ListView's own count must match the adapter's, which holds
			// only if the adapter reported the clearing.
			assertEquals(list.getAdapter().getCount(), list.getCount());
		}
	}

	@Test
	public void longPressDeletesOnlyAfterConfirmation() throws Exception {
		openAds();
		longPress(AD_3);
		assertEquals(View.VISIBLE, visibility(ads, R.id.delete_layout_id));
		assertEquals("确定删除  周末套餐八折?", choose(R.id.delete_layout_id));
		// Cancel sends nothing, so all five ads stay.
		confirm(R.id.dialog_cancel_btn);
		assertEquals(5, list.getAdapter().getCount());

		longPress(AD_3);
		choose(R.id.delete_layout_id);
		confirm(R.id.dialog_sure_btn);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(ads.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// The next older ad, id 2, moves up into position AD_3.
		assertEquals("夏日凉面买一送一", text(row(AD_3), R.id.title_text_id));
		assertNull(storedAd(3));
		assertEquals(4, storedAds().size());
	}

	@Test
	public void anActionTheServerRefusesStopsTheSpinner() throws Exception {
		openAds();
		// Removes ad 3 on the server only, so the app still lists it and its request is refused.
		MerchantServer.without(account(), "enterprise_ads", storedAd(3)); // deleted meanwhile, e.g. from another phone
		longPress(AD_3);
		choose(R.id.disable_layout_id);
		confirm(R.id.dialog_sure_btn);
		// The spinner shows as soon as the request goes out and must hide again after the refusal,
		// whose server message is toasted.
		assertEquals(View.VISIBLE, visibility(ads, R.id.progress_id));
		waitUntil(() -> visibility(ads, R.id.progress_id) == View.GONE);
		assertEquals(View.GONE, visibility(ads, R.id.progress_id));
		assertEquals("广告不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the row of the first seed ad and opens its details. */
	private Activity openDetailsOfAd1() throws Exception {
		openAds();
		shadowOf(list).performItemClick(AD_1);
		return follow(ads, SurroundingPromotionInfoActivity.class);
	}

	@Test
	public void detailsShowTheBaseFactsAndPagedEffectRows() throws Exception {
		JsonObject ad = storedAd(1);
		// Adds sites 5 to 14 to the server and to ad 1, giving it twelve sites, more than one page
		// of effect rows.
		for (int id = 5; id <= 14; id++) {
			server.list("ad_sites").add(MerchantServer.obj("id", id, "name", "站点" + id));
			ad.getAsJsonArray("sites").add(new JsonPrimitive(id));
		}
		Activity activity = openDetailsOfAd1();
		View info = activity.findViewById(android.R.id.content);
		assertEquals("招牌牛肉面特价", text(info, R.id.title_text_id));
		// Seed ad 1 runs from 10 days ago to 20 days ahead and expires in 30 days.
		assertEquals(LocalDate.now().minusDays(10).toString(), text(info, R.id.start_time_id));
		assertEquals(LocalDate.now().plusDays(20).toString(), text(info, R.id.end_time_id));
		assertEquals(LocalDate.now().plusDays(30).toString(), text(info, R.id.expire_time_id));
		assertEquals("http://laowang.example/niurou", text(info, R.id.ad_url_id));
		assertEquals("招牌牛肉面每碗立减5元", text(info, R.id.remark_id));
		assertEquals("650", text(info, R.id.show_text_id));
		assertEquals("¥23.0", text(info, R.id.price_new_id));
		assertEquals("审核通过", text(info, R.id.state_text_two_id));

		ViewGroup tabs = (ViewGroup) info.findViewById(R.id.info_tabs);
		// The second tab switches the pager to the effect page.
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) info.findViewById(R.id.info_pager)).getCurrentItem());
		PullToRefreshListViewTwo effect = (PullToRefreshListViewTwo) info.findViewById(R.id.surround_list_id);
		ListView rows = effect.getRefreshableView();
		// The adapter appears once the chart is built; its first page holds the chart plus ten
		// site rows.
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 + 10);
		ListAdapter adapter = rows.getAdapter();
		assertEquals(1 + 10, adapter.getCount()); // the chart, then a row per site
		// Site rows follow the ad's site order and show each site's seed totals.
		View site1 = adapter.getView(1, null, rows), site2 = adapter.getView(2, null, rows);
		assertEquals("朝阳路商圈", text(site1, R.id.title_id));
		assertEquals("510", text(site1, R.id.view_id));
		assertEquals("133", text(site1, R.id.click_id));
		assertEquals("26", text(site1, R.id.pull_id));
		assertEquals("18", text(site1, R.id.pay_id));
		assertEquals("建国路地铁站", text(site2, R.id.title_id));
		assertEquals("140", text(site2, R.id.view_id));

		pullUp(effect);
		// The second page adds the last two sites, so position 12 is the last one added.
		waitUntil(() -> rows.getAdapter().getCount() == 1 + 12);
		assertEquals("站点14", text(rows.getAdapter().getView(12, null, rows), R.id.title_id));
	}

	@Test
	public void aFailedChartOrPageIsToldAndTheRowsStillLoad() throws Exception {
		openAds();
		// Points the app at no server before the details open, so both the chart and the first
		// page fail.
		RemoteService.Builder.setBaseUrl(NO_SERVER);
		shadowOf(list).performItemClick(AD_1);
		Activity info = follow(ads, SurroundingPromotionInfoActivity.class);
		PullToRefreshListViewTwo effect = (PullToRefreshListViewTwo) info.findViewById(R.id.surround_list_id);
		ListView rows = effect.getRefreshableView();
		// The adapter is still set after the failure, so the rows can load later.
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(info.getString(R.string.remote_server_error), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		pullUp(effect);
		// A failed pull-up must end the refreshing state as well as show a toast.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !effect.isRefreshing());
		assertFalse(effect.isRefreshing());
		RemoteService.Builder.setBaseUrl(server.url());
		pullUp(effect);
		// With the server back, the next pull loads the seed ad's two sites.
		waitUntil(() -> rows.getAdapter().getCount() == 1 + 2);
		assertEquals("朝阳路商圈", text(rows.getAdapter().getView(1, null, rows), R.id.title_id));
	}

	@Test
	public void chartShowsTheLastThirtyDaysAtXZeroToTwentyNine() throws Exception {
		Activity info = openDetailsOfAd1();
		ListView rows = ((PullToRefreshListViewTwo) info.findViewById(R.id.surround_list_id)).getRefreshableView();
		waitUntil(() -> rows.getAdapter() != null);
		LineGraph chart = (LineGraph) rows.getAdapter().getView(0, null, rows);
		// Reads the chart's private series through reflection: one list of y values and one x
		// array per series.
		List<List<Double>> values = ReflectionHelpers.getField(chart, "values");
		List<double[]> x = ReflectionHelpers.getField(chart, "xValues");
		// Day i of the chart is 30 - i days ago; the seed counts of 9, 5, 3 and 1 days ago, both sites.
		double[][] expected = { day(46, 45, 12, 50), day(9, 9, 2, 10), day(5, 6, 2, 7) }; // clicks, orders, deals
		double[] days = new double[30];
		for (int i = 0; i < 30; i++)
			days[i] = i;
		// Three series, clicks, orders and deals, each sharing the x values 0 to 29.
		for (int s = 0; s < 3; s++) {
			assertArrayEquals(days, x.get(s), 0);
			assertArrayEquals(expected[s], values.get(s).stream().mapToDouble(Double::doubleValue).toArray(), 0);
		}
	}

	/** A 30-day series with the given counts 9, 5, 3 and 1 days ago. */
	private static double[] day(double nineAgo, double fiveAgo, double threeAgo, double oneAgo) {
		// So 9 days ago lands at index 21 and 1 day ago at 29; every other day stays 0.
		double[] series = new double[30];
		series[21] = nineAgo;
		series[25] = fiveAgo;
		series[27] = threeAgo;
		series[29] = oneAgo;
		return series;
	}
}
