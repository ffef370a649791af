/*
 * Builds a GET to slider that asks for one slide of an image by id, optionally at a given width
 * and height, and reads the body through DownloadSlideResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class DownloadSlideRequest extends AbstractHTTPRequest {
	public DownloadSlideRequest(String imageId, int slide) {
		super(Method.GET, "slider");
		addParameter("id", imageId);
		addParameter("slide", String.valueOf(slide));
	}
	
	/**
	 * Sends width and height in addition to the slide number; each int is sent as decimal text, so
	 * 1024 and 768 go as "1024" and "768".
	 */
	public DownloadSlideRequest(String imageId, int slide, int width, int height) {
		super(Method.GET, "slider");
		addParameter("id", imageId);
		addParameter("slide", String.valueOf(slide));
		addParameter("width", String.valueOf(width));
		addParameter("height", String.valueOf(height));
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) DownloadSlideResponse.class;
	}
}
