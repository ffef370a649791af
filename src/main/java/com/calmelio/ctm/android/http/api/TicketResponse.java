package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

/**
 * Represents a ticket server's response.
 */
public class TicketResponse extends AbstractXMLResponse {
	/**
	 * All fields are raw element text and stay null when their element is missing.
	 */
	private String confid;
	private String cuid;
	private String server;
	private String maxbw;
	private String mtusize;

	/**
	 * Gets the conference ID
	 */
	public String getConfID() {
		return confid;
	}

	/**
	 * Gets the CUID
	 */
	public String getCUID() {
		return cuid;
	}

	/**
	 * Gets the allowed max call rate
	 * @return a string representation of the max call rate
	 */
	public String getMaxCallRate() {
		return maxbw;
	}

	/**
	 * Gets the allowed MTU size
	 * @return a string representation of the MTU size
	 */
	public String getMTUSize() {
		return mtusize;
	}

	/**
	 * Gets the server address
	 */
	public String getServerAddress() {
		return server;
	}

	@Override
	protected void xmlElementData(String parent, String localName, String data) {
		// Element names are matched case-sensitively in upper case; the XML element "TICKET"
		// becomes the CUID.
		if (localName.equals("TICKET") == true)
			cuid = data;
		else if (localName.equals("MPCS") == true)
			server = data;
		else if (localName.equals("CONFID") == true)
			confid = data;
		else if (localName.equals("MAXBANDWIDTH") == true)
			maxbw = data;
		else if (localName.equals("MTU") == true)
			mtusize = data;
	}
}
