/*
 * Builds a POST to "mw" with command airpair.getxtlist for a pairing id. AirPairDetectXTResponse
 * collects the XTs listed in the reply.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class AirPairDetectXTRequest extends AbstractHTTPRequest {
	public AirPairDetectXTRequest(String airPairID, String xtIP) {
		super(Method.POST, "mw");
		addParameter("command", "airpair.getxtlist");
		addParameter("airpairid", airPairID);
		// A null XT IP leaves the xtip parameter out rather than sending an empty value.
		if (null != xtIP) {
			addParameter("xtip", xtIP);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) AirPairDetectXTResponse.class;
	}
}
