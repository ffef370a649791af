/*
 * Builds the POST to "mw" that logs a user in with a username and password. The reply is parsed as
 * LoginUserResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Represents a LoginUser request.
 */
public class LoginUserRequest extends AbstractHTTPRequest {
	/**
	 * Constructor
	 */
	public LoginUserRequest(String username, String password) {
		super(Method.POST, "mw");
		
		addParameter("command", "authentication.loginuser");
		addParameter("username", username, true, false);
		// The password gets the same false, true flags that every PIN parameter in these requests
		// uses, unlike the username's true, false.
		addParameter("password", password, false, true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)LoginUserResponse.class;
	}
}
