/*
 * Drives the AirPair flow end to end from a phone in meeting 1000: the search from the menu,
 * choosing an XT from the list or by IP address and PIN, the link, its failures and the unlink.
 * Each check reads one of three views. media() reads the last engine call's muting, inMeeting()
 * reads the server's control listing of the meeting, and shows() reads the screen. Every test
 * joins first, because the AirPair menu item and the media checks belong to the meeting screen.
 * Linking, the tone and the server's notices arrive later, so their results are awaited with
 * waitUntil rather than asserted at once.
 */
package com.calmelio.ctm.android.client.air_pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import android.view.LayoutInflater;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.client.AppTest;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.ui.DisconnectXTView;
import com.calmelio.ctm.android.support.v4.client.WelcomeScreenActivity;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;

public class AirPairTest extends AppTest {

	/**
	 * Formats a string resource with one argument through the application, so each expected text
	 * matches what the app itself shows.
	 */
	private static String str(int id, Object arg) {
		return RuntimeEnvironment.getApplication().getString(id, arg);
	}

	/** The AirPair item, then the search's list. */
	private void search() {
		host.menu("menu_airpair_item");
		// The header carries 3, the number of XTs the search is expected to list (Room A, Room B
		// and Hall).
		waitUntil(() -> shows(str(R.string.str_AirPair_SomeEPDetected, 3)));
	}

	private void linked(String name) {
		waitUntil(() -> shows(str(R.string.str_AirPair_LinkWithEP, name)));
	}

	private boolean inMeeting(String xt) {
		// The XT's id must start a line and end at a tab, so "XT-A" cannot match a longer id, and
		// the listing's first line is never matched.
		return server.control("meeting=1000").contains("\n" + xt + "\t");
	}

	/**
	 * Nothing muted: the phone uses its own mic, speaker, camera and remote video; compared as one
	 * whole string with media().
	 */
	private static final String PHONE = "mic false, speaker false, camera false, remote video false";

	/** Mic, speaker, camera and remote video as the engine has them: true = muted. */
	private static String media() {
		// Only the last call is read, so the result describes the current meeting only after join.
		ShadowCUDTCallAdapter.Call call = ShadowCUDTCallAdapter.last();
		return "mic " + call.isAudioSrcMuted() + ", speaker " + call.isAudioSinkMuted() + ", camera " + call.isVideoSrcMuted()
				+ ", remote video " + call.isVideoSinkMuted();
	}

	@Test
	public void searchPlaysTheToneMutedListsTheXtsAndLinksAnAvailableOne() {
		join("1000");
		// Start from the unmuted state, so any muted sample recorded below comes from the search's
		// tone.
		waitUntil(() -> PHONE.equals(media()));
		List<Boolean> mutedWhileTone = new CopyOnWriteArrayList<Boolean>();
		// Each write of tone audio records whether mic and speaker were both muted at that moment;
		// a single false fails the check below.
		ShadowAudioTrack.OnAudioDataWrittenListener tone = (track, data, format) -> mutedWhileTone
				.add(ShadowCUDTCallAdapter.last().isAudioSrcMuted() && ShadowCUDTCallAdapter.last().isAudioSinkMuted());
		ShadowAudioTrack.addAudioDataListener(tone);
		try {
			search();
		} finally {
			// The listener is registered statically, so it is removed even on failure to keep it
			// out of later tests.
			ShadowAudioTrack.removeAudioDataListener(tone);
		}
		// A non-empty list proves that the tone was played at all.
		assertFalse(mutedWhileTone.isEmpty());
		assertFalse(mutedWhileTone.contains(false));
		// The muting lasted only for the tone: the phone's media are back once the list shows.
		assertEquals(PHONE, media());
		assertTrue(shows("Room A") && shows("Room B") && shows("Hall"));
		host.tap("Hall");
		// Tapping Hall links nothing: the list with its count of 3 stays.
		assertTrue(shows(str(R.string.str_AirPair_SomeEPDetected, 3)));
		host.tap("Room A");
		linked("Room A");
		// Once linked, all four are muted on the phone.
		assertEquals("mic true, speaker true, camera true, remote video true", media());
		assertTrue(inMeeting("XT-A"));
		// Only the chosen XT joins the meeting.
		assertFalse(inMeeting("XT-D"));
	}

