/*
 * Builds the moderation POST to "mw" that turns the waiting room of one meeting on or off. The
 * reply is the empty SetWaitingRoomStateResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class SetWaitingRoomStateRequest extends AbstractHTTPRequest {
	/**
	 * @param conferenceId conference ID
	 * @param waiting true to enable, false to disable
	 */
	public SetWaitingRoomStateRequest(String conferenceId, boolean waiting) {
		super(Method.POST, "mw");
		addParameter("command", "moderation.setwaitingroomstate");
		addParameter("meetingid", conferenceId);
		// String.valueOf sends the flag as the literal text "true" or "false".
		addParameter("waiting", String.valueOf(waiting));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)SetWaitingRoomStateResponse.class;
	}
}
