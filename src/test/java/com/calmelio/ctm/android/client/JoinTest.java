/*
 * Exercises joining a meeting end to end against the server started for each test. It covers
 * joining as a guest by number, joining one's own room or choosing between two, the XT button, a
 * launch link, PIN and knock prompts, cancelled and failed connects, fail-over to a second server,
 * and silent retry of meeting commands. Success is read in three ways: the meeting screen on top,
 * the roster text the server returns from control, and the state of the call adapter or the app's
 * meeting controller. startSignedIn stores the password in preferences, encrypted with the login
 * as the key.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.encryption.BlowfishImpl;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;
import com.calmelio.ctm.stubs.server.StandInServer;

/** Joining a meeting: jobs 2, 10-17. */
public class JoinTest extends AppTest {

	private boolean inMeeting() {
		return host.top() instanceof MeetingTabContainer;
	}

	private void connectTo(String number) {
		host.type("meetingIDField", number);
		host.tap("connectButton");
	}

	private Activity startSignedIn(String login) {
		// The password is saved as BlowfishImpl.encrypt(login, login + "-pass"), e.g. ann-pass
		// under key ann, so the app starts signed in.
		prefs().edit().putString("username", login).putString("password", BlowfishImpl.encrypt(login, login + "-pass")).commit();
		return startWithServer();
	}

	private List<String> participants() {
		List<String> names = new ArrayList<String>();
		// Names come from the app's meeting controller, not from the server, so they show what the
		// client has learned.
		for (IParticipant p : ((MobileApp) RuntimeEnvironment.getApplication()).getMeetingController().getParticipants()) {
			names.add(p.getName());
		}
		return names;
	}

	@Test
	public void guestJoinsByNumber() {
		startWithServer();
		connectTo("1000");
		waitUntil(this::inMeeting);
		String cuid = ShadowCUDTCallAdapter.last().getLocalCUID();
		// The local CUID must hold no lower-case letters.
		assertEquals(cuid.toUpperCase(), cuid);
		// Roster lines are tab-separated: CUID, display name, then tags such as engine.
		assertTrue(server.control("meeting=1000").contains(cuid + "\tMobile user\tengine"));
		// A participant already in meeting 1000 on the server must reach the app's list, and then
		// one added through control must follow.
		waitUntil(() -> participants().contains("Cleo Chen"));
		server.control("meeting=1000&action=join&name=Dora");
		waitUntil(() -> participants().contains("Dora"));
	}

	@Test
	public void joinsWithNoActiveNetwork() {
		// The join must still go through when no active network is reported.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		join("1000");
		waitUntil(this::inMeeting);
	}

	@Test
	public void meetingPinIsAskedAgainWhenWrong() {
		startWithServer();
		connectTo("2000");
		// Meeting 2000 wants a PIN: the 3005 text appears, a wrong PIN brings the invalid-PIN text
		// and the prompt again, and 1234 lets the guest in.
		waitUntil(() -> shows(str(R.string.str_error_3005)));
		host.type(str(R.string.str_pin), "1111");
		host.tap(str(R.string.str_continue));
		waitUntil(() -> shows(str(R.string.str_error_invalid_pin)));
		host.type(str(R.string.str_pin), "1234");
		host.tap(str(R.string.str_continue));
		waitUntil(this::inMeeting);
		// The guest must also hold a logged-in session entry on the server.
		assertTrue(server.control("meeting=2000").contains("session\tguest\tlogged in"));
	}

