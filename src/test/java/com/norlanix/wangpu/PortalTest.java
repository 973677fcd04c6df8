/*
 * Robolectric tests of the portal screens, run against the merchant server from ServerTestBase:
 * the theme grid, the viewer for the current image, the preview page, background categories and
 * own images, album upload, and recovery from failed loads. Each path starts with logIn, then
 * tapPortalRow follows the SMSView page's row to PortalPageThemeActivity and stores that screen in
 * themes and themeGrid, which the other helpers and the assertions read. openBackgrounds extends
 * the same path to the background screen. After each action the tests check both the server's copy
 * of the account, through portal(), and the views, using waitUntil so that replies delivered on
 * the main looper can land.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.views.main.SMSView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class PortalTest extends ServerTestBase {

	/**
	 * Set by every tapPortalRow call, so a second call in the same test points marked(),
	 * openBackgrounds and the assertions at the newer screen.
	 */
	private PortalPageThemeActivity themes;
	private GridView themeGrid;

	/**
	 * The account object held by the server itself, so the tests can both read the app's writes
	 * from it and change what later replies carry.
	 */
	private JsonObject portal() {
		return account().getAsJsonObject("portal");
	}

	/** Taps the Interaction page's fifth row and opens the portal screen it starts. */
	private void tapPortalRow() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup table = (ViewGroup) page(main, SMSView.class).findViewById(R.id.smsTable);
		// Rows and dividers alternate, so row k sits at child 2k: the fifth row, k = 4, is child
		// 8.
		table.getChildAt(2 * 4).performClick(); // rows are separated by dividers
		themes = follow(main, PortalPageThemeActivity.class);
		themeGrid = (GridView) themes.findViewById(R.id.network_grid_id);
	}

	private void openThemes() throws Exception {
		logIn();
		tapPortalRow();
		// Waits for four laid-out children rather than for the adapter, because marked() and the
		// title checks read the child views.
		waitUntil(() -> themeGrid.getChildCount() == 4);
	}

	/** Opens the background screen from the portal screen and waits for the own images. */
	private PortalPageChangeBgActivtiy openBackgrounds() throws Exception {
		openThemes();
		themes.findViewById(R.id.right_layout_id).performClick();
		PortalPageChangeBgActivtiy backgrounds = follow(themes, PortalPageChangeBgActivtiy.class);
		// The seed account has two own images; until both are laid out, the grid cannot be clicked
		// by position.
		waitUntil(() -> mine(backgrounds).getChildCount() == 2);
		return backgrounds;
	}

	private static GridView mine(Activity backgrounds) {
		return (GridView) backgrounds.findViewById(R.id.my_pic_grid_id);
	}

	/** Presses apply on a picture screen and waits until it closes. */
	private static void apply(PortalShowImageActivity show) throws Exception {
		// The apply button sits in the bottom bar, which the viewer hides when it is opened only
		// to look at an image (TYPE 3), so the bar must be visible first.
		assertEquals(View.VISIBLE, show.findViewById(R.id.bottom_layout_id).getVisibility());
		show.findViewById(R.id.sure_btn_layout_id).performClick();
		// Returns only once the screen is finishing, so the caller's next checks of the server and
		// the views come after the apply step.
		waitUntil(show::isFinishing);
	}

	/** The position of the theme drawn with the check mark, or -1. */
	private int marked() {
		// Only laid-out children are scanned, and the first child whose check mark is visible
		// wins.
		for (int i = 0; i < themeGrid.getChildCount(); i++)
			if (themeGrid.getChildAt(i).findViewById(R.id.check_image_id).getVisibility() == View.VISIBLE)
				return i;
		return -1;
	}

	/** The shown view of the activity's window (the action bar included) with the given text. */
	private static View visible(Activity activity, String text) {
		// Idles the main looper first so pending layout and the action bar's items exist before
		// the search starts.
		shadowOf(Looper.getMainLooper()).idle();
		return find(activity.getWindow().getDecorView(), text);
	}

	private static void tap(Activity activity, String text) {
		View view = visible(activity, text);
		assertNotNull("no " + text, view);
		view.performClick();
	}

	private static View find(View view, String text) {
		// Depth-first in child order: the first TextView that is shown and whose text matches
		// exactly is returned, and null is returned when nothing matches.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void themesShowTheCurrentImageAndApplyingAThemeMarksIt() throws Exception {
		openThemes();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < themeGrid.getChildCount(); i++)
			names.add(text(themeGrid.getChildAt(i), R.id.bottom_title));
		assertEquals(List.of("清新绿", "海洋蓝", "暖阳橙", "玫瑰红"), names);
		// The seed account's current theme is the one at position 1.
		assertEquals(1, marked());
		assertEquals("当前图片", text(themes.getWindow().getDecorView(), R.id.current_text_id));
		ImageView current = (ImageView) themes.findViewById(R.id.load_image_view_id);
		// The image loads asynchronously, so the test waits for any bitmap before it checks the
		// exact colour at the centre.
		waitUntil(() -> colour(current) != -1);
		assertEquals(0x8D6E63, colour(current));

		shadowOf(themeGrid).performItemClick(2);
		PortalShowImageActivity show = follow(themes, PortalShowImageActivity.class);
		// Opened from the theme grid, the viewer gets TYPE 0; the background categories pass 1 and
		// the current image passes 3.
		assertEquals(0, show.getIntent().getIntExtra("TYPE", -1));
		apply(show);
		// Applying the theme at position 2 stores template id 3 on the server, and the check mark
		// then moves to position 2.
		assertEquals(3, portal().get("login_template_id").getAsInt());
		waitUntil(() -> marked() == 2);
		assertEquals(2, marked());
	}

	@Test
	public void theCurrentImageIsOnlyViewedAndAMissingOneSaysNoPhoto() throws Exception {
		openThemes();
		themes.findViewById(R.id.load_image_view_id).performClick();
		PortalShowImageActivity show = follow(themes, PortalShowImageActivity.class);
		// Opened from the current image, the viewer is view-only: TYPE 3 and no bottom bar.
		assertEquals(3, show.getIntent().getIntExtra("TYPE", -1));
		assertEquals(View.GONE, show.findViewById(R.id.bottom_layout_id).getVisibility());
		assertEquals("/portal_art/8D6E63_480x800.png", show.getIntent().getStringExtra("IMAGEURL"));

		// With an empty image on the server, a freshly opened theme screen has no current image to
		// show.
		portal().addProperty("image", "");
		tapPortalRow();
		waitUntil(() -> themeGrid.getChildCount() == 4);
		while (shadowOf(themes).getNextStartedActivity() != null)
			; // forget the screens opened so far
		themes.findViewById(R.id.load_image_view_id).performClick();
		assertEquals("暂无图片", ShadowToast.getTextOfLatestToast());
		// The click shows the no-photo toast and starts no screen at all.
		assertNull(shadowOf(themes).getNextStartedActivity());
	}

	@Test
	public void previewShowsTheServersPortalPageOfTheCurrentThemeAndImage() throws Exception {
		openThemes();
		shadowOf(themes).clickMenuItem(R.id.portal_set_image_preview);
		PreviewPortalActvitiy preview = follow(themes, PreviewPortalActvitiy.class);
		// The preview screen's content is a single WebView, and its last loaded URL is the
		// server's preview page for this portal.
		WebView web = (WebView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + "/portals/301/preview", url);
		String page;
		// The page is fetched straight from the server because the WebView here records the URL
		// without rendering it.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page must refer to the theme's picture as a CSS url, to the current image as an img
		// source, and carry the seed text.
		assertTrue(page.contains("url('/portal_art/42A5F5_480x800.png')"));
		assertTrue(page.contains("src=\"/portal_art/8D6E63_480x800.png\""));
		assertTrue(page.contains("老王面馆"));
	}

	@Test
	public void backgroundsByCategoryAndOwnImagesAreApplied() throws Exception {
		PortalPageChangeBgActivtiy backgrounds = openBackgrounds();
		ImageView current = (ImageView) backgrounds.findViewById(R.id.current_image_id);
		waitUntil(() -> colour(current) == 0x8D6E63);
		assertEquals(0x8D6E63, colour(current));
		ViewGroup categories = (ViewGroup) backgrounds.findViewById(R.id.portal_add_network_image_layout);
		List<String> headings = new ArrayList<String>();
		// Each heading joins the category title and its grid's item count, e.g. a title with two
		// pictures reads as the title followed by 2. The headings are compared as a set, so the
		// order of the categories does not matter.
		for (int i = 0; i < categories.getChildCount(); i++)
			headings.add(text(categories.getChildAt(i), R.id.network_classfity_text_id)
					+ ((GridView) categories.getChildAt(i).findViewById(R.id.network_classfity_grid_id)).getCount());
		assertEquals(Set.of("餐饮2", "节日2", "风景1"), new HashSet<String>(headings));

		// indexOf finds the category by its heading, so the test does not depend on the order of
		// the categories.
		GridView feast = (GridView) categories.getChildAt(headings.indexOf("节日2")).findViewById(R.id.network_classfity_grid_id);
		shadowOf(feast).performItemClick(1);
		PortalShowImageActivity show = follow(backgrounds, PortalShowImageActivity.class);
		assertEquals(1, show.getIntent().getIntExtra("TYPE", -1));
		// FROM is 1 for a category picture and 0 for one of the own images.
		assertEquals(1, show.getIntent().getIntExtra("FROM", -1));
		apply(show);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("/portal_art/FBC02D_480x800.png", portal().get("image").getAsString());
		waitUntil(() -> colour(current) == 0xFBC02D);
		assertEquals(0xFBC02D, colour(current));
		// The theme screen, still open underneath, also reloads and shows the newly applied image.
		ImageView themesCurrent = (ImageView) themes.findViewById(R.id.load_image_view_id);
		waitUntil(() -> colour(themesCurrent) == 0xFBC02D);
		assertEquals(0xFBC02D, colour(themesCurrent));

		// Applying a category picture leaves the own images untouched, so both are still there to
		// click.
		waitUntil(() -> mine(backgrounds).getChildCount() == 2);
		shadowOf(mine(backgrounds)).performItemClick(1);
		show = follow(backgrounds, PortalShowImageActivity.class);
		assertEquals(0, show.getIntent().getIntExtra("FROM", -1));
		apply(show);
		assertEquals("/portal_art/7E57C2_480x800.png", portal().get("image").getAsString());
		waitUntil(() -> colour(current) == 0x7E57C2);
		assertEquals(0x7E57C2, colour(current));
	}

	@Test
	public void editModeDeletesOwnImagesUntilNoneAreLeft() throws Exception {
		PortalPageChangeBgActivtiy backgrounds = openBackgrounds();
		GridView grid = mine(backgrounds);
		// The edit action is found by its visible text in the action bar, then every own image
		// gets a delete badge.
		tap(backgrounds, "编辑");
		waitUntil(() -> grid.getChildAt(0).findViewById(R.id.clear_image_id).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.clear_image_id).getVisibility());
		assertNotNull(visible(backgrounds, "取消"));
		// Each pass deletes the first own image: with two images, the passes expect one image left
		// and then none.
		for (int left = 1; left >= 0; left--) {
			shadowOf(grid).performItemClick(0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定删除吗？", text(dialog.getWindow().getDecorView(), R.id.prompt_text));
			dialog.findViewById(R.id.dialog_sure_btn).performClick();
			// The lambda needs an effectively final copy of the loop counter.
			int expected = left;
			// Waits for both the server's list and the grid, so that neither a reply that has not
			// yet landed nor a local-only removal passes the check.
			waitUntil(() -> portal().getAsJsonArray("mines").size() == expected && grid.getCount() == expected);
			assertEquals(left, grid.getCount());
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		}
		// Once no own images are left, their section is hidden, and asking to edit again only
		// shows a toast.
		assertEquals(View.GONE, backgrounds.findViewById(R.id.my_network_layout).getVisibility());
		tap(backgrounds, "编辑");
		assertEquals("我的图片为空，请上传后再编辑", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAlbumImageIsUploadedAndJoinsTheOwnImages() throws Exception {
		// Three one-colour pictures, so the colour of the uploaded picture shows which one was
		// sent.
		File camera = picture("DCIM/Camera/a.png", 0x123456), older = picture("DCIM/Camera/b.png", 0x654321),
				shot = picture("Pictures/Screenshots/c.png", 0xABCDEF);
		// Rows are newest first: a and b share the Camera folder in that order, and Screenshots
		// holds c.
		TestMedia.install(new String[] { camera.getPath(), "Camera" }, new String[] { shot.getPath(), "Screenshots" },
				new String[] { older.getPath(), "Camera" });
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		PortalPageChangeBgActivtiy backgrounds = openBackgrounds();
		backgrounds.findViewById(R.id.from_album_layout_id).performClick();
		ShadowActivity.IntentForResult request = shadowOf(backgrounds).getNextStartedActivityForResult();
		assertEquals(PickMultiActivity.class.getName(), request.intent.getComponent().getClassName());
		// The album picker is started for a result with request code 9.
		assertEquals(9, request.requestCode);
		PickMultiActivity picker = Robolectric.buildActivity(PickMultiActivity.class, request.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.pick_grid_id);
		waitUntil(() -> grid.getChildCount() == 2);
		// The picker first lists folders with their counts, in the order each folder first appears
		// among the rows.
		assertEquals("Camera（2）", text(grid.getChildAt(0), R.id.pick_title));
		assertEquals("Screenshots（1）", text(grid.getChildAt(1), R.id.pick_title));
		shadowOf(grid).performItemClick(0);
		// Opening a folder swaps the grid to its pictures, which have no title, so the hidden
		// title shows the swap is done. Camera's second picture is b.
		waitUntil(() -> grid.getChildCount() == 2 && grid.getChildAt(0).findViewById(R.id.pick_title).getVisibility() == View.GONE);
		shadowOf(grid).performItemClick(1);
		assertTrue(picker.isFinishing());
		Intent data = shadowOf(picker).getResultIntent();
		// The picked file comes back as a file Uri under IMAGE_ADS.
		assertEquals(Uri.fromFile(older), data.getParcelableExtra("IMAGE_ADS"));

		// Delivering the result to the background screen starts the upload. The new image joins
		// the own images as a third entry.
		shadowOf(backgrounds).receiveResult(request.intent, shadowOf(picker).getResultCode(), data);
		waitUntil(() -> mine(backgrounds).getChildCount() == 3);
		String path = portal().getAsJsonArray("mines").get(2).getAsJsonObject().get("image").getAsString();
		// The file the server stores under the new path holds the same bytes as the picked file.
		try (InputStream in = new URL(server.url() + path).openStream()) {
			assertArrayEquals(Files.readAllBytes(older.toPath()), in.readAllBytes());
		}
		ImageView added = (ImageView) mine(backgrounds).getChildAt(2).findViewById(R.id.child_image_h);
		waitUntil(() -> colour(added) == 0x654321);
		assertEquals(0x654321, colour(added));
	}

	@Test
	public void theCurrentImageComesBackWhenALoadSucceedsAfterAFailedOne() throws Exception {
		logIn();
		JsonObject account = account();
		account.addProperty("login", "gone"); // the session now names no account: 401
		tapPortalRow();
		// The failed load is reported by a toast, and the current image's view is hidden.
		waitUntil(() -> ShadowToast.showedToast("服务器错误，请稍后再试"));
		assertEquals(View.GONE, themes.findViewById(R.id.load_image_id).getVisibility());

		account.addProperty("login", "13800138000");
		// Once the login is restored, opening the background screen from the theme screen makes
		// the theme screen load again. The grid refilling shows this, and the current image's view
		// comes back.
		themes.findViewById(R.id.right_layout_id).performClick();
		follow(themes, PortalPageChangeBgActivtiy.class);
		waitUntil(() -> themeGrid.getChildCount() == 4);
		assertEquals(View.VISIBLE, themes.findViewById(R.id.load_image_id).getVisibility());
	}

	@Test
	public void aReloadThatFailsLeavesNoStaleImageShown() throws Exception {
		PortalPageChangeBgActivtiy backgrounds = openBackgrounds();
		// The theme screen's first load must be finished, or its reply could arrive after the
		// server is switched off.
		waitUntil(() -> themes.findViewById(R.id.progress).getVisibility() == View.GONE);
		// From here on, every request fails.
		RemoteService.Builder.setBaseUrl(NO_SERVER);
		int toasts = ShadowToast.shownToastCount();
		// Asks both screens to reload, and both loads fail, so exactly two more toasts are
		// expected.
		Utils.PORTAL_SET_IMAGE_HANDLER.notifyDataForChange();
		Utils.SET_IMAGE_INFO_HANDLER.notifyDataForSet();
		waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
		// A failed reload empties the grids, in the adapters and in the laid-out views alike,
		// rather than leaving the earlier data shown.
		assertEquals(0, themeGrid.getCount());
		assertEquals(0, mine(backgrounds).getCount());
		assertEquals(0, mine(backgrounds).getChildCount());
	}

	/** A PNG of one colour at the given path under the app's files. */
	private static File picture(String path, int rgb) throws Exception {
		// Placed under the app's files directory, creating the folders as needed. colour() samples
		// the centre pixel, so a single colour makes that sample the picture's colour.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 60; y++)
				image.setRGB(x, y, rgb);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** The phone's pictures for tests: each row is a file path and its folder, newest first. */
	public static class TestMedia extends TestContacts {

		/**
		 * Static and shared by every query, so install must run before the screen that reads the
		 * media is opened.
		 */
		private static String[][] rows;

		public static void install(String[]... pathAndFolder) {
			rows = pathAndFolder;
			// Registers this class as the provider for the media store's authority, so the app's
			// image queries reach query below.
			Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
			for (String[] row : rows)
				cursor.addRow(row);
			return cursor;
		}
	}
}
