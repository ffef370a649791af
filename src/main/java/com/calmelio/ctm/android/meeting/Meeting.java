/*
 * Models one meeting as read from a SAX element: the constructor copies attributes into fields,
 * passing false as the default to each Helper.getBooleanValue call, and getters expose them. MCU
 * entries and video layouts are appended afterwards through addMCUInfo and addVideoLayout, each
 * growing an array by one. The meeting PIN arrives encrypted and is decrypted on first request,
 * with the result cached. Package-private setters let other classes in the package change selected
 * flags, the PINs, the recording ID and the layouts after construction.
 */
package com.calmelio.ctm.android.meeting;

import android.util.Log;

import com.calmelio.ctm.encryption.BlowfishImpl;

import org.xml.sax.Attributes;

public class Meeting implements IMeeting {
	/**
	 * Meeting ID; it is also the key material for decrypting pinEncrypted, so a null id leaves the
	 * PIN unreadable.
	 */
	private String id;
	private String name;
	private String dialNumber;
	/**
	 * Null until the first addMCUInfo call; getMCUInfo hides that by returning an empty array.
	 */
	private IMCUInfo[] mcuList;
	private boolean isAudioEnabled;
	private boolean isVideoEnabled;
	private boolean isContentEnabled;
	/**
	 * The PIN exactly as given by the pin attribute; whether it is present alone decides
	 * hasMeetingPIN.
	 */
	private String pinEncrypted;
	/**
	 * Plain PIN, filled lazily by getMeetingPIN or directly by setMeetingPIN; once set, it takes
	 * precedence over decryption.
	 */
	private String pin;
	private boolean hasModeratorPin;
	/**
	 * Typed as VideoLayout rather than the interface so that getVideoLayout can return the
	 * concrete class; the add and set methods convert other implementations.
	 */
	private VideoLayout[] videoLayoutList;
	private boolean isStreamingAvailable;
	private boolean isStreamingEnabled;
	private boolean isRecordingAvailable;
	private String recordingId;
	private boolean isControlEnabled;
	private boolean isLocked;
	private boolean isWaitingRoomEnabled;
	private boolean isChatEnabled;
	private boolean isRequestingEnabled;
	private boolean isAuthenticationEnabled;
	private boolean isUserInvitationEnabled;
	private boolean isSSOEnabled;
	private boolean mustModerateToPresent;
	private boolean isPushToTalkEnabled;
	private boolean muteMicOnJoin;
	private boolean blockCameraOnJoin;
	private String customPanelUrl;
	private boolean isDebugEnabled;
	private boolean isPersonalLayoutEnabled;
	private boolean isDragAndDropEnabled;
	private boolean isLectureModeEnabled;
	/**
	 * Never read from attributes; only setModeratorPIN fills it.
	 */
	private String moderatorPin;
	private String maxCallRate;
	private boolean isSliderEnabled;
	private boolean mustModerateToManageLayout;
	private String orgId;
	private boolean isFeccEnabled;
	private boolean hideDtmf;
	private boolean hideInvite;
	private boolean isXTMeeting;
	private boolean isRecordingPrivateByDefault;
	private boolean hideRecording;
	private boolean hideStreaming;
	private boolean mustSignInToModerate;

