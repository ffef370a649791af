package com.calmelio.ctm.android.call;

/**
 * Enumeration for possible states of call.
 */
public enum CallState {
	/**
	 * Call controller is constructed but not connected yet.
	 */
	Initialized,
	/** Call connection procedure is active. */
	Connecting,
	/** Call is not established or intentionally disconnected. */
	Disconnected,
	/** Call is connected. */
	Connected
}
