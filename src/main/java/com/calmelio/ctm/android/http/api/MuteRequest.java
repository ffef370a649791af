/*
 * Builds the moderation POST to "mw" that mutes one participant in a meeting. The participant is
 * sent as the "participant" parameter and the meeting as "meetingid". The reply is MuteResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class MuteRequest extends AbstractHTTPRequest {
	public MuteRequest(String conferenceId, String participantId) {
		super(Method.POST, "mw");
		
		addParameter("command", "moderation.mute");
		addParameter("meetingid", conferenceId);
		addParameter("participant", participantId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)MuteResponse.class;
	}
}
