/*
 * Checks the Presentation tab against slides shared from the server. slider renders the last
 * slider layer shadow as text giving the slide count, which thumbnails and full-size images are
 * loaded, and whether navigation is shown. Tests wait for that text after each server change.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.calmelio.ctm.stubs.cudt.ShadowCUDTSliderLayer;

public class PresentationTest extends AppTest {

	private static String slider() {
		// If last() returns null, String.valueOf gives the text null instead of throwing, so
		// waitUntil can keep polling.
		return String.valueOf(ShadowCUDTSliderLayer.last());
	}

	@Test
	public void sharedSlidesShowAndATapTogglesTheirNavigation() {
		join("1000");
		host.tap("Presentation");
		assertTrue(host.describe().contains("No presentation is being shared"));
		server.control("meeting=1000&action=slides");
		// Five slides are expected with every thumbnail loaded but only the first two full-size
		// images.
		waitUntil(() -> slider().equals("5 slides, thumbnails {0, 1, 2, 3, 4}, full size {0, 1}"));
		assertEquals("5 slides, thumbnails {0, 1, 2, 3, 4}, full size {0, 1}", slider());
		assertFalse(host.describe().contains("No presentation is being shared"));
		// A tap on the slides toggles navigation, and the shadow's text ends with navigation shown
		// while it is on.
		host.tap("planeViewGroup");
		assertTrue(slider().endsWith(", navigation shown"));
		host.tap("planeViewGroup");
		assertFalse(slider().endsWith(", navigation shown"));
		server.control("meeting=1000&action=stopslides");
		waitUntil(() -> host.describe().contains("No presentation is being shared"));
		// Stopping the share resets the layer to zero slides with nothing loaded.
		assertEquals("0 slides, thumbnails {}, full size {}", slider());
	}

	@Test
	public void slidesSharedBeforeTheTabOpensAndAddedLaterAllShow() {
		// Slides shared before join must still appear once the tab opens, and a later count of 3
		// must add the third.
		server.control("meeting=1000&action=slides&count=2");
		join("1000");
		host.tap("Presentation");
		waitUntil(() -> slider().equals("2 slides, thumbnails {0, 1}, full size {0, 1}"));
		assertEquals("2 slides, thumbnails {0, 1}, full size {0, 1}", slider());
		server.control("meeting=1000&action=slides&count=3");
		waitUntil(() -> slider().startsWith("3 slides, thumbnails {0, 1, 2}"));
		assertFalse(host.describe().contains("No presentation is being shared"));
	}
}
