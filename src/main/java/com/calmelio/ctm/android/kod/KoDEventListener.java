/*
 * Callback contract for KoD start and stop events, keyed by conference instance id.
 */
package com.calmelio.ctm.android.kod;

public interface KoDEventListener
{
	void onKoDStarted(String mDataURL, String mConfInstanceID);
	void onKoDStopped(String mConfInstanceID);
}
