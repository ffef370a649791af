/*
 * Builds the moderation POST to "mw" that unblocks video for one participant in a meeting. The
 * reply is the empty UnblockVideoResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class UnblockVideoRequest extends AbstractHTTPRequest {
	public UnblockVideoRequest(String conferenceId, String participantId) {
		super(Method.POST, "mw");
		
		addParameter("command", "moderation.unblockvideo");
		addParameter("meetingid", conferenceId);
		addParameter("participant", participantId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)UnblockVideoResponse.class;
	}
}
