/*
 * Holds the address and cookie read from SAX attributes, fixed at construction, plus mutable state
 * that package code sets later: a retry count, dial number, participant name, PIN and knocking
 * flag. canRetry compares the count with the limit supplied by the attribute.
 */
package com.calmelio.ctm.android.meeting;

import org.xml.sax.Attributes;

public class Redundancy implements IRedundancy {
	private final String address;
	private final String cookieName;
	private final String cookieValue;
	private final int maxAttempts;
	private String dialNumber;
	private String participantName;
	private String pin;
	private int retries;
	private boolean isKnocking;

	public Redundancy(Attributes attributes) {
		address = attributes.getValue("address");
		cookieName = attributes.getValue("cookiename");
		cookieValue = attributes.getValue("cookievalue");
		// 1 is passed as the fallback limit for maxattempts.
		maxAttempts = Helper.getIntValue(attributes, "maxattempts", 1);
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public String getCookieName() {
		return cookieName;
	}

	@Override
	public String getCookieValue() {
		return cookieValue;
	}

	@Override
	public int getMaxAttempts() {
		return maxAttempts;
	}

	/**
	 * True while fewer retries have been recorded than are allowed; with maxAttempts 1, retries 0
	 * gives true and after setRetries(1) gives false.
	 */
	boolean canRetry() {
		return retries < maxAttempts;
	}

	int getRetries() {
		return retries;
	}

	void setRetries(int retries) {
		this.retries = retries;
	}

	String getDialNumber() {
		return dialNumber;
	}

	void setDialNumber(String dialNumber) {
		this.dialNumber = dialNumber;
	}

	String getParticipantName() {
		return participantName;
	}

	void setParticipantName(String participantName) {
		this.participantName = participantName;
	}

	String getPIN() {
		return pin;
	}

	void setPIN(String pin) {
		this.pin = pin;
	}

	public boolean isKnocking() {
		return isKnocking;
	}

	public void setKnocking(boolean isKnocking) {
		this.isKnocking = isKnocking;
	}
}
