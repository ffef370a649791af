package com.calmelio.ctm.android.client;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calmelio.ctm.stubs.Host;
import com.calmelio.ctm.stubs.server.StandInServer;

/**
 * Runs the app as a user would, from the launcher, against a fresh stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected StandInServer server;
	protected final Host host = new Host();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start("stubs/seed.xml");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
	}

	/** Cold start from the launcher. */
	protected Activity start() {
		return host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Cold start with the stand-in saved as the server. */
	protected Activity startWithServer() {
		prefs().edit().putString("webappURL", server.getAddress()).commit();
		return start();
	}

	/** Cold start with the stand-in saved as the server, then joins the meeting of that number from the welcome screen (with its PIN). */
	protected Activity join(String meeting, String... pin) {
		startWithServer();
		host.type("meetingIDField", meeting);
		host.tap("connectButton");
		awaitConnecting();
		if (pin.length > 0) {
			host.type("custom/0", pin[0]);
			host.tap("Continue");
			awaitConnecting();
		}
		return host.top();
	}

	/** Connecting can take longer than the host's settling: waits while it goes on without asking anything. */
	private void awaitConnecting() {
		for (int i = 0; i < 5 && host.top() instanceof ConnectingActivity && host.dialogs().isEmpty(); i++) {
			host.settle();
		}
	}
}
