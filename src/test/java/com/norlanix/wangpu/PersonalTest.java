/*
 * Checks the personal page of MainActivity and the screens its rows open, against the stub
 * merchant server. Positions 0 to 3 open password change, account info, system messages and about,
 * and position 4 asks to log out. Tests cover the profile header with and without a server, the
 * avatar upload through camera and crop, saved profile edits, password changes followed by fresh
 * logins, and that logout clears the stored session.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.SqlliteCookie;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.views.PersonalView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class PersonalTest extends ServerTestBase {

	private MainActivity main;

	private PersonalView personalView() throws Exception {
		logIn();
		// Kept in main so the activities started from the page can be read afterwards.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return page(main, PersonalView.class);
	}

	/** Taps a row of the personal page and opens the screen it starts. */
	private <T extends Activity> T openRow(int position, Class<T> type) throws Exception {
		ListView list = (ListView) personalView().findViewById(R.id.personalActionList);
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building the screen from the captured intent gives it whatever extras the row put there.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void headerShowsTheServersProfile() throws Exception {
		PersonalView view = personalView();
		TextView username = (TextView) view.findViewById(R.id.username);
		waitUntil(() -> username.getText().length() > 0);
		assertEquals("王小明", username.getText().toString());
		assertEquals("老王面馆", text(view, R.id.enterprise));
	}

	@Test
	public void headerFallsBackToTheStoredAccountWithoutServer() throws Exception {
		logIn();
		// An 8-pixel avatar is stored for the account before the server is made unreachable, so
		// the width check shows the header drew the stored image.
		Bitmap avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		User.storeAvatarBitmap(RuntimeEnvironment.getApplication(), "13800138000",
				Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		RemoteService.Builder.setBaseUrl(NO_SERVER);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PersonalView view = page(main, PersonalView.class);
		TextView username = (TextView) view.findViewById(R.id.username);
		waitUntil(() -> username.getText().length() > 0);
		assertEquals("王小明", username.getText().toString());
		assertEquals("老王面馆", text(view, R.id.enterprise));
		assertEquals(8, ((BitmapDrawable) view.getAvatar().getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void croppedPhotoBecomesTheAvatar() throws Exception {
		PersonalView view = personalView();
		view.getAvatar().performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the avatar dialog starts the camera; the photo must be written to the view's
		// image URI before the result is delivered.
		shadowOf(choices).clickOnItem(1);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		File photo = new File(view.getImageUri().getPath());
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// No crop output is written, yet the uploaded bytes must equal the camera file, so the
		// upload sends the photo found at that URI.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);

		// Waits until the server records a non-empty avatar URI, then downloads it for the byte
		// comparison.
		waitUntil(() -> !account().get("avatar_uri").getAsString().isEmpty());
		String avatarUri = account().get("avatar_uri").getAsString();
		try (InputStream in = new URL(server.url() + avatarUri).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void accountInfoSavesTheEditedProfile() throws Exception {
		Activity info = openRow(1, AccountInfoActivity.class);
		waitUntil(() -> text(info, R.id.info_address).length() > 0);
		assertEquals("朝阳路12号", text(info, R.id.info_address));
		((EditText) info.findViewById(R.id.info_address)).setText("解放路1号");
		((EditText) info.findViewById(R.id.info_phone)).setText("01088886666");
		info.findViewById(R.id.modify_info).performClick();
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh AccountInfoActivity built without an intent must load the saved address and
		// phone back from the server.
		Activity again = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		waitUntil(() -> text(again, R.id.info_address).length() > 0);
		assertEquals("解放路1号", text(again, R.id.info_address));
		assertEquals("01088886666", text(again, R.id.info_phone));
	}

	private static void changePassword(Activity activity, String old, String password, String confirmation) {
		((EditText) activity.findViewById(R.id.old_password)).setText(old);
		((EditText) activity.findViewById(R.id.new_password)).setText(password);
		((EditText) activity.findViewById(R.id.confirm_password)).setText(confirmation);
		// Resetting toasts first means a wait for any toast sees only the reply to this click.
		ShadowToast.reset();
		activity.findViewById(R.id.modify_password).performClick();
	}

	@Test
	public void passwordChangeRefusedByTheServerShowsItsMessage() throws Exception {
		Activity activity = openRow(0, ModifyPasswordActivity.class);
		changePassword(activity, "000000", "abcdef", "abcdef");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The server's refusal text is shown as it came and the screen stays open.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void afterPasswordChangeOnlyTheNewOneLogsIn() throws Exception {
		Activity activity = openRow(0, ModifyPasswordActivity.class);
		changePassword(activity, "123456", "abcdef", "abcdef");
		waitUntil(activity::isFinishing);
		ShadowToast.reset();
		// The old password must get some toast while the login screen stays open, and the new one
		// must finish it.
		LoginActivity old = submitLogin("13800138000", "123456");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(old.isFinishing());
		LoginActivity changed = submitLogin("13800138000", "abcdef");
		waitUntil(changed::isFinishing);
		assertTrue(changed.isFinishing());
	}

	@Test
	public void systemMessagesShowTheEmptyStateAndBackReturns() throws Exception {
		Activity activity = openRow(2, SystemMsgActivity.class);
		assertEquals("系统消息", activity.getTitle().toString());
		// With no messages, the screen's content is a single text.
		assertEquals("暂无系统消息", ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0)).getText().toString());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsBrandNameAndVersion() throws Exception {
		Activity about = openRow(3, AboutActivity.class);
		waitUntil(() -> text(about, R.id.about_brand_name).length() > 0);
		assertEquals("老王", text(about, R.id.about_brand_name));
		assertEquals("版本1.0", text(about, R.id.about_version));
	}

	@Test
	public void logoutClearsTheSessionAndReturnsToLogin() throws Exception {
		ListView list = (ListView) personalView().findViewById(R.id.personalActionList);
		shadowOf(list).performItemClick(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Confirming must finish main, start LoginActivity, turn auto login off and leave no
		// stored cookies.
		dialog.findViewById(R.id.dialog_sure_btn).performClick();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(User.isAutoLogin(RuntimeEnvironment.getApplication()));
		assertTrue(new SqlliteCookie().getCookies().isEmpty());
	}
}
