/*
 * Exercises the Participants tab of a joined meeting: the rows and their icons, moderator actions
 * gated by the PIN dialog, and knock requests. The moderator actions are mute, block video,
 * disconnect, personal layout, statistics and invitations. Actions go through host taps and the
 * pin helper, and each effect is checked on both sides: in the server's roster text from roster
 * and in the row icons read by icon. Changes made on the server side are pushed with
 * server.control, so screen checks wait with waitUntil while the roster, read straight from the
 * server, is checked at once.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;

/** The Participants tab and the moderator's jobs, in meeting 1000 of the stand-in (Bob Baker, Cleo Chen). */
public class ParticipantsTest extends AppTest {

	/** Joins the meeting as a guest and opens the Participants tab. */
	private void participants(String meeting) {
		join(meeting);
		host.tap("Participants");
	}

	/**
	 * Types into the dialog's EditText and confirms; in meeting 1000 the tests expect 9999 to
	 * succeed and 1111 to be refused.
	 */
	private void pin(String pin) {
		host.type("EditText", pin);
		host.tap("Continue");
	}

	/**
	 * Always reads meeting 1000's roster, one line per participant with the name and its flags
	 * separated by a tab, whatever meeting the test joined.
	 */
	private String roster() {
		return server.control("meeting=1000");
	}

	/** The drawable that an icon of a participant's row shows, by its name. */
	private String icon(String name, String icon) {
		// host.find throws IllegalArgumentException when the view is not there; that is mapped to
		// none so callers can assert an icon's absence as a plain string.
		try {
			View view = host.find(name + " > " + icon);
			// getResourceEntryName turns the background's resource id into its name, for example
			// ico_participant_audio.
			return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
		} catch (IllegalArgumentException notShown) {
			return "none";
		}
	}

	@Test
	public void listShowsEveryoneWithIconsAndFollowsTheMeeting() {
		participants("1000");
		assertEquals("ico_participant_audio", icon("Bob Baker", "participantAudio"));
		assertEquals("ico_participant_video", icon("Bob Baker", "participantVideo"));
		assertEquals("ico_participant_audio_muted_locked", icon("Cleo Chen", "participantAudio"));
		assertTrue(host.find("Mobile user").isShown());
		assertTrue(host.find("inviteButton").isShown());

		// Four server changes are sent together, but the wait below checks only the join and the
		// leave; the icon checks that follow rely on the present and block having arrived too.
		server.control("meeting=1000&action=join&name=Dora Diaz&video=false");
		server.control("meeting=1000&action=leave&name=Cleo Chen");
		server.control("meeting=1000&action=present&name=Bob Baker");
		server.control("meeting=1000&action=block&name=Bob Baker");
		waitUntil(() -> shows("Dora Diaz") && !shows("Cleo Chen"));
		// A participant who joined with video=false has no video icon at all, so icon returns
		// none.
		assertEquals("none", icon("Dora Diaz", "participantVideo"));
		assertEquals("ico_participant_content", icon("Dora Diaz", "participantContent"));
		assertEquals("ico_participant_content_presenting", icon("Bob Baker", "participantContent"));
		assertEquals("ico_participant_video_muted_locked", icon("Bob Baker", "participantVideo"));
	}

	@Test
	public void moderatorActionAsksForThePinUntilRightOrCancelled() {
		participants("1000");
		host.tap("Bob Baker > participantAudio");
		assertTrue(shows("Enter the moderator PIN"));
		// Continue stays disabled while the PIN field is empty.
		assertFalse(host.find("Continue").isEnabled());
		pin("1111");
		assertTrue(shows(str(R.string.str_error_invalid_pin)));
		host.tap("Cancel");
		assertTrue(host.dialogs().isEmpty());
		// A cancelled PIN dialog must leave the participant unmuted on the server.
		assertFalse(roster().contains("Bob Baker\tperson moderator muted"));

		host.tap("Bob Baker > participantAudio");
		pin("9999");
		assertTrue(roster().contains("Bob Baker\tperson moderator muted"));
		// The right PIN also makes this device a moderator on the server, which is why later taps
		// need no PIN.
		assertTrue(roster().contains("Mobile user\tengine moderator"));
	}

