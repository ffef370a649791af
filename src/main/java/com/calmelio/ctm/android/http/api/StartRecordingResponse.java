/*
 * Reads the "recording" element of a start-recording reply. It keeps the id attribute for
 * StopRecordingRequest and the evaluationmaxduration attribute as unparsed text.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

import org.xml.sax.Attributes;

public class StartRecordingResponse extends AbstractXMLResponse {
	private String recordingId;
	private String evaluationMaxDuration;
	
	/**
	 * Gets the evaluation max duration for recording
	 */
	public String getEvaluationMaxDuration() {
		return evaluationMaxDuration;
	}

	/**
	 * Gets the recording ID
	 */
	public String getRecordingID() {
		return recordingId;
	}
	
	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes atts) {
		if (localName.equals("recording") == true) {
			recordingId = atts.getValue("id");
			// Either value is null when its attribute is missing.
			evaluationMaxDuration = atts.getValue("evaluationmaxduration");
		}
	}
}
