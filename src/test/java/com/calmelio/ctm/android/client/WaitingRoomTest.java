/*
 * Checks the waiting room of meeting 4000. A guest stays there until a moderator joins on the
 * server or the guest enters the moderator PIN, a signed-in moderator gets in, and backing out
 * with Yes hangs up to the welcome screen.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;

import com.calmelio.ctm.android.support.v4.client.WelcomeScreenActivity;
import com.calmelio.ctm.encryption.BlowfishImpl;

public class WaitingRoomTest extends AppTest {

	private boolean waiting() {
		return host.describe().contains("Waiting room");
	}

	@Test
	public void guestWaitsUntilTheModeratorComes() {
		join("4000");
		assertTrue(waiting());
		// A guest is still waiting after three seconds, unlike the signed-in moderator below.
		host.waitFor(Duration.ofSeconds(3));
		assertTrue(waiting());
		// A moderator joining on the server side must let the guest in.
		server.control("meeting=4000&action=join&name=Mona&moderator=true");
		host.settle();
		assertFalse(waiting());
	}

	@Test
	public void moderatorIsLetInAfterTwoSeconds() {
		// The password preference is stored encrypted with BlowfishImpl, keyed by the login, as
		// the app reads it.
		prefs().edit().putString("username", "eve").putString("password", BlowfishImpl.encrypt("eve", "eve-pass")).commit();
		join("4000");
		// Three seconds covers the two seconds after which the moderator is expected to be let in.
		host.waitFor(Duration.ofSeconds(3));
		assertFalse(waiting());
		// The server's roster must no longer list anyone as waiting.
		assertFalse(server.control("meeting=4000").contains("waiting"));
	}

	@Test
	public void moderatorPinLetsTheGuestIn() {
		join("4000");
		host.tap("enterModeratorPinButton");
		host.type("custom/0", "4444");
		host.tap("Continue");
		assertFalse(waiting());
		assertTrue(server.control("meeting=4000").contains("engine moderator"));
	}

	@Test
	public void cancelHangsUp() {
		join("4000");
		host.back();
		host.tap("Yes");
		assertEquals(WelcomeScreenActivity.class, host.top().getClass());
	}
}
