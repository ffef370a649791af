package com.calmelio.ctm.android.client.air_pair;

import com.calmelio.ctm.android.air_pair.AirPairXT;

/**
 * Methods for use by a user interface controller for AirPair. 
 *
 */
public interface IAirPairUIListener {
    // should start detection
    public void onUIEventDetect();
    // should connect to specified XT
    public void onUIEventConnect(AirPairXT xt);
    // should disconnect from the connected XT
    public void onUIEventDisconnect(boolean isKeepXTInTheMeeting);
    // should show NameOrIP UI dialog
    public void onUIEventEnterIP();
    // Connect with NameOrIP dialog
    public void onUIEventIPEntered(String nameOrIP);
    // Connect with PIN dialog result
    public void onUIEventPINEntered(String PIN);
    // Cancel dialog
    public void onUIEventCancel();
    // should show PIN UI dialog
    public void onUIEventEnterPIN();
}
