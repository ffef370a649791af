package com.calmelio.ctm.android.meeting;

/**
 * Redundancy params sufficient for creating a connection to the Redundancy.
 */
public interface IRedundancy
{
    /**
     * Redundancy address to connect to or null if missing.
     */
    String getAddress();
    
    /**
     * Cookie name to be used in conjunction with creating a connection to the
     * Redundancy or null if missing.
     */
    String getCookieName();
    
    /**
     * Cookie value to be used in conjunction with creating a connection to the
     * Redundancy or null if missing.
     */
    String getCookieValue();
    
    /**
     * Gets the max connect attempts to the Redundancy.
     */
    int getMaxAttempts();
}
