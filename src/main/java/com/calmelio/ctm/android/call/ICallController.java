package com.calmelio.ctm.android.call;

import android.view.SurfaceView;

import com.calmelio.ctm.android.call.events.CallEventDispatcher;
import com.calmelio.ctm.android.call.events.LocalVideoViewDispatcher;
import com.calmelio.ctm.android.call.events.ModeratorEventDispatcher;
import com.calmelio.ctm.android.call.events.ParticipantEventDispatcher;
import com.calmelio.ctm.android.call.events.PresenterEventDispatcher;
import com.calmelio.ctm.android.call.events.VideoEventDispatcher;
import com.calmelio.ctm.android.call.gui.VideoLayerLocal;
import com.calmelio.ctm.android.call.gui.VideoLayerRemote;

/**
 * This interface encapsulates all aspects of a single call.
 */
public interface ICallController {
	// -------------- Common Settings --------------

	/**
	 * Returns a <code>CallParameters</code> object describing properties of the
	 * current session. Should not be called while the session is active.
	 */
	CallParameters getCallParameters();

	/**
	 * Requests to send chat message from local participant to remote one or
	 * room.
	 * 
	 * @param message
	 *            a string message.
	 * @param participantTarget
	 *            a destination party. Can be <code>null</code>. In this case,
	 *            all chat-queue capable participants within the session will
	 *            receive the message.
	 * @throws CallError
	 *             if postingMessage call received an error condition from the
	 *             call adapter.
	 */
	void sendChatMessage(String message, IParticipant participantTarget) throws CallError;

	/**
	 * Methods for sending dialtones during a call.
	 * 
	 * @param digits
	 *            should contain characters in range 0-9,A-D,*,#.
	 * @throws CallError
	 *             if postingMessage call received an error condition from the
	 *             call adapter.
	 */
	void sendDTMF(String digits) throws CallError;

	/**
	 * Sets specific video source device for participant.
	 * 
	 * @param camera
	 *            specific video source.
	 */
	void useVideoCamera(VideoCamera camera);

	/**
	 * Sets rotation angle of local video.
	 * 
	 * @param angle
	 *            degree of rotation.
	 */
	void setRotation(int angle);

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
	 * Mutes/unmutes the video output device.
	 * 
	 * @param muted
	 *            to mute or unmute.
	 */
	void setVideoSinkMuted(boolean muted);

	/**
	 * Mutes/unmutes the audio output device.
	 * 
	 * @param muted
	 *            to mute or unmute.
	 */
	void setAudioSinkMuted(boolean muted);

	/**
	 * Disengages/engages audio source device if possible. E.g. mic in an OSD
	 * like in iOS.
	 */
	void setAudioSrcDisengaged(boolean disengage);

	// Call control

	/** Returns a <code>CallState</code> object describing current state. */
	CallState getCallState();

	/**
	 * Returns an <code>ICallAdapter</code> interface handling media processing
	 * for this controller.
	 */
	ICallAdapter getCallAdapter();

	/**
	 * Returns an <code>ICallStatistics</code> interface to get access to call
	 * statistics.
	 */
	ICallStatistics getCallStatistics();

	/** Returns one-to-many event dispatcher to handle call events. */
	CallEventDispatcher getCallEventDispatcher();

	/**
	 * Returns one-to-many union event dispatcher to handle participant events
	 * about chat, call control, connection and moderation.
	 */
	ParticipantEventDispatcher getParticipantEventDispatcher();

	/**
	 * Returns one-to-many event dispatcher to handle moderation events like
	 * lecturer role etc.
	 */
	ModeratorEventDispatcher getModeratorEventDispatcher();

	/**
	 * Returns one-to-many event dispatcher to handle video layout events like
	 * pasting etc.
	 */
	VideoEventDispatcher getVideoEventDispatcher();

	/**
	 * Returns one-to-many event dispatcher to handle local video events like
	 * creating etc.
	 */
	LocalVideoViewDispatcher getLocalVideoViewDispatcher();

	PresenterEventDispatcher getPresenterEventDispatcher();

	/** Returns a video layer object container. */
	VideoLayerRemote getRemoteVideoLayer();

	/** Returns a video layer object container. */
	VideoLayerLocal getLocalVideoLayer();

	/** Returns video resolution of remote video. */
	VideoSize getRemoteVideoSize();

	/** Returns video resolution of local video. */
	VideoSize getLocalVideoSize();

	/** Returns video view object for local video. */
	SurfaceView getLocalVideoView();

	/**
	 * Requests to take or release lecturing role of participant in moderated
	 * call.
	 * 
	 * @param cuid
	 *            the CUID participant. Can be local participant, if call is not
	 *            made yet.
	 * @param enable
	 *            enable/disable lecturer role.
	 */
	void onParticipantIsRequesting(String cuid, boolean enable);

	/**
	 * Gets the caller participant info.
	 * 
	 * @param cuid
	 *            caller id.
	 * @return IParticipant instance or <code>null</code> if a user with
	 *         provided CUID is unknown.
	 */
	IParticipant getParticipantByCUID(String cuid);

	/** Get the lecturer participant info. */
	IParticipant getParticipantLecturing();

	/** Get the speaker participant info. */
	IParticipant getParticipantSpeaking();

	/** Get the presenting participant info. */
	IParticipant getParticipantPresenting();

	/** Gets the local participant info. */
	IParticipant getLocalParticipant();

	/** Gets the participants info. */
	IParticipant[] getParticipants();

	/**
	 * Set the lecturer with the provided cuid.
	 * 
	 * @param cuid
	 *            lecturer CUID.
	 */
	void onLecturerDidChange(String cuid);

	/**
	 * Checks if camera is supported by device.
	 * 
	 * @param camera
	 *            what camera to check.
	 * @return <code>true</code> if camera is available on current device.
	 */
	boolean hasVideoCamera(VideoCamera camera);

	/**
	 * Closes the data/content channel within a video call.
	 * 
	 * @throws CallError
	 *             if call received an error condition from the call adapter.
	 */
	void sendPresentationRelease() throws CallError;

	/**
	 * Opens the data/content channel within a video call. This is just a
	 * request and may not be honored. Clients must call
	 * <code>sendPresentationRelease</code> before another participant can
	 * present.
	 * 
	 * @param forced
	 *            whether to forcefully grab the data/content channel.
	 * @throws CallError
	 *             if call received an error condition from the call adapter.
	 */
	void sendPresentationRequest(boolean forced) throws CallError;

	/**
	 * Disconnects a call.
	 * 
	 * @throws CallError
	 *             if call received an error condition from the call adapter.
	 */
	void disconnect() throws CallError;

	/**
	 * Call this to start a connection to a remoteParty party described by
	 * <code>callParameters</code> settings.
	 * 
	 * @param callAdapter
	 *            a call adapter object used to perform a call.
	 * @param callParameters
	 *            a settings object describing various call parameters.
	 * @throws CallError
	 *             if call received an error condition from the call adapter.
	 */
	void connect(ICallAdapter callAdapter, CallParameters callParameters) throws CallError;
}
