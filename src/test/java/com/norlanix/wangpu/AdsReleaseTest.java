/*
 * Drives the ad create and modify forms end to end against the stub merchant server. Each test
 * opens the ads list and reaches a form through the action-bar item or the long-press menu. It
 * then fills in fields and sub-screens and saves, and checks the JSON the server stored as well as
 * the reloaded list. Sub-screens (template grids, date pickers, site picker) are followed as
 * started activities and hand their results back to the form that opened them. The state the tests
 * share is the base class's ads activity, its list and the server's account data.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;

public class AdsReleaseTest extends AdsTestBase {

	/**
	 * Casts without checking, so the id must name an EditText in that activity.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String title(int position) {
		// Builds a fresh row view for the position instead of reading a visible child, so rows off
		// screen can be checked too.
		return text(list.getAdapter().getView(position, null, list), R.id.title_text_id);
	}

	/** The list's action-bar item: the create form, once its sites have loaded. */
	private Activity openRelease() throws Exception {
		openAds();
		shadowOf(ads).clickMenuItem(R.id.action_settings);
		Activity release = follow(ads, SurroundingPromotionReleaseActivity.class);
		// The scope line fills in only once the sites arrive from the server, so waiting on it
		// means the form is ready.
		waitUntil(() -> text(release, R.id.release_scope_id).length() > 0);
		return release;
	}

	/** The long-press menu's modify entry for seed ad 3. */
	private Activity openModify() throws Exception {
		openAds();
		// Calls the long-click listener directly with a freshly built row; the position and the id
		// are both AD_3.
		list.getOnItemLongClickListener().onItemLongClick(list,
				list.getAdapter().getView(AD_3, null, list), AD_3, AD_3);
		ads.findViewById(R.id.modify_layout_id).performClick();
		// Runs the main-looper work due within the next 350 ms, so anything the menu tap posts
		// with a delay has happened before the started activity is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		Activity modify = follow(ads, SurroundingPromotionModifyActivity.class);
		waitUntil(() -> text(modify, R.id.release_scope_id).length() > 0);
		return modify;
	}

	private static Activity openTemplates(Activity form) {
		form.findViewById(R.id.ad_image_id).performClick();
		return follow(form, SurroundingPromotionChooseImageActivity.class);
	}

	/**
	 * DatePicker months count from zero while LocalDate months count from one, hence the minus
	 * one.
	 */
	private static void setDate(Activity activity, int picker, LocalDate date) {
		((DatePicker) activity.findViewById(picker)).updateDate(date.getYear(), date.getMonthValue() - 1,
				date.getDayOfMonth());
	}

	@Test
	public void createFromTheListsItemStoresEveryFieldAndReloadsTheList() throws Exception {
		Activity release = openRelease();
		// A new ad's scope starts as all four sites, listed by name in server order.
		assertEquals("朝阳路商圈,建国路地铁站,人民公园,万达广场", text(release, R.id.release_scope_id));
		type(release, R.id.ad_content_id, "新品凉皮每份立减3元");
		type(release, R.id.activity_name_id, "凉皮尝鲜价");
		type(release, R.id.jump_link_id, "http://laowang.example/liangpi");
		type(release, R.id.original_cost_id, "12");
		type(release, R.id.preferential_price_id, "9.5");
		type(release, R.id.order_id, "凭短信到店");

		Activity templates = openTemplates(release);
		GridView general = (GridView) templates.findViewById(R.id.general_grid_id);
		waitUntil(() -> general.getAdapter().getCount() == 3);
		// Grid position 2 is stored as template_id 3, as checked below; choosing an item finishes
		// the grid screen.
		shadowOf(general).performItemClick(2);
		assertTrue(templates.isFinishing());

		// The dates lie in the future and in order: start in 5 days, end 30 days after that,
		// expiry 10 days after the end.
		LocalDate start = LocalDate.now().plusDays(5), end = start.plusDays(30), expire = end.plusDays(10);
		release.findViewById(R.id.choose_date_id).performClick();
		Activity dates = follow(release, ChooseDateActivity.class);
		setDate(dates, R.id.start_date_id, start);
		setDate(dates, R.id.end_date_id, end);
		shadowOf(dates).clickMenuItem(R.id.sure_id);
		assertTrue(dates.isFinishing());
		assertEquals(start.toString(), text(release, R.id.start_text_id));
		assertEquals(end.toString(), text(release, R.id.end_text_id));

		release.findViewById(R.id.enable_time_layout_id).performClick();
		Activity enable = follow(release, SurroundingPromotionEnableTimeActicity.class);
		setDate(enable, R.id.enable_date_id, expire);
		shadowOf(enable).clickMenuItem(R.id.sure_id);
		assertEquals(expire.toString(), text(release, R.id.enable_time_id));

		// The form finishes only after the save succeeds, so waiting on isFinishing also waits for
		// the server's reply.
		shadowOf(release).clickMenuItem(R.id.save_id);
		waitUntil(release::isFinishing);
		assertEquals(release.getString(R.string.release_succ), ShadowToast.getTextOfLatestToast());
		JsonObject ad = storedAd(7);
		assertEquals("新品凉皮每份立减3元", ad.get("remark").getAsString());
		assertEquals("凉皮尝鲜价", ad.get("name").getAsString());
		assertEquals("http://laowang.example/liangpi", ad.get("url").getAsString());
		assertEquals(12.0, ad.get("price").getAsDouble(), 0);
		assertEquals(9.5, ad.get("favorable_price").getAsDouble(), 0);
		assertEquals("凭短信到店", ad.get("order_ins").getAsString());
		assertEquals(3, ad.get("template_id").getAsInt());
		assertEquals(start.toString(), ad.get("publish_at").getAsString());
		assertEquals(end.toString(), ad.get("finish_at").getAsString());
		assertEquals(expire.toString(), ad.get("expire_at").getAsString());
		// All four sites from the default scope, stored as a JSON array of ids.
		assertEquals("[1,2,3,4]", ad.get("sites").toString());

		// The list reloads after the form closes: five seed ads plus the new one, newest first, so
		// the new ad lands on row 0.
		waitUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals("凉皮尝鲜价", title(0));
	}

	@Test
	public void modifyFromTheLongPressMenuKeepsWhatWasNotChanged() throws Exception {
		Activity modify = openModify();
		// The form opens filled from the stored ad; the cost is shown as a double, so 50 reads
		// "50.0".
		assertEquals("周末双人套餐八折", text(modify, R.id.ad_content_id));
		assertEquals("周末套餐八折", text(modify, R.id.activity_name_id));
		assertEquals("50.0", text(modify, R.id.original_cost_id));
		assertEquals(LocalDate.now().plusDays(3).toString(), text(modify, R.id.start_text_id));
		assertEquals(LocalDate.now().plusDays(35).toString(), text(modify, R.id.enable_time_id));
		// Only the name and the favourable price change; every other stored field must come back
		// as it was.
		type(modify, R.id.activity_name_id, "周末套餐七折");
		type(modify, R.id.preferential_price_id, "35");

		shadowOf(modify).clickMenuItem(R.id.save_id);
		waitUntil(modify::isFinishing);
		assertEquals(modify.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		JsonObject ad = storedAd(3);
		assertEquals("周末套餐七折", ad.get("name").getAsString());
		assertEquals(35.0, ad.get("favorable_price").getAsDouble(), 0);
		assertEquals(50.0, ad.get("price").getAsDouble(), 0);
		assertEquals("周六周日可用", ad.get("order_ins").getAsString());
		assertEquals(12, ad.get("template_id").getAsInt());
		// The untouched end date survives the round trip through the form.
		assertEquals(LocalDate.now().plusDays(30).toString(), ad.get("finish_at").getAsString());
		// Waits on both the count and the new title, because the list already has five rows before
		// it reloads.
		waitUntil(() -> list.getAdapter().getCount() == 5 && title(AD_3).equals("周末套餐七折"));
		assertEquals("周末套餐七折", title(AD_3));
	}

	@Test
	public void scopePickerRefusesNoSiteAndHandsOnTheChosenOnes() throws Exception {
		Activity modify = openModify();
		// The scope row opens the site picker preset from the ad's current sites: only the first
		// of the four is ticked.
		modify.findViewById(R.id.release_scope_layout_id).performClick();
		Activity scope = follow(modify, SurroundingPromotionReleaseScopeActivity.class);
		RadioGroup sites = (RadioGroup) scope.findViewById(R.id.radiogroup_id);
		waitUntil(() -> sites.getChildCount() == 4);
		assertEquals("朝阳路商圈", ((CheckBox) sites.getChildAt(0)).getText().toString());
		assertTrue(((CheckBox) sites.getChildAt(0)).isChecked());
		assertFalse(((CheckBox) sites.getChildAt(1)).isChecked());

		// Unticks the only ticked site and leaves none, which the picker refuses with a toast
		// while staying open.
		sites.getChildAt(0).performClick();
		shadowOf(scope).clickMenuItem(R.id.sure_id);
		assertEquals("请选定热点", ShadowToast.getTextOfLatestToast());
		assertFalse(scope.isFinishing());
		// Ticks the second and fourth sites; confirming hands their names back to the form, joined
		// by commas.
		sites.getChildAt(1).performClick();
		sites.getChildAt(3).performClick();
		shadowOf(scope).clickMenuItem(R.id.sure_id);
		assertTrue(scope.isFinishing());
		assertEquals("建国路地铁站,万达广场", text(modify, R.id.release_scope_id));

		shadowOf(modify).clickMenuItem(R.id.save_id);
		waitUntil(modify::isFinishing);
		assertEquals("[2,4]", storedAd(3).get("sites").toString());
	}

	@Test
	public void templatesAreListedAddedFromTheAlbumDeletedAndChosen() throws Exception {
		Activity release = openRelease();
		Activity templates = openTemplates(release);
		GridView own = (GridView) templates.findViewById(R.id.person_grid_id);
		GridView general = (GridView) templates.findViewById(R.id.general_grid_id);
		// Two own templates and three general ones come from the server's seed data.
		waitUntil(() -> own.getAdapter().getCount() == 2);
		assertEquals(3, general.getAdapter().getCount());

		shadowOf(templates).clickMenuItem(R.id.add_template_id);
		// The add item launches a content picker for a result, and the test answers it with a PNG
		// it writes itself.
		Intent album = shadowOf(templates).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(templates).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitUntil(() -> own.getAdapter().getCount() == 3);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JsonArray stored = account().getAsJsonArray("ad_templates");
		assertEquals(3, stored.size());

		// Long-pressing own template 0 asks for confirmation, and the positive button deletes it
		// on the server.
		own.getOnItemLongClickListener().onItemLongClick(own, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> own.getAdapter().getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, account().getAsJsonArray("ad_templates").size());
		assertEquals("店面照片", account().getAsJsonArray("ad_templates").get(0).getAsJsonObject().get("name").getAsString());

		shadowOf(own).performItemClick(0);
		assertTrue(templates.isFinishing());
		ImageView image = (ImageView) release.findViewById(R.id.ad_image_id);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap(); // the 240x150 template, scaled
		// Compares aspect ratios by cross-multiplying, e.g. a 480 x 300 bitmap gives 240 * 300 =
		// 150 * 480 = 72000.
		assertEquals(240 * shown.getHeight(), 150 * shown.getWidth());
	}

	@Test
	public void aFormWithEmptyFieldsIsRefused() throws Exception {
		Activity release = openRelease();
		type(release, R.id.ad_content_id, "新品凉皮每份立减3元");
		type(release, R.id.activity_name_id, "凉皮尝鲜价");
		type(release, R.id.original_cost_id, "12");
		type(release, R.id.preferential_price_id, "9.5");
		ShadowToast.reset();
		shadowOf(release).clickMenuItem(R.id.save_id);
		// Exactly three toasts appear, for image, placement time and validity period; the empty
		// link and order instructions raise none.
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("广告图片不能为空"));
		assertTrue(ShadowToast.showedToast("投放时间不能为空"));
		assertTrue(ShadowToast.showedToast("活动有效期不能为空"));
		assertFalse(release.isFinishing());
		// The seed count of five is unchanged, so no ad was created.
		assertEquals(5, account().getAsJsonArray("enterprise_ads").size());
	}
}
