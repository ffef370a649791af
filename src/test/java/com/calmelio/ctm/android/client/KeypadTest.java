/*
 * Checks the in-call keypad: each of its twelve keys adds its tone to what the call adapter
 * records, in tap order. Meeting 2000, joined with PIN 1234, shows no Keypad menu entry.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;

public class KeypadTest extends AppTest {

	@Test
	public void eachKeySendsItsTone() {
		join("1000");
		host.menu("Keypad");
		for (String key : new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" }) {
			host.tap(key);
		}
		assertEquals("123456789*0#", ShadowCUDTCallAdapter.last().getDTMF());
	}

	@Test
	public void meetingThatHidesTonesHasNoKeypad() {
		join("2000", "1234");
		assertFalse(host.describe().contains("[menu] Keypad"));
	}
}
