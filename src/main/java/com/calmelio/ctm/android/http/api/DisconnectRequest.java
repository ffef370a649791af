/*
 * Builds a POST to mw that sends the moderation.kill command for one participant of a meeting, and
 * names DisconnectResponse as the type used to read the reply.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class DisconnectRequest extends AbstractHTTPRequest{
	public DisconnectRequest(String meetingId, String participant) {
		super(Method.POST, "mw");
		
		addParameter("command", "moderation.kill");
		addParameter("meetingid", meetingId);
		addParameter("participant", participant);
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) DisconnectResponse.class;
	}
}
