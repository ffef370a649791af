/*
 * Drives the Options tab of a joined meeting and checks each toggle against its checked state and
 * against the first roster line the server reports for the meeting. Lock, recording, streaming and
 * terminate first ask for the moderator PIN, which moderatorPin enters as 9999; recording then
 * asks for a recording PIN, and terminate asks for confirmation. Other tests cover recovered
 * moderator rights, the call-in text and its mail intent, cancelled prompts, a signed-in owner
 * recording with no prompt, and meetings without recording rights or access information.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calmelio.ctm.android.support.v4.client.WelcomeScreenActivity;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;

public class MeetingOptionsTest extends AppTest {

	/** Joins the meeting as a guest and opens the Options tab. */
	private void options(String meeting) {
		join(meeting);
		host.tap("Options");
	}

	private void moderatorPin() {
		// The prompt must already be on screen, because nothing waits for it here.
		assertTrue(host.describe().contains("Enter the moderator PIN"));
		host.type("EditText", "9999");
		host.tap("Continue");
	}

	private boolean on(String toggle) {
		// Throws ClassCastException if the named view is not a CompoundButton.
		return ((CompoundButton) host.find(toggle)).isChecked();
	}

	/** What the stand-in knows of meeting 1000, e.g. "M-1000 Weekly sync locked recording". */
	private String meeting1000() {
		// Later lines, such as the app's own entry, are left out of the comparison.
		return server.control("meeting=1000").split("\n")[0];
	}

	@Test
	public void lockGoesThroughTheModeratorPinAndFollowsTheEngine() {
		options("1000");
		host.tap("lockMeetingButton");
		moderatorPin();
		waitUntil(() -> on("lockMeetingButton"));
		assertEquals("M-1000 Weekly sync locked", meeting1000());
		server.control("meeting=1000&action=unlock");
		waitUntil(() -> !on("lockMeetingButton"));
		assertFalse(on("lockMeetingButton"));
	}

	@Test
	public void moderatorRightsLostOnTheServerComeBackWithTheStoredPin() {
		options("1000");
		host.tap("lockMeetingButton");
		moderatorPin();
		waitUntil(() -> on("lockMeetingButton"));
		// The next command fails on the server with code 3013, yet the tap must still turn locking
		// off with no dialog shown.
		server.control("action=fail&code=3013");
		host.tap("lockMeetingButton");
		waitUntil(() -> !on("lockMeetingButton"));
		assertEquals("M-1000 Weekly sync", meeting1000());
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void recordingStartsAfterTheOwnerPinPromptAndStopsThatRecording() {
		options("1000");
		host.tap("recordingButton");
		moderatorPin();
		assertTrue(host.describe().contains("Enter a PIN to protect this recording."));
		// Continue is tapped without typing, so the recording PIN is left empty.
		host.tap("Continue");
		waitUntil(() -> on("recordingButton"));
		assertEquals("M-1000 Weekly sync recording", meeting1000());
		host.tap("recordingButton");
		waitUntil(() -> !on("recordingButton"));
		assertEquals("M-1000 Weekly sync", meeting1000());
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void streamingToggleFollowsTheStandIn() {
		options("1000");
		host.tap("streamingButton");
		moderatorPin();
		waitUntil(() -> on("streamingButton"));
		assertEquals("M-1000 Weekly sync streaming", meeting1000());
		host.tap("streamingButton");
		waitUntil(() -> !on("streamingButton"));
		assertEquals("M-1000 Weekly sync", meeting1000());
	}

	@Test
	public void terminateEndsTheMeetingForAllAndReturnsToTheWelcomeScreen() {
		options("1000");
		host.tap("terminateButton");
		moderatorPin();
		assertTrue(host.describe().contains("End the meeting for all participants?"));
		host.tap("Yes");
		waitUntil(() -> host.top() instanceof WelcomeScreenActivity);
		assertTrue(host.find("meetingIDField").isShown());
		assertTrue(ShadowCUDTCallAdapter.last().isClosed());
		// The trailing newline shows that nothing but the meeting line remains.
		assertEquals("M-1000 Weekly sync\n", server.control("meeting=1000"));
	}

	@Test
	public void callInInfoShowsTheAccessTextWithThePinAndMailsIt() {
		// The PIN is typed by hand here, into the field found as EditText.
		join("2000");
		host.type("EditText", "1234");
		host.tap("Continue");
		host.tap("Options");
		host.tap("callInInfoButton");
		waitUntil(() -> ((TextView) host.find("phoneAccessView")).length() > 0);
		String text = ((TextView) host.find("phoneAccessView")).getText().toString();
		// The access text must end with the dial-in number followed by the meeting number and PIN,
		// each closed by #.
		assertTrue(text, text.endsWith("+1 555 0100, then 2000#1234#"));
		host.tap("email");
		// The last intent the host recorded as leaving the app is the chooser that wraps the mail.
		Intent chooser = host.external.get(host.external.size() - 1);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cancelledPromptsLeaveEverythingAsItWas() {
		options("1000");
		host.tap("lockMeetingButton");
		// Cancels the moderator PIN prompt; for recording, the prompt cancelled is the one that
		// follows the moderator PIN.
		host.tap("Cancel");
		assertTrue(host.find("lockMeetingButton").isEnabled());
		assertFalse(on("lockMeetingButton"));
		host.tap("recordingButton");
		moderatorPin();
		host.tap("Cancel");
		assertTrue(host.find("recordingButton").isEnabled());
		assertFalse(on("recordingButton"));
		host.tap("terminateButton");
		host.tap("No");
		assertTrue(host.find("terminateButton").isEnabled());
		assertTrue(host.top() instanceof MeetingTabContainer);
		assertEquals("M-1000 Weekly sync", meeting1000());
		assertFalse(ShadowCUDTCallAdapter.last().isClosed());
	}

	@Test
	public void signedInOwnerRecordsWithoutPrompts() {
		// Signs in through the server form rather than through saved preferences.
		start();
		host.type("serverAddressField", server.getAddress());
		host.type("loginField", "dan");
		host.type("passwordField", "dan-pass");
		host.tap("doneButton");
		host.type("meetingIDField", "2000");
		host.tap("connectButton");
		host.tap("Options");
		// Streaming stays unavailable to this signed-in owner in meeting 2000.
		assertFalse(host.find("streamingButton").isEnabled());
		host.tap("recordingButton");
		assertTrue(host.dialogs().isEmpty());
		waitUntil(() -> on("recordingButton"));
		assertTrue(server.control("meeting=2000").startsWith("M-2000 Board room recording\n"));
	}

	@Test
	public void meetingsWithoutRecordingRightsOrAccessInfoSaySo() {
		options("2201");
		// Meeting 2201 shows recording disabled, while 2202 hides it altogether.
		assertFalse(host.find("recordingButton").isEnabled());
		host.back();
		host.tap("Yes");
		waitUntil(() -> host.top() instanceof WelcomeScreenActivity);
		host.type("meetingIDField", "2202");
		host.tap("connectButton");
		host.tap("Options");
		assertFalse(host.describe().contains("recordingButton"));
		host.tap("callInInfoButton");
		waitUntil(() -> ((TextView) host.find("phoneAccessView")).length() > 0);
		assertEquals("No phone access information is available.", ((TextView) host.find("phoneAccessView")).getText().toString());
	}
}