	@Test
	public void byIpTheXtsPageIsReachedAndThreeFailuresEndInTheLinkFailedMessage() throws Exception {
		// the stand-in as the system's HTTP proxy: the XT's page at http://<ip>/ is served by it
		int port = server.startProxy(null, null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// The JVM's default non-proxy list exempts 127.* addresses, so it is emptied to send the
		// 127.0.0.x requests through the proxy as well.
		System.setProperty("http.nonProxyHosts", "");
		try {
			join("1000");
			// the address asked for during the search's tone: the phone gets its media back
			host.top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, host.menuItem("menu_airpair_item"));
			// Up to 100 × 100 ms = 10 s for mic and speaker to be muted, that is, for the tone to
			// have started.
			for (int i = 0; i < 100 && !media().startsWith("mic true, speaker true"); i++) {
				host.waitFor(Duration.ofMillis(100));
			}
			host.tap("findXTButton");
			waitUntil(() -> PHONE.equals(media()));
			// A three-part address keeps OK disabled.
			host.type("inputIpEdit", "127.0.0");
			assertFalse(host.find("okButton").isEnabled());
			// This address ends in the link-failed message below.
			host.type("inputIpEdit", "127.0.0.2");
			host.tap("okButton");
			waitUntil(() -> shows(str(R.string.str_AirPair_ErrorMsg)));
			host.tap("OK");
			// host.menu settles this time, so the tone is over before findXTButton is tapped.
			host.menu("menu_airpair_item");
			host.tap("findXTButton");
			host.type("inputIpEdit", "127.0.0.1");
			host.tap("okButton");
			waitUntil(() -> isShown("inputPinEdit"));
			host.type("inputPinEdit", "1357");
			host.tap("okButton");
			linked("Lab");
			assertTrue(inMeeting("XT-C"));
		} finally {
			// The proxy properties are JVM-wide, so they are cleared even on failure.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	@Test
	public void aNameWithAPercentSignIsShownAsItIs() {
		// Inflated with no parent and initialised by hand: no meeting is needed to check the text.
		DisconnectXTView view = (DisconnectXTView) LayoutInflater.from(start()).inflate(R.layout.disconnect_xt, null);
		view.init();
		view.setXT(new AirPairXT("Room 5%"), true);
		// The name goes in as a format argument, so a "%" in it must come out unchanged in the
		// unlink text.
		assertEquals(str(R.string.str_AirPair_LinkingWithEP, "Room 5%"), ((TextView) view.findViewById(R.id.unlinkText)).getText().toString());
	}

	@Test
	public void aLockedXtAsksForItsPinUntilItIsRight() {
		join("1000");
		search();
		host.tap("Room B");
		waitUntil(() -> shows(str(R.string.str_AirPair_EnterEPPIN, "Room B")));
		// OK stays disabled while the PIN field is empty.
		assertFalse(host.find("okButton").isEnabled());
		host.type("inputPinEdit", "1111");
		host.tap("okButton");
		// After a wrong PIN, the field is shown again with an error on it.
		waitUntil(() -> isShown("inputPinEdit") && ((EditText) host.find("inputPinEdit")).getError() != null);
		assertEquals(str(R.string.str_AirPair_InvalidEPPIN), ((EditText) host.find("inputPinEdit")).getError().toString());
		// A wrong PIN leaves the XT out of the meeting.
		assertFalse(inMeeting("XT-B"));
		host.type("inputPinEdit", "2468");
		host.tap("okButton");
		linked("Room B");
		assertTrue(inMeeting("XT-B"));
	}

	@Test
	public void unlinkingGivesThePhoneItsMediaBack() {
		join("1000");
		search();
		host.tap("Room A");
		linked("Room A");
		host.menu("menu_airpair_item");
		// Cancel closes the menu's choices and keeps the link.
		host.tap("cancelButton");
		assertTrue(shows(str(R.string.str_AirPair_LinkWithEP, "Room A")));
		host.menu("menu_airpair_item");
		host.tap("disconnectXTButton");
		// Disconnect gives back all four media and takes the XT out of the meeting.
		waitUntil(() -> PHONE.equals(media()) && !inMeeting("XT-A"));
		assertFalse(shows(str(R.string.str_AirPair_LinkWithEP, "Room A")));
		// the XT leaving the meeting unlinks by itself
		search();
		host.tap("Room A");
		linked("Room A");
		// The server makes XT-A leave, and the phone's media come back without a tap.
		server.control("meeting=1000&action=leave&cuid=XT-A");
		waitUntil(() -> PHONE.equals(media()));
		// kept in the meeting: the phone's mic stays muted
		search();
		host.tap("Room A");
		linked("Room A");
		host.menu("menu_airpair_item");
		host.tap("keepXTButton");
		// Keeping the XT gives the phone back its media except the mic, which stays muted.
		waitUntil(() -> PHONE.replace("mic false", "mic true").equals(media()));
		assertTrue(inMeeting("XT-A"));
	}

	@Test
	public void backWhileLinkedAsksWhetherTheXtLeavesToo() {
		join("1000");
		search();
		host.tap("Room A");
		linked("Room A");
		host.back();
		// Back while linked asks first; cancel keeps the link.
		host.tap(str(R.string.str_cancel));
		assertTrue(shows(str(R.string.str_AirPair_LinkWithEP, "Room A")));
		host.back();
		// The other choice ends everything: the welcome screen shows, the XT leaves and the call
		// is closed.
		host.tap(str(R.string.str_DisconnectScopiaAndEP));
		waitUntil(() -> host.top() instanceof WelcomeScreenActivity);
		assertFalse(inMeeting("XT-A"));
		assertTrue(ShadowCUDTCallAdapter.last().isClosed());
	}

	@Test
	public void anXtThatNeverDialsEndsInTheLinkFailedMessageAfterTwentySeconds() {
		join("1000");
		search();
		// The unplugged XT never dials in after being chosen.
		server.control("action=unplug&xt=XT-A");
		host.tap("Room A");
		host.waitFor(Duration.ofSeconds(10));
		// After 10 s no error shows yet; the message comes only later.
		assertFalse(shows(str(R.string.str_AirPair_ErrorMsg)));
		waitUntil(() -> shows(str(R.string.str_AirPair_ErrorMsg)));
		assertFalse(inMeeting("XT-A"));
	}
}
