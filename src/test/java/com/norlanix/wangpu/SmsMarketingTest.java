/*
 * Robolectric tests that walk the SMS marketing flow against the stub merchant server set up by
 * ServerTestBase. They log in, open the Interaction page, tap its SMS row to reach the recipient
 * picker, then go on to the template list or the compose screen, and finally send through the
 * shadow SmsManager. The helpers fill the shared fields in a fixed order: showInteraction sets
 * main and smsRow, and tapSmsRow then sets recipients, spinner and list from that row. Several
 * tests swap the AsyncTask executor for a PausedExecutorService, which holds background loads back
 * so the test can check what the screens show while a load is still pending.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.views.main.SMSView;
import com.ralretro.QQListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class SmsMarketingTest extends ServerTestBase {

	/** The groups as SMSView orders them for the seed account: by size, then "all". */
	private static final String[] GROUPS = { "普通客户(3)", "忠诚客户(2)", "零散客户(2)", "流失客户(2)", "全部客户(9)" };

	/**
	 * Set by showInteraction and tapSmsRow. JUnit builds a new test instance for every test
	 * method, so these fields never carry over from one test to the next.
	 */
	private MainActivity main;
	private View smsRow;
	private SmsMarkeActivity recipients;
	private Spinner spinner;
	private ListView list;

	@Before
	public void emptyPhone() {
		// templateCache is static, so templates fetched by an earlier test in the same JVM would
		// otherwise still be there. Clearing it makes every test load its templates from the stub
		// server.
		Utils.templateCache.clear();
		// With no arguments the address book is empty, not null, so query() still works. A test
		// that needs a named contact installs its own rows after this.
		TestContacts.install();
		// ShadowSmsManager remembers the last message sent. Clearing it lets the assertNull checks
		// prove that nothing was sent during the current test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** Logs in and shows the Interaction page until its member summary is stored. */
	private void showInteraction() throws Exception {
		logIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup table = (ViewGroup) page(main, SMSView.class).findViewById(R.id.smsTable);
		// the trends page stores the same summary, so wait for the SMS page's own fetch to end
		waitUntil(() -> Customer.countAll(RuntimeEnvironment.getApplication()) == 9 && PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("PERFERENCE_SMSVIEW_DATA"));
		// The SMS row is taken as child 6 of the table, written here as 2 * 3. If the rows of
		// smsTable are reordered, this index must change with them.
		smsRow = table.getChildAt(2 * 3);
	}

	/** Taps the SMS row and opens the recipients screen it starts. */
	private void tapSmsRow() {
		smsRow.performClick();
		recipients = follow(main, SmsMarkeActivity.class);
		spinner = (Spinner) recipients.findViewById(R.id.title_spinner_id);
		list = (ListView) recipients.findViewById(R.id.phone_list_id);
	}

	private void openRecipients() throws Exception {
		showInteraction();
		tapSmsRow();
		// Without this wait the list may still hold the adapter from before the members were
		// loaded.
		waitUntil(this::loaded);
	}

	/**
	 * The screen counts as loaded only when the progress bar is GONE. An INVISIBLE bar still
	 * counts as loading.
	 */
	private boolean loaded() {
		return recipients.findViewById(R.id.progressbar).getVisibility() == View.GONE;
	}

	/**
	 * Builds a fresh view with no convert view, so the result shows the adapter's current data,
	 * such as a checkbox just cleared by an item click, rather than a row already on screen.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * The numbers travel as a String[] stored under "ONE" inside the "PHONE_LIST" bundle extra. If
	 * there is no such bundle this throws instead of returning null.
	 */
	private static String[] phones(Intent intent) {
		return (String[]) intent.getBundleExtra("PHONE_LIST").getSerializable("ONE");
	}

	/** Opens the compose screen for the first group (the three normal customers). */
	private SMSSalesActivity compose() throws Exception {
		// With no spinner change the first group, which holds three customers, is the one
		// selected, so the compose screen gets three recipients.
		openRecipients();
		recipients.findViewById(R.id.start_sendLayout_id).performClick();
		return follow(recipients, SMSSalesActivity.class);
	}

	@Test
	public void smsRowListsTheGroupsAndTheirCustomersAllTicked() throws Exception {
		// The contact's number is written with spaces, yet row 0 still shows its name. This means
		// the app matches members to contacts by digits alone, here against 13511110003.
		TestContacts.install(new String[] { "张老板", "135 1111 0003" });
		openRecipients();
		// The counts in GROUPS add up: 3 + 2 + 2 + 2 = 9, the size of the "all" group.
		for (int i = 0; i < GROUPS.length; i++)
			assertEquals(GROUPS[i], spinner.getAdapter().getItem(i));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("张老板", text(row(0), R.id.contact_name));
		// The middle four digits are masked, so 13511110003 is shown as 135****0003. Row 1 has no
		// matching contact, so its name shows the fallback text.
		assertEquals("135****0003", text(row(0), R.id.mobile_number));
		assertEquals("未知", text(row(1), R.id.contact_name));
		for (int i = 0; i < 3; i++)
			assertTrue(((CheckBox) row(i).findViewById(R.id.check_id)).isChecked());

		// Clearing row 1 leaves rows 0 and 2 ticked. Their numbers are the only ones passed on,
		// and COUNT_SIZE is 3 - 1 = 2.
		shadowOf(list).performItemClick(1);
		assertFalse(((CheckBox) row(1).findViewById(R.id.check_id)).isChecked());
		recipients.findViewById(R.id.start_sendLayout_id).performClick();
		Intent compose = shadowOf(recipients).getNextStartedActivity();
		assertEquals(SMSSalesActivity.class.getName(), compose.getComponent().getClassName());
		assertArrayEquals(new String[] { "13511110003", "13511110009" }, phones(compose));
		assertEquals(2, compose.getIntExtra("COUNT_SIZE", 0));
	}

	@Test
	public void theSmsRowOpensBeforeTheSummaryIsFetchedAgain() throws Exception {
		// Run once so that the member summary is already stored in the shared preferences before
		// the restart below.
		showInteraction();
		// the app starts again with the summary stored, and the row is tapped before a new fetch ends
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup table = (ViewGroup) page(restarted, SMSView.class).findViewById(R.id.smsTable);
		table.getChildAt(2 * 3).performClick();
		// The "SOURCE" bundle holds the group names without their counts under "ONE", in the same
		// order as GROUPS, and an int array under "TWO" that is passed along with them.
		Bundle groups = shadowOf(restarted).getNextStartedActivity().getBundleExtra("SOURCE");
		assertArrayEquals(new String[] { "普通客户", "忠诚客户", "零散客户", "流失客户", "全部客户" },
				(String[]) groups.getSerializable("ONE"));
		assertArrayEquals(new int[] { 1, 0, 2, 3, 4 }, (int[]) groups.getSerializable("TWO"));
	}

	@Test
	public void theGroupPassedOnIsTheGroupShown() throws Exception {
		openRecipients();
		spinner.setSelection(3);
		// Choosing a group reloads the list, so poll until the list holds the two members of group
		// 3.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("13511110006", ((Customer) list.getAdapter().getItem(0)).mobile);
		recipients.findViewById(R.id.template_id).performClick();
		Intent templates = shadowOf(recipients).getNextStartedActivity();
		// The template button passes on the group currently shown and its ticked numbers, not the
		// default first group.
		assertEquals(Customer.LOYALTY_LOST.intValue(), templates.getIntExtra("customizer_category", -1));
		assertArrayEquals(new String[] { "13511110006", "13511110007" }, phones(templates));

		spinner.setSelection(4);
		waitUntil(() -> list.getAdapter().getCount() == 9);
		recipients.findViewById(R.id.start_sendLayout_id).performClick();
		Intent compose = shadowOf(recipients).getNextStartedActivity();
		assertEquals(Customer.ALL_CUSTOMER.intValue(), compose.getIntExtra("customizer_category", -1));
		assertEquals(9, phones(compose).length);

		// a group picked while the groups still load is the one shown once they have
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		// This reopens the recipients screen from the same main activity and replaces recipients,
		// spinner and list. The loads it starts stay queued on the paused executor.
		tapSmsRow();
		// Idling the main looper runs the screen's start-up work on the main thread, but the
		// background loads stay queued.
		shadowOf(Looper.getMainLooper()).idle();
		// The group is picked before any group data has arrived, so the screen has to remember
		// this choice and apply it after loading.
		spinner.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Releases the held loads. Afterwards the list must show group 3's two members, not the
		// default group.
		loads.runAll();
		waitUntil(this::loaded);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("13511110006", ((Customer) list.getAdapter().getItem(0)).mobile);
	}

	@Test
	public void templatesListEveryPageOfEachCategoryAndATapCarriesTheText() throws Exception {
		openRecipients();
		recipients.findViewById(R.id.template_id).performClick();
		TemplateActivity templates = follow(recipients, TemplateActivity.class);
		QQListView categories = (QQListView) templates.findViewById(R.id.home_expandableListView);
		// The category list stays hidden until every template page has loaded, so becoming visible
		// is the sign that loading has finished.
		waitUntil(() -> categories.getVisibility() == View.VISIBLE);
		ExpandableListAdapter adapter = categories.getExpandableListAdapter();
		String[] names = { "节日祝福", "促销活动", "会员关怀", "新店开业" };
		// These are the template counts the stub server gives for each category once all of its
		// pages are added together. The last category is empty.
		int[] counts = { 4, 3, 1, 0 };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], adapter.getGroup(i));
			assertEquals(counts[i], adapter.getChildrenCount(i));
		}

		// Position 1 is group 1's row because group 0 is collapsed. Clicking it expands group 1.
		shadowOf(categories).performItemClick(1);
		assertTrue(categories.isGroupExpanded(1));
		// With only group 1 open, position 0 is group 0, position 1 is group 1, and positions 2 to
		// 4 are its children. So 1 + 1 + 2 lands on group 1's third template.
		shadowOf(categories).performItemClick(1 + 1 + 2);
		Intent chosen = shadowOf(templates).getNextStartedActivity();
		assertEquals(SMSSalesActivity.class.getName(), chosen.getComponent().getClassName());
		assertTrue(templates.isFinishing());
		// The intent is built into a real compose screen to check that it arrives with the
		// template text and the three recipients carried through.
		SMSSalesActivity sales = Robolectric.buildActivity(SMSSalesActivity.class, chosen).setup().get();
		assertEquals("会员日到啦！今天到店消费满100元立减20元。",
				((EditText) sales.findViewById(R.id.sms_content_id)).getText().toString());
		assertEquals("收件人：3 人", text(sales.getWindow().getDecorView(), R.id.sms_count_id));
		assertEquals(3, phones(chosen).length);
	}

	/** Opens the templates again from the recipients screen and waits for its categories. */
	private QQListView reopenTemplates() throws Exception {
		recipients.findViewById(R.id.template_id).performClick();
		QQListView categories = (QQListView) follow(recipients, TemplateActivity.class)
				.findViewById(R.id.home_expandableListView);
		// Waiting for an adapter, not for visibility, so callers can test whether the list is
		// still hidden before its pages finish.
		waitUntil(() -> categories.getExpandableListAdapter() != null);
		return categories;
	}

	@Test
	public void templatesAreKeptForLaterOnlyOnceEveryPageHasLoaded() throws Exception {
		openRecipients();
		PausedExecutorService pages = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(pages);
		QQListView failed = reopenTemplates();
		// The address is changed after the fetches are queued but before they run, so every queued
		// page request fails.
		RemoteService.Builder.setBaseUrl(NO_SERVER);
		// runAll returns how many tasks it ran, which is never negative. The first half of the
		// condition is therefore always true and simply drains the executor on each poll,
		// including page requests queued after earlier ones finish.
		waitUntil(() -> pages.runAll() >= 0 && failed.getVisibility() == View.VISIBLE);
		assertEquals(app().getString(R.string.login_network_error), ShadowToast.getTextOfLatestToast());

		RemoteService.Builder.setBaseUrl(server.url());
		// The first screen opened after the address is restored. Its page loads stay queued on the
		// paused executor.
		reopenTemplates();
		QQListView second = reopenTemplates(); // opened while the first one's pages are loading
		// The failed load above left nothing in the cache, and this screen's own pages are still
		// queued, so its list stays GONE until every page has arrived.
		assertEquals(View.GONE, second.getVisibility());
		waitUntil(() -> pages.runAll() >= 0 && second.getVisibility() == View.VISIBLE);
		int[] counts = { 4, 3, 1, 0 };
		for (int i = 0; i < counts.length; i++)
			assertEquals(counts[i], second.getExpandableListAdapter().getChildrenCount(i));
	}

	@Test
	public void composeOpensTemplatesAndSendsOnceAllowed() throws Exception {
		SMSSalesActivity sales = compose();
		assertEquals("收件人：3 人", text(sales.getWindow().getDecorView(), R.id.sms_count_id));
		sales.findViewById(R.id.sms_template_id).performClick();
		Intent templates = shadowOf(sales).getNextStartedActivity();
		assertEquals(TemplateActivity.class.getName(), templates.getComponent().getClassName());
		// The compose screen passes on the group it was opened for, here the normal customers from
		// group 0.
		assertEquals(Customer.LOYALTY_NORMAL.intValue(), templates.getIntExtra("customizer_category", -1));
		assertEquals(3, templates.getIntExtra("COUNT_SIZE", 0));
		assertEquals(3, phones(templates).length);

		((EditText) sales.findViewById(R.id.sms_content_id)).setText("周末八折，欢迎光临！");
		sales.findViewById(R.id.sms_send_id).performClick();
		// Before SEND_SMS is granted, a tap only asks for the permission and sends nothing.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		ShadowActivity.PermissionsRequest asked = shadowOf(sales).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.SEND_SMS }, asked.requestedPermissions);
		// The shadow app is granted the permission and the result array also reports it granted,
		// so a fresh permission check and the delivered result agree.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		sales.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The shadow keeps only the last message, so only the third recipient, 13511110009, can be
		// seen here, although the toast reports all 3.
		assertEquals("13511110009", sent.getDestinationAddress());
		assertEquals("周末八折，欢迎光临！", sent.getText());
		assertEquals("已向 3 位客户发送短信", ShadowToast.getTextOfLatestToast());
		assertTrue(sales.isFinishing());
	}

	@Test
	public void anEmptyTextIsRefused() throws Exception {
		SMSSalesActivity sales = compose();
		// The permission is granted first, so the refusal below can only come from the text.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
		((EditText) sales.findViewById(R.id.sms_content_id)).setText("  ");
		sales.findViewById(R.id.sms_send_id).performClick();
		assertEquals(sales.getString(R.string.sms_empty_text), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertFalse(sales.isFinishing());
	}
}
