/*
 * Parses the user login reply. A "user" element becomes a User and a "policies" element becomes a
 * Policies, each built from its attributes. Either getter returns null if its element never
 * arrived.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.Policies;
import com.calmelio.ctm.android.meeting.User;

import org.xml.sax.Attributes;

/**
 * Represents a LoginUser response.
 */
public class LoginUserResponse extends AbstractXMLResponse {
	private Policies policies;
	private User user;

	/**
	 * Gets the Policies object
	 */
	public Policies getPolicies() {
		return policies;
	}

	/**
	 * Gets the User object
	 */
	public User getUserInfo() {
		return user;
	}

	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes atts) {
		if (localName.equals("user") == true)
			user = new User(atts);
		else if (localName.equals("policies") == true)
			policies = new Policies(atts);
	}
}
