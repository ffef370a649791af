package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.air_pair.AirPairInfo;
import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Builds a GET against the empty path with command airpairgetinfo, copying the id, proxy IP and
 * optional port from an AirPairInfo. It also adds the user name and the local IP, and
 * AirPairDetectXTByIPResponse parses the reply.
 */
public class AirPairDetectXTByIPRequest extends AbstractHTTPRequest {

	public AirPairDetectXTByIPRequest(AirPairInfo airPairInfo, String cuid, String localAddress) {
		super(Method.GET, "");

		addParameter("command", "airpairgetinfo");
		addParameter("airpairid", airPairInfo.getID());
		addParameter("proxyip", airPairInfo.getProxy());
		// The port is sent only when it is non-empty. AirPairInfo turns a missing port attribute
		// into an empty string, so in that case the parameter is dropped.
		if (airPairInfo.getPort() != null && airPairInfo.getPort().length() > 0) {
			addParameter("proxyport", airPairInfo.getPort());
		}
		// A null cuid is sent as an empty user name, and on the next line a null local address is
		// sent as 0.0.0.0.
		addParameter("username", cuid == null ? "" : cuid, true, false);
		addParameter("userip", localAddress == null ? "0.0.0.0" : localAddress);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) AirPairDetectXTByIPResponse.class;
	}

}