	@Test
	public void emptyNumberIsRefusedWithTheKeyboardOnTheField() {
		startWithServer();
		host.tap("connectButton");
		assertTrue(shows(str(R.string.str_no_meeting_id)));
		host.tap("OK");
		// Half a second lets focus and the keyboard come back after the dialog closes.
		host.waitFor(Duration.ofMillis(500));
		assertTrue(host.find("meetingIDField").hasFocus());
		InputMethodManager keyboard = (InputMethodManager) host.top().getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void signedInUserJoinsOwnVirtualRoom() {
		startSignedIn("ann");
		// Once signed in, the welcome screen gains the own-room button.
		waitUntil(() -> shows("connectVRButton"));
		host.tap("connectVRButton");
		waitUntil(this::inMeeting);
		assertTrue(server.control("meeting=2101").contains("\tAnn Archer\tengine moderator"));
	}

	@Test
	public void userWithTwoRoomsChoosesOne() {
		startSignedIn("dan");
		waitUntil(() -> shows("connectVRButton"));
		host.tap("connectVRButton");
		// Dan has two rooms, so a chooser appears with the 5050 text; picking the second room
		// joins meeting 2202.
		waitUntil(() -> shows(str(R.string.str_error_5050)));
		host.tap("Dan's second room");
		waitUntil(this::inMeeting);
		assertTrue(server.control("meeting=2202").contains("\tDan Dorsey\tengine"));
	}

	@Test
	public void xtButtonJoinsMeetingOne() {
		start();
		// The /xtd address switches the welcome screen to the XT button and removes the number
		// field.
		host.type("serverAddressField", server.getAddress() + "/xtd");
		host.tap("doneButton");
		waitUntil(() -> shows("connectXTButton"));
		assertFalse(shows("meetingIDField"));
		host.tap("connectXTButton");
		waitUntil(this::inMeeting);
		assertTrue(server.control("meeting=1").contains("\tengine"));
	}

	@Test
	public void knockingOnALockedMeetingIsAdmitted() {
		startWithServer();
		connectTo("3000");
		waitUntil(() -> shows(str(R.string.str_knock)));
		host.tap("Yes");
		// The admit call is repeated every 100 ms until the server answers admitted, since the
		// knock may not have reached it yet.
		waitUntil(() -> server.control("meeting=3000&action=admit").startsWith("admitted"));
		waitUntil(this::inMeeting);
		assertTrue(server.control("meeting=3000").contains("\tMobile user\tengine"));
	}

	@Test
	public void refusedKnockAndClosedMeetingAreTold() {
		startWithServer();
		connectTo("3000");
		waitUntil(() -> shows(str(R.string.str_knock)));
		host.tap("Yes");
		waitUntil(() -> server.control("meeting=3000&action=refuse").startsWith("refused"));
		waitUntil(() -> shows(str(R.string.str_error_4011)));
		host.tap("OK");
		waitUntil(() -> shows("meetingIDField"));
		// a locked meeting without knocking offers none
		connectTo("3100");
		waitUntil(() -> shows(str(R.string.str_error_4010)));
		assertFalse(shows(str(R.string.str_knock)));
		host.tap("OK");
		waitUntil(() -> shows("meetingIDField"));
	}

	@Test
	public void cancelWhileConnectingLogsTheMeetingOut() {
		startWithServer();
		connectTo("3000");
		waitUntil(() -> shows(str(R.string.str_knock)));
		host.tap("Yes");
		// Cancel is tapped only once the server lists the app as knocking, so the later admit
		// finds a pending knock.
		waitUntil(() -> server.control("meeting=3000").contains("\tknocking"));
		host.tap("cancelButton");
		waitUntil(() -> shows("meetingIDField"));
		// the connect, admitted late, logs out of the meeting instead of joining it
		waitUntil(() -> server.control("meeting=3000&action=admit").startsWith("admitted"));
		// Two seconds give the late connect time to log out before the roster is read.
		host.waitFor(Duration.ofSeconds(2));
		String roster = server.control("meeting=3000");
		assertFalse(roster, roster.contains("engine") || roster.contains("session"));
		assertFalse(inMeeting());
	}

	@Test
	public void failedConnectComesBackToTheWelcomeScreen() throws Exception {
		startWithServer();
		// The next connect of the call adapter fails with -735, and that error's text must be
		// shown.
		ShadowCUDTCallAdapter.failNextConnectWith(-735);
		connectTo("1000");
		waitUntil(() -> shows(str(R.string.str_error_minus735)));
		host.tap("OK");
		waitUntil(() -> shows("meetingIDField"));
		// an unreachable server brings back the server form
		server.stop();
		connectTo("1000");
		waitUntil(() -> shows(str(R.string.str_error_server_unreachable)));
		host.tap("OK");
		waitUntil(() -> shows("serverAddressField"));
	}

	@Test
	public void signInRefusedAtStartBringsBackTheServerForm() {
		// The stored password decrypts to wrong rather than ann-pass, so the server refuses the
		// sign-in.
		prefs().edit().putString("username", "ann").putString("password", BlowfishImpl.encrypt("ann", "wrong")).commit();
		startWithServer();
		waitUntil(() -> shows("serverAddressField"));
	}

	@Test
	public void launchLinkJoinsUnderItsNickname() {
		// The link carries the server address, the meeting ID and NICKNAME in its query, and the
		// nickname becomes the roster name.
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("meet:" + server.getAddress() + "/x?ID=1000&NICKNAME=Ann"),
				RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
		waitUntil(this::inMeeting);
		assertTrue(server.control("meeting=1000").contains("\tAnn\tengine"));
	}

	@Test
	public void redundancyConnectsOnTheSecondServer() throws Exception {
		failsOverToASecondServer("redundancy");
	}

	@Test
	public void callThatCannotReachTheMediaServerFailsOverToTheSameMeeting() throws Exception {
		failsOverToASecondServer("unreachable");
	}

	/** Joins meeting 5000, whose server fails it over (redundancy: CODE 5028; unreachable: call error -717). */
	private void failsOverToASecondServer(String how) throws Exception {
		// The second server starts from the same seed, so it also knows meeting 5000.
		StandInServer second = StandInServer.start("stubs/seed.xml");
		try {
			second.control("meeting=5000&action=redundancy&address=" + second.getAddress());
			// The first server is told how meeting 5000 fails over, by redundancy or as
			// unreachable, and it names the second server.
			server.control("meeting=5000&action=" + how + "&address=" + second.getAddress());
			final List<TextView> status = new ArrayList<TextView>();
			// Records the status line of each ConnectingActivity as it starts; the first one must
			// end up showing str_connectionretry formatted with 1 and 1.
			RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Callbacks() {
				@Override
				public void onActivityStarted(Activity activity) {
					if (activity instanceof ConnectingActivity) {
						status.add((TextView) activity.findViewById(R.id.belowTextView));
					}
				}
			});
			startWithServer();
			connectTo("5000");
			waitUntil(this::inMeeting);
			assertEquals(String.format(str(R.string.str_connectionretry), 1, 1), status.get(0).getText().toString());
			assertTrue(second.control("meeting=5000").contains("\tMobile user\tengine"));
			// No engine entry may stay on the first server after fail-over.
			assertFalse(server.control("meeting=5000").contains("engine"));
			// The call is ended here, while the second server still runs, because stopServer only
			// ends a call before stopping the main server.
			ShadowCUDTCallAdapter.last().close();
			host.settle();
		} finally {
			// Stopping in finally frees the second server even when an assertion fails.
			second.stop();
		}
	}

	@Test
	public void meetingCommandsRecoverSilently() {
		startSignedIn("ann");
		waitUntil(() -> shows("connectVRButton"));
		host.tap("connectVRButton");
		waitUntil(this::inMeeting);
		host.tap("Options");
		// the session is gone: signed in again, the command is repeated
		server.control("action=fail&code=1060");
		host.tap("streamingButton");
		waitUntil(() -> host.describe().contains("streamingButton: ON"));
		// a busy server: the command is repeated
		server.control("action=fail&code=3001&count=2");
		host.tap("callInInfoButton");
		waitUntil(() -> shows("join?ID=2101"));
		// No generic error text may appear after either recovery.
		assertFalse(shows(str(R.string.str_error)));
	}

	/** Activity callbacks that do nothing unless overridden. */
	private static class Callbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