	public Meeting(Attributes attributes) {
		id = attributes.getValue("id");
		name = attributes.getValue("name");
		dialNumber = attributes.getValue("dialnumber");
		isAudioEnabled = Helper.getBooleanValue(attributes, "audio", false);
		isVideoEnabled = Helper.getBooleanValue(attributes, "video", false);
		isContentEnabled = Helper.getBooleanValue(attributes, "content", false);
		pinEncrypted = attributes.getValue("pin");
		hasModeratorPin = Helper.getBooleanValue(attributes, "hasmoderatorpin", false);
		isStreamingAvailable = Helper.getBooleanValue(attributes, "streaming", false);
		// Streaming counts as enabled when a streamingid attribute exists at all, whatever its
		// value; setStreamingEnabled can change it later.
		isStreamingEnabled = attributes.getValue("streamingid") != null;
		isRecordingAvailable = Helper.getBooleanValue(attributes, "recording", false);
		recordingId = attributes.getValue("recordingid");
		isControlEnabled = Helper.getBooleanValue(attributes, "control", false);
		isLocked = Helper.getBooleanValue(attributes, "locked", false);
		isWaitingRoomEnabled = Helper.getBooleanValue(attributes, "waitingroom", false);
		isChatEnabled = Helper.getBooleanValue(attributes, "chat", false);
		isRequestingEnabled = Helper.getBooleanValue(attributes, "raisehand", false);
		isAuthenticationEnabled = Helper.getBooleanValue(attributes, "authentication", false);
		isUserInvitationEnabled = Helper.getBooleanValue(attributes, "userinvitations", false);
		isSSOEnabled = Helper.getBooleanValue(attributes, "integratewindowsauth", false);
		mustModerateToPresent = Helper.getBooleanValue(attributes, "moderatetopresent", false);
		isPushToTalkEnabled = Helper.getBooleanValue(attributes, "pushtotalk", false);
		muteMicOnJoin = Helper.getBooleanValue(attributes, "micmutedonjoin", false);
		blockCameraOnJoin = Helper.getBooleanValue(attributes, "blockcameraonjoin", false);
		customPanelUrl = attributes.getValue("custompanelurl");
		isDebugEnabled = Helper.getBooleanValue(attributes, "debug", false);
		isPersonalLayoutEnabled = Helper.getBooleanValue(attributes, "layouts", false);
		isDragAndDropEnabled = Helper.getBooleanValue(attributes, "draganddrop", false);
		isLectureModeEnabled = Helper.getBooleanValue(attributes, "lecturemode", false);
		maxCallRate = attributes.getValue("maxbw");
		isSliderEnabled = Helper.getBooleanValue(attributes, "slider", false);
		mustModerateToManageLayout = Helper.getBooleanValue(attributes, "moderatetolayout", false);
		orgId = attributes.getValue("orgid");
		isFeccEnabled = Helper.getBooleanValue(attributes, "fecc", false);
		hideDtmf = Helper.getBooleanValue(attributes, "hidedtmf", false);
		hideInvite = Helper.getBooleanValue(attributes, "hideinvite", false);
		// Without a type attribute, isXTMeeting keeps its default of false; otherwise it is true
		// only for the exact, case-sensitive value XT1000.
		String type = attributes.getValue("type");
		if (type != null)
			isXTMeeting = type.equals("XT1000");
		isRecordingPrivateByDefault = Helper.getBooleanValue(attributes, "recordingprivatebydefault", false);
		hideRecording = Helper.getBooleanValue(attributes, "hiderecording", false);
		hideStreaming = Helper.getBooleanValue(attributes, "hidestreaming", false);
		mustSignInToModerate = Helper.getBooleanValue(attributes, "signintomoderate", false);
	}

	@Override
	public boolean blockCameraOnJoin() {
		return blockCameraOnJoin;
	}

	@Override
	public String getCustomPanelURL() {
		return customPanelUrl;
	}

	@Override
	public String getDialNumber() {
		return dialNumber;
	}

	@Override
	public String getMaxCallRate() {
		return maxCallRate;
	}

	@Override
	public IMCUInfo[] getMCUInfo() {
		// A fresh empty array is returned while no MCU has been added, so callers never receive
		// null.
		return mcuList != null ? mcuList : new IMCUInfo[0];
	}

	@Override
	public String getMeetingID() {
		return id;
	}

	@Override
	public String getMeetingName() {
		return name;
	}

