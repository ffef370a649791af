package com.calmelio.ctm.android.meeting;

/**
 * MCU specific information as appears in the meeting details
 * or the waiting room details.
 */
public interface IMCUInfo
{
    /**
     * Any of these values may be null when the server does not supply it.
     */
    String getAddress();
    String getName();
    String getType();
    String getVersion();
}
