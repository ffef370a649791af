/*
 * Builds a POST to "mw" with command airpair.controlcompanionendpoint and type disconnect. It is
 * addressed by meeting id and participant id rather than by pairing id, and the reply is an
 * AirPairDisconnectXTResponse.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class AirPairDisconnectXTRequest extends AbstractHTTPRequest {
	public AirPairDisconnectXTRequest(String meetingId, String participantId) {
		super(Method.POST, "mw");
		addParameter("command", "airpair.controlcompanionendpoint");
		addParameter("meetingid", meetingId);
		addParameter("participant", participantId);
		addParameter("type", "disconnect");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) AirPairDisconnectXTResponse.class;
	}
}
