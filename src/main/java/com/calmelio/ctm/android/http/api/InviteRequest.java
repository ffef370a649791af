/*
 * Builds a POST to "mw" that invites an address or dial string into a meeting. The reply is parsed
 * as InviteResponse, which carries the new invitee's ID.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class InviteRequest extends AbstractHTTPRequest {
	public InviteRequest(String conferenceId, String AddressDialString) {
		super(Method.POST, "mw");
		addParameter("command", "confroom.invite");
		addParameter("meetingid", conferenceId);
		addParameter("address", AddressDialString);	
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)InviteResponse.class;
	}
}
