/*
 * Makes the currently active network the ConnectivityManager's preferred one and can later put
 * back the preference that was in place before. setActiveNetworkAsPreferred saves the old
 * preference in a static field that restorePreferredNetwork reads. Calls should therefore come in
 * that order. A second set before a restore overwrites the saved value.
 */
package com.calmelio.ctm.android.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Utilities for working with various types of networks
 */
public class NetworkHelper {
	private static final String TAG = NetworkHelper.class.getSimpleName();
	/**
	 * Preference saved by setActiveNetworkAsPreferred; before any save it holds the int default 0.
	 */
	private static int prevPreferredNetworkType;

	
	public static void setActiveNetworkAsPreferred(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null and the preference is kept.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		int newNetworktype = ni != null ? ni.getType() : cm.getNetworkPreference();
		// Read before setNetworkPreference below, so the saved value is the preference from before
		// this call.
		prevPreferredNetworkType = cm.getNetworkPreference();
		d("save previous preferred network: " + getNetworkInfo(cm, prevPreferredNetworkType));
		d("set new preferred network: " + getNetworkInfo(cm, newNetworktype));
		cm.setNetworkPreference(newNetworktype);
	}

	public static void restorePreferredNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		d("restrore previous preferred network: " + getNetworkInfo(cm, prevPreferredNetworkType));
		// Applies whatever was saved last; calling restore twice sets the same value twice.
		cm.setNetworkPreference(prevPreferredNetworkType);
	}

	
	
	/**
	 * Builds a log label of type name plus id; for a type the manager does not know, the name part
	 * is empty, giving " id " and the number.
	 */
	private static String getNetworkInfo(ConnectivityManager cm, int networkType) {
		NetworkInfo ni = cm.getNetworkInfo(networkType);
		String name = (null != ni) ? ni.getTypeName() : "";
		return name + " id " + networkType;
	}

	/**
	 * Simplifies creating the debug logs
	 *
	 * @param msg
	 * 	The message to log 
	 */
	private static void d(String msg) {
		Log.d(TAG, msg);
	}

}
