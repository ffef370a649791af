/*
 * Builds a POST to mw that carries only the authentication.createsession command, with no other
 * parameters, and reads the reply as CreateSessionResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class CreateSessionRequest extends AbstractHTTPRequest {

	public CreateSessionRequest() {
		super(Method.POST, "mw");
		addParameter("command", "authentication.createsession");
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)CreateSessionResponse.class;
	}

}
