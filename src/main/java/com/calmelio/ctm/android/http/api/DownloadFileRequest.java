/*
 * Builds a GET for any given URL, optionally made conditional on a date, and reads the body
 * through DownloadFileResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class DownloadFileRequest extends AbstractHTTPRequest {

	public DownloadFileRequest(String url, String rfc) {
		super(Method.GET, url);
		
		// A null or empty date sends no If-Modified-Since header, so the GET is unconditional.
		if (rfc != null && rfc.length() > 0) {
			this.addHeader("If-Modified-Since", rfc);
		}
	}
	
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) DownloadFileResponse.class;
	}
}
