/*
 * Builds a POST to mw that sends the moderation.draganddrop command for a layout of a meeting,
 * moving from one int position to another, and reads the reply as DragAndDropParticipantResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class DragAndDropParticipantRequest extends AbstractHTTPRequest {

	public DragAndDropParticipantRequest(String mid, String layoutId, int source, int destination) {
		super(Method.POST, "mw");
		addParameter("command", "moderation.draganddrop");
		addParameter("meetingid", mid);
		addParameter("layoutid", layoutId);
		// Both ints are sent as plain decimal text, so a source of 2 goes as "2".
		addParameter("source", String.valueOf(source));
		addParameter("destination", String.valueOf(destination));
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)DragAndDropParticipantResponse.class;
	}

}
