/*
 * Holds the pairing id, proxy IP and proxy port read from the attributes of one XML element. Each
 * missing attribute becomes an empty string, so the getters never return null.
 */
package com.calmelio.ctm.android.air_pair;

import org.xml.sax.Attributes;

public class AirPairInfo {
	private String id;
	private String proxy;
	private String port;

	public AirPairInfo(Attributes attributes) {
		id = defValue(attributes.getValue("airpairid"), "");
		proxy = defValue(attributes.getValue("proxyip"), "");
		port = defValue(attributes.getValue("proxyport"), "");
	}

	public String getID() {
		return id;
	}

	public String getPort() {
		return port;
	}

	public String getProxy() {
		return proxy;
	}

	private String defValue(String value, String defaultValue) {
		if (null == value) {
			return defaultValue;
		}
		return value;
	}
}
