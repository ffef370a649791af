/*
 * Builds a POST to mw that sends the moderation.changeparticipantlayout command to set one
 * participant's layout, with an optional geometry, and names ChangeParticipantLayoutResponse as
 * the type used to read the reply.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class ChangeParticipantLayoutRequest extends AbstractHTTPRequest {

	public ChangeParticipantLayoutRequest(String mid, String participant, String layout, String geometry) {
		super(Method.POST, "mw");
		addParameter("command", "moderation.changeparticipantlayout");
		addParameter("meetingid", mid);
		addParameter("participant", participant);
		addParameter("layout", layout);

		// A null geometry leaves the parameter out, so only the layout name is sent.
		if (geometry != null) {
			addParameter("geometry", geometry);
		}
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)ChangeParticipantLayoutResponse.class;
	}

}
