/*
 * Runs the real app under Robolectric for a manual look rather than as a test: it opens the
 * launcher activity, waits, and opens whatever screen that activity started. It then logs in if
 * asked, and prints the screen's class and texts and draws the screen to a PNG. open and settle
 * give every step two seconds of main-looper idling, so server replies can arrive before the next
 * step reads the screen.
 */
package com.norlanix.wangpu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, against the server in assets/environment.properties: the
 * launcher activity, then the screen it opens. With -Dlogin and -Dpassword it also logs in. Prints
 * the screen's activity and visible texts and saves target/screen.png. Run by the README, not by
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RunApp {

	@Test
	public void run() throws Exception {
		// The address-book provider is installed before any screen is opened that might query it.
		TestContacts.install(); // a phone's address book, empty
		Activity screen = open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// The launcher screen starts its next screen only after a delay, so the looper is run
		// ahead by three seconds before that start is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		screen = open(shadowOf(screen).getNextStartedActivity());
		// Logs in only when the launcher led to the login screen and a login was given.
		if (screen instanceof LoginActivity && System.getProperty("login") != null) {
			((EditText) screen.findViewById(R.id.login_edit)).setText(System.getProperty("login"));
			((EditText) screen.findViewById(R.id.password_edit)).setText(System.getProperty("password"));
			screen.findViewById(R.id.login_button).performClick();
			settle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null)
				screen = open(next);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(root);
		// Draws the whole decor view at its laid-out size; the target directory must already exist
		// for the file to be written.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static Activity open(Intent intent) throws Exception {
		// Builds the activity named by the intent's component, and fails when that class is not an
		// Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Gives the server's replies two seconds to arrive on the main looper. */
	private static void settle() throws InterruptedException {
		// Forty rounds of 50 ms, each followed by running all queued main-looper work.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with everything below it.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
