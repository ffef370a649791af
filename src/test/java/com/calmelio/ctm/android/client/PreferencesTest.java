/*
 * Checks the Preferences screen opened from the welcome screen's menu. It covers summaries that
 * follow the chosen values, the entries that hardware acceleration shows or hides, and the Debug
 * category that only quick taps on Advanced reveal.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PreferencesTest extends AppTest {

	@Test
	public void summariesAndScreensFollowTheValues() {
		startWithServer();
		host.tap("menu_preferences_item");
		assertTrue(host.describe().contains("summary: Standard (384 kbps)\n"));
		// Custom rates stays disabled under the default Standard profile until Custom is picked.
		assertFalse(host.find("Custom rates").isEnabled());
		host.tap("Video profile");
		host.tap("Custom");
		assertTrue(host.describe().contains("summary: Custom\n"));
		host.tap("Custom rates");
		host.tap("Maximum send rate (kbps)");
		host.type("edit", "512");
		host.tap("OK");
		assertTrue(host.describe().contains("summary: 512 kbps\n"));
		host.back();
		// Back on the parent screen the summary joins both custom rates with a slash, using a dash
		// for the second, unset value.
		assertTrue(host.describe().contains("summary: 512 kbps / -\n"));

		// Hardware codecs and the High profile entry appear once hardware acceleration is on and
		// go again when it is turned off, which brings back Custom.
		assertFalse(isShown("Hardware codecs"));
		host.tap("Hardware acceleration");
		assertTrue(isShown("Hardware codecs"));
		assertTrue(isShown("High (512 / 768 kbps)"));
		host.tap("Hardware acceleration");
		assertFalse(isShown("Hardware codecs"));
		assertTrue(isShown("Custom"));
	}

	@Test
	public void threeQuickTapsOnAdvancedShowTheDebugCategory() {
		startWithServer();
		host.tap("menu_preferences_item");
		// The second argument is a tap count; two taps must leave Debug hidden, while three below
		// show it.
		host.tap("Advanced", 2);
		assertFalse(isShown("Debug"));
		host.tap("Advanced", 3);
		assertTrue(isShown("Debug"));
		assertTrue(isShown("Echo control mode"));
	}
}
