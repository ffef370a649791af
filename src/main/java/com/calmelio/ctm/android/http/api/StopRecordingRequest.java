/*
 * Builds the moderation POST to "mw" that stops a recording in a meeting. The recording is named
 * by the ID from StartRecordingResponse, and the reply is the empty StopRecordingResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class StopRecordingRequest extends AbstractHTTPRequest {
	public StopRecordingRequest(String conferenceId, String recordingID) {
		super(Method.POST, "mw");
		addParameter("command", "moderation.stoprecording");
		addParameter("meetingid", conferenceId);
		addParameter("recordingid", recordingID);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)StopRecordingResponse.class;
	}
}
