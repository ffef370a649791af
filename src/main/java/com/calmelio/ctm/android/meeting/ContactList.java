/*
 * Collects contacts as SAX elements arrive through addContact and setMaxResults, then hands them
 * out as an array through IContactList.
 */
package com.calmelio.ctm.android.meeting;

import java.util.LinkedList;

import org.xml.sax.Attributes;

public class ContactList implements IContactList
{
	private LinkedList<Contact> contacts;
	private boolean hasExceededMaxResults;
	private String maxResults;

	public ContactList()
	{
	}

	@Override
	public IContact[] getContacts()
	{
		// The list is created lazily, so an empty result still returns a zero-length array rather
		// than null.
		return contacts != null ? contacts.toArray( new IContact[0] ) : new IContact[0];
	}

	@Override
	public String getMaxResults()
	{
		return maxResults;
	}

	@Override
	public boolean hasExceededMaxResults()
	{
		return hasExceededMaxResults;
	}

	public void addContact( Attributes attributes )
	{
		if ( contacts == null )
		{
			contacts = new LinkedList<Contact>();
		}

		contacts.add( new Contact( attributes ) );
	}

	public void setMaxResults( Attributes attributes )
	{
		// Any call marks the limit as exceeded, even if the "max" attribute is missing and
		// maxResults ends up null.
		hasExceededMaxResults = true;
		maxResults = attributes.getValue( "max" );
	}
}
