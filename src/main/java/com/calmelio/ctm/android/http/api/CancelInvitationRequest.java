/*
 * Builds a POST to mw that sends the confroom.disconnect command with a meeting id and an invitee
 * id, and names CancelInvitationResponse as the type used to read the reply.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class CancelInvitationRequest extends AbstractHTTPRequest{
	public CancelInvitationRequest(String meetingId, String inviteeId) {
		super(Method.POST, "mw");
		
		addParameter("command", "confroom.disconnect");
		addParameter("meetingid", meetingId);
		addParameter("inviteeid", inviteeId);
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) CancelInvitationResponse.class;
	}
}
