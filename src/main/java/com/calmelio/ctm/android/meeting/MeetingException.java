package com.calmelio.ctm.android.meeting;

/**
 * Thrown when the conferencing server answers a request with an error code.
 */
public class MeetingException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	/**
	 * The code is what callers compare with Errors constants, such as MEETING_PIN_REQUIRED.
	 */
	public MeetingException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String toString() {
		return super.toString() + "; error code: " + getCode();
	}
}
