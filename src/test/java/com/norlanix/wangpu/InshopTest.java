/*
 * Exercises the shop feed screen opened from the Interaction page's third row. It covers loading
 * posts page by page, posting text with up to three cropped photos, deleting posts and opening
 * their photos large. Tests drive InshopActivity through its views, its dialogs and the activity
 * results Robolectric records, while the stub server's promotions array shows what was stored.
 * Feed counts are the shop header plus posts: fifteen on the first page and seventeen in all.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.views.main.SMSView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.MerchantServer;

public class InshopTest extends ServerTestBase {

	private InshopActivity inshop;
	private ListView feed;

	/** Opens 店内优惠 from the Interaction page's third row and waits for the first page. */
	private void openInshop() throws Exception {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup table = (ViewGroup) page(main, SMSView.class).findViewById(R.id.smsTable);
		table.getChildAt(2 * 2).performClick(); // rows are parted by dividers
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(InshopActivity.class.getName(), intent.getComponent().getClassName());
		inshop = Robolectric.buildActivity(InshopActivity.class, intent).setup().get();
		// Clearing the recorded starts leaves only the activities started by a test's own taps,
		// which the photo-viewing test relies on.
		shadowOf(inshop).clearNextStartedActivities();
		feed = (ListView) inshop.findViewById(R.id.promotion_content);
		// Sixteen items are the header plus the first page of fifteen posts.
		waitUntil(() -> feed.getCount() == 1 + 15);
	}

	private JsonArray posts() {
		return account().getAsJsonArray("promotions");
	}

	private boolean hasPost(int id) {
		return MerchantServer.find(posts(), "id", id) != null;
	}

	/** The text of the post shown at the list position (0 is the shop's header). */
	private String shown(int position) {
		// ListView holds views only for visible rows, so the list position is made relative to the
		// first visible one; a position off screen gives a null row.
		View row = feed.getChildAt(position - feed.getFirstVisiblePosition());
		return text(row, R.id.content);
	}

	private void scrollToEnd() {
		feed.setSelection(feed.getCount() - 1);
	}

	/** Long-presses the post and picks the context menu's item with the title. */
	private void choose(int position, int title) {
		// Calls the long-click listener directly, then finds the menu item by its title string,
		// because posts without photos offer fewer items.
		feed.getOnItemLongClickListener().onItemLongClick(feed, null, position, position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(inshop.getString(title))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		throw new AssertionError("no menu item " + inshop.getString(title));
	}

	private static File png(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		// Writes a blank square PNG; its size is what later checks read back to tell the files
		// apart.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * Taps a photo slot, takes a photo (or picks one from the album), lets the crop write a square
	 * of the size into the slot's file and returns that file.
	 */
	private File fillSlot(int slotId, boolean camera, int size) throws Exception {
		View slot = inshop.findViewById(slotId);
		slot.performClick();
		// Item 1 of the source dialog is the camera and item 0 the album. A camera photo is
		// written where the capture intent asked, while an album pick comes back as the data URI
		// of a file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 1 : 0);
		Intent source = shadowOf(inshop).getNextStartedActivityForResult().intent;
		Intent result = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
			png(new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 100);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, source.getAction());
			result = new Intent().setData(Uri.fromFile(png(new File("/sdcard/DCIM/album.png"), 100)));
		}
		shadowOf(inshop).receiveResult(source, Activity.RESULT_OK, result);
		// The slot then starts a crop, and the test fills the crop's output file with a square of
		// the given size; the width check proves the slot shows the cropped file rather than the
		// 100-pixel source.
		Intent crop = shadowOf(inshop).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File cropped = png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), size);
		shadowOf(inshop).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(size, ((BitmapDrawable) ((ImageView) slot).getDrawable()).getBitmap().getWidth());
		Thread.sleep(1100); // slots name their files by the second
		return cropped;
	}

	private void send(String text) {
		((EditText) inshop.findViewById(R.id.bottom_edit)).setText(text);
		inshop.findViewById(R.id.send_button).performClick();
	}

	private byte[] served(JsonObject image) throws Exception {
		// Fetches an uploaded image back from the stub server by its src path, so its bytes can be
		// compared with the file the app sent.
		try (InputStream in = new URL(server.url() + image.get("src").getAsString()).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void interactionRowOpensTheFeedWhichLoadsMoreAtItsEnd() throws Exception {
		openInshop();
		assertEquals("老王面馆", text(feed, R.id.enterprise_name));
		assertEquals("今天中午新推出番茄牛腩面，欢迎品尝！", shown(1));
		View first = feed.getChildAt(1);
		// The first post carries two photos.
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.image_container)).getChildCount());
		// With no server answering, reaching the end must toast the error and add nothing. After
		// the URL is restored, a pull down then up loads the last two posts, and a further scroll
		// to the end removes the footer because nothing is left.
		RemoteService.Builder.setBaseUrl(NO_SERVER);
		scrollToEnd();
		waitUntil(() -> inshop.getString(R.string.remote_server_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1 + 15, feed.getCount());
		RemoteService.Builder.setBaseUrl(server.url());
		pull(feed, true); // scrolled up and down again, the page that failed is asked again
		pull(feed, false);
		waitUntil(() -> feed.getCount() == 1 + 17);
		assertEquals(1 + 17, feed.getCount());
		scrollToEnd();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> feed.getFooterViewsCount() == 0);
		assertEquals(1 + 17, feed.getCount());
		assertEquals("老王面馆开张啦！", shown(17));
	}

	@Test
	public void anEmptyPostIsNotSentButTextAloneIs() throws Exception {
		openInshop();
		inshop.findViewById(R.id.promotion_image_first).performClick();
		// Item 1 starts the camera, and cancelling it leaves the slot empty. Resetting the dialogs
		// first means a null latest dialog shows that send opened no waiting dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.reset();
		shadowOf(inshop).receiveResult(shadowOf(inshop).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		send("");
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no waiting dialog: nothing is sent

		// A failed send must keep the draft in the field. A second tap posts it as the 18th post
		// on the server with no images, shows it first and clears the field.
		RemoteService.Builder.setBaseUrl(NO_SERVER);
		send("今晚八点前打九折");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("今晚八点前打九折", ((EditText) inshop.findViewById(R.id.bottom_edit)).getText().toString());
		RemoteService.Builder.setBaseUrl(server.url()); // the kept draft is sent again
		inshop.findViewById(R.id.send_button).performClick();
		waitUntil(() -> posts().size() == 18 && "今晚八点前打九折".equals(shown(1)));
		assertEquals("今晚八点前打九折", shown(1));
		assertEquals(0, posts().get(17).getAsJsonObject().getAsJsonArray("images").size());
		assertEquals("", ((EditText) inshop.findViewById(R.id.bottom_edit)).getText().toString());
	}

	@Test
	public void threePhotosArePostedWithTheTextAndShownFirst() throws Exception {
		openInshop();
		// Sizes 20, 30 and 40 make each cropped file distinct, so each uploaded image can be
		// matched to its slot in order.
		File[] photos = { fillSlot(R.id.promotion_image_first, true, 20),
				fillSlot(R.id.promotion_image_second, false, 30),
				fillSlot(R.id.promotion_image_third, true, 40) };
		send("三张新菜照片");
		waitUntil(() -> posts().size() == 18 && "三张新菜照片".equals(shown(1)));
		assertEquals("三张新菜照片", shown(1));
		assertEquals(3, ((ViewGroup) feed.getChildAt(1).findViewById(R.id.image_container)).getChildCount());
		JsonArray images = posts().get(17).getAsJsonObject().getAsJsonArray("images");
		assertEquals(3, images.size());
		for (int i = 0; i < 3; i++)
			assertArrayEquals(Files.readAllBytes(photos[i].toPath()), served(images.get(i).getAsJsonObject()));
		// After a post the slots are emptied and the photo strip stays hidden until the text field
		// is touched again.
		assertNull(((ImageView) inshop.findViewById(R.id.promotion_image_first)).getDrawable());
		View strip = inshop.findViewById(R.id.hide_layout);
		assertEquals(View.GONE, strip.getVisibility());
		inshop.findViewById(R.id.bottom_edit)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, strip.getVisibility());
	}

	@Test
	public void aPhotoTakenBackOrLeftUncroppedIsNotPosted() throws Exception {
		openInshop();
		File kept = fillSlot(R.id.promotion_image_first, false, 20);
		ImageView second = (ImageView) inshop.findViewById(R.id.promotion_image_second);
		fillSlot(R.id.promotion_image_second, true, 30);
		second.performClick();
		// Tapping a filled slot opens a dialog whose delete control empties it.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dele_customized_image).performClick();
		assertNull(second.getDrawable());

		second.performClick(); // a new photo, but its crop is cancelled
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(inshop).getNextStartedActivityForResult().intent;
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 100);
		shadowOf(inshop).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(inshop).receiveResult(shadowOf(inshop).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNull(second.getDrawable());
		// The text is empty but one photo remains, so the post is still sent, carrying only the
		// first slot's file.
		send("");
		waitUntil(() -> posts().size() == 18);
		JsonArray images = posts().get(17).getAsJsonObject().getAsJsonArray("images");
		assertEquals(1, images.size());
		assertArrayEquals(Files.readAllBytes(kept.toPath()), served(images.get(0).getAsJsonObject()));
	}

	@Test
	public void deletingAPostAsksFirstThenReloadsWithoutIt() throws Exception {
		openInshop();
		// The confirmation comes before any request. Only after the positive button does the feed
		// reload without post 17, leaving 16 on the server.
		choose(1, R.string.promotion_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog()); // no waiting dialog: nothing sent

		choose(1, R.string.promotion_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> posts().size() == 16 && "本周六店庆，全场面食八折。".equals(shown(1)));
		assertEquals("本周六店庆，全场面食八折。", shown(1));
		assertFalse(hasPost(17));

		// a post without photos offers only the delete
		feed.getOnItemLongClickListener().onItemLongClick(feed, null, 2, 2);
		// Post 15, now at position 2, has no photos, so its menu holds the delete item alone.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> posts().size() == 15);
		assertFalse(hasPost(15));
	}

	@Test
	public void aPostsPhotosOpenLargeByTapOrMenu() throws Exception {
		openInshop();
		JsonArray images = posts().get(0).getAsJsonObject().getAsJsonArray("images");
		shadowOf(feed).performItemClick(1);
		// Tapping a post with photos starts TouchImageActivity with one extra per photo, keyed by
		// index and holding its src; the viewer shows one flipper child per photo.
		Intent tapped = shadowOf(inshop).getNextStartedActivity();
		assertEquals(TouchImageActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(2, tapped.getExtras().size());
		for (int i = 0; i < 2; i++)
			assertEquals(images.get(i).getAsJsonObject().get("src").getAsString(), tapped.getStringExtra("" + i));
		Activity large = Robolectric.buildActivity(TouchImageActivity.class, tapped).setup().get();
		assertEquals(2, ((ViewGroup) large.findViewById(R.id.viw_flipper)).getChildCount());

		// The menu's watch item starts the same viewer for the post at position 2, whose single
		// photo is its only extra.
		choose(2, R.string.promotion_watch_image);
		Intent chosen = shadowOf(inshop).getNextStartedActivity();
		assertEquals(1, chosen.getExtras().size());
		assertEquals(posts().get(1).getAsJsonObject().getAsJsonArray("images").get(0).getAsJsonObject().get("src")
				.getAsString(), chosen.getStringExtra("0"));

		shadowOf(feed).performItemClick(3); // no photos
		assertNull(shadowOf(inshop).getNextStartedActivity());
	}
}
