/*
 * Builds a POST to mw that carries only the general.version command, and reads the reply as
 * GetServerVersionResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class GetServerVersionRequest extends AbstractHTTPRequest {

	public GetServerVersionRequest() {
		super(Method.POST, "mw");
		addParameter("command", "general.version");
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)GetServerVersionResponse.class;
	}

}
