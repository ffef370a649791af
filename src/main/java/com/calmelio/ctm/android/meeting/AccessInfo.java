/*
 * Holds the ways to reach a meeting (desktop, phone, H.323, PIN delimiter, URL and a header),
 * filled one value at a time through setProperty and read back through the IAccessInfo getters.
 * Fields start null and stay null until a matching name is set.
 */
package com.calmelio.ctm.android.meeting;

public class AccessInfo implements IAccessInfo
{
	private String desktopAccessInfo;
	private String h323AccessInfo;
	private String header;
	private String phoneAccessInfo;
	private String pinDelimiter;
	private String url;

	@Override
	public String getDesktopAccessInfo()
	{
		return desktopAccessInfo;
	}

	@Override
	public String getH323AccessInfo()
	{
		return h323AccessInfo;
	}

	@Override
	public String getHeader()
	{
		return header;
	}

	@Override
	public String getPhoneAccessInfo()
	{
		return phoneAccessInfo;
	}

	@Override
	public String getPINDelimiter()
	{
		return pinDelimiter;
	}

	@Override
	public String getURL()
	{
		return url;
	}

	/**
	 * Names match case-sensitively against six fixed keys; an unknown name is ignored, a repeated
	 * name overwrites the earlier text, and a null name throws NullPointerException.
	 */
	public void setProperty( String name, String text )
	{
		if ( name.equals( "desktop" ) )
		{
			desktopAccessInfo = text;
		}
		else if ( name.equals( "phone" ) )
		{
			phoneAccessInfo = text;
		}
		else if ( name.equals( "h323" ) )
		{
			h323AccessInfo = text;
		}
		else if ( name.equals( "pindelimiter" ) )
		{
			pinDelimiter = text;
		}
		else if ( name.equals( "url" ) )
		{
			url = text;
		}
		else if ( name.equals( "header" ) )
		{
			header = text;
		}
	}
}
