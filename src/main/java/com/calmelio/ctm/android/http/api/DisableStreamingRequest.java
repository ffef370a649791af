/*
 * Builds a POST to mw with the same confroom.enablestreaming command that EnableStreamingRequest
 * uses, but with enable set to false, and sends txid as the meeting id.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class DisableStreamingRequest extends AbstractHTTPRequest {

	public DisableStreamingRequest(String txid) {
		super(Method.POST, "mw");
		addParameter("command", "confroom.enablestreaming");
		addParameter("meetingid", txid);
		addParameter("enable", "false");
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)DisableStreamingResponse.class;
	}

}
