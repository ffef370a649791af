package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Represents a LockMeeting request.
 */
public class LockMeetingRequest extends AbstractHTTPRequest {
	/**
	 * Constructor
	 * @param conferenceId The ID of the conference to lock
	 */
	public LockMeetingRequest(String conferenceId) {
		// The conference ID is sent as "meetingid", the same key the other moderation commands
		// use.
		super(Method.POST, "mw");
		// Uses the "moderation" command group rather than "confroom".
		addParameter("command", "moderation.lockconference");
		addParameter("meetingid", conferenceId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)LockMeetingResponse.class;
	}
}
