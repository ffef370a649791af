package com.calmelio.ctm.android.call;

/**
 * This class is used for communicating exception conditions from call services
 * to clients.
 */
public class CallError extends Exception {
	/**
	 * Fixed version id so serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an exception object containing code and supplied string
	 * describing the condition.
	 * 
	 * @param code
	 *            code of the exception.
	 * @param message
	 *            string describing the exception.
	 */
	public CallError(int code, String message) {
		super(message);
		// The code is kept separately from the message so callers can branch on it without parsing
		// text.
		this.m_code = code;
	}

	/**
	 * Constructs an exception object containing code, supplied string
	 * describing the condition and cause.
	 * 
	 * @param code
	 *            code of the exception.
	 * @param message
	 *            string describing the exception.
	 * @param cause
	 *            original exception cause.
	 */
	public CallError(int code, String message, Throwable cause) {
		super(message, cause);
		this.m_code = code;
	}

	/**
	 * Gets the error code.
	 * 
	 * @return the error code.
	 */
	public int getCode() {
		return m_code;
	}

	/**
	 * Describes the exception together with its error code.
	 * 
	 * @return the exception description followed by the error code.
	 */
	public String toString() {
		// Appends the code to the standard "class: message" form, e.g. "CallError: failed; error
		// code: 3".
		return super.toString() + "; error code: " + getCode();
	}

	/**
	 * The code is set by both constructors and has no setter, so it never changes after
	 * construction.
	 */
	private int m_code;
}
