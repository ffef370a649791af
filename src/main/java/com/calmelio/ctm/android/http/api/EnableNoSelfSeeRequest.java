/*
 * Builds a POST to mw that sends the confroom.enablenoselfsee command to switch the no-self-see
 * setting on or off for one participant, who is sent as cuid.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class EnableNoSelfSeeRequest extends AbstractHTTPRequest {

	public EnableNoSelfSeeRequest(String mid, String participant, boolean enabled) {
		super(Method.POST, "mw");
		addParameter("command", "confroom.enablenoselfsee");
		addParameter("meetingid", mid);
		addParameter("cuid", participant);
		// String.valueOf turns the flag into exactly "true" or "false".
		addParameter("enable", String.valueOf(enabled));
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)EnableNoSelfSeeResponse.class;
	}

}
