/*
 * Holds an HTTP failure code and message plus the raw proxy challenge header, and reads the
 * authentication scheme as that header's first whitespace-separated token.
 */
package com.calmelio.ctm.android.http;

import java.util.StringTokenizer;

/**
 * Thrown when failed to authenticate for proxy
 */
public class HTTPProxyAuthenticationException extends HTTPException {
	private static final long serialVersionUID = -6480596746691900119L;
	private String header;
	
	public HTTPProxyAuthenticationException(final int responseCode, final String message, final String proxyAuthHeader) {
		super(responseCode, message);
		this.header = proxyAuthHeader;
	}
	
	public String getProxyAuthenticateHeader() {
		return header;
	}
	
	public String getProxyAuthenticateScheme() {
		if (header != null) {
			// For "Basic realm=x" this yields "Basic"; a null or all-whitespace header yields
			// null.
			final StringTokenizer tokenizer = new StringTokenizer(header);
			if (tokenizer.hasMoreTokens()) {
				return tokenizer.nextToken();
			}
		}
		return null;
	}
}
