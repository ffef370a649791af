/*
 * Opens the call statistics from the meeting menu, which needs the showCallStatistics preference,
 * and checks the figures the engine reports and their refresh after an audio focus loss.
 */
package com.calmelio.ctm.android.client;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import org.junit.Test;

import android.media.AudioManager;
import android.widget.TextView;

public class StatisticsTest extends AppTest {

	private String shown(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	@Test
	public void statisticsShowTheEngineFiguresEachSecond() {
		prefs().edit().putBoolean("showCallStatistics", true).commit();
		join("1000");
		host.menu("Statistics");
		assertEquals("Stand-in MCU", shown("statsDestination"));
		assertEquals("1024 / 1024", shown("statsBWCaps"));
		assertEquals("24 / 24", shown("statsAudioBW"));
		assertEquals("VGA / VGA", shown("statsVideoSize"));
		// A transient audio focus loss should bring audio bandwidth to zero; waiting 1100 ms lets
		// a one-second refresh run with a margin.
		host.audioFocus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		host.waitFor(Duration.ofMillis(1100));
		assertEquals("0 / 0", shown("statsAudioBW"));
	}
}
