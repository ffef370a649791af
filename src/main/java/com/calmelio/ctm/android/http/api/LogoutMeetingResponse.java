package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

/**
 * Represents a LogoutMeeting response.
 */
public class LogoutMeetingResponse extends AbstractXMLResponse {
}
