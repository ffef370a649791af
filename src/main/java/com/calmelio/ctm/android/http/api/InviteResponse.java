/*
 * Captures the invitee ID from the reply to InviteRequest.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

import org.xml.sax.Attributes;

public class InviteResponse extends AbstractXMLResponse {
	private String inviteeId;

	/**
	 * Gets the invitee ID
	 */
	public String getInviteeID() {
		return inviteeId;
	}
	
	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes atts) {
		// Takes the "id" attribute of the "invitee" element. It stays null if that element or
		// attribute is missing.
		if (localName.equals("invitee") == true)
			inviteeId = atts.getValue("id");
	}
}
