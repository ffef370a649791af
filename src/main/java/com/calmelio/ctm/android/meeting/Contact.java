/*
 * Reads one contact from SAX attributes at construction and exposes it read-only through IContact.
 * Missing attributes leave address and protocol null, while type, invite type and enabled fall
 * back to defaults through Helper.
 */
package com.calmelio.ctm.android.meeting;

import org.xml.sax.Attributes;

public class Contact implements IContact
{
	private String address;
	private String name;
	private String protocol;
	private ContactType contactType;
	private InviteType inviteType;
	private boolean isEnabled;

	public Contact( Attributes attributes )
	{
		address = attributes.getValue( "address" );
		name = attributes.getValue( "name" );
		protocol = attributes.getValue( "protocol" );
		// Defaults when the attribute can't be read as a value: TERMINAL type, SERVER invite type,
		// enabled false.
		contactType = Helper.getEnumValue( attributes, "type", ContactType.class, ContactType.TERMINAL );
		inviteType = Helper.getEnumValue( attributes, "invitetype", InviteType.class, InviteType.SERVER );
		isEnabled = Helper.getBooleanValue( attributes, "enabled", false );

		// Name falls back to the address when absent or blank: name "  " trims to "" and becomes
		// the address, and " Ann " becomes "Ann".
		if ( name != null )
		{
			name = name.trim();
			
			if ( name.length() == 0 )
			{
				name = address;
			}
		}
		else
		{
			name = address;
		}
	}

	@Override
	public String getAddress()
	{
		return address;
	}

	@Override
	public InviteType getInviteType()
	{
		return inviteType;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public ContactType getType()
	{
		return contactType;
	}

	@Override
	public String getProtocol()
	{
		return protocol;
	}

	@Override
	public boolean isEnabled()
	{
		return isEnabled;
	}
}
