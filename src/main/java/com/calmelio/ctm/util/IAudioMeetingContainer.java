package com.calmelio.ctm.util;

import android.app.Activity;
import android.content.Context;

/**
 * Interface between audio meeting and container
 */
public interface IAudioMeetingContainer 
{
	/**
	 * Implementations supply these to the audio meeting.
	 */
	Context getContext();
	Activity getActivity();
	void onAudioFocusLost();
	void onAudioFocusGained();
}
