package com.calmelio.ctm.android.meeting;

public interface IContactList
{
    IContact[] getContacts();
    
    /**
     * Does the list of contacts contains more items than can be returned at once.
     * This property is related to the 'max-results' property and should
     * be used to determine if the request was too wide.
     */
    boolean hasExceededMaxResults();
    
    /**
     * The server's max results.
     */
    String getMaxResults();
}
