/*
 * Holds the settings for one call in plain mutable fields, read and written through matching
 * getter and setter pairs, with no checks on any value. Most getters return a field as it was
 * stored. Two of them build the text the call negotiates with: getSupportedAudioFormats joins the
 * chosen audio codec format strings, and getSupportedVideoFormats composes H264 descriptors from
 * the level, the frame rates and the high-profile flag. A field that is never set keeps its Java
 * default: null for objects, 0 for numbers, false for flags.
 */
package com.calmelio.ctm.android.call;

/**
 * Pure data class containing configuration parameters (settings).
 */
public class CallParameters {
	/** Default ctor. */
	public CallParameters() {
	}

	public String getMaxLevel() {
		return maxLevel;
	}

	/**
	 * Returns the baseline-profile frame rate, which is the field the setMaxFramerate setter
	 * writes and which fills the maxfps value of the baseline descriptor in
	 * getSupportedVideoFormats.
	 */
	public String getMaxFramerate() {
		return maxFramerateForBaseline;
	}

	/**
	 * Used only when high profile is enabled, as the maxfps value of the high-profile descriptor.
	 */
	public String getMaxFramerateForHighProfile() {
		return maxFramerateForHighProfile;
	}

	public int getMaxTxKbps() {
		return maxTxKbps;
	}

	public int getMaxRxKbps() {
		return maxRxKbps;
	}

	public boolean getMobile() {
		return mobile;
	}

	public boolean getForceTCP() {
		return forceTCP;
	}

	public boolean getEnableHD() {
		return enableHD;
	}

	public boolean getEnableHighProfile() {
		return enableHighProfile;
	}

	public boolean getEnableSVC() {
		return enableSVC;
	}

	public boolean getEnableChat() {
		return enableChat;
	}

	public boolean getEnableAudio() {
		return enableAudio;
	}

	public boolean getEnableAudioHWCodec() {
		return enableAudioHWCodec;
	}

	public boolean getEnableVideo() {
		return enableVideo;
	}

	public boolean getEnableVideoHWCodec() {
		return enableVideoHWCodec;
	}

	public boolean getEnableContent() {
		return enableContent;
	}

	public boolean getEnableNetsense() {
		return enableNetsense;
	}

	public boolean getEnableNetworkMonitor() {
		return enableNetworkMonitor;
	}

	public boolean getBypassMaxVideoSize() {
		return bypassMaxVideoSize;
	}

	public int getFastUpdateRequestRate() {
		return fastUpdateRequestRate;
	}

	public int getVideoQuality() {
		return videoQuality;
	}

	public int getVideoCaptureRate() {
		return videoCaptureRate;
	}

	public int getVideoCaptureWidth() {
		return videoCaptureWidth;
	}

	public int getVideoCaptureHeight() {
		return videoCaptureHeight;
	}

	public VideoEncodeSize getVideoEncodeSize() {
		return videoEncodeSize;
	}

	public int getScreenCaptureRate() {
		return screenCaptureRate;
	}

	/**
	 * Returns the stored array reference itself, so a caller that changes its elements also
	 * changes what getSupportedAudioFormats produces.
	 */
	public AudioCodec[] getSupportedAudioCodecs() {
		return supportedAudioCodecs;
	}

	/**
	 * Joins the format strings of the supported codecs in array order, separated by single spaces.
	 * For example, {AAC_LC_96K, G_711A} gives "AACC.96K 711A" and {G_722} gives "G722.64K". A null
	 * or zero-length array gives the G.722.1 24K format instead.
	 */
	public String getSupportedAudioFormats() {
		if (supportedAudioCodecs != null) {
			if (supportedAudioCodecs.length == 1) {
				return supportedAudioCodecs[0].getFormat();
			} else if (supportedAudioCodecs.length >= 2) {
				// The builder starts with the first format so that separators go only between
				// entries and none leads or trails.
				StringBuilder formats = new StringBuilder(supportedAudioCodecs[0].getFormat());
				for (int idx = 1; idx < supportedAudioCodecs.length; idx++) {
					formats.append(' ').append(supportedAudioCodecs[idx].getFormat());
				}
				return formats.toString();
			}
		}
		// Reached when the array is null or has length 0, so the result always names at least one
		// codec.
		return AudioCodec.G_7221_24K.getFormat();
	}

	/**
	 * Always builds the baseline descriptor. With maxLevel "31" and a baseline rate of "30", it
	 * reads "codec:H264,level:L31,profile:base,maxfps:30,pktnalu:0". String.format writes an unset
	 * level or rate as the text null.
	 */
	public String getSupportedVideoFormats() {
		String result = String.format("codec:H264,level:L%s,profile:base,maxfps:%s,pktnalu:0",
					maxLevel, getMaxFramerate());

		// With high profile on, the high descriptor (pktnalu:1) is placed before the baseline one,
		// separated by a space. With a high rate of "30", the result begins
		// "codec:H264,level:L31,profile:high,maxfps:30,pktnalu:1
		// codec:H264,level:L31,profile:base,...".
		if (this.enableHighProfile) {
			result = String.format("codec:H264,level:L%s,profile:high,maxfps:%s,pktnalu:1",
						maxLevel, getMaxFramerateForHighProfile()) + " " + result;
		}

		return result;
	}

	public int getAecmMode() {
		return this.aecmMode;
	}

	public boolean getEnableAudioAGC() {
		return this.enableAudioAGC;
	}

