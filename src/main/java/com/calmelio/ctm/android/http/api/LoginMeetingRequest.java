package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Represents a LoginMeeting request.
 */
public class LoginMeetingRequest extends AbstractHTTPRequest {
	/**
	 * Constructor for virtual room
	 * @param knockerName can be null.
	 */
	public LoginMeetingRequest(String knockerName) {
		// The virtual room form sends "virtualroom=true" and no "meetingid".
		super(Method.POST, "mw");
		
		addParameter("command", "authentication.loginmeeting");
		addParameter("virtualroom", "true");
		
		// A null knocker name leaves the parameter out entirely rather than sending it empty.
		if (knockerName != null)
			addParameter("knockername", knockerName);
	}
	
	/**
	 * Constructor
	 * @param conferenceId the meeting ID
	 * @param pin can be null
	 * @param knockerName can be null.
	 */
	public LoginMeetingRequest(String conferenceId, String pin, String knockerName) {
		super(Method.POST, "mw");
		
		addParameter("command", "authentication.loginmeeting");
		addParameter("meetingid", conferenceId);
		
		// A null PIN is omitted; when present it is added with the same flags used for passwords
		// elsewhere.
		if (pin != null)
			addParameter("pin", pin, false, true);
		
		if (knockerName != null)
			addParameter("knockername", knockerName);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)LoginMeetingResponse.class;
	}
}
