/*
 * Builds a POST to "mw" with command airpair.stop, naming only the pairing id. The reply is parsed
 * as an AirPairStopXTResponse.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class AirPairStopXTRequest extends AbstractHTTPRequest {
	public AirPairStopXTRequest(String airPairID) {
		super(Method.POST, "mw");
		addParameter("command", "airpair.stop");
		addParameter("airpairid", airPairID);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) AirPairStopXTResponse.class;
	}
}
