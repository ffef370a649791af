/*
 * Captures an invitation status from SAX element attributes at construction; all four values are
 * fixed afterwards and the getters only return them.
 */
package com.calmelio.ctm.android.meeting;

import org.xml.sax.Attributes;

public class InvitationStatus implements IInvitationStatus {
	private String protocol;
	private State state;
	private String reason;
	private String details;

	public InvitationStatus(Attributes attributes) {
		protocol = attributes.getValue("protocol");
		// Enum.valueOf throws if the state attribute is missing or does not exactly match the name
		// of a State constant.
		state = IInvitationStatus.State.valueOf(attributes.getValue("state"));
		reason = attributes.getValue("reason");
		details = attributes.getValue("details");
	}

	@Override
	public String getDetails() {
		return details;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public String getReason() {
		return reason;
	}

	@Override
	public State getState() {
		return state;
	}
}
