/*
 * Base class for the tests that talk to MerchantServer. Before each test it starts a fresh server,
 * points RemoteService at it and gives AsyncTask a new single-thread executor; after the test it
 * stops the server. Subclasses log in through the real login screen, follow started activities,
 * pick main-screen pages and read views. Replies are delivered on the main looper, which only
 * advances when the test idles it, so the assertions that follow an action go through waitUntil.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.util.DefaultTabsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.MerchantServer;

/**
 * Base of the tests that talk to the stand-in merchant server: one fresh server a test, with the
 * app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	/** A base URL that nothing listens on, so every request to it fails at once. */
	protected static final String NO_SERVER = "http://127.0.0.1:1";

	protected MerchantServer server;

	@Before
	public void startServer() throws Exception {
		server = MerchantServer.start(0);
		// Set before any activity is built, so that every request made in the test goes to this
		// server.
		RemoteService.Builder.setBaseUrl(server.url());
		// A serial AsyncTask queue of this test's own, so no earlier test's tasks (the business
		// union's loads sleep 2 s each) are still ahead in it.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The seed account that logIn() uses, as the server holds it. */
	protected JsonObject account() {
		// The object that the server itself holds, so a change made here is what later replies
		// carry.
		return server.find("accounts", "login", "13800138000");
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the activity that the given one started last, after checking its class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the next started intent off the activity's queue, so successive calls walk through
		// the screens it started in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The RGB colour at the middle of the picture an image view shows, or -1 while it shows none. */
	protected static int colour(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable))
			return -1;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// The alpha byte is masked off, so a pixel of 0xFF8D6E63 reads 0x8D6E63, and -1 can never
		// be a real result.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	/** Runs the main looper until the condition holds (Retrofit answers on it), or 10 seconds pass. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 25 ms, which is 10 seconds. A timeout does not fail by itself: the
		// caller's next assertion reports it.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Fills in the login screen and presses its button. */
	protected static LoginActivity submitLogin(String login, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_edit)).setText(login);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	/** Logs in as the first seed account through the login screen. */
	protected static void logIn() throws InterruptedException {
		LoginActivity activity = submitLogin("13800138000", "123456");
		waitUntil(activity::isFinishing);
	}

	/** The main screen's page of the given class, shown. */
	protected static <T extends View> T page(MainActivity main, Class<T> type) {
		ViewPager pager = main.getViewPager();
		DefaultTabsAdapter.DefaultPagerAdapter adapter = (DefaultTabsAdapter.DefaultPagerAdapter) pager
				.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Switching to each tab and idling makes the pager create that page's view before it
			// is checked.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			if (type.isInstance(adapter.getTabView(i)))
				return type.cast(adapter.getTabView(i));
		}
		throw new AssertionError("no page " + type);
	}

	/** Drags a finger down (or up) across a pull-to-refresh view and lets go. */
	protected static void pull(View view, boolean down) {
		long time = SystemClock.uptimeMillis();
		// Starts at the view's centre and moves 400 px down or up in ten moves 10 ms apart; the
		// fifth move, for example, is 200 px along. The finger lifts at 120 ms.
		float x = view.getWidth() / 2f, from = view.getHeight() / 2f, to = from + (down ? 400 : -400);
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x,
					from + (to - from) * i / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, to, 0));
	}
}
