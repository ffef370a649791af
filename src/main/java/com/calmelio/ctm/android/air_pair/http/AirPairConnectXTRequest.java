/*
 * Builds a POST to "mw" with command airpair.getcompletionstatus for a pairing id and an XT IP.
 * The reply is parsed as an AirPairConnectXTResponse.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class AirPairConnectXTRequest extends AbstractHTTPRequest {
	public AirPairConnectXTRequest(String airPairID, String xtIP, String pin) {
		super(Method.POST, "mw");
		addParameter("command", "airpair.getcompletionstatus");
		addParameter("airpairid", airPairID);
		addParameter("xtip", xtIP);
		// The pin parameter is added only when a PIN is given, so a null pin leaves it out of the
		// request entirely.
		if (pin != null) {
			addParameter("pin", pin);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) AirPairConnectXTResponse.class;
	}
}
