/*
 * Builds a POST request to the "mw" endpoint with the confroom.zoomtoparticipant command, naming
 * the meeting, the participant's cuid and a target point flattened to text.
 */
package com.calmelio.ctm.android.http.api;

import android.graphics.Point;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Zooms to a participant, sending the destination as "x,y".
 * 
 */
public class ZoomToParticipantRequest extends AbstractHTTPRequest 
{
	public ZoomToParticipantRequest( String meetingId, String cuid, Point destination )
	{
		super( Method.POST, "mw" );

		addParameter( "command", "confroom.zoomtoparticipant" );
		addParameter( "meetingid", meetingId );
		addParameter( "cuid", cuid );
		// Joined with a comma and no spaces, so Point(120, 45) is sent as "120,45"; a null
		// destination throws NullPointerException here.
		addParameter( "destination", destination.x + "," + destination.y );
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass()
	{
		return (Class<T>) ZoomToParticipantResponse.class;
	}

}
