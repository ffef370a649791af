package com.calmelio.ctm.android.client.air_pair;

/**
 * Implemented by hosts of AirPair UI fragments to reach the shared controller.
 */
public interface IAirPairController {
    /**
     * This method is designed to give access to AirPair methods/data for UI fragments
     * @return AirPair controller
     */
    public AbstractAirPairController getAirPairController();
}
