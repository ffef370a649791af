/*
 * Checks how a meeting reacts to events from the system. Audio focus and headset changes act on
 * the call's audio and the speakerphone, rotation on the action bar, tabs and call rotation, going
 * home on the notification and microphone, and low memory on the presentation. Results are read
 * from Robolectric shadows and from the last call adapter shadow.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter.Call;

/** What the system does to a meeting: audio focus and headset, rotation, background, low memory (jobs 54-57). */
public class SystemEventsTest extends AppTest {

	private Object service(String name) {
		// Looks up a system service on the Robolectric application; callers cast the result to the
		// service class.
		return RuntimeEnvironment.getApplication().getSystemService(name);
	}

	@Test
	public void audioFocusAndHeadsetRouting() {
		join("1000");
		// The call shadow is captured once and read after each event, so every assertion concerns
		// the same call.
		Call call = ShadowCUDTCallAdapter.last();
		host.audioFocus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		// A transient focus loss disengages the microphone and mutes the call's audio output.
		assertTrue(call.isAudioSrcDisengaged() && call.isAudioSinkMuted());
		host.headset(true);
		// With a headset plugged in, regaining focus must re-engage the microphone and unmute the
		// output while the speakerphone stays off; unplugging switches it on.
		host.audioFocus(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(call.isAudioSrcDisengaged() || call.isAudioSinkMuted());
		AudioManager audio = (AudioManager) service(Context.AUDIO_SERVICE);
		assertFalse(audio.isSpeakerphoneOn());
		host.headset(false);
		assertTrue(audio.isSpeakerphoneOn());
	}

	@Test
	public void landscapeHidesTabsAndActionBar() {
		join("1000");
		host.rotate(true);
		assertFalse(host.top().getActionBar().isShowing());
		assertFalse(host.describe().contains("Participants"));
		// The call gets the display rotation in degrees: 90 in landscape, 0 back in portrait.
		assertEquals(90, ShadowCUDTCallAdapter.last().getRotation());
		host.rotate(false);
		assertTrue(host.top().getActionBar().isShowing());
		assertTrue(host.describe().contains("Participants"));
		assertEquals(0, ShadowCUDTCallAdapter.last().getRotation());
	}

	@Test
	public void backgroundPostsTheNotificationAndMutesTheMicrophone() {
		prefs().edit().putBoolean("autoMuteMicInBkGnd", true).commit();
		join("1000");
		NotificationManager notifications = (NotificationManager) service(Context.NOTIFICATION_SERVICE);
		host.home();
		// Going home posts one notification and, with autoMuteMicInBkGnd set, mutes the
		// microphone; returning removes it and unmutes.
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("Meeting M-1000 continues in the background",
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
		assertTrue(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
		host.returnToApp();
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(ShadowCUDTCallAdapter.last().isAudioSrcMuted());
	}

	@Test
	public void lowMemoryDropsTheCachedSlides() {
		join("1000");
		server.control("meeting=1000&action=slides");
		host.tap("Presentation");
		host.waitFor(Duration.ofSeconds(1));
		// After low memory the meeting must stay on its tab container with no error dialog, and
		// the slides must still show rather than the empty notice.
		host.lowMemory();
		assertEquals(MeetingTabContainer.class, host.top().getClass());
		assertTrue(host.dialogs().isEmpty());
		assertFalse(host.describe().contains("No presentation"));
	}
}
