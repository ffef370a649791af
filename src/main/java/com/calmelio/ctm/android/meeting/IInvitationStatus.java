package com.calmelio.ctm.android.meeting;

public interface IInvitationStatus
{
    enum State
    {
        /**
         * The constants are mixed case, so parsing needs an exact-case match as well as an
         * upper-case one.
         */
        Created, Calling, RingBack, Connected, Disconnected, Deleted, Failed, Unknown;
    }
    
    /**
     * The destination's protocol.
     */
    String getProtocol();
    
    /**
     * The invitation's remote address.
     */
    String getDetails();
    
    /**
     * Reason e.g.: cancelled, timed out, disconnected, etc.
     */
    String getReason();
    
    /**
     * The state of invitation.
     */
    State getState();
}
