/*
 * Builds a POST to mw that sends the moderation.blockvideo command for one participant of a
 * meeting, and names BlockVideoResponse as the type used to read the reply.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class BlockVideoRequest extends AbstractHTTPRequest {

	public BlockVideoRequest(String mid, String participant) {
		super(Method.POST, "mw");
		addParameter("command", "moderation.blockvideo");
		addParameter("meetingid", mid);
		addParameter("participant", participant);
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)BlockVideoResponse.class;
	}

}
