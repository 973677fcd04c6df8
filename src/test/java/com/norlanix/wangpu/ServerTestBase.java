package com.norlanix.wangpu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norlanix.wangpu.model.RemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.MerchantServer;

/**
 * Base of the tests that talk to the stand-in merchant server: one fresh server a test, with the
 * app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected MerchantServer server;

	@Before
	public void startServer() throws Exception {
		server = MerchantServer.start(0);
		RemoteService.Builder.setBaseUrl(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (Retrofit answers on it), or 10 seconds pass. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
