package com.calmelio.ctm.android.call;

import java.util.Map;

/**
 * This interface defines a participant interface.
 */
public interface IParticipant {
	/**
	 * Returns identifier of the user (IP address or so).
	 * 
	 * @return a string in form of sip:user@domain.
	 */
	String getCUID();

	/**
	 * Returns the displayed name of the user.
	 * 
	 * @return the actual name.
	 */
	String getName();

	/** Returns a collection of properties grouped by type. */
	Map<String, String> getProperties();

	/** Checks for ability to transmit video. */
	boolean hasVideoSrc();

	/** Checks for ability to present content. */
	boolean hasContentSrc();

	/** Checks for ability to transmit audio. */
	boolean hasAudioSrc();

	/** Checks for ability to display video. */
	boolean hasVideoSink();

	/** Checks for ability to display content. */
	boolean hasContentSink();

	/** Checks for ability to play audio. */
	boolean hasAudioSink();

	/** Checks for ability to chat. */
	boolean isChatCapable();

	/** Checks for ability to FECC. */
	boolean isFeccCapable();

	/** Checks whether the participant is actually sending video. */
	boolean isSendingVideo();

	/** Checks whether the participant is actually sending content. */
	boolean isSendingContent();

	/** Checks whether the participant is actually sending audio. */
	boolean isSendingAudio();

	/** Checks whether the participant is actually receiving video. */
	boolean isReceivingVideo();

	/** Checks whether the participant is actually receiving content. */
	boolean isReceivingContent();

	/** Checks whether the participant is actually receiving audio. */
	boolean isReceivingAudio();

	/** Checks whether the participant is actually audio muted. */
	boolean isAudioMutedAtServer();

	/** Checks whether the participant is actually video muted. */
	boolean isVideoMutedAtServer();

	/** Checks whether the participant is currently speaker. */
	boolean isSpeaking();

	/** Checks whether the participant is currently waiting to be speaker. */
	boolean isRequesting();

	/** Checks whether the participant is currently presenter. */
	boolean isPresenting();

	/** Checks whether the participant is currently lecturer. */
	boolean isLecturing();

	/** Checks whether the participant is fake. */
	boolean isFake();

	/** Checks whether local user is participant. */
	boolean isLocal();

	/** Checks whether the participant is moderating. */
	boolean isModerating();
}
