package com.calmelio.ctm.android.call;

import android.content.Context;

/**
 * This interface defines media processing functionality specific for Android.
 */
public interface ICallAdapter {
	/**
	 * Creates media objects necessary to perform a call using OS services.
	 * 
	 * @param callController
	 *            A Call Controller instance that manages the call.
	 * @param callParameters
	 *            Call configuration parameters object.
	 * @throws CallError
	 *             if call failed to connect for some reason.
	 */
	void connect(CallController callController, CallParameters callParameters)
			throws CallError;

	/** Disconnects the call. */
	void disconnect() throws CallError;

	/** Gets the call statistics from media processing adapter. */
	ICallStatistics getCallStatistics();

	/**
	 * Used to send text message to another participant via chat service.
	 * 
	 * @param text
	 *            A text message.
	 * @param participantTarget
	 *            A target CUID to send the message to. If empty string or 'all'
	 *            is passed then the message will be send to all participants
	 *            with chat service ability.
	 * @throws CallError
	 *             if communication is failed for some reason.
	 */
	void sendChatMessage(String text, String participantTarget)
			throws CallError;

	/**
	 * Methods for sending dialtones during a call.
	 * 
	 * @param digits
	 *            should contain characters in range 0-9,A-D,*,#.
	 * @throws CallError
	 *             if communication is failed for some reason.
	 */
	void sendDTMF(String digits) throws CallError;

	/**
	 * Requests to start presentation for local participant.
	 * 
	 * @param forced
	 *            the presentation can be taken immediately.
	 * @throws CallError
	 *             if request is failed for some reason.
	 */
	void sendPresentationRequest(boolean forced) throws CallError;

	/**
	 * Requests to stop presentation for local participant or clean royalty if
	 * there is waiting presenter.
	 * 
	 * @throws CallError
	 *             if request is failed for some reason.
	 */
	void sendPresentationRelease() throws CallError;

	/**
	 * Mutes/unmutes the video source device.
	 * 
	 * @param muted
	 *            to mute or unmute.
	 */
	void setVideoSrcMuted(boolean muted);

	/**
	 * Mutes/unmutes the audio source device.
	 * 
	 * @param muted
	 *            to mute or unmute.
	 */
	void setAudioSrcMuted(boolean muted);

	/**
	 * Mutes/unmutes the content source device.
	 * 
	 * @param muted
	 *            to mute or unmute.
	 */
	void setContentSrcMuted(boolean muted);

	/**
	 * Mutes/unmutes the video sink device.
	 * 
	 * @param muted
	 *            to mute or unmute.
	 */
	void setVideoSinkMuted(boolean muted);

	/**
	 * Mutes/unmutes the audio sink device.
	 * 
	 * @param muted
	 *            to mute or unmute.
	 */
	void setAudioSinkMuted(boolean muted);

	/**
	 * Sets maximal video capture size allowed.
	 * 
	 * @param videoCaptureSize
	 *            maximal allowed video capture size (width * height).
	 */
	void setVideoEncodeSize(VideoEncodeSize videoCaptureSize);

	/**
	 * Sets maximal data rate (kbps) allowed to send.
	 * 
	 * @param maxTxKbps
	 *            maximal Tx data rate allowed.
	 */
	void setMaxTxKbps(int maxTxKbps);

	/**
	 * Sets maximal data rate (kbps) allowed to receive.
	 * 
	 * @param maxRxKbps
	 *            maximal Rx data rate allowed.
	 */
	void setMaxRxKbps(int maxRxKbps);

	/**
	 * Disengages/engages audio source device if possible. E.g. mic in an OSD
	 * like in iOS.
	 */
	void setAudioSrcDisengaged(boolean disengage);

	/** Set native lib path for Android. */
	void setNativeLibraryDir(String nativeLibraryDir);

	/** Set Android context to be used by adapter. */
	void setAndroidContext(Context context);
}
