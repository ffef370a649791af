/*
 * Callbacks the controller registers with AirPairManager for connection, disconnection, detection
 * results, connection failure and PIN requests.
 */
package com.calmelio.ctm.android.client.air_pair;

import com.calmelio.ctm.android.air_pair.AirPairXT;

import java.util.List;

/**
 * AirPair manager events
 * 
 */
public interface IAirPairListener {
    public void onConnected(AirPairXT xt);
    public void onDisconnected(boolean isKeepXTInTheMeeting);
    public void onDetected(List<AirPairXT> xt);
    public void onConnectionFailed(AirPairXT xt);
    public void onPinRequired(AirPairXT xt, boolean isPinFailed);
}
