package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Represents a LoginParticipant request.
 */
public class LoginParticipantRequest extends AbstractHTTPRequest {
	/**
	 * Constructor
	 * @param cuid received from the TicketRequest server
	 * @param conferenceId the ID of the conference to login to
	 * @param pin the PIN, can be null
	 */
	public LoginParticipantRequest(String cuid, String conferenceId, String pin) {
		// Same as the moderator login except the PIN is optional.
		super(Method.POST, "mw");
		
		addParameter("command", "authentication.loginparticipant");
		addParameter("cuid", cuid);
		addParameter("meetingid", conferenceId);
		
		// A null PIN omits the parameter instead of sending it empty.
		if (pin != null)
			addParameter("pin", pin, false, true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)LoginParticipantResponse.class;
	}
}
