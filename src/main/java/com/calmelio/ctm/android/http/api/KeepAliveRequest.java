/*
 * Builds a POST to "mw" carrying only the confroom.keepalive command and no other parameters. The
 * reply is the empty KeepAliveResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class KeepAliveRequest extends AbstractHTTPRequest {
	public KeepAliveRequest() {
		super(Method.POST, "mw");
		addParameter("command", "confroom.keepalive");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)KeepAliveResponse.class;
	}
}
