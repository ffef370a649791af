package com.calmelio.ctm.android.meeting;

/**
 * Permissions of this user.
 */
public interface IPolicies
{
    /**
     * A user having the participate permission may participate in meetings.
     */
    boolean canParticipate();
    
    /**
     * A user having the video permission may participate in video meetings.
     */
    boolean canDoVideo();
    
    /**
     * A user having the moderate permission may moderate meetings.
     */
    boolean canModerate();
    
    /**
     * A user having the invite permission may invite contacts to meetings.
     */
    boolean canInvite();
    
    /**
     * A user having the invite terminal permission may invite meeting
     * contacts that are of type terminal .
     */
    boolean canInviteTerminals();
    
    /**
     * A user having the invite user permission may invite meeting
     * contacts that are of type user.
     */
    boolean canInviteUsers();
    
    /**
     * A user having the invite favorites permission may invite contacts
     * from the list of his favorite contacts.
     */
    boolean canInviteFavorites();
    
    /**
     * A user having the terminate permission may terminate meetings.
     */
    boolean canTerminate();
    
    /**
     * A user having the record permission may record meetings.
     */
    boolean canRecord();
}
