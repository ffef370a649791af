package com.calmelio.ctm.android.meeting;

public interface IMeeting
{
    /**
     * Returns the meeting's unique identifier; e.g. "as75f56md8666af".
     */
    String getMeetingID();

    /**
     * Returns the PIN code to be presented to the published URIs users when attempting to join this meeting as a regular user.
     */
    String getMeetingPIN();

    /**
     * Returns the name of this meeting.
     */
    String getMeetingName();

    String getOrganizationID();

    /**
     * Returns all layouts supported in this meeting.
     */
    IVideoLayout[] getVideoLayouts();
    
    boolean isStreamingAvailable();
    
    boolean hasModeratorPIN();
    
    boolean isStreamingEnabled();
    
    boolean isRecordingAvailable();
    
    boolean isAuthenticationEnabled();
    
    /**
     * Returns whether Lecture mode is enabled.
     */
    boolean isLectureModeEnabled();

    /**
     * Returns whether Mute Mic on Join is enabled.
     */
    boolean muteMicOnJoin();

    /**
     * Returns whether Block Camera on Join is enabled.
     */
    boolean blockCameraOnJoin();
    
    /**
     * Returns whether video is permitted in this meeting.
     */
    boolean isVideoEnabled();
    
    /**
     * Returns whether audio is permitted in this meeting.
     */
    boolean isAudioEnabled();
    
    /**
     * Returns whether content is permitted in this meeting.
     */
    boolean isContentEnabled();
    
    /**
     * Returns whether this user can control the MCU; i.e. request is role is moderator.
     */
    boolean isControlEnabled();
    
    /**
     * Returns whether participants can send public chat messages.
     */
    boolean isChatEnabled();
    
    /**
     * Returns whether personal/private layouts are enabled.
     */
    boolean isPersonalLayoutEnabled();

    /**
     * Returns whether this user be seen using far-end camera control; i.e. enabled to be controlled by others and itself is role is moderator.
     */
    boolean isFECCEnabled();
    
    /**
     * Returns whether this meeting has active debug information; used for debugging purposes only.
     */
    boolean isDebugEnabled();
    
    /**
     * Returns whether the user needs to authenticate to become a moderator (this can be done either with moderator PIN or authenticated user id)..
     */
    boolean mustSignInToModerate();
    
    /**
     * Returns whether this meeting can be joined by this user without entering PIN code.
     */
    boolean isSSOEnabled();
    
    /**
     * Returns whether this meeting's PIN numbers should not be displayed.
     */
    boolean hideInvite();
    
    /**
     * Returns whether this meeting is secured by a PIN code.
     */
    boolean hasMeetingPIN();
    
    /**
     * Returns whether this is an XT meeting.
     */
    boolean isXTMeeting();
    
    /**
     * Returns whether this meeting supports enabling/disabling of requesting audio/video by ENTERING and LEAVING request queue (as opposed to muting media).
     */
    boolean isRequestingEnabled();
    
    /**
     * Returns whether user invitation is enabled.
     */
    boolean isUserInvitationEnabled();
    
    boolean isWaitingRoomEnabled();
    
    /**
     * Returns whether the listed MCUs support PufTP protocol.
     */
    boolean isPushToTalkEnabled();
    
    /**
     * Returns the URL to navigate in MeetingBar when clicking on "Custom" options tab; if null, the option is not to be displayed.
     */
    String getCustomPanelURL();
    
    /**
     * Returns a value indicating whether drag and drop layout capabilities are enabled in this meeting.
     */
    boolean isDragAndDropEnabled();
    
    /**
     * Returns all the MCUs in which this meeting currently takes place; null if not supplied.
     */
    IMCUInfo[] getMCUInfo();
    
    /**
     * Returns the dial number of this meeting.
     */
    String getDialNumber();
    
    /**
     * Returns the unique record id - mandatory for playing recorded meetings.
     */
    String getRecordingID();
    
    /**
     * Returns the max call rate that is permitted in this meeting; e.g. call participants only with network bandwidth for this minimal capability.
     */
    String getMaxCallRate();
    
    /**
     * Returns whether this meeting's streaming  URIs should not be displayed. If true, only authenticated users may stream the meeting.
     */
    boolean hideStreaming();
    
    /**
     * Returns whether this meeting's DTMF should not be displayed.
     */
    boolean hideDTMF();
    
    /**
     * Returns whether this meeting's Record URIs should not be displayed. If true, only authenticated users may record the meeting.
     */
    boolean hideRecording();
    
    /**
     * Returns whether the moderator privilege is required in order to become a presenter.
     */
    boolean mustModerateToPresent();
    
    /**
     * Returns whether the moderator privilege is required in order to change the layout.
     */
    boolean mustModerateToManageLayout();
    
    /**
     * Returns whether the recording of this meeting is by default private (accessible only to authenticated users) or public (accessible by all).
     */
    boolean isRecordingPrivateByDefault();
    
    /**
     * Returns whether this meeting's lock state.
     */
    boolean isLocked();
    
    /**
     * Returns whether slider content is enabled in this meeting.
     */
    boolean isSliderEnabled();
}
