package com.calmelio.ctm.android.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Derive from this class in order to receive data from an HTTP request made
 * with this library.
 * </p>
 * <p>
 * Derivative classes MUST override {@link #processResponseData(InputStream, int)}.
 * Clients should check {@link #hasSucceeded()} for the actual result.
 * </p>
 * 
 */
public abstract class AbstractHTTPResponse {
	
	private Map<String, List<String>> headers;
	private int httpResponseCode;
	private String httpResponseMessage;
	
	protected AbstractHTTPResponse() {
	}
	
	/**
	 * Gets a response header.
	 * 
	 * @param headerName
	 *            The header's name.
	 * @return The header's value or null if not set.
	 */
	public String getHeader(String headerName) {
		
		// Headers are null until set on this response; a missing name also gives null.
		if (headers != null) {
			
			List<String> values = headers.get(headerName);
			
			if (values != null) {
				// Only the first value is returned when a header has several.
				return values.get(0);
			}
			
		}
		
		return null;
	}
	
	/**
	 * Gets all response headers.
	 * 
	 * @return all response headers.
	 */
	public Map<String, List<String>> getHeaders() {
		return headers;
	}
	
	/**
	 * Returns the HTTP response code of the HTTP response
	 * 
	 * @return the HTTP response code
	 */
	public int getHTTPResponseCode() {
		return httpResponseCode;
	}
	
	/**
	 * Returns the HTTP response message of the HTTP response
	 * 
	 * @return the HTTP response message
	 */
	public String getHTTPResponseMessage() {
		return httpResponseMessage;
	}
	
	/**
	 * Returns whether this HTTP request has succeeded.
	 * 
	 * @return true if the request has succeeded, false otherwise.
	 */
	public boolean hasSucceeded() {
		// Only 200 counts as success; other 2xx codes do not.
		return (HttpURLConnection.HTTP_OK == httpResponseCode);
	}
	
	/**
	 * Receives the response body stream; len is the announced length and may be zero or negative
	 * when unknown.
	 */
	abstract protected void processResponseData(InputStream is, int len) throws Exception;
	
	void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}
	
	void setHTTPResponseCode(int responseCode) {
		httpResponseCode = responseCode;
	}
	
	void setHTTPResponseMessage(String responseMessage) {
		httpResponseMessage = responseMessage;
	}
	
}
