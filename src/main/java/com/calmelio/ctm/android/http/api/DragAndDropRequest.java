/*
 * Builds a POST to mw that sends the confroom.draganddrop command for a meeting and cuid. Source
 * and destination are given either as two points or as two ints, and both constructors send the
 * same parameter names.
 */
package com.calmelio.ctm.android.http.api;

import android.graphics.Point;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class DragAndDropRequest extends AbstractHTTPRequest {
	public DragAndDropRequest(String tid, String cuid, Point source,
			Point destination) {
		super(Method.POST, "mw");
		addParameter("command", "confroom.draganddrop");
		addParameter("meetingid", tid);
		addParameter("cuid", cuid);
		// Each point is sent as "x,y" with no space, so Point(3, 5) gives "3,5"; a null point
		// throws NullPointerException.
		addParameter("source", source.x + "," + source.y);
		addParameter("destination", destination.x + "," + destination.y);
		
	}

	/**
	 * Sends the same command with source and destination as plain ints in decimal text, in place
	 * of point pairs.
	 */
	public DragAndDropRequest(String tid, String cuid, int source,
			int destination) {
		super(Method.POST, "mw");
		addParameter("command", "confroom.draganddrop");
		addParameter("meetingid", tid);
		addParameter("cuid", cuid);
		addParameter("source", String.valueOf(source));
		addParameter("destination", String.valueOf(destination));
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>) DragAndDropResponse.class;
	}

}
