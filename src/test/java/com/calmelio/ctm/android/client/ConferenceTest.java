package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;

import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;

/** The video plane of the conference tab: a long press opens the video options; taps and drags act on the layout. */
public class ConferenceTest extends AppTest {

	/** The stand-in's roster line of the app's own participant, once it matches (requests may still be on their way). */
	private String me(String regex) {
		String me = "";
		// 50 rounds of 100 ms, five seconds at most.
		for (int i = 0; i < 50 && !me.matches(regex); i++) {
			host.waitFor(Duration.ofMillis(100));
			for (String line : server.control("meeting=1000").split("\n")) {
				// Keeps the last roster line naming the engine, the app's own entry.
				me = line.contains("engine") ? line : me;
			}
		}
		assertTrue(me, me.matches(regex));
		return me;
	}

	/** Presses the remote video above the self view. */
	private void openVideoOptions(String meeting) {
		join(meeting);
		// Pressing at 20% height hits the remote video rather than the self view below it.
		host.press("planeViewGroup", 0.5f, 0.2f);
	}

	@Test
	public void pauseAndResumeRemoteVideo() {
		openVideoOptions("1000");
		host.waitFor(Duration.ofSeconds(3));
		host.drag("pauseButton", 0.5f, 0.5f, 0.5f, 2f); // a touch that slides off the button keeps the options open
		host.waitFor(Duration.ofSeconds(3));
		host.tap("pauseButton");
		assertTrue(ShadowCUDTCallAdapter.last().isVideoSinkMuted());
		assertTrue(host.find("pauseButton").isSelected());
		host.tap("pauseButton");
		assertFalse(ShadowCUDTCallAdapter.last().isVideoSinkMuted());
	}

	@Test
	public void selfSeeOffAndOn() {
		openVideoOptions("1000");
		assertTrue(host.find("selfSeeButton").isSelected());
		host.tap("selfSeeButton");
		me(".*noselfsee=true.*");
		host.tap("selfSeeButton");
		me(".*noselfsee=false.*");
	}

	@Test
	public void geometryChangesMyLayout() {
		openVideoOptions("1000");
		host.tap("videoGeometryList/2");
		me(".*geometry=2 .*");
		assertTrue(host.find("videoGeometryList/2").isSelected());
		host.tap("videoGeometryAutomatic");
		// Matches only a line in which "geometry=" appears nowhere, i.e. the personal layout is
		// gone.
		me("((?!geometry=).)*");
	}

	@Test
	public void geometryWithoutPersonalLayoutFailsAndRollsBack() {
		join("2000", "1234");
		host.press("planeViewGroup", 0.5f, 0.2f);
		host.tap("videoGeometryAutomatic");
		assertTrue(host.describe().contains("No personal layout is available in this meeting."));
		host.tap("OK");
		assertFalse(host.find("videoGeometryAutomatic").isSelected());
	}

	@Test
	public void doubleTapZoomsToAParticipant() {
		join("1000");
		host.doubleTap("planeViewGroup", 0.5f, 0.2f);
		// The first double tap zooms with geometry 10; the second goes back to geometry 4.
		me(".*geometry=10 .*moved zoom 50,\\d+");
		host.doubleTap("planeViewGroup", 0.5f, 0.2f);
		me(".*geometry=4 .*");
	}

	@Test
	public void dragMovesATile() {
		join("1000");
		host.drag("planeViewGroup", 0.2f, 0.2f, 0.8f, 0.2f);
		// The back-reference requires the same y at both ends, a purely horizontal move from 20 to
		// 80.
		me(".*moved 20,(\\d+) -> 80,\\1");
	}
}
