/*
 * Walks through four panels in meeting 1000 and checks each against the engine or the server. The
 * keypad's digits arrive on the last call as DTMF. The statistics show bandwidth caps. The
 * participants list gains a participant who joins on the server. Options lock the meeting with a
 * PIN.
 */
package com.calmelio.ctm.android.client.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.calmelio.ctm.android.client.AppTest;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;

/** The phone's tabs and dialogs as floating panels of the tablet's meeting screen (their details: the phone's tests). */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PanelsTest extends AppTest {

	@Test
	public void keypadStatisticsParticipantsAndOptionsPanelsDoTheirJobs() {
		// Committed before the join so that Statistics is on the menu.
		prefs().edit().putBoolean("showCallStatistics", true).commit();
		join("1000");
		host.tap("planeViewGroup");
		host.menu("Keypad");
		host.tap("5");
		host.tap("#");
		// Digits collect in the order tapped.
		assertEquals("5#", ShadowCUDTCallAdapter.last().getDTMF());

		host.menu("Statistics");
		// Waits, since the statistics text is filled in later.
		waitUntil(() -> ((TextView) host.find("statsBWCaps")).getText().toString().equals("1024 / 1024"));

		host.menu("Participants");
		assertTrue(shows("Cleo Chen"));
		server.control("meeting=1000&action=join&name=Dora Diaz");
		// A participant who joins on the server shows up in the open list.
		waitUntil(() -> shows("Dora Diaz"));

		host.menu("Options");
		host.tap("lockMeetingButton");
		host.type("EditText", "9999");
		host.tap("Continue");
		waitUntil(() -> ((CompoundButton) host.find("lockMeetingButton")).isChecked());
		// The listing's first line is the meeting's header, which gains "locked".
		assertEquals("M-1000 Weekly sync locked", server.control("meeting=1000").split("\n")[0]);
	}
}
