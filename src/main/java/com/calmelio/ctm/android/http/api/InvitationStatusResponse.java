/*
 * Holds the invitation status from the reply to InvitationStatusRequest, built from the attributes
 * of the "callstatus" start tag.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.InvitationStatus;

import org.xml.sax.Attributes;

public class InvitationStatusResponse extends AbstractXMLResponse {
	private InvitationStatus status;

	/**
	 * Gets the invitation status information
	 */
	public InvitationStatus getInvitationStatus() {
		return status;
	}

	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes atts) {
		// If several callstatus elements arrive, the last one wins. With none, getInvitationStatus
		// returns null.
		if (localName.equals("callstatus") == true)
			status = new InvitationStatus(atts);
	}
}
