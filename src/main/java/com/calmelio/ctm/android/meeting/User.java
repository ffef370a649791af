/*
 * Builds user information from SAX element attributes at construction, passing false as the
 * default for each license and SSO flag; the getters then return the stored values unchanged.
 */
package com.calmelio.ctm.android.meeting;

import org.xml.sax.Attributes;

public class User implements IUser {
	private String displayName;
	private String loginName;
	private String orgId;
	private boolean hasMobileLicense;
	private boolean hasProLicense;
	private boolean hasVirtualRoom;
	private boolean isSSO;

	public User(Attributes attributes) {
		displayName = attributes.getValue("displayname");
		loginName = attributes.getValue("loginname");
		orgId = attributes.getValue("orgid");
		hasMobileLicense = Helper.getBooleanValue(attributes, "mobile", false);
		hasProLicense = Helper.getBooleanValue(attributes, "pro", false);
		hasVirtualRoom = Helper.getBooleanValue(attributes, "virtualroom", false);
		isSSO = Helper.getBooleanValue(attributes, "sso", false);
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getLoginName() {
		return loginName;
	}

	@Override
	public String getOrganizationID() {
		return orgId;
	}

	@Override
	public boolean hasMobileLicense() {
		return hasMobileLicense;
	}

	@Override
	public boolean hasProLicense() {
		return hasProLicense;
	}

	@Override
	public boolean hasVirtualRoom() {
		return hasVirtualRoom;
	}

	/**
	 * No separate attribute marks a guest: a user is a guest exactly when the loginname attribute
	 * was absent, which matches getLoginName returning null.
	 */
	@Override
	public boolean isGuest() {
		return loginName == null;
	}

	@Override
	public boolean isSSO() {
		return isSSO;
	}
}
