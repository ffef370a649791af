package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calmelio.ctm.stubs.Host;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;
import com.calmelio.ctm.stubs.server.StandInServer;

/**
 * Runs the app as a user would, from the launcher, against a fresh stand-in server. Graphics are native, as in the
 * start: the app measures text (slide overlays), and all its tests share one sandbox (the khronos GL classes that
 * HostClassLoader defines can serve only one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected StandInServer server;
	protected final Host host = new Host();

	@Before
	public void startServer() throws Exception {
		// Each test gets a new server built from the same seed, so no state carries over.
		server = StandInServer.start("stubs/seed.xml");
	}

	@After
	public void stopServer() {
		// the engine's statics outlive the test: a call still up is ended while its server runs
		ShadowCUDTCallAdapter.Call call = ShadowCUDTCallAdapter.last();
		if (call != null && !call.isClosed()) {
			call.close();
			// Lets the app handle the close before its server goes away.
			host.settle();
		}
		server.stop();
	}

	protected SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the preferences file that the app reads its settings
		// from.
		return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
	}

	/** Cold start from the launcher. */
	protected Activity start() {
		return host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Lets time pass until the condition holds, for at most a minute (what the engine reports comes when it comes). */
	protected void waitUntil(BooleanSupplier condition) {
		boolean holds = condition.getAsBoolean();
		// 600 rounds of 100 ms, one minute at most.
		for (int i = 0; i < 600 && !holds; i++) {
			host.waitFor(Duration.ofMillis(100));
			holds = condition.getAsBoolean();
		}
		// On failure, the message is the description of the current screen.
		assertTrue(host.describe(), holds);
		// Settles afterwards so the next step starts on a quiet screen.
		host.settle();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Whether the screen shows that text. */
	protected boolean shows(String text) {
		return host.describe().contains(text);
	}

	/** Whether a view so named (Host.find) is shown. */
	protected boolean isShown(String name) {
		try {
			// find throws IllegalArgumentException when no such view exists; that counts as not
			// shown.
			return host.find(name).isShown();
		} catch (IllegalArgumentException notShown) {
			return false;
		}
	}

	/** The colour drawn at that point of the view so named (Host.find), given as fractions of its size. */
	protected int colorAt(String name, float x, float y) {
		View view = host.find(name);
		// The view must be laid out: a zero width or height makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// Fractions map onto 0..size-1, so 1 is the last pixel; 0.5 of a 101-pixel width is pixel
		// 50.
		return shot.getPixel((int) (x * (view.getWidth() - 1)), (int) (y * (view.getHeight() - 1)));
	}

	/** Cold start with the stand-in saved as the server. */
	protected Activity startWithServer() {
		// commit, not apply, so the address is written before the app reads it at launch.
		prefs().edit().putString("webappURL", server.getAddress()).commit();
		return start();
	}

	/** From a cold start, joins the meeting of that number as a guest (with its PIN); returns the meeting screen. */
	protected Activity join(String meeting, String... pin) {
		startWithServer();
		host.type("meetingIDField", meeting);
		host.tap("connectButton");
		awaitConnecting();
		if (pin.length > 0) {
			// Only the first PIN is used, typed into the prompt's first custom field.
			host.type("custom/0", pin[0]);
			host.tap("Continue");
			awaitConnecting();
		}
		return host.top();
	}

	/** Connecting can take longer than the host's settling: waits while it goes on without asking anything. */
	private void awaitConnecting() {
		// At most five settles; stops as soon as a dialog asks something or the screen has left
		// ConnectingActivity.
		for (int i = 0; i < 5 && host.top() instanceof ConnectingActivity && host.dialogs().isEmpty(); i++) {
			host.settle();
		}
	}
}
