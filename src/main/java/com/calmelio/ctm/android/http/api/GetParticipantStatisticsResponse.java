/*
 * Turns a participant statistics reply into CallStatistics. During parsing, each in or out element
 * sets a key from its parent and direction, such as audio_in, and the next channelstatus element
 * stores a MediaChannel under that key. When the participant element ends, the stored channels are
 * merged into one outgoing and one incoming ChannelStatistics, and getCallStatistics returns null
 * until then.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.call.CallStatistics;
import com.calmelio.ctm.android.call.ChannelStatistics;
import com.calmelio.ctm.android.call.VideoSize;
import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.Helper;

import java.util.HashMap;

import org.xml.sax.Attributes;

public class GetParticipantStatisticsResponse extends AbstractXMLResponse {

	private CallStatistics				callStatistics;
	public CallStatistics getCallStatistics() {
		return this.callStatistics;
	}
	
	private String						key;
	/**
	 * Sized for the six keys read back, three media kinds in two directions. A repeated key
	 * overwrites the earlier channel, and a channelstatus that comes before any in or out element
	 * is stored under a null key.
	 */
	private HashMap<String, MediaChannel>	channels = new HashMap<String, GetParticipantStatisticsResponse.MediaChannel>(6, 1.f);
	
	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes attributes) {
		if (localName.equals("in") || localName.equals("out")) {
			// Remembers which parent element and direction the following channelstatus belongs to.
			key = parent + "_" + localName;
		}
		else if (localName.equals("channelstatus")) {
			channels.put(key, new MediaChannel(attributes));
		}
	}

	@Override
	protected void xmlElementEnded(String parent, String localName) {
		if (localName.equals("participant")) {
			// The out statistics go first and the in statistics second; the remaining fields are
			// left null or zero.
			callStatistics = new CallStatistics(
					buildChannelStatistics("out"),
					buildChannelStatistics("in"),
					null, 0, 0, 0, 0.0f, 0.0f);
		}
	}

	/**
	 * Merges the audio, video and content channels of one direction. Bandwidths and max bandwidths
	 * are summed, and each channel's loss ratio is added rather than averaged, so 5 lost of 100
	 * audio packets and 10 lost of 200 video packets give 0.05 + 0.05 = 0.1. The frame rate comes
	 * from video alone.
	 */
	private ChannelStatistics buildChannelStatistics(String direction) {
		int maxBandwidth = 0;
		int aaBandwidth = 0;
		String aaCodec = null;
		int vaBandwidth = 0;
		String vaCodec = null;
		int caBandwidth = 0;
		String caCodec = null;
		float dataLossRatio = 0;
		float framerate = 0;
		// When a channel is missing, its size stays a placeholder whose text is null.
		VideoSizeEx videoSize = new VideoSizeEx(null);
		VideoSizeEx contentVideoSize = new VideoSizeEx(null);
		
		MediaChannel aa = channels.get("audio_" + direction);
		if (aa != null) {
			aaCodec			= aa.codec;
			aaBandwidth	= aa.bandwidth;
			maxBandwidth	= aa.maxbandwidth;
			// A packet count of zero skips the division, so an empty channel adds no loss and
			// cannot divide by zero.
			if (aa.packets > 0) {
				dataLossRatio	= (float) aa.lostpackets / aa.packets;
			}
		}
		
		MediaChannel va = channels.get("video_" + direction);
		if (va != null) {
			vaCodec 	= va.codec;
			vaBandwidth = va.bandwidth;
			framerate	= va.framerate;
			// Adds to whatever the audio channel set, or to 0 when there was no audio.
			maxBandwidth	+= va.maxbandwidth;
			if (va.packets > 0) {
				dataLossRatio	+= (float) va.lostpackets / va.packets;
			}
			videoSize = new VideoSizeEx(va.videosize);
		}
		
		MediaChannel ca = channels.get("content_" + direction);
		if (ca != null) {
			caCodec			= ca.codec;
			caBandwidth		= ca.bandwidth;
			maxBandwidth	+= ca.maxbandwidth;
			if (ca.packets > 0) {
				dataLossRatio	+= (float) ca.lostpackets / ca.packets;
			}
			contentVideoSize = new VideoSizeEx(ca.videosize);
		}

		return new ChannelStatistics(
				dataLossRatio, framerate, 0, aaBandwidth + vaBandwidth + caBandwidth, 0,
				maxBandwidth, maxBandwidth, aaBandwidth, vaBandwidth, caBandwidth,
				aaCodec, vaCodec, caCodec, videoSize, contentVideoSize);
	}
	
	private static class MediaChannel {
		/**
		 * Attributes that are absent default to 0 through Helper.getIntValue, while codec and
		 * videosize stay null.
		 */
		public MediaChannel(Attributes attributes) {
			codec			= attributes.getValue("codec");
			bandwidth		= Helper.getIntValue(attributes, "bandwidth", 0);
			maxbandwidth	= Helper.getIntValue(attributes, "maxbandwidth", 0);
			packets			= Helper.getIntValue(attributes, "packets", 0);
			lostpackets		= Helper.getIntValue(attributes, "lostpackets", 0);
			framerate		= Helper.getIntValue(attributes, "framerate", 0);
			videosize		= attributes.getValue("videosize");
		}
		String codec;
		int bandwidth;
		int maxbandwidth;
		int packets;
		int lostpackets;
		int framerate;
		String videosize;
	}

	// Video size known only as the server's text; shown as is
	private static class VideoSizeEx extends VideoSize {
		VideoSizeEx(String size) {
			super(-1, -1);
			this.size = size;
		}
		public String toString() {
			return this.size;
		}
		String size;
	}
}
