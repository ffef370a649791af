/*
 * Builds a POST to the "mw" path with command airpair.setchosenxt, sending the pairing id and the
 * chosen XT's IP. The reply is parsed as an AirPairChooseXTResponse.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class AirPairChooseXTRequest extends AbstractHTTPRequest {
	public AirPairChooseXTRequest(String airPairID, String xtIP) {
		super(Method.POST, "mw");
		addParameter("command", "airpair.setchosenxt");
		addParameter("airpairid", airPairID);
		addParameter("xtip", xtIP);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) AirPairChooseXTResponse.class;
	}
}