	@Test
	public void mutesAndUnmutesParticipantsAndMyself() {
		participants("1000");
		host.tap("Bob Baker > participantAudio");
		pin("9999");
		// No PIN is asked again: once this device is moderator, the tap acts at once and unmutes
		// the second participant, whose row started with the locked-muted icon.
		host.tap("Cleo Chen > participantAudio");
		assertTrue(roster().contains("Bob Baker\tperson moderator muted"));
		assertTrue(roster().contains("Cleo Chen\tperson geometry"));
		waitUntil(() -> icon("Bob Baker", "participantAudio").equals("ico_participant_audio_muted_locked")
				&& icon("Cleo Chen", "participantAudio").equals("ico_participant_audio"));

		// Tapping one's own audio icon mutes locally through the call adapter without a moderator
		// mute in the roster, and the icon becomes plain muted rather than locked.
		host.tap("Mobile user > participantAudio");
		assertTrue(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
		assertFalse(roster().contains("Mobile user\tengine moderator muted"));
		waitUntil(() -> icon("Mobile user", "participantAudio").equals("ico_participant_audio_muted"));
		host.tap("Mobile user > participantAudio");
		assertFalse(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
	}

	@Test
	public void mutedByTheModeratorWithoutRightsOrFailing() {
		participants("1000");
		// A mute control with no name is expected to lock this device's microphone, shown by its
		// locked-muted icon.
		server.control("meeting=1000&action=mute");
		waitUntil(() -> icon("Mobile user", "participantAudio").equals("ico_participant_audio_muted_locked"));
		// Unmuting oneself then needs the PIN; cancelling leaves a muted-by-the-moderator message
		// that OK closes.
		host.tap("Mobile user > participantAudio");
		host.tap("Cancel");
		assertTrue(shows("muted by the moderator"));
		host.tap("OK");

		// Once the server is told to fail with code 4004, even the right PIN must leave the
		// participant unmuted and raise exactly one error dialog.
		server.control("action=fail&code=4004");
		host.tap("Bob Baker > participantAudio");
		pin("9999");
		assertFalse(roster().contains("Bob Baker\tperson moderator muted"));
		assertEquals(1, host.dialogs().size());
	}

	@Test
	public void blocksAndUnblocksVideo() {
		participants("1000");
		host.tap("Bob Baker > participantVideo");
		pin("9999");
		// Blocking video marks the roster line blocked; unblocking below restores geometry in its
		// place.
		assertTrue(roster().contains("Bob Baker\tperson moderator blocked"));
		waitUntil(() -> icon("Bob Baker", "participantVideo").equals("ico_participant_video_muted_locked"));
		host.tap("Bob Baker > participantVideo");
		assertTrue(roster().contains("Bob Baker\tperson moderator geometry"));
		waitUntil(() -> icon("Bob Baker", "participantVideo").equals("ico_participant_video"));
	}

	@Test
	public void longPressDisconnectsAfterConfirmation() {
		participants("1000");
		host.longTap("Cleo Chen");
		// A long press asks for the PIN first and then for confirmation. No keeps the participant
		// in the roster, and the second long press needs only Yes because this device is moderator
		// by then.
		pin("9999");
		assertTrue(shows("Disconnect Cleo Chen from the meeting?"));
		host.tap("No");
		assertTrue(roster().contains("Cleo Chen"));
		host.longTap("Cleo Chen");
		host.tap("Yes");
		assertFalse(roster().contains("Cleo Chen"));
		waitUntil(() -> !shows("Cleo Chen"));
	}

	@Test
	public void rowShowsThePersonsLayoutThatFollowsAndChangesTheStandIn() {
		participants("1000");
		host.tap("Bob Baker");
		pin("9999");
		// The layout picker marks the participant's current geometry 4 as selected; tapping 9
		// sends geometry=9 to the server.
		assertTrue(shows("4 [button] (selected)"));
		assertTrue(shows("5 [button]"));
		host.tap("9");
		assertTrue(roster().contains("Bob Baker\tperson moderator geometry=9"));
		// The rotation round trip comes before the drag, so the drag checks that the picker still
		// works after a configuration change.
		host.rotate(true);
		host.rotate(false);
		// Dragging from 0.2,0.2 to 0.5,0.5 in geometryView must record that the participant moved
		// from slot 0 to slot 4.
		host.drag("geometryView", 0.2f, 0.2f, 0.5f, 0.5f);
		assertTrue(roster().contains("Bob Baker\tperson moderator geometry=9 moved 0 -> 4"));

		// A layout set on the server side must show up as the selected button;
		// videoGeometryAutomatic then clears the geometry, leaving only moved on the roster line.
		server.control("meeting=1000&action=layout&name=Bob Baker&geometry=2");
		waitUntil(() -> shows("2 [button] (selected)"));
		host.tap("videoGeometryAutomatic");
		assertTrue(roster().contains("Bob Baker\tperson moderator moved"));
	}

	@Test
	public void withoutLayoutsOrInviteRightsTheMeetingSaysSo() {
		// Meeting 7000 offers no invite button and no personal layouts, and its moderator PIN is
		// 7777.
		participants("7000");
		assertFalse(shows("inviteButton"));
		host.tap("Ida Irwin");
		pin("7777");
		assertTrue(shows("No personal layout"));
	}

	@Test
	public void statisticsOfAPersonRefreshEverySecond() {
		participants("1000");
		host.tap("Bob Baker");
		pin("9999");
		host.tap("statsbutton");
		// Each figure is shown as two values separated by a slash; after the video block the
		// second bandwidth must drop from 1024 to 64, which the wait picks up on a later refresh.
		assertEquals("1024 / 1024", ((TextView) host.find("participantBandwidth")).getText().toString());
		assertEquals("G.722.1 / G.722.1", ((TextView) host.find("participantAudioCodec")).getText().toString());
		server.control("meeting=1000&action=block&name=Bob Baker");
		waitUntil(() -> ((TextView) host.find("participantBandwidth")).getText().toString().equals("1024 / 64"));
	}

	@Test
	public void invitesFromTheDirectoryOrByAddress() {
		participants("1000");
		host.tap("inviteButton");
		pin("9999");
		ListView list = (ListView) host.find("list");
		// The directory list holds 25 entries plus a last row asking to narrow the search, so
		// there are 26 items with the hint at index 25.
		assertEquals(26, list.getAdapter().getCount());
		assertTrue(((TextView) list.getAdapter().getView(25, null, list)).getText().toString().contains("narrow your search"));
		host.type("editSearchInviteeText", "desk1");
		// The search filter applies asynchronously, so the shrunken count of 10 is awaited rather
		// than read at once.
		waitUntil(() -> list.getAdapter().getCount() == 10);
		host.tap("Desk 12");
		assertTrue(roster().contains("desk12@127.0.0.1\tinvitation"));
		assertTrue(shows("invitationStatusLabel: desk12@127.0.0.1"));
		host.back();

		// segment2 switches to inviting by address; a blank address must raise a single dialog.
		host.tap("segment2");
		host.type("addressText", "  ");
		host.tap("callButton");
		assertEquals(1, host.dialogs().size());
		host.type("addressText", "ann@127.0.0.1");
		host.tap("callButton");
		assertTrue(roster().contains("ann@127.0.0.1\tinvitation"));
	}

	@Test
	public void invitationStatusFollowsTheCallAndCancels() {
		participants("1000");
		host.tap("inviteButton");
		pin("9999");
		// Each directory entry leads to a different call outcome: connected, failed as
		// unreachable, or still calling. Cancelling the last one marks its invitation Deleted in
		// the roster and shows one dialog.
		host.tap("Lab system");
		waitUntil(() -> shows("invitationStatusView: Connected"));
		assertTrue(roster().contains("Lab system\tinvitee"));
		host.back();
		host.tap("Far Away");
		waitUntil(() -> shows("invitationStatusView: Failed (Unreachable)"));
		host.back();
		host.tap("Night desk");
		assertTrue(shows("invitationStatusView: Calling"));
		host.tap("invitationCancelButton");
		assertTrue(roster().contains("night@127.0.0.1\tinvitation Deleted"));
		assertEquals(1, host.dialogs().size());
	}

	/** Becomes moderator through a moderator action, then closes what it opened. */
	private void moderate() {
		host.tap("Bob Baker");
		pin("9999");
		host.back();
	}

	@Test
	public void knockerIsAdmittedRefusedOrGivesUp() {
		participants("1000");
		moderate();
		server.control("meeting=1000&action=knock&name=Kim Knox");
		waitUntil(() -> shows("Allow Kim Knox to join the meeting?"));
		host.tap("Admit");
		waitUntil(() -> shows("participantName: Kim Knox"));
		assertTrue(host.dialogs().isEmpty());

		server.control("meeting=1000&action=knock&name=Lou Lane");
		waitUntil(() -> shows("Allow Lou Lane"));
		host.tap("Refuse");
		assertFalse(roster().contains("Lou Lane"));

		server.control("meeting=1000&action=knock&name=Max Moss");
		waitUntil(() -> shows("Allow Max Moss"));
		// giveup ends the pending knock on the server side, which must close its dialog without a
		// tap.
		server.control("meeting=1000&action=giveup");
		waitUntil(() -> host.dialogs().isEmpty());
		// an answered or ended knock is not refused again when its thirty seconds are up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		host.settle();
		// Only the knock refused by a tap logs a KoDRefuse line under the KoD tag, so the count
		// stays one after the thirty seconds run out for the admitted and abandoned knocks.
		assertEquals(1, ShadowLog.getLogsForTag("KoD").stream().filter(l -> l.msg.startsWith("KoDRefuse")).count());
	}

	@Test
	public void knockIsRefusedAfterThirtySecondsAndNeverShownToGuests() {
		participants("1000");
		server.control("meeting=1000&action=knock&name=Kim Knox");
		// While this device is only a guest a knock raises no dialog, even after a second.
		host.waitFor(Duration.ofSeconds(1));
		assertTrue(host.dialogs().isEmpty());

		moderate();
		server.control("meeting=1000&action=knock&name=Ned North");
		waitUntil(() -> shows("Allow Ned North"));
		// Cancel closes the dialog without answering, so the knock stays in the roster until the
		// thirty-second limit refuses it.
		host.tap("Cancel");
		assertTrue(host.dialogs().isEmpty());
		assertTrue(roster().contains("Ned North\tknocking"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		host.settle();
		assertFalse(roster().contains("Ned North"));
		// The knock that arrived while this device was a guest is not refused by that timeout.
		assertTrue(roster().contains("Kim Knox\tknocking"));
	}
}
