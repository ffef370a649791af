/*
 * Builds the moderation POST to "mw" that ends the meeting given by conferenceId. The reply is the
 * empty TerminateMeetingResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class TerminateMeetingRequest extends AbstractHTTPRequest {
	public TerminateMeetingRequest(String conferenceId) {
		super(Method.POST, "mw");
		addParameter("command", "moderation.terminate");
		addParameter("meetingid", conferenceId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)TerminateMeetingResponse.class;
	}
}
