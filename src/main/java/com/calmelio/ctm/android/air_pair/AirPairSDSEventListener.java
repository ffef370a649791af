package com.calmelio.ctm.android.air_pair;

/**
 * Interface to be implemented by components that wish to be notified about the progress/status of getting info from
 * the SDS/Mobility GW (for getting the XT ID and XT Pin)
 */
public interface AirPairSDSEventListener {

	/**
	 * Called when the XT requires a PIN
	 * 
	 * @param mac
	 *            the XT identifier.
	 */
	void onPinRequired(String mac);

	/**
	 * Called when the PIN for the XT failed
	 * 
	 * @param mac
	 *            the XT identifier.
	 * @param ip
	 *            the XT IP string.
	 */
	void onPinFailed(String mac, String ip);

	/**
	 * Called when the SDS replies success to the dial request.
	 * 
	 * @param mac
	 *            the XT identifier.
	 * @param displayedName
	 *            the name of the connected XT.
	 */
	void onDialSuccedeed(String mac, String displayedName);

	/**
	 * Called when dial info is required.
	 * 
	 * @param mac
	 *            the XT identifier.
	 */
	void onDialInfoRequired(String mac);

}
