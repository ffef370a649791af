package com.calmelio.ctm.android.http;

/**
 * Thrown when an HTTP request is answered with an unexpected response code.
 */
public class HTTPException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public HTTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * @return the HTTP response code
	 */
	public int getCode() {
		return code;
	}

	public String toString() {
		// Appends the response code, e.g. "...: message; error code: 404".
		return super.toString() + "; error code: " + getCode();
	}
}
