package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

/**
 * Represents a LockMeeting response.
 */
public class LockMeetingResponse extends AbstractXMLResponse {
}
