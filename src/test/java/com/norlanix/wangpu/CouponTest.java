/*
 * Drives the coupon order screen end to end under Robolectric against the stub merchant server.
 * Each test logs in, opens the Interaction page of MainActivity and follows its first row into
 * OrderManageActivity. It then acts on the list through its adapter, its header search field and
 * the pay-site panel. Server state is read and changed through account(), so a test can add
 * coupons or remove pay sites mid-run and check what the app fetches next. Item counts are always
 * the search header plus coupon rows, which come in pages of ten from newest to oldest.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.views.main.SMSView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.MerchantServer;

public class CouponTest extends ServerTestBase {

	private MainActivity main;
	private OrderManageActivity orders;
	private ListView list;

	private JsonObject coupon(int id) {
		// Looks the coupon up in the server's own account data rather than in the app, so
		// assertions see what the app actually sent; an unknown id fails with an AssertionError
		// naming it.
		JsonObject coupon = MerchantServer.find(account().getAsJsonArray("coupons"), "id", id);
		if (coupon == null)
			throw new AssertionError("no coupon " + id);
		return coupon;
	}

	private SMSView interaction() throws Exception {
		logIn();
		// Kept in main because openOrders and the first test read the activities it starts
		// afterwards.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return page(main, SMSView.class);
	}

	/** Opens the coupon orders through the Interaction page's first row and waits for page 1. */
	private void openOrders() throws Exception {
		ViewGroup table = (ViewGroup) interaction().findViewById(R.id.smsTable);
		table.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderManageActivity.class.getName(), intent.getComponent().getClassName());
		// Building OrderManageActivity from the captured intent hands it whatever extras the row
		// put there; the wait for 11 items is the header plus the first page of ten.
		orders = Robolectric.buildActivity(OrderManageActivity.class, intent).setup().get();
		list = ((PullToRefreshListViewTwo) orders.findViewById(R.id.oeder_list_id)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 1 + 10);
	}

	private View rowView(int position) {
		// Asks the adapter for a fresh row with no recycled view, so rows scrolled off screen can
		// still be read.
		return list.getAdapter().getView(position, null, list);
	}

	/** The list position of the coupon's row (position 0 is the search header). */
	private int position(int id) {
		// Starts at 1 to skip the header; numbers are shown in brackets, so coupon 1009 matches
		// the text 【1009】.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (text(rowView(i), R.id.mumber_id).equals("【" + id + "】"))
				return i;
		throw new AssertionError("no row for coupon " + id);
	}

	private boolean panelShown() {
		return orders.findViewById(R.id.option_layout_id).getVisibility() == View.VISIBLE;
	}

	private RadioGroup sites() {
		ViewGroup holder = (ViewGroup) orders.findViewById(R.id.order_radio_group_id);
		// The panel's radio group is added to its holder only once the pay sites arrive, so null
		// means they are still loading.
		return holder.getChildCount() == 0 ? null : (RadioGroup) holder.getChildAt(0);
	}

	private void search(String number) {
		((EditText) list.findViewById(R.id.filter_edit)).setText(number);
		// The field and button belong to the list's header, which is why they are found through
		// list and not the activity.
		list.findViewById(R.id.sure_btn).performClick();
	}

	private PullToRefreshListViewTwo refreshable() {
		return (PullToRefreshListViewTwo) orders.findViewById(R.id.oeder_list_id);
	}

	/** Scrolls the list to its end and pulls up for the next page. */
	private void pullUp() {
		// Selecting the last item and idling the main looper lets the list settle at its end, so
		// the pull that follows asks for the next page instead of reloading.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(refreshable(), false);
	}

	/** Taps the coupon's row and waits for the pay sites. */
	private RadioGroup tapCoupon(int id) throws Exception {
		shadowOf(list).performItemClick(position(id));
		waitUntil(() -> sites() != null);
		return sites();
	}

	/** The title of the menu's row (rows and dividers alternate in the table). */
	private static String title(ViewGroup table, int row) {
		// Rows sit at even child indexes with dividers between them, so row 2 is child 4; each
		// row's second child holds its texts, title first.
		ViewGroup texts = (ViewGroup) ((ViewGroup) table.getChildAt(2 * row)).getChildAt(1);
		return ((TextView) texts.getChildAt(0)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void interactionPageShowsTheMenuAndRefreshesTheLoyaltyChart() throws Exception {
		SMSView sms = interaction();
		ViewGroup table = (ViewGroup) sms.findViewById(R.id.smsTable);
		// Five menu rows plus the four dividers between them.
		assertEquals(5 + 4, table.getChildCount());
		String[] titles = { "消费订单", "周边推广", "店内优惠", "短信营销", "门户页面" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], title(table, i));
		// The counts come from the stored customers once the page's own load finishes, which is
		// why only the first is awaited and the rest are checked directly.
		waitUntil(() -> Customer.countWithLoyalty(app(), Customer.LOYALTY_LOST) == 2);
		assertEquals(2, Customer.countWithLoyalty(app(), Customer.LOYALTY_LOYAL));
		assertEquals(3, Customer.countWithLoyalty(app(), Customer.LOYALTY_NORMAL));
		assertEquals(2, Customer.countWithLoyalty(app(), Customer.LOYALTY_LOOSE));

		// One more member on the server plus a pull down on the scroll view must refresh the
		// stored counts: lost goes from 2 to 3 while loyal stays at 2.
		account().getAsJsonArray("members").add(MerchantServer.obj("mobile", "13511110010", "loyalty", 3,
				"online", false, "first_seen_days_ago", 40, "arrival_days_ago", new int[] { 35 }));
		pull(sms.findViewById(R.id.pull_refresh_scrollview), true);
		waitUntil(() -> Customer.countWithLoyalty(app(), Customer.LOYALTY_LOST) == 3);
		assertEquals(3, Customer.countWithLoyalty(app(), Customer.LOYALTY_LOST));
		assertEquals(2, Customer.countWithLoyalty(app(), Customer.LOYALTY_LOYAL));

		table.getChildAt(0).performClick();
		assertEquals(OrderManageActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ordersArePagedNewestFirstAndPullDownReloads() throws Exception {
		openOrders();
		View first = rowView(1);
		assertEquals("【1012】", text(first, R.id.mumber_id));
		assertEquals("13511110001", text(first, R.id.tel_number_id));
		assertEquals("午市套餐八折券", text(first, R.id.ad_name_id));
		assertEquals("未消费", text(first, R.id.status_id));
		// Rows show the date only, and the newest coupon was issued today.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(first, R.id.update_id));
		assertEquals("已消费", text(rowView(position(1010)), R.id.status_id));

		// Twelve coupons exist, so the second page brings the last two and row 12 is the oldest; a
		// third pull finds nothing more and leaves 13 items.
		pullUp();
		waitUntil(() -> list.getAdapter().getCount() == 1 + 12);
		assertEquals("【1001】", text(rowView(12), R.id.mumber_id));
		pullUp();
		waitUntil(() -> app().getString(R.string.no_more_data).equals(toast()));
		assertEquals(1 + 12, list.getAdapter().getCount());

		// A coupon added on the server plus a pull down from the top must replace the list with a
		// fresh first page of ten headed by it, not add to the pages already shown.
		account().getAsJsonArray("coupons").add(MerchantServer.obj("id", 1013, "member", "13511110004",
				"ad_name", "饮料免费券", "status", "1", "days_ago", 0, "at", "23:59:59"));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(refreshable(), true);
		waitUntil(() -> app().getString(R.string.refresh_succeed).equals(toast()));
		assertEquals(1 + 10, list.getAdapter().getCount());
		assertEquals("【1013】", text(rowView(1), R.id.mumber_id));
	}

	@Test
	public void pullsWithoutNetworkOrServerEnd() throws Exception {
		openOrders();
		ConnectivityManager connectivity = (ConnectivityManager) app()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Without an active network the pull down must end its refreshing state and keep the 11
		// items; the original network info is kept so it can be restored.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		pull(refreshable(), true);
		waitUntil(() -> !refreshable().isRefreshing());
		assertFalse(refreshable().isRefreshing());
		assertEquals(1 + 10, list.getAdapter().getCount());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With a base URL no server answers, the next page fails with the server error toast.
		RemoteService.Builder.setBaseUrl(NO_SERVER);
		pullUp();
		waitUntil(() -> app().getString(R.string.remote_server_error).equals(toast()));
		waitUntil(() -> !refreshable().isRefreshing());
		assertFalse(refreshable().isRefreshing());

		// the page that failed is the one asked for next
		RemoteService.Builder.setBaseUrl(server.url());
		pullUp();
		waitUntil(() -> list.getAdapter().getCount() == 1 + 12);
		assertEquals("【1001】", text(rowView(12), R.id.mumber_id));
	}

	@Test
	public void rowsClearedForAPullDownAreGoneFromTheListBeforeTheReply() throws Exception {
		openOrders();
		// Port 0 binds a free port and the socket is never read or written, so the reload stays
		// pending. Once the pull down clears the rows, only the header is left, and scrolling must
		// find the list's count in step with its adapter's.
		try (ServerSocket silent = new ServerSocket(0)) {
			RemoteService.Builder.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort());
			pull(refreshable(), true);
			waitUntil(() -> list.getAdapter().getCount() == 1);
			list.scrollListBy(300);
			assertEquals(list.getAdapter().getCount(), list.getCount());
		}
	}

	@Test
	public void searchRefusesAnEmptyFieldAndSaysWhenTheNumberIsUnknown() throws Exception {
		openOrders();
		EditText field = (EditText) list.findViewById(R.id.filter_edit);
		field.setText("1009");
		// A tap just inside the field's right padding must empty it; the empty field then gets
		// only the prompt toast and no search.
		float x = field.getWidth() - field.getPaddingRight() - 1, y = field.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("", field.getText().toString());
		list.findViewById(R.id.sure_btn).performClick();
		assertEquals(app().getString(R.string.input_order_number), toast());

		// An unknown number gets the no-order toast and no panel, while a known unconsumed one
		// opens the panel with its sites.
		search("9999");
		waitUntil(() -> app().getString(R.string.no_order).equals(toast()));
		assertEquals(app().getString(R.string.no_order), toast());
		assertFalse(panelShown());
		search("1009");
		waitUntil(() -> sites() != null);
		assertTrue(panelShown());
	}

	@Test
	public void redeemingAtAChosenSiteMarksTheCouponConsumed() throws Exception {
		openOrders();
		// Coupon 1009 is unconsumed; choosing the second site must send pay site 2 and set status
		// 2, after which the list reloads its first page and the row shows the consumed text.
		RadioGroup group = tapCoupon(1009);
		assertTrue(panelShown());
		assertEquals(2, group.getChildCount());
		assertEquals("总店", ((RadioButton) group.getChildAt(0)).getText().toString());
		assertEquals("朝阳路分店", ((RadioButton) group.getChildAt(1)).getText().toString());
		group.getChildAt(1).performClick();
		orders.findViewById(R.id.sure).performClick();
		waitUntil(() -> "2".equals(coupon(1009).get("status").getAsString()));
		assertEquals("2", coupon(1009).get("pay_site_id").getAsString());
		waitUntil(() -> list.getAdapter().getCount() == 1 + 10
				&& "已消费".equals(text(rowView(position(1009)), R.id.status_id)));
		assertEquals("已消费", text(rowView(position(1009)), R.id.status_id));
		assertEquals(app().getString(R.string.consumption_success), toast());
		assertFalse(panelShown());
	}

	@Test
	public void reopenedPanelPaysAtTheSitesTheServerNowHas() throws Exception {
		openOrders();
		tapCoupon(1009);
		orders.findViewById(R.id.cancel).performClick();
		// Removing site 1 on the server after cancelling checks that reopening fetches the sites
		// again: the only button left is the remaining site, and confirming without a click pays
		// there.
		MerchantServer.without(account(), "pay_sites", MerchantServer.find(account().getAsJsonArray("pay_sites"), "id", 1));
		RadioGroup group = tapCoupon(1009);
		assertEquals("朝阳路分店", ((RadioButton) group.getChildAt(0)).getText().toString());
		orders.findViewById(R.id.sure).performClick();
		waitUntil(() -> "2".equals(coupon(1009).get("status").getAsString()));
		assertEquals("2", coupon(1009).get("pay_site_id").getAsString());
	}

	@Test
	public void aConsumedCouponIsNotRedeemedAgain() throws Exception {
		openOrders();
		// Tapping an already consumed row only toasts its status. Searching for it still opens the
		// panel, and confirming there gets the server's refusal, leaving status 2 and no pay site
		// recorded.
		shadowOf(list).performItemClick(position(1010));
		assertEquals("已消费", toast());
		assertFalse(panelShown());

		search("1010");
		waitUntil(() -> sites() != null);
		orders.findViewById(R.id.sure).performClick();
		waitUntil(() -> "该订单已消费，不能重复消费".equals(toast()));
		assertEquals("该订单已消费，不能重复消费", toast());
		assertEquals("2", coupon(1010).get("status").getAsString());
		assertFalse(coupon(1010).has("pay_site_id"));
	}
}
