/*
 * Serializable room name and dial number copied from an XML element's attributes; an absent
 * attribute stays null.
 */
package com.calmelio.ctm.android.meeting;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class VirtualRoom implements IVirtualRoom, Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	/**
	 * Dialled in place of the meeting number when the user picks this room.
	 */
	private final String number;

	public VirtualRoom(Attributes attributes) {
		name = attributes.getValue("name");
		number = attributes.getValue("number");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNumber() {
		return number;
	}
}
