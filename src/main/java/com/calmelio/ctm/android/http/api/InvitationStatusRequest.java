/*
 * Builds a POST to the "mw" endpoint asking for the invitation status of one invitee in a meeting.
 * The reply is parsed as InvitationStatusResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class InvitationStatusRequest extends AbstractHTTPRequest {
	public InvitationStatusRequest(String conferenceId, String inviteeId) {
		super(Method.POST, "mw");
		addParameter("command", "confroom.invitationstatus");
		addParameter("meetingid", conferenceId);
		addParameter("inviteeid", inviteeId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)InvitationStatusResponse.class;
	}
}
