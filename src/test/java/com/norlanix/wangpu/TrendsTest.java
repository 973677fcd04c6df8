/*
 * Tests the trends page and the arrival features built on the same member data. The tiles must
 * show the stub server's counts and refresh after a pull. Stored series must still draw when the
 * server cannot be reached. Each tile must open its customer list. Arrivals must raise one
 * notification, be listed by day, respect the on/off switch, and not repeat a number within a
 * week. Most tests log in and build MainActivity first, while others run ArrivalCustomerCheckTask
 * directly and read the shadow NotificationManager.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.tasks.ArrivalCustomerCheckTask;
import com.norlanix.wangpu.views.SwitchView;
import com.norlanix.wangpu.views.main.TrendsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.MerchantServer;

public class TrendsTest extends ServerTestBase {

	private MainActivity main;

	private TrendsView trends() throws Exception {
		logIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return page(main, TrendsView.class);
	}

	private static String tile(View trends, int id) {
		return text(trends.findViewById(id), R.id.trendsValue);
	}

	@Test
	public void tilesShowTheServersCountsAndKeepTheGroups() throws Exception {
		TrendsView trends = trends();
		waitUntil(() -> tile(trends, R.id.trendsItemAll).equals("9"));
		assertEquals("3", tile(trends, R.id.trendsItemOnline));
		assertEquals("2", tile(trends, R.id.trendsItemNew));
		// Loading the trends also stores the members by loyalty group: 2 loyal and 3 normal for
		// the seed account.
		assertEquals(2, Customer.getCustomersByLoyalty(app(), Customer.LOYALTY_LOYAL).size());
		assertEquals(3, Customer.getCustomersByLoyalty(app(), Customer.LOYALTY_NORMAL).size());
	}

	@Test
	public void pullDownRefreshesTheCounts() throws Exception {
		TrendsView trends = trends();
		waitUntil(() -> tile(trends, R.id.trendsItemAll).equals("9"));
		// Adds an online member who was first seen today and arrived today. After the pull, each
		// tile should go up by one: 9 to 10, 3 to 4 and 2 to 3.
		account().getAsJsonArray("members").add(MerchantServer.obj("mobile", "13511110010", "loyalty", 1,
				"online", true, "first_seen_days_ago", 0, "arrival_days_ago", new int[] { 0 }));
		pull(trends.findViewById(R.id.pull_refresh_scrollview), true);
		waitUntil(() -> tile(trends, R.id.trendsItemAll).equals("10"));
		assertEquals("4", tile(trends, R.id.trendsItemOnline));
		assertEquals("3", tile(trends, R.id.trendsItemNew));
	}

	@Test
	public void storedSeriesOfDifferentLengthsStillDraw() throws Exception {
		logIn();
		RemoteService.TrendsCount count = new RemoteService.TrendsCount();
		count.trends = new RemoteService.Trends();
		// The two stored series are given 3 and 30 entries, so drawing must not assume that every
		// series has the same length.
		count.trends.inc_new = new int[] { 1, 2, 3 };
		count.trends.inc_loyal = new int[30];
		count.total_count = 7;
		Customer.storeTrendsView(app(), count);
		// The server is made unreachable before the page is built, so the 7 can only come from the
		// stored copy. The failed fetch shows the network error toast.
		RemoteService.Builder.setBaseUrl(NO_SERVER);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TrendsView trends = page(main, TrendsView.class);
		waitUntil(() -> tile(trends, R.id.trendsItemAll).equals("7"));
		assertEquals(app().getString(R.string.login_network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tilesOpenTheirCustomerLists() throws Exception {
		TestContacts.install(new String[] { "张老板", "135 1111 0001" });
		TrendsView trends = trends();
		waitUntil(() -> tile(trends, R.id.trendsItemAll).equals("9"));
		int[] tiles = { R.id.trendsItemOnline, R.id.trendsItemNew, R.id.trendsItemAll };
		String[] keys = { "on_line", "new", "all" };
		// Each count is written as extra rows plus customers: 3 online, 2 new and 9 in all, with
		// 1, 1 and 4 further rows.
		int[] rows = { 1 + 3, 1 + 2, 4 + 9 };
		for (int i = 0; i < tiles.length; i++) {
			trends.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(keys[i], intent.getStringExtra("key"));
			Activity list = Robolectric.buildActivity(OnlineCustomerListActivity.class, intent).setup().get();
			ListView listView = (ListView) list.findViewById(R.id.online_customers_list);
			waitUntil(() -> listView.getAdapter() != null);
			assertEquals(rows[i], listView.getAdapter().getCount());
		}
		ListView online = (ListView) Robolectric.buildActivity(OnlineCustomerListActivity.class,
				new Intent().putExtra("key", "on_line")).setup().get().findViewById(R.id.online_customers_list);
		waitUntil(() -> online.getAdapter() != null);
		// Position 1 is the first customer row in the online list. That customer matches the
		// installed contact, so the name is shown and the add-contact button is hidden.
		View first = online.getAdapter().getView(1, null, online);
		assertEquals("张老板", text(first, R.id.contact_name));
		assertEquals("135****0001", text(first, R.id.mobile_number));
		assertEquals(View.GONE, first.findViewById(R.id.add_contact).getVisibility());
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void arrivalsAreNotifiedAndListedByDay() throws Exception {
		TestContacts.install(new String[] { "张老板", "13511110001" });
		logIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> notifications().size() == 1);
		Notification notification = notifications().get(0);
		// The known contact is shown by name and the other arrival by its raw number. Both are
		// joined into one notification rather than one notification each.
		assertEquals("2位顾客到店：张老板,13511110008",
				shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ArrivalCustomerActivity.class.getName(), open.getComponent().getClassName());

		Activity arrivals = Robolectric.buildActivity(ArrivalCustomerActivity.class, open).setup().get();
		ListView list = (ListView) arrivals.findViewById(R.id.arrival_customers_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		// Three rows for two arrivals: the first row shows today's date in yyyy-MM-dd form.
		assertEquals(3, adapter.getCount());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) adapter.getView(0, null, list).findViewById(R.id.textItem)).getText().toString());
	}

	@Test
	public void theSwitchTurnsNotificationsOff() throws Exception {
		TestContacts.install();
		logIn();
		Activity arrivals = Robolectric.buildActivity(ArrivalCustomerActivity.class).setup().get();
		SwitchView notificationSwitch = (SwitchView) new ArrivalCustomerActivity.SwitchActionProvider(
				arrivals).onCreateActionView().findViewById(R.id.notification_switch);
		assertTrue(notificationSwitch.isChecked());
		notificationSwitch.performClick();
		// run() executes the check on the test thread, so its notifications, if any, exist as soon
		// as it returns.
		new ArrivalCustomerCheckTask(app()).run();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aNumberNotifiedThisWeekIsNotNotifiedAgain() throws Exception {
		TestContacts.install();
		logIn();
		new ArrivalCustomerCheckTask(app()).run();
		assertEquals(1, notifications().size());
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		for (Object member : account().getAsJsonArray("members"))
			if (((JsonObject) member).get("mobile").getAsString().matches("1351111000[18]"))
				((JsonObject) member).addProperty("reported", false);
		new ArrivalCustomerCheckTask(app()).run();
		assertTrue(notifications().isEmpty());
	}
}
