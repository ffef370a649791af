package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

/**
 * Reply type for StopRecordingRequest, adding no XML parsing of its own.
 */
public class StopRecordingResponse extends AbstractXMLResponse {
}
