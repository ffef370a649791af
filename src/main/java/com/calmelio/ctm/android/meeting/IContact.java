package com.calmelio.ctm.android.meeting;

public interface IContact
{
    enum ContactType
    {
        USER, TERMINAL;
    }
    
    enum InviteType
    {
        CLIENT, SERVER;
    }
    
    /**
     * The contact's child URL.
     */
    String getAddress();
    
    /**
     * The invitation protocol to use when inviting this contact
     * or null in case invitation using this contact is not permitted.
     */
    String getProtocol();
    
    /**
     * Whether this contact is enabled
     */
    boolean isEnabled();
    
    /**
     * The invitation type.
     */
    InviteType getInviteType();
    
    /**
     * Contact type.
     */
    ContactType getType();
    
    /**
     * The contact's name.
     */
    String getName();
}
