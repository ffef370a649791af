package com.calmelio.ctm.android.meeting.events;

/**
 * Interface to implement in order to receive meeting events
 */
public interface MeetingEventListener
{

	/**
	 * Called when streaming begins
	 */
	public void onStreamingStarted();

	/**
	 * Called when streaming ends
	 */
	public void onStreamingStopped();

	/**
	 * Called when streaming is enabled
	 */
	public void onStreamingEnabled();

	/**
	 * Called when streaming is disabled
	 */
	public void onStreamingDisabled();

	/**
	 * Called when recording starts
	 * @param recordingId - the recording ID
	 */
	public void onRecordingStarted(String recordingId);

	/**
	 * Called when recording ends
	 * @param recordingId - the recording ID
	 */
	public void onRecordingFinished(String recordingId);

	/**
	 * Called when the user moves to the waiting room.
	 */
	public void onEnterWaitingRoom();

	/**
	 * Called when the user moves out of the waiting room.
	 */
	public void onLeaveWaitingRoom();

	/**
	 * Called when lecture mode is enabled.
	 */
	public void onLectureModeAvailable();

	/**
	 * Called when lecture mode is disabled.
	 */
	public void onLectureModeNotAvailable();
}