	/**
	 * Returns the cached plain PIN if present. Otherwise, when both the encrypted PIN and the
	 * meeting ID exist, it decrypts with a BlowfishImpl keyed by the UTF-8 bytes of the ID and
	 * caches the result. A decryption failure is logged and yields null without caching, so the
	 * next call tries again; a missing encrypted PIN or ID also yields null.
	 */
	@Override
	public String getMeetingPIN() {
		if (pin != null)
			return pin;
		if (pinEncrypted != null && id != null) {
			try {
				pin = new BlowfishImpl(id.getBytes("UTF-8")).decrypt(pinEncrypted);
				return pin;
			}
			catch (Exception e) {
				Log.e("MeetingController", "Cannot decrypt meeting PIN", e);
				return null;
			}
		}
		return null;
	}

	@Override
	public String getOrganizationID() {
		return orgId;
	}

	@Override
	public String getRecordingID() {
		return recordingId;
	}

	@Override
	public IVideoLayout[] getVideoLayouts() {
		// Same empty-array fallback as getMCUInfo; otherwise the internal array itself is
		// returned, so writes into it by a caller change this meeting's list.
		return videoLayoutList != null ? videoLayoutList : new IVideoLayout[0];
	}

	@Override
	public boolean hasMeetingPIN() {
		// Reflects only whether the pin attribute was present; a PIN supplied later through
		// setMeetingPIN does not change this answer.
		return pinEncrypted != null;
	}

	@Override
	public boolean hasModeratorPIN() {
		return hasModeratorPin;
	}

	@Override
	public boolean hideDTMF() {
		return hideDtmf;
	}

	@Override
	public boolean hideInvite() {
		return hideInvite;
	}

	@Override
	public boolean hideRecording() {
		return hideRecording;
	}

	@Override
	public boolean hideStreaming() {
		return hideStreaming;
	}

	@Override
	public boolean isAudioEnabled() {
		return isAudioEnabled;
	}

	@Override
	public boolean isAuthenticationEnabled() {
		return isAuthenticationEnabled;
	}

	@Override
	public boolean isChatEnabled() {
		return isChatEnabled;
	}

	@Override
	public boolean isContentEnabled() {
		return isContentEnabled;
	}

	@Override
	public boolean isControlEnabled() {
		return isControlEnabled;
	}

	@Override
	public boolean isDebugEnabled() {
		return isDebugEnabled;
	}

	@Override
	public boolean isDragAndDropEnabled() {
		return isDragAndDropEnabled;
	}

	@Override
	public boolean isFECCEnabled() {
		return isFeccEnabled;
	}

	@Override
	public boolean isLectureModeEnabled() {
		return isLectureModeEnabled;
	}

	@Override
	public boolean isLocked() {
		return isLocked;
	}

	@Override
	public boolean isPersonalLayoutEnabled() {
		return isPersonalLayoutEnabled;
	}

	@Override
	public boolean isPushToTalkEnabled() {
		return isPushToTalkEnabled;
	}

	@Override
	public boolean isRecordingAvailable() {
		return isRecordingAvailable;
	}

	@Override
	public boolean isRecordingPrivateByDefault() {
		return isRecordingPrivateByDefault;
	}

	@Override
	public boolean isRequestingEnabled() {
		return isRequestingEnabled;
	}

	@Override
	public boolean isSliderEnabled() {
		return isSliderEnabled;
	}

	@Override
	public boolean isSSOEnabled() {
		return isSSOEnabled;
	}

	@Override
	public boolean isStreamingAvailable() {
		return isStreamingAvailable;
	}

	@Override
	public boolean isStreamingEnabled() {
		return isStreamingEnabled;
	}

	@Override
	public boolean isUserInvitationEnabled() {
		return isUserInvitationEnabled;
	}

	@Override
	public boolean isVideoEnabled() {
		return isVideoEnabled;
	}

	@Override
	public boolean isWaitingRoomEnabled() {
		return isWaitingRoomEnabled;
	}

	@Override
	public boolean isXTMeeting() {
		return isXTMeeting;
	}

	@Override
	public boolean mustModerateToPresent() {
		return mustModerateToPresent;
	}

