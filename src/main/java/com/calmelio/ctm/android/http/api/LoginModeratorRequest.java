package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Represents a LoginModerator request.
 */
public class LoginModeratorRequest extends AbstractHTTPRequest {
	/**
	 * Constructor
	 * @param cuid received from the TicketRequest server
	 * @param conferenceId the ID of the conference to login to
	 * @param pin the PIN
	 */
	public LoginModeratorRequest(String cuid, String conferenceId, String pin) {
		// Both cuid and PIN are required here; the cuid comes from TicketResponse.getCUID().
		super(Method.POST, "mw");
		
		addParameter("command", "authentication.loginmoderator");
		addParameter("cuid", cuid);
		addParameter("meetingid", conferenceId);
		// The PIN is always added, unlike the participant login, so null is passed straight
		// through.
		addParameter("pin", pin, false, true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)LoginModeratorResponse.class;
	}
}
