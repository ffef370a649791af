/*
 * Drives the microphone item of the meeting's options menu and the notices about the microphone.
 * Helpers read the item's title and icon resource from Robolectric's shadow of the top activity's
 * menu, the muted state from the last call adapter shadow, and this device's line from the
 * server's roster text. moderator sends a mute or unmute control to meeting 1000 aimed at this
 * device's own CUID.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import android.view.MenuItem;
import android.widget.TextView;

import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;

/** The microphone item of the meeting menu, and the notices about the microphone (jobs 22, 47). */
public class MuteTest extends AppTest {

	private MenuItem muteItem() {
		return shadowOf(host.top()).getOptionsMenu().findItem(R.id.menu_mute_item);
	}

	private int icon() {
		// getCreatedFromResId gives the drawable resource the icon was built from, so tests
		// compare R.drawable ids instead of bitmaps.
		return shadowOf(muteItem().getIcon()).getCreatedFromResId();
	}

	private String myRosterLine() {
		// (?s) lets .* cross newlines, and the pattern keeps only a line whose second
		// tab-separated field is Mobile user. The greedy leading .* makes it the last such line,
		// and the required preceding newline means the roster's first line is never taken. If no
		// line matches, replaceAll returns the whole roster unchanged.
		return server.control("meeting=1000").replaceAll("(?s).*\\n(\\S+\tMobile user\t[^\n]*).*", "$1");
	}

	private String moderator(String action) {
		// getLocalCUID of the latest call targets this device's own participant rather than anyone
		// else in the meeting.
		return server.control("meeting=1000&action=" + action + "&cuid=" + ShadowCUDTCallAdapter.last().getLocalCUID());
	}

	@Test
	public void muteItemMutesAndUnmutesTheMicrophone() {
		join("1000");
		host.menu("Mute");
		assertTrue(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
		assertEquals(R.drawable.ic_menu_mic_muted, icon());
		host.menu("Unmute");
		assertFalse(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
		assertEquals("Mute", muteItem().getTitle().toString());
		assertEquals(R.drawable.ic_menu_mic, icon());
	}

	@Test
	public void mutedOnJoinByTheMeetingsRule() {
		join("7000");
		assertTrue(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
		// Meeting 7000 mutes on join by its own rule, so the item already offers Unmute without
		// any preference set.
		assertEquals("Unmute", muteItem().getTitle().toString());
	}

	@Test
	public void mutedOnJoinByPreferenceWithItsNotice() {
		prefs().edit().putBoolean("muteMicrophoneOnJoin", true).commit();
		join("1000");
		assertTrue(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
		assertEquals("You joined with your microphone muted.", ((TextView) host.find("notificationText")).getText().toString());
		assertEquals("Unmute", muteItem().getTitle().toString());
		// The notice must be gone once five seconds have passed, with no tap on it.
		host.waitFor(Duration.ofSeconds(5));
		assertFalse(host.describe().contains("notificationText"));
	}

	@Test
	public void moderatorMuteLocksTheItemAndUnmutingAsksForTheModeratorPin() {
		join("1000");
		moderator("mute");
		// settle follows each server control so the app can process the roster change before the
		// menu is inspected.
		host.settle();
		assertEquals(R.drawable.ic_menu_mic_muted_locked, icon());
		host.menu("Unmute");
		// custom/0 names the PIN field of the dialog; in meeting 1000, 1111 must be refused with
		// the invalid-PIN error while 9999 below is accepted.
		host.type("custom/0", "1111");
		host.tap("Continue");
		assertTrue(shows(str(R.string.str_error_invalid_pin)));
		// Backing out of the refused PIN dialog leaves the muted-by-moderator message on screen,
		// which OK then closes.
		host.back();
		assertTrue(host.describe().contains("You have been muted by the moderator"));
		host.tap("OK");
		host.menu("Unmute");
		host.type("custom/0", "9999");
		host.tap("Continue");
		// The roster line is passed as the assertion message so a failure shows what the server
		// holds; success needs this device to be moderator and no longer muted.
		assertTrue(myRosterLine(), myRosterLine().contains("engine moderator") && !myRosterLine().contains("muted"));
		assertEquals("Mute", muteItem().getTitle().toString());
		assertFalse(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
	}

	@Test
	public void moderatorNoticesShowAndGoByTouchOrAfterFiveSeconds() {
		join("1000");
		moderator("mute");
		host.settle();
		assertTrue(host.describe().contains("The moderator muted your microphone."));
		host.tap("notificationText");
		assertFalse(host.describe().contains("notificationText"));
		moderator("unmute");
		host.settle();
		assertTrue(host.describe().contains("The moderator unmuted your microphone."));
		host.waitFor(Duration.ofSeconds(5));
		assertFalse(host.describe().contains("notificationText"));
	}
}