	@Override
	public boolean mustModerateToManageLayout() {
		return mustModerateToManageLayout;
	}

	@Override
	public boolean mustSignInToModerate() {
		return mustSignInToModerate;
	}

	@Override
	public boolean muteMicOnJoin() {
		return muteMicOnJoin;
	}

	/**
	 * Appends by allocating an array one element longer and copying the old entries, so each call
	 * costs time proportional to the current count; for example, two entries become a
	 * three-element array with the new one at index 2. Null arguments are stored as given.
	 */
	public void addMCUInfo(IMCUInfo mcuInfo) {
		if (mcuList == null) {
			mcuList = new IMCUInfo[] { mcuInfo };
		}
		else {
			IMCUInfo[] newMcuList = new IMCUInfo[mcuList.length + 1];
			System.arraycopy(mcuList, 0, newMcuList, 0, mcuList.length);
			newMcuList[mcuList.length] = mcuInfo;
			mcuList = newMcuList;
		}
	}

	/**
	 * Keeps VideoLayout instances as they are and wraps any other IVideoLayout in a new
	 * VideoLayout, then appends it using the same grow-by-one copy as addMCUInfo.
	 */
	public void addVideoLayout(IVideoLayout videoLayout) {
		VideoLayout newVideoLayout;
		if (videoLayout instanceof VideoLayout)
			newVideoLayout = (VideoLayout)videoLayout;
		else
			newVideoLayout = new VideoLayout(videoLayout);
		if (videoLayoutList == null) {
			videoLayoutList = new VideoLayout[] { newVideoLayout };
		}
		else {
			VideoLayout[] newVideoLayoutList = new VideoLayout[videoLayoutList.length + 1];
			System.arraycopy(videoLayoutList, 0, newVideoLayoutList, 0, videoLayoutList.length);
			newVideoLayoutList[videoLayoutList.length] = newVideoLayout;
			videoLayoutList = newVideoLayoutList;
		}
	}

	String getModeratorPIN() {
		return moderatorPin;
	}

	/**
	 * Linear search by layout ID that returns the first match, or null when no layout has that ID.
	 */
	VideoLayout getVideoLayout(String layoutId) {
		for (VideoLayout videoLayout : videoLayoutList) {
			if (layoutId.equals(videoLayout.getLayoutID())) {
				return videoLayout;
			}
		}
		return null;
	}

	void setDragAndDropEnabled(boolean isDragAndDropEnabled) {
		this.isDragAndDropEnabled = isDragAndDropEnabled;
	}

	void setLectureModeEnabled(boolean isLectureModeEnabled) {
		this.isLectureModeEnabled = isLectureModeEnabled;
	}

	void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	/**
	 * Overrides decryption: getMeetingPIN returns this value whenever it is non-null.
	 */
	void setMeetingPIN(String pin) {
		this.pin = pin;
	}

	void setModeratorPIN(String pin) {
		this.moderatorPin = pin;
	}

	void setRecordingID(String recordingId) {
		this.recordingId = recordingId;
	}

	void setStreamingEnabled(boolean isStreamingEnabled) {
		this.isStreamingEnabled = isStreamingEnabled;
	}

	/**
	 * Replaces the whole list rather than appending. The new array has exactly the input's length,
	 * so an empty input yields an empty, non-null list, and each element is converted to
	 * VideoLayout as in addVideoLayout.
	 */
	void setVideoLayouts(IVideoLayout[] videoLayouts) {
		videoLayoutList = new VideoLayout[videoLayouts.length];
		for (int i = 0; i < videoLayouts.length; ++i)
			videoLayoutList[i] = videoLayouts[i] instanceof VideoLayout ? (VideoLayout)videoLayouts[i] : new VideoLayout(videoLayouts[i]);
	}

	void setWaitingRoomEnabled(boolean waitingRoomEnabled) {
		isWaitingRoomEnabled = waitingRoomEnabled;
	}
}
