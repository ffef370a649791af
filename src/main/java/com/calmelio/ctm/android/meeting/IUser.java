package com.calmelio.ctm.android.meeting;

/**
 * <p>
 * User information.
 */
public interface IUser {
	/**
	 * <p>
	 * Get the name that is displayed to the user.
	 * 
	 * @return name that is displayed to the user
	 */
	public String getDisplayName();

	/**
	 * <p>
	 * Get the login name.
	 * 
	 * <p>
	 * <code>null</code> is returned when the user is a guest.
	 * 
	 * @return login name, or <code>null</code> if the user is a guest
	 */
	public String getLoginName();

	/**
	 * <p>
	 * Get the organization ID.
	 * 
	 * @return organization ID
	 */
	public String getOrganizationID();

	/**
	 * @return <code>true</code> if the user has mobile client license
	 */
	public boolean hasMobileLicense();

	/**
	 * @return <code>true</code> if the user has pro license
	 */
	public boolean hasProLicense();

	/**
	 * @return <code>true</code> if the user has a virtual room
	 */
	public boolean hasVirtualRoom();

	/**
	 * @return <code>true</code> if the user is a guest user; <code>false</code> otherwise
	 */
	public boolean isGuest();

	/**
	 * @return <code>true</code> if the user is a SSO user; <code>false</code> otherwise
	 */
	public boolean isSSO();
}
