/*
 * Builds the moderation POST to "mw" that starts recording a meeting. Its reply,
 * StartRecordingResponse, carries the recording ID that StopRecordingRequest needs.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class StartRecordingRequest extends AbstractHTTPRequest {
	public StartRecordingRequest(String conferenceId, String participantID) {
		super(Method.POST, "mw");
		addParameter("command", "moderation.startrecording");
		addParameter("meetingid", conferenceId);
		
		// A null participantID leaves out the dialnumber parameter.
		if (participantID != null)
			addParameter("dialnumber", participantID);
	}
	
	/**
	 * Adds an owner PIN to the two-argument form. Passing null gives the same request as that
	 * form.
	 */
	public StartRecordingRequest(String conferenceId, String participantID, String ownerPin) {
		this(conferenceId, participantID);
		
		if (ownerPin != null)
			addParameter("ownerpin", ownerPin, false, true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)StartRecordingResponse.class;
	}
}
