/*
 * Read-only MCU description taken from the attributes of one parsed XML element.
 */
package com.calmelio.ctm.android.meeting;

import org.xml.sax.Attributes;

public class MCUInfo implements IMCUInfo {
	private final String address;
	private final String name;
	private final String type;
	private final String version;

	/**
	 * Each field copies the attribute of the same name; SAX returns null for an absent attribute,
	 * so that field stays null.
	 */
	public MCUInfo(Attributes attributes) {
		address = attributes.getValue("address");
		name = attributes.getValue("name");
		type = attributes.getValue("type");
		version = attributes.getValue("version");
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getVersion() {
		return version;
	}
}
