/*
 * Checks what a cold start shows: the server form without a saved server, the meeting form with
 * one, and the Preferences activity reached from the menu.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.preference.PreferenceActivity;

import com.calmelio.ctm.android.support.v4.client.WelcomeScreenActivity;

public class StartTest extends AppTest {

	@Test
	public void coldStartWithoutServerShowsTheServerForm() {
		// start returns the launched activity, which must be the welcome screen in both cases.
		assertEquals(WelcomeScreenActivity.class, start().getClass());
		assertTrue(host.find("serverAddressField").isShown());
		assertTrue(host.find("doneButton").isShown());
	}

	@Test
	public void coldStartWithSavedServerShowsTheMeetingForm() {
		assertEquals(WelcomeScreenActivity.class, startWithServer().getClass());
		assertTrue(host.find("meetingIDField").isShown());
		assertTrue(host.find("connectButton").isShown());
	}

	@Test
	public void preferencesButtonOpensPreferencesWithItsEntries() {
		startWithServer();
		host.tap("menu_preferences_item");
		// The top activity is cast to PreferenceActivity so findPreference can look up the entry
		// by its key.
		PreferenceActivity preferences = (PreferenceActivity) host.top();
		assertEquals(Preferences.class, preferences.getClass());
		assertNotNull(preferences.findPreference("webappURL"));
		assertTrue(host.describe().contains("Server address"));
	}
}
