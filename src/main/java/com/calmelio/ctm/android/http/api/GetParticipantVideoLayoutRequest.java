/*
 * Builds a POST to mw that sends the meeting.getparticipantlayout command for one participant of a
 * meeting, and reads the reply as GetParticipantVideoLayoutResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class GetParticipantVideoLayoutRequest extends AbstractHTTPRequest {

	public GetParticipantVideoLayoutRequest(String mid, String participant) {
		super(Method.POST, "mw");
		addParameter("command", "meeting.getparticipantlayout");
		addParameter("meetingid", mid);
		addParameter("participant", participant);
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)GetParticipantVideoLayoutResponse.class;
	}

}
