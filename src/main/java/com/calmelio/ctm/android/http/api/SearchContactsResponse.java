/*
 * Fills a ContactList from a contact search reply. Each "contact" element adds one contact, and an
 * "exceededmaxresults" element records the limit.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.ContactList;

import org.xml.sax.Attributes;

public class SearchContactsResponse extends AbstractXMLResponse {
	/**
	 * Created up front, so getContactList never returns null, even when no contacts came back.
	 */
	private ContactList contactList = new ContactList();

	public ContactList getContactList() {
		return contactList;
	}
	
	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes atts) {
		if (localName.equals("contact") == true)
			contactList.addContact(atts);
		else if (localName.equals("exceededmaxresults") == true)
			contactList.setMaxResults(atts);
	}
}
