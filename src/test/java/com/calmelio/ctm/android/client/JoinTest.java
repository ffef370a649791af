package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Lets time pass until the condition holds (at most 20 s). */
	private void until(BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(host.describe(), i < 200);
			host.waitFor(Duration.ofMillis(100));
		}
	}

	private boolean shows(String text) {
		return host.describe().contains(text);
	}

	private boolean inMeeting() {
		return host.top() instanceof MeetingTabContainer;
	}

	private void join(String number) {
		host.type("meetingIDField", number);
		host.tap("connectButton");
	}

	private Activity startSignedIn(String login) {
		prefs().edit().putString("username", login).putString("password", BlowfishImpl.encrypt(login, login + "-pass")).commit();
		return startWithServer();
	}

	private List<String> participants() {
		List<String> names = new ArrayList<String>();
		for (IParticipant p : ((MobileApp) RuntimeEnvironment.getApplication()).getMeetingController().getParticipants()) {
			names.add(p.getName());
		}
		return names;
	}

	@Test
	public void guestJoinsByNumber() {
		startWithServer();
		join("1000");
		until(this::inMeeting);
		String cuid = ShadowCUDTCallAdapter.last().getLocalCUID();
		assertEquals(cuid.toUpperCase(), cuid);
		assertTrue(server.control("meeting=1000").contains(cuid + "\tMobile user\tengine"));
		until(() -> participants().contains("Cleo Chen"));
		server.control("meeting=1000&action=join&name=Dora");
		until(() -> participants().contains("Dora"));
	}

	@Test
	public void meetingPinIsAskedAgainWhenWrong() {
		startWithServer();
		join("2000");
		until(() -> shows(str(R.string.str_error_3005)));
		host.type(str(R.string.str_pin), "1111");
		host.tap(str(R.string.str_continue));
		until(() -> shows(str(R.string.str_error_invalid_pin)));
		host.type(str(R.string.str_pin), "1234");
		host.tap(str(R.string.str_continue));
		until(this::inMeeting);
		assertTrue(server.control("meeting=2000").contains("session\tguest\tlogged in"));
	}

	@Test
	public void emptyNumberIsRefusedWithTheKeyboardOnTheField() {
		startWithServer();
		host.tap("connectButton");
		assertTrue(shows(str(R.string.str_no_meeting_id)));
		host.tap("OK");
		host.waitFor(Duration.ofMillis(500));
		assertTrue(host.find("meetingIDField").hasFocus());
		InputMethodManager keyboard = (InputMethodManager) host.top().getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void signedInUserJoinsOwnVirtualRoom() {
		startSignedIn("ann");
		until(() -> shows("connectVRButton"));
		host.tap("connectVRButton");
		until(this::inMeeting);
		assertTrue(server.control("meeting=2101").contains("\tAnn Archer\tengine moderator"));
	}

	@Test
	public void userWithTwoRoomsChoosesOne() {
		startSignedIn("dan");
		until(() -> shows("connectVRButton"));
		host.tap("connectVRButton");
		until(() -> shows(str(R.string.str_error_5050)));
		host.tap("Dan's second room");
		until(this::inMeeting);
		assertTrue(server.control("meeting=2202").contains("\tDan Dorsey\tengine"));
	}

	@Test
	public void xtButtonJoinsMeetingOne() {
		start();
		host.type("serverAddressField", server.getAddress() + "/xtd");
		host.tap("doneButton");
		until(() -> shows("connectXTButton"));
		assertFalse(shows("meetingIDField"));
		host.tap("connectXTButton");
		until(this::inMeeting);
		assertTrue(server.control("meeting=1").contains("\tengine"));
	}

	@Test
	public void knockingOnALockedMeetingIsAdmitted() {
		startWithServer();
		join("3000");
		until(() -> shows(str(R.string.str_knock)));
		host.tap("Yes");
		until(() -> server.control("meeting=3000&action=admit").startsWith("admitted"));
		until(this::inMeeting);
		assertTrue(server.control("meeting=3000").contains("\tMobile user\tengine"));
	}

	@Test
	public void refusedKnockAndClosedMeetingAreTold() {
		startWithServer();
		join("3000");
		until(() -> shows(str(R.string.str_knock)));
		host.tap("Yes");
		until(() -> server.control("meeting=3000&action=refuse").startsWith("refused"));
		until(() -> shows(str(R.string.str_error_4011)));
		host.tap("OK");
		until(() -> shows("meetingIDField"));
		// a locked meeting without knocking offers none
		join("3100");
		until(() -> shows(str(R.string.str_error_4010)));
		assertFalse(shows(str(R.string.str_knock)));
		host.tap("OK");
		until(() -> shows("meetingIDField"));
	}

	@Test
	public void cancelWhileConnectingLogsTheMeetingOut() {
		startWithServer();
		join("3000");
		until(() -> shows(str(R.string.str_knock)));
		host.tap("Yes");
		until(() -> server.control("meeting=3000").contains("knock\t"));
		host.tap("cancelButton");
		until(() -> shows("meetingIDField"));
		// the connect, admitted late, logs out of the meeting instead of joining it
		until(() -> server.control("meeting=3000&action=admit").startsWith("admitted"));
		host.waitFor(Duration.ofSeconds(2));
		String roster = server.control("meeting=3000");
		assertFalse(roster, roster.contains("engine") || roster.contains("session"));
		assertFalse(inMeeting());
	}

	@Test
	public void failedConnectComesBackToTheWelcomeScreen() throws Exception {
		startWithServer();
		ShadowCUDTCallAdapter.failNextConnectWith(-735);
		join("1000");
		until(() -> shows(str(R.string.str_error_minus735)));
		host.tap("OK");
		until(() -> shows("meetingIDField"));
		// an unreachable server brings back the server form
		server.stop();
		join("1000");
		until(() -> shows(str(R.string.str_error_server_unreachable)));
		host.tap("OK");
		until(() -> shows("serverAddressField"));
	}

	@Test
	public void signInRefusedWhileConnectingBringsBackTheServerForm() {
		prefs().edit().putString("username", "ann").putString("password", BlowfishImpl.encrypt("ann", "wrong")).commit();
		startWithServer();
		join("1000");
		until(() -> shows(str(R.string.str_error_1080)));
		host.tap("OK");
		until(() -> shows("serverAddressField"));
	}

	@Test
	public void launchLinkJoinsUnderItsNickname() {
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("meet:" + server.getAddress() + "/x?ID=1000&NICKNAME=Ann"),
				RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
		until(this::inMeeting);
		assertTrue(server.control("meeting=1000").contains("\tAnn\tengine"));
	}

	@Test
	public void redundancyConnectsOnTheSecondServer() throws Exception {
		StandInServer second = StandInServer.start("stubs/seed.xml");
		try {
			second.control("meeting=5000&action=redundancy&address=" + second.getAddress());
			server.control("meeting=5000&action=redundancy&address=" + second.getAddress());
			final List<TextView> status = new ArrayList<TextView>();
			RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Callbacks() {
				@Override
				public void onActivityStarted(Activity activity) {
					if (activity instanceof ConnectingActivity) {
						status.add((TextView) activity.findViewById(R.id.belowTextView));
					}
				}
			});
			startWithServer();
			join("5000");
			until(this::inMeeting);
			assertEquals(String.format(str(R.string.str_connectionretry), 1, 1), status.get(0).getText().toString());
			assertTrue(second.control("meeting=5000").contains("\tMobile user\tengine"));
			assertFalse(server.control("meeting=5000").contains("engine"));
			ShadowCUDTCallAdapter.last().close();
			host.settle();
		} finally {
			second.stop();
		}
	}

	@Test
	public void meetingCommandsRecoverSilently() {
		startSignedIn("ann");
		until(() -> shows("connectVRButton"));
		host.tap("connectVRButton");
		until(this::inMeeting);
		host.tap("Options");
		// the session is gone: signed in again, the command is repeated
		server.control("action=fail&code=1060");
		host.tap("streamingButton");
		until(() -> host.describe().contains("streamingButton: ON"));
		// a busy server: the command is repeated
		server.control("action=fail&code=3001&count=2");
		host.tap("callInInfoButton");
		until(() -> shows("join?ID=2101"));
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
