/*
 * Builds a POST request to the "mw" endpoint carrying the moderation.unlockconference command for
 * the given meeting id, paired with UnlockMeetingResponse as its reply type.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

/**
 * Unlocks a meeting.
 */
public class UnlockMeetingRequest extends AbstractHTTPRequest 
{
	public UnlockMeetingRequest( String meetingId )
	{
		super( Method.POST, "mw" );

		addParameter( "command", "moderation.unlockconference" );
		addParameter( "meetingid", meetingId );
	}
	
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass()
	{
		return (Class<T>)UnlockMeetingResponse.class;
	}

}
