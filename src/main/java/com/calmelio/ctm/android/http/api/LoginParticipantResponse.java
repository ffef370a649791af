/*
 * Keeps the policies sent back after a participant login, built from the "policies" element's
 * attributes. getPolicies returns null if none arrived, and a later element replaces an earlier
 * one.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.Policies;

import org.xml.sax.Attributes;

/**
 * Represents a LoginParticipant response.
 */
public class LoginParticipantResponse extends AbstractXMLResponse {
	private Policies policies;

	/**
	 * Gets the Policies object
	 */
	public Policies getPolicies() {
		return policies;
	}

	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes atts) {
		if (localName.equals("policies") == true)
			policies = new Policies(atts);
	}
}