	public boolean getEnableAudioVAD() {
		return this.enableAudioVAD;
	}

	public int getAudioNsMode() {
		return this.audioNsMode;
	}

	public void setMaxLevel(String maxLevel) {
		this.maxLevel = maxLevel;
	}

	/**
	 * Writes the baseline-profile frame rate, the same field that getMaxFramerate returns.
	 */
	public void setMaxFramerate(String maxFramerate) {
		this.maxFramerateForBaseline = maxFramerate;
	}

	public void setMaxFramerateForHighProfile(String maxFramerateForHighProfile) {
		this.maxFramerateForHighProfile = maxFramerateForHighProfile;
	}

	public void setMaxTxKbps(int maxTxKbps) {
		this.maxTxKbps = maxTxKbps;
	}

	public void setMaxRxKbps(int maxRxKbps) {
		this.maxRxKbps = maxRxKbps;
	}

	public void setMobile(boolean mobile) {
		this.mobile = mobile;
	}

	public void setForceTCP(boolean forceTCP) {
		this.forceTCP = forceTCP;
	}

	public void setEnableHD(boolean enableHD) {
		this.enableHD = enableHD;
	}

	public void setEnableHighProfile(boolean enableHighProfile) {
		this.enableHighProfile = enableHighProfile;
	}

	public void setEnableSVC(boolean enableSVC) {
		this.enableSVC = enableSVC;
	}

	public void setEnableChat(boolean enableChat) {
		this.enableChat = enableChat;
	}

	public void setEnableAudio(boolean enableAudio) {
		this.enableAudio = enableAudio;
	}

	public void setEnableAudioHWCodec(boolean enableAudioHWCodec) {
		this.enableAudioHWCodec = enableAudioHWCodec;
	}

	public void setEnableVideo(boolean enableVideo) {
		this.enableVideo = enableVideo;
	}

	public void setEnableVideoHWCodec(boolean enableVideoHWCodec) {
		this.enableVideoHWCodec = enableVideoHWCodec;
	}

	public void setEnableContent(boolean enableContent) {
		this.enableContent = enableContent;
	}

	public void setEnableNetsense(boolean enableNetsense) {
		this.enableNetsense = enableNetsense;
	}

	public void setEnableNetworkMonitor(boolean enableNetworkMonitor) {
		this.enableNetworkMonitor = enableNetworkMonitor;
	}

	public void setBypassMaxVideoSize(boolean bypassMaxVideoSize) {
		this.bypassMaxVideoSize = bypassMaxVideoSize;
	}

	public void setFastUpdateRequestRate(int fastUpdateRequestRate) {
		this.fastUpdateRequestRate = fastUpdateRequestRate;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

	public void setVideoCaptureRate(int videoCaptureRate) {
		this.videoCaptureRate = videoCaptureRate;
	}

	public void setVideoCaptureWidth(int videoCaptureWidth) {
		this.videoCaptureWidth = videoCaptureWidth;
	}

	public void setVideoCaptureHeight(int videoCaptureHeight) {
		this.videoCaptureHeight = videoCaptureHeight;
	}

	public void setVideoEncodeSize(VideoEncodeSize videoEncodeSize) {
		this.videoEncodeSize = videoEncodeSize;
	}

	public void setScreenCaptureRate(int screenCaptureRate) {
		this.screenCaptureRate = screenCaptureRate;
	}

	/**
	 * Stores the caller's array reference unchanged. Passing null or an empty array makes the
	 * audio format list fall back to G.722.1 24K.
	 */
	public void setSupportedAudioCodecs(AudioCodec[] supportedAudioCodecs) {
		this.supportedAudioCodecs = supportedAudioCodecs;
	}

	public void setAecmMode(int aecmMode) {
		this.aecmMode = aecmMode;
	}

	public void setEnableAudioAgc(boolean enableAudioAGC) {
		this.enableAudioAGC = enableAudioAGC;
	}

	public void setEnableAudioVAD(boolean enableAudioVAD) {
		this.enableAudioVAD = enableAudioVAD;
	}

	public void setAudioNsMode(int audioNsMode) {
		this.audioNsMode = audioNsMode;
	}

	/**
	 * None of the fields has an initializer, so a new instance has null strings, a null codec
	 * array and a null encode size, zero numbers and false flags until the setters are called.
	 */
	private String maxLevel;
	private String maxFramerateForBaseline;
	private String maxFramerateForHighProfile;
	private int maxTxKbps;
	private int maxRxKbps;
	private boolean mobile;
	private boolean forceTCP;
	private boolean enableHD;
	private boolean enableHighProfile;
	private boolean enableSVC;
	private boolean enableChat;
	private boolean enableAudio;
	private boolean enableAudioHWCodec;
	private boolean enableVideo;
	private boolean enableVideoHWCodec;
	private boolean enableContent;
	private boolean enableNetsense;
	private boolean enableNetworkMonitor;
	private boolean bypassMaxVideoSize;
	private int fastUpdateRequestRate;
	private int videoQuality;
	private int videoCaptureRate;
	private int videoCaptureWidth;
	private int videoCaptureHeight;
	/**
	 * Stays null until setVideoEncodeSize is called.
	 */
	private VideoEncodeSize videoEncodeSize;
	private int screenCaptureRate;
	private AudioCodec[] supportedAudioCodecs;
	private int aecmMode;
	private boolean enableAudioAGC;
	private boolean enableAudioVAD;
	private int audioNsMode;
}
