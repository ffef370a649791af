/*
 * Checks the meeting screen that join opens. It covers which tabs and menu items the text dump
 * lists for meetings with and without control rights and under two preferences, that tapping a tab
 * swaps the visible content, and that a meeting without video shows a poster. Each test reads the
 * screen through host.describe and host.find, both inherited from AppTest.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.calmelio.ctm.android.call.gui.PlaneViewGroup;
import com.calmelio.ctm.android.call.gui.VideoPlane;

public class MeetingScreenTest extends AppTest {

	@Test
	public void meetingWithControlShowsFourTabsThatSwitch() {
		assertEquals(MeetingTabContainer.class, join("1000").getClass());
		String screen = host.describe();
		// Each label is matched with two leading spaces and a trailing newline, so only a whole
		// line of the dump counts; a line such as "  Options menu" would not satisfy "
		// Options\n".
		for (String shown : new String[] { "Conference", "Presentation", "Participants", "Options", "[menu] Mute", "[menu] Keypad" }) {
			assertTrue(shown, screen.contains("  " + shown + "\n"));
		}
		// Without the showCallStatistics preference no Statistics entry may appear; the
		// preferences test below turns it on.
		assertFalse(screen.contains("Statistics"));
		host.tap("Participants");
		assertTrue(host.find("Bob Baker").isShown());
		host.tap("Options");
		assertTrue(host.find("lockMeetingButton").isShown());
		// The participant row from the Participants tab must be gone from the dump once Options is
		// the selected tab.
		assertFalse(host.describe().contains("Bob Baker"));
		host.tap("Conference");
		assertTrue(((PlaneViewGroup) host.find("planeViewGroup")).getPlane() instanceof VideoPlane);
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void meetingWithoutControlShowsNoParticipantsOrOptionsTab() {
		join("1");
		String screen = host.describe();
		assertTrue(screen.contains("  Conference\n") && screen.contains("  Presentation\n"));
		assertFalse(screen.contains("  Participants\n") || screen.contains("  Options\n"));
	}

	@Test
	public void preferencesDecideTheConferenceTabAndTheMenu() {
		// commit writes the preferences synchronously, so join already reads both values.
		prefs().edit().putBoolean("presentationOnly", true).putBoolean("showCallStatistics", true).commit();
		join("1000");
		String screen = host.describe();
		assertFalse(screen.contains("  Conference\n"));
		assertFalse(screen.contains("[menu] Mute"));
		assertTrue(screen.contains("  Presentation\n"));
		assertTrue(screen.contains("[menu] Statistics"));
	}

	@Test
	public void meetingWithoutVideoShowsThePoster() {
		join("6000");
		assertTrue(host.find("No video").isShown());
	}
}
