/*
 * Builds a POST to "mw" with command airpair.getid carrying the meeting id, cuid, client name and
 * client IP. AirPairInfoResponse reads the resulting AirPairInfo from the reply.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class AirPairInfoRequest extends AbstractHTTPRequest {

	public AirPairInfoRequest(String meetingId, String cuid, String clientName, String localAddress) {
		super(Method.POST, "mw");

		addParameter("command", "airpair.getid");
		addParameter("meetingid", meetingId);
		addParameter("cuid", cuid);
		addParameter("clientname", clientName);
		addParameter("clientip", localAddress == null ? "0.0.0.0" : localAddress);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) AirPairInfoResponse.class;
	}
}
