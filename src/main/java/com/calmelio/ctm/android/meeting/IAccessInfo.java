package com.calmelio.ctm.android.meeting;

public interface IAccessInfo
{
    /**
     * How data is seperated.
     */
    String getPINDelimiter();
    
    /**
     * Access header text.
     */
    String getHeader();
    
    /**
     * URL to access the meeting.
     */
    String getURL();

    /**
     * Dial in numbers to access the meeting via phones;
     * the caller will have control over which number to use.
     */
    String getPhoneAccessInfo();
    
    /**
     * Dial in numbers to access the meeting via desktop;
     * e.g. CTE, CTP, Desktop Video.
     */
    String getDesktopAccessInfo();
    
    /**
     * Dial in number to access the meeting using H.323 dedicated equipment;
     * (e.g. conference room system or telepresence room).
     */
    String getH323AccessInfo();
}
