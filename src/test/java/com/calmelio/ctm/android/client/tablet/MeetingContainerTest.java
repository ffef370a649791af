/*
 * Checks the tablet's meeting screen. A tap on the plane toggles the action bar. Menu items open
 * one panel at a time. Back closes a panel before it asks to disconnect. Shared slides and the
 * Layout panel decide how the plane is split. The menu offers only what the meeting and the
 * preferences allow. slides() reads the newest slider layer as "x,y WxH" or "hidden"; offers()
 * turns the host's failure to find an item into false.
 */
package com.calmelio.ctm.android.client.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.widget.CheckBox;

import com.calmelio.ctm.android.client.AppTest;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.support.v4.client.WelcomeScreenActivity;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTSliderLayer;

/** The tablet's meeting screen (a landscape tablet, as the start's --tablet): its plane, menu and panels. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MeetingContainerTest extends AppTest {

	/** Where the slides are shown on the 1280x800 screen, or "hidden". */
	private static String slides() {
		// Placement of the newest slider layer only, so it follows the meeting joined last.
		return ShadowCUDTSliderLayer.last().place();
	}

	private boolean offers(String item) {
		try {
			// menuItem throws for an item that is missing or not visible, which counts here as not
			// offered.
			return host.menuItem(item) != null;
		} catch (IllegalArgumentException notOffered) {
			return false;
		}
	}

	private boolean actionBar() {
		return host.top().getActionBar().isShowing();
	}

	@Test
	public void menuOpensOnePanelAtATimeAndATouchOutsideOrBackClosesIt() {
		// On this screen size a join ends on MeetingContainer.
		assertTrue(join("1000") instanceof MeetingContainer);
		assertFalse(actionBar());
		host.tap("planeViewGroup");
		assertTrue(actionBar());
		host.tap("planeViewGroup");
		assertFalse(actionBar());
		host.tap("planeViewGroup");
		host.menu("Keypad");
		assertTrue(isShown("oneButton"));
		// Opening Participants closes the keypad: only one panel is open at a time.
		host.menu("Participants");
		assertTrue(shows("Bob Baker"));
		assertFalse(isShown("oneButton"));
		// A touch outside the panel closes it, and the action bar stays shown.
		host.tap("planeViewGroup");
		assertFalse(shows("Bob Baker"));
		assertTrue(actionBar());
		host.menu("Options");
		assertTrue(isShown("lockMeetingButton"));
		// Choosing the open panel's item again closes it.
		host.menu("Options");
		assertFalse(isShown("lockMeetingButton"));
		host.menu("Options");
		// The first Back closes the panel and raises no dialog.
		host.back();
		assertFalse(isShown("lockMeetingButton"));
		assertTrue(host.dialogs().isEmpty());
		// With no panel open, Back asks whether to disconnect; No keeps the call open.
		host.back();
		assertTrue(shows(str(R.string.str_doyouwanttodisconnect)));
		host.tap("No");
		assertFalse(ShadowCUDTCallAdapter.last().isClosed());
		host.back();
		host.tap("Yes");
		waitUntil(() -> host.top() instanceof WelcomeScreenActivity);
		assertTrue(ShadowCUDTCallAdapter.last().isClosed());
	}

	@Test
	public void sharedSlidesJoinTheVideoAndTheLayoutPanelChangesThePlane() {
		join("1000");
		host.tap("planeViewGroup");
		assertEquals("hidden", slides());
		assertFalse(offers("Layout"));
		server.control("meeting=1000&action=slides");
		// Once the server shares slides, they fill the whole 1280x800 screen and Layout is
		// offered.
		waitUntil(() -> slides().equals("0,0 1280x800") && offers("Layout"));
		host.menu("Layout");
		assertTrue(((CheckBox) host.find("Presentation and video > layoutCheckbox")).isChecked());
		host.tap("Video");
		assertEquals("hidden", slides());
		assertTrue(((CheckBox) host.find("Video > layoutCheckbox")).isChecked());
		host.tap("Video and presentation");
		// The place is not fixed, only the 640x384 size; the message shows the actual value.
		assertTrue(slides(), slides().endsWith(" 640x384"));
		host.tap("Presentation");
		assertEquals("0,0 1280x800", slides());
		assertFalse(((CheckBox) host.find("Video and presentation > layoutCheckbox")).isChecked());
		host.back();
		server.control("meeting=1000&action=stopslides");
		// Stopping the slides hides them, removes Layout and leaves no "no content" text.
		waitUntil(() -> slides().equals("hidden") && !offers("Layout"));
		assertFalse(shows(str(R.string.str_nocontent)));
	}

	@Test
	public void presentationOnlyShowsSlidesAloneWithoutVideoItems() {
		// Committed before the join, which reads it.
		prefs().edit().putBoolean("presentationOnly", true).commit();
		join("1000");
		assertTrue(shows(str(R.string.str_nocontent)));
		// Without video, the Camera, Mute and Layout items are not offered.
		assertFalse(offers("Camera") || offers("Mute") || offers("Layout"));
		server.control("meeting=1000&action=slides");
		waitUntil(() -> !shows(str(R.string.str_nocontent)));
		assertEquals("0,0 1280x800", slides());
		// Layout stays off the menu even while slides show.
		assertFalse(offers("Layout"));
	}

	@Test
	public void menuOffersOnlyWhatTheMeetingAllows() {
		// Meeting 6000 shows no content and offers neither Camera nor Statistics.
		join("6000");
		assertTrue(shows(str(R.string.str_nocontent)));
		assertFalse(offers("Camera"));
		assertTrue(offers("Keypad") && offers("Participants"));
		assertFalse(offers("Statistics"));
		host.back();
		host.tap("Yes");
		waitUntil(() -> host.top() instanceof WelcomeScreenActivity);
		host.type("meetingIDField", "2000");
		host.tap("connectButton");
		// Meeting 2000 asks for its PIN in a dialog's text field before the meeting screen opens.
		host.type("EditText", "1234");
		host.tap("Continue");
		assertTrue(host.top() instanceof MeetingContainer);
		// Meeting 2000 offers Camera and Options but no Keypad.
		assertTrue(offers("Camera") && offers("Options"));
		assertFalse(offers("Keypad"));
	}
}
