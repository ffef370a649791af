/*
 * Builds the POST to "mw" that ends the user login, sending only the authentication.logoutuser
 * command with no other parameters. The reply is the empty LogoutUserResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Represents a LogoutUser request.
 */
public class LogoutUserRequest extends AbstractHTTPRequest {
	/**
	 * Constructor
	 */
	public LogoutUserRequest() {
		super(Method.POST, "mw");
		addParameter("command", "authentication.logoutuser");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)LogoutUserResponse.class;
	}
}
