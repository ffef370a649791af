/*
 * Builds a POST to mw that sends the meeting.getparticipantinfo command for one participant of a
 * meeting, and reads the reply as GetParticipantStatisticsResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class GetParticipantStatisticsRequest extends AbstractHTTPRequest {

	public GetParticipantStatisticsRequest(String mid, String participantId) {
		super(Method.POST, "mw");
		addParameter("command", "meeting.getparticipantinfo");
		addParameter("meetingid", mid);
		addParameter("participant", participantId);
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)GetParticipantStatisticsResponse.class;
	}
	
}
