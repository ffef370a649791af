package com.calmelio.ctm.android.call;

/**
 * This interface defines a proxy metadata.
 */
public interface IProxyInfo {
	/**
	 * Returns user name for proxy authentication.
	 * 
	 * @return a user name displayed for initial authentication request.
	 */
	String getUserName();

	/**
	 * Returns password for proxy authentication.
	 * 
	 * @return a password associated with user name.
	 */
	String getPassword();

	/**
	 * Returns proxy server address.
	 * 
	 * @return a string in form of 'host.domain' or IPv4.
	 */
	String getAddress();

	/**
	 * Returns port of proxy server.
	 * 
	 * @return a proxy port value.
	 */
	int getPort();

}
