package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class GetAccessInfoRequest extends AbstractHTTPRequest {

	public GetAccessInfoRequest(String mid) {
		super(Method.POST, "mw");
		addParameter("command", "meeting.getaccessinfo");
		addParameter("meetingid", mid);
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)GetAccessInfoResponse.class;
	}
	
}
