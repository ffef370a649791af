package com.calmelio.ctm.android.client;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calmelio.ctm.stubs.Host;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;
import com.calmelio.ctm.stubs.server.StandInServer;

/**
 * Runs the app as a user would, from the launcher, against a fresh stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;
	protected final Host host = new Host();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start("stubs/seed.xml");
	}

	@After
	public void stopServer() {
		// the engine's statics outlive the test: a call still up is ended while its server runs
		ShadowCUDTCallAdapter.Call call = ShadowCUDTCallAdapter.last();
		if (call != null && !call.isClosed()) {
			call.close();
			host.settle();
		}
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
}
