/*
 * Robolectric tests of the punch-card screens against the merchant server: the employee list,
 * adding employees by hand and from the address book, deletion, an employee's history, the late
 * tiles and office hours. show() stores the activity and the ListView inside its pull-to-refresh
 * view in punchCard and list. It then waits for the first load, whose end is marked by the adapter
 * being set and the late-today tile reading 2. Tests add to the server account's employees array
 * directly and check the app's writes with hasEmployee. Expected counts are written 1 + n, because
 * the adapter holds one row more than the n employees.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.util.PhoneListAdapter;
import com.norlanix.wangpu.views.main.TrendsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.MerchantServer;

public class PunchCardTest extends ServerTestBase {

	private PunchCardActivity punchCard;
	private ListView list;

	private void show(PunchCardActivity activity) throws Exception {
		punchCard = activity;
		list = ((PullToRefreshListViewTwo) punchCard.findViewById(R.id.alliance_enterprise_list))
				.getRefreshableView();
		// Both conditions are needed: the adapter can be set before the tile shows the server's
		// value.
		waitUntil(() -> list.getAdapter() != null && "2".equals(value(R.id.late_today_id)));
	}

	private void openPunchCard() throws Exception {
		logIn();
		show(Robolectric.buildActivity(PunchCardActivity.class).setup().get());
	}

	private String value(int id) {
		// Finds the tile inside the list, then reads its value text.
		return text(list.findViewById(id), R.id.trendsValue);
	}

	private JsonArray employees() {
		return account().getAsJsonArray("employees");
	}

	private boolean hasEmployee(String mobile) {
		return MerchantServer.find(employees(), "mobile", mobile) != null;
	}

	@Test
	public void trendsRowOpensEmployeesAndPullDownReloads() throws Exception {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup table = (ViewGroup) page(main, TrendsView.class).findViewById(R.id.trends_table_id);
		// The first row of the Trends page opens the punch-card screen.
		table.getChildAt(0).performClick();
		show(follow(main, PunchCardActivity.class));
		assertEquals(1 + 4, list.getAdapter().getCount());
		// The header's date line ends with the office hours, 09:00 to 18:00 in the seed data.
		assertTrue(text(list, R.id.data_id).endsWith("09:00--18:00"));

		// An employee added on the server only shows up after a pull-down reload.
		employees().add(MerchantServer.obj("id", 9, "name", "孙七", "mobile", "13700009999", "clocks", new int[0]));
		pull(punchCard.findViewById(R.id.alliance_enterprise_list), true);
		waitUntil(() -> list.getAdapter().getCount() == 1 + 5);
		assertEquals(1 + 5, list.getAdapter().getCount());
	}

	@Test
	public void addingByHandChecksTheNumberAndRefreshesTheList() throws Exception {
		openPunchCard();
		list.findViewById(R.id.local_add_layout).performClick();
		Activity add = follow(punchCard, PunchCardAddNumberActivity.class);
		((EditText) add.findViewById(R.id.edittext_name_id)).setText("赵六");
		((EditText) add.findViewById(R.id.edittext_phone_id)).setText("1370000");
		add.findViewById(R.id.action_id).performClick();
		assertEquals(add.getString(R.string.phone_length_limit), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edittext_phone_id)).setText("13700007777");
		add.findViewById(R.id.action_id).performClick();
		waitUntil(add::isFinishing);
		assertTrue(hasEmployee("13700007777"));
		// The list reloads when the add screen closes, from four employees to five.
		waitUntil(() -> list.getAdapter().getCount() == 1 + 5);
		assertEquals(1 + 5, list.getAdapter().getCount());
	}

	@Test
	public void addingFromContactsSortsFiltersAndSendsTheTicked() throws Exception {
		// Of the six contacts, only five reach the list. The three letter names come first and the
		// two names that begin with a digit come last, so the contact with the three-digit number
		// is the one dropped.
		TestContacts.install(new String[] { "张三", "13700008881" }, new String[] { "Ann", "137 0000 8882" },
				new String[] { "李四", "13700008883" }, new String[] { "short", "123" },
				new String[] { "1号", "13700008884" }, new String[] { "2号", "13700008885" });
		openPunchCard();
		PausedExecutorService loads = new PausedExecutorService();
		// Holds the address-book load until runAll, so the tap on the action and the filter typing
		// happen while nothing is loaded yet.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		list.findViewById(R.id.sms_add_layout).performClick();
		PunchCardAddNumberActivity add = follow(punchCard, PunchCardAddNumberActivity.class);
		ListView contacts = (ListView) add.findViewById(R.id.listview);
		EditText filter = (EditText) add.findViewById(R.id.filter_edit);
		// the action and the filter wait while the address book loads
		add.findViewById(R.id.action_id).performClick();
		filter.setText("zhang");
		filter.setText("");
		loads.runAll();
		waitUntil(() -> contacts.getAdapter() != null);
		PhoneListAdapter adapter = (PhoneListAdapter) contacts.getAdapter();
		assertEquals(5, adapter.getCount());
		// Letter names sort by pinyin: Ann, then 李四, then 张三.
		String[] sorted = { "Ann", "李四", "张三" };
		for (int i = 0; i < sorted.length; i++)
			assertEquals(sorted[i], ((PunchCardAddNumberActivity.PhoneItem) adapter.getItem(i)).name);
		// names that do not start with a letter all sort under "#", as equals
		PunchCardAddNumberActivity.PinyinComparator order = add.new PinyinComparator();
		PunchCardAddNumberActivity.PhoneItem one = (PunchCardAddNumberActivity.PhoneItem) adapter.getItem(3),
				two = (PunchCardAddNumberActivity.PhoneItem) adapter.getItem(4);
		assertEquals(0, order.compare(one, two));
		assertEquals(0, order.compare(two, one));

		// Filtering by pinyin leaves only 张三. Ticking it under the filter and then ticking 李四
		// after clearing it checks that a tick outlives a change of filter.
		filter.setText("zhang");
		assertEquals(1, adapter.getCount());
		shadowOf(contacts).performItemClick(0);
		filter.setText("");
		shadowOf(contacts).performItemClick(1);
		add.findViewById(R.id.action_id).performClick();
		waitUntil(add::isFinishing);
		assertTrue(hasEmployee("13700008881"));
		assertTrue(hasEmployee("13700008883"));
		// Ann was never ticked, so that number must not be sent.
		assertFalse(hasEmployee("13700008882"));
	}

	@Test
	public void longPressDeletesAfterConfirmation() throws Exception {
		openPunchCard();
		// Position 1 is the first employee, because the header takes position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("张伟", ((TextView) dialog.findViewById(R.id.prompt)).getText().toString());
		assertEquals("确定删除吗？", ((TextView) dialog.findViewById(R.id.prompt_text)).getText().toString());
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		// One of the four employees is removed.
		waitUntil(() -> list.getAdapter().getCount() == 1 + 3);
		assertEquals(punchCard.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(hasEmployee("13700001111"));
	}

	@Test
	public void employeeDetailShowsHistoryAndCallsOrTexts() throws Exception {
		openPunchCard();
		shadowOf(list).performItemClick(1);
		Activity detail = follow(punchCard, PunchCardAddNumberInfoActivity.class);
		ListView history = (ListView) detail.findViewById(R.id.history_layout_id);
		waitUntil(() -> history.getAdapter().getCount() > 0);
		// The first employee's history has seven rows in the seed data.
		assertEquals(7, history.getAdapter().getCount());
		assertRecycledRowsShowTheirOwnStatus(history);
		detail.findViewById(R.id.call_image_id).performClick();
		// Both buttons start an intent for the employee's number: tel: to call and smsto: to text.
		assertEquals("tel:13700001111", shadowOf(detail).getNextStartedActivity().getData().toString());
		detail.findViewById(R.id.sms_image_id).performClick();
		assertEquals("smsto:13700001111", shadowOf(detail).getNextStartedActivity().getData().toString());
	}

	@Test
	public void lateTilesOpenTheirDetails() throws Exception {
		openPunchCard();
		// Clocked in at 09:30 today, after the 09:00 start.
		employees().add(MerchantServer.obj("id", 9, "name", "孙七", "mobile", "13700009999", "clocks",
				new Object[] { MerchantServer.obj("days_ago", 0, "in", "09:30", "out", "17:00") }));
		list.findViewById(R.id.late_today_id).performClick();
		Activity details = follow(punchCard, PunchCardLateDetailsActivity.class);
		assertEquals("1", details.getIntent().getStringExtra("Type"));
		ListView late = (ListView) details.findViewById(R.id.list_id);
		waitUntil(() -> late.getAdapter().getCount() > 0);
		// Three rows: the two late arrivals behind the tile's seed count, plus the added employee.
		assertEquals(3, late.getAdapter().getCount());
		assertRecycledRowsShowTheirOwnStatus(late);
	}

	/** A row bound in a view recycled from any other row has the colours of a row of its own. */
	private static void assertRecycledRowsShowTheirOwnStatus(ListView list) {
		// For every pair of rows, row i is bound into the view first built for row j and must show
		// the same colours as a freshly built row i. With n rows this takes n² rebinds, and it
		// fails when a row keeps colours left over from a previous binding.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			for (int j = 0; j < adapter.getCount(); j++)
				assertEquals(colours(adapter.getView(i, null, list)),
						colours(adapter.getView(i, adapter.getView(j, null, list), list)));
	}

	private static List<Integer> colours(View row) {
		// The state view's background is cast to ColorDrawable, so any other kind of background
		// makes this throw.
		return List.of(((ColorDrawable) row.findViewById(R.id.state_view_id).getBackground()).getColor(),
				((TextView) row.findViewById(R.id.go_to_work_id)).getCurrentTextColor(),
				((TextView) row.findViewById(R.id.off_work_id)).getCurrentTextColor());
	}

	@Test
	public void officeHoursAreSavedAndShown() throws Exception {
		openPunchCard();
		shadowOf(punchCard).clickMenuItem(R.id.punch_card_set);
		Activity setDate = follow(punchCard, PunchCardSetDateActivity.class);
		TimePicker office = (TimePicker) setDate.findViewById(R.id.office_hour_picker);
		// The picker opens on the saved start hour, 9. Setting the minutes to 30 and saving
		// changes the header to 09:30--18:00.
		assertEquals(9, (int) office.getCurrentHour());
		office.setCurrentMinute(30);
		setDate.findViewById(R.id.punch_card_set_save).performClick();
		waitUntil(setDate::isFinishing);
		waitUntil(() -> text(list, R.id.data_id).endsWith("09:30--18:00"));
		assertTrue(text(list, R.id.data_id).endsWith("09:30--18:00"));
	}
}
