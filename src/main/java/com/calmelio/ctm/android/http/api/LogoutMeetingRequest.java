/*
 * Builds the POST to "mw" that logs out of a meeting. The reply is the empty
 * LogoutMeetingResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Represents a LogoutMeeting request.
 */
public class LogoutMeetingRequest extends AbstractHTTPRequest {
	/**
	 * Constructor
	 * @param conferenceId can be null
	 */
	public LogoutMeetingRequest(String conferenceId) {
		super(Method.POST, "mw");
		addParameter("command", "authentication.logoutmeeting");
		
		// With a null conferenceId the meetingid parameter is left out entirely, so the request
		// carries only the command.
		if (conferenceId != null)
			addParameter("meetingid", conferenceId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)LogoutMeetingResponse.class;
	}
}
