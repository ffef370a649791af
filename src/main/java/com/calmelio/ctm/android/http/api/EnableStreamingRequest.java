/*
 * Builds a POST to mw with the confroom.enablestreaming command and enable set to true, sends txid
 * as the meeting id, and reads the reply as EnableStreamingResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class EnableStreamingRequest extends AbstractHTTPRequest {

	public EnableStreamingRequest(String txid) {
		super(Method.POST, "mw");
		addParameter("command", "confroom.enablestreaming");
		addParameter("meetingid", txid);
		addParameter("enable", "true");
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)EnableStreamingResponse.class;
	}

}
