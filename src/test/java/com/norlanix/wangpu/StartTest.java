/*
 * Tests how the app starts. They cover where the splash screen leads with and without a stored
 * auto-login flag, what a right or wrong password does to the stored account, and how the cookie
 * store replaces a cookie that is sent again. Each test builds its activities with Robolectric
 * against the stub server from ServerTestBase.
 */
package com.norlanix.wangpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.norlanix.wangpu.model.SqlliteCookie;
import com.norlanix.wangpu.model.User;

import org.apache.http.impl.cookie.BasicClientCookie;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import stubserver.MerchantServer;

public class StartTest extends ServerTestBase {


	private Intent splashNext() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen moves on only after a delay. Advancing the main looper's clock by 3
		// seconds runs that delayed step, and the test then expects the splash to have finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void startWithoutStoredLoginOpensLogin() {
		assertEquals(LoginActivity.class.getName(), splashNext().getComponent().getClassName());
	}

	@Test
	public void startWithAutoLoginOpensMain() {
		// Only the stored flag is set, so the route to the main screen depends on this flag alone.
		User.storeAutoLogin(RuntimeEnvironment.getApplication(), true);
		assertEquals(MainActivity.class.getName(), splashNext().getComponent().getClassName());
	}

	@Test
	public void rightPasswordStoresAccountAndOpensMain() throws Exception {
		LoginActivity activity = submitLogin("13800138000", "123456");
		waitUntil(activity::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800138000", User.getPreferenceLogin(RuntimeEnvironment.getApplication()));
		assertTrue(User.isAutoLogin(RuntimeEnvironment.getApplication()));
		// The enterprise id is stored per login name. "101" is the value the stub server returns
		// for this account.
		assertEquals("101", User.getEnterpriseId(RuntimeEnvironment.getApplication(), "13800138000"));
		assertEquals("13800138000", WifunApplication.getLogin());
	}

	@Test
	public void aCookieSentAgainTakesItsNewExpiry() {
		SqlliteCookie store = new SqlliteCookie();
		BasicClientCookie session = new BasicClientCookie(MerchantServer.COOKIE, "a");
		session.setDomain("127.0.0.1");
		session.setPath("/");
		store.addCookie(session);
		// The same cookie object is added again with an expiry already in the past. The store must
		// take the new expiry and not keep the first entry, or clearExpired would leave it in
		// place.
		session.setExpiryDate(new Date(System.currentTimeMillis() - 1000)); // the server deletes it
		store.addCookie(session);
		store.clearExpired(new Date());
		assertTrue(store.getCookies().isEmpty());
	}

	@Test
	public void wrongPasswordStaysAndShowsServerMessage() throws Exception {
		LoginActivity activity = submitLogin("13800138000", "wrong");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A failed login stores no login name, so getPreferenceLogin stays null.
		assertNull(User.getPreferenceLogin(RuntimeEnvironment.getApplication()));
	}
}
