/*
 * Builds a GET to the "AdmissionCenter" endpoint that asks for a ticket for a conference, sending
 * a fresh random identifier as the ticket parameter. TicketResponse then holds the returned CUID,
 * server address, conference ID, bandwidth and MTU.
 */
package com.calmelio.ctm.android.http.api;

import android.net.Uri;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Represents a ticket request.
 */
public class TicketRequest extends AbstractHTTPRequest {
	/**
	 * Constructor
	 * @param conferenceId the conference ID
	 */
	public TicketRequest(String conferenceId) {
		super(Method.GET, "AdmissionCenter");
		
		addParameter("command", "ticketrequest");
		addParameter("confid", conferenceId);
		// A new identifier is generated for each request object.
		addParameter("ticket", generateCUID());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass() {
		return (Class<T>)TicketResponse.class;
	}
	
	/**
	 * Builds a random, URI-encoded "{xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}" hex identifier
	 */
	private String generateCUID() {
		Random sr;
		try {
			// If the SHA1PRNG algorithm is unavailable, the code falls back to java.util.Random.
			sr = SecureRandom.getInstance("SHA1PRNG");
		} catch (Exception e) {
			sr = new Random();
		}
		
		StringBuilder builder = new StringBuilder(38);
		builder.append('{');
		for (int i = 0; i < 36; i++) {
			// Of the 36 positions, 8, 13, 18 and 23 become dashes, giving 8-4-4-4-12 groups. Each
			// of the other 32 gets one hex digit, since nextInt(16) lies in 0 to 15.
			if (i == 8 || i == 13 || i == 18 || i == 23)
				builder.append('-');
			else
				builder.append(Integer.toHexString((byte)sr.nextInt(16)));
		}
		builder.append('}');
		// Uri.encode percent-escapes the braces, so the value is URL-safe as sent.
		return Uri.encode(builder.toString());
	}
}
