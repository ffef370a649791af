/*
 * Queries on AirPair state: connection progress, detection, the detected XTs and the current XT,
 * which the controller answers through its manager.
 */
package com.calmelio.ctm.android.client.air_pair;

import com.calmelio.ctm.android.air_pair.AirPairXT;

import java.util.List;

/**
 * AirPair status methods
 *
 */
public interface IAirPairState {
    public boolean isConnected();
    public boolean isConnecting();
    public boolean isDetecting();
    public List<AirPairXT> getDetectedXTList();
    public AirPairXT getXT();
}
