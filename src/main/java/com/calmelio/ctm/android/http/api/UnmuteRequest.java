/*
 * Builds a POST request to the "mw" endpoint whose moderation.unmute command names a meeting and
 * one participant in it; the reply type is UnmuteResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * unmutes a meeting participant.
 *
 */
public class UnmuteRequest extends AbstractHTTPRequest 
{
	public UnmuteRequest( String meetingId, String participant )
	{
		super( Method.POST, "mw" );

		addParameter( "command", "moderation.unmute" );
		addParameter( "meetingid", meetingId);
		// The participant string is sent exactly as the caller passes it.
		addParameter( "participant", participant );
	}
	
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass()
	{
		return (Class<T>)UnmuteResponse.class;
	}

}
