/*
 * Builds a POST to mw that sends the confroom.changelayout command with a meeting id, cuid, layout
 * and optional geometry, and names ChangeLayoutResponse as the type used to read the reply.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class ChangeLayoutRequest extends AbstractHTTPRequest{
	public ChangeLayoutRequest(String meetingId, String cuid, String layout, String geometry) {
		super(Method.POST, "mw");
		
		addParameter("command", "confroom.changelayout");
		addParameter("meetingid", meetingId);
		addParameter("cuid", cuid);
		addParameter("layout", layout);
		
		// A null geometry leaves the parameter out rather than sending it empty.
		if (geometry != null) {
			addParameter("geometry", geometry);
		}
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) ChangeLayoutResponse.class;
	}
}
