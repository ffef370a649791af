/*
 * Checks two ways a meeting ends. Leaving by Back asks first, and only Yes closes the call and
 * removes the mobile user from the server's roster. A server kill of that user with code 8 returns
 * to the welcome screen with the str_error_minus735 text.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.calmelio.ctm.android.support.v4.client.WelcomeScreenActivity;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;

public class HangUpTest extends AppTest {

	@Test
	public void backAsksThenYesLeavesTheMeeting() {
		join("1000");
		host.back();
		assertTrue(host.describe().contains("Leave the meeting?"));
		// No must keep the meeting screen up and the call open.
		host.tap("No");
		assertEquals(MeetingTabContainer.class, host.top().getClass());
		assertFalse(ShadowCUDTCallAdapter.last().isClosed());
		host.back();
		host.tap("Yes");
		assertEquals(WelcomeScreenActivity.class, host.top().getClass());
		assertTrue(ShadowCUDTCallAdapter.last().isClosed());
		assertFalse(server.control("meeting=1000").contains("Mobile user"));
	}

	@Test
	public void callEndedWithErrorEightIsToldOnTheWelcomeScreen() {
		join("1000");
		server.control("meeting=1000&action=kill&name=Mobile%20user&code=8");
		waitUntil(() -> host.top() instanceof WelcomeScreenActivity && shows(str(R.string.str_error_minus735)));
	}
}
