package com.calmelio.ctm.android.meeting.events;

import com.calmelio.ctm.android.call.CallError;

/**
 * Interface to implement in order to receive connection events
 */
public interface ConnectionEventListener
{
	/**
	 * Called after connection to the TelePresence server is established.
	 */
	public void onConnected();

	/**
	 * Called after disconnection from the TelePresence server.
	 * @param reason - Error code describing the reason of the disconnection
	 */
	public void onDisconnected(CallError reason);

	/**
	 * Called when a reconnection attempt to the TelePresence server is made.
	 * @param attemptsNumber - Number of reconnections already made
	 * @param maxAttempts - Maximal number of reconnection attempts
	 */
	public void onConnectionRetry(Integer attemptsNumber, Integer maxAttempts);

}
