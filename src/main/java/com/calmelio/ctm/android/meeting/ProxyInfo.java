/*
 * Proxy endpoint whose address and port are fixed at construction, while user name and password
 * can be set later.
 */
package com.calmelio.ctm.android.meeting;

import com.calmelio.ctm.android.call.IProxyInfo;

public class ProxyInfo implements IProxyInfo {
	private final String address;
	private final int port;
	/**
	 * Null until set; each getter returns the value last stored.
	 */
	private String userName;
	private String password;

	public ProxyInfo(String address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public int getPort() {
		return port;
	}
}
