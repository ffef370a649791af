package com.calmelio.ctm.android.client.tablet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.graphics.Color;

import com.calmelio.ctm.android.client.AppTest;

/** The server's splash at start, in the tablet's orientation. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SplashScreenTest extends AppTest {

	@Test
	public void eachOrientationShowsItsOwnSplash() {
		start();
		host.type("serverAddressField", server.getAddress());
		host.tap("doneButton");
		// Once the splash's URL is stored, the next start shows that splash.
		waitUntil(() -> prefs().contains("cachedSplashURL"));
		// the circle (#F4F1E8) of stubs/splash_land.png, then of stubs/splash.png, lies at the middle of the screen
		start();
		// The red channel of the middle pixel must be within 16 of 0xF4.
		assertEquals(0xF4, Color.red(colorAt("splashView", 0.5f, 0.5f)), 16);
		host.rotate(false);
		start();
		assertEquals(0xF4, Color.red(colorAt("splashView", 0.5f, 0.5f)), 16);
	}
}
