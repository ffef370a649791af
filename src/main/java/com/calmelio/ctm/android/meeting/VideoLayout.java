/*
 * Holds one video layout's settings, read from the SAX attributes of a layout element or copied
 * from another IVideoLayout. Geometries arrive one at a time through addGeometry into a temporary
 * list. getGeometries turns that list into an array on the first read after any additions.
 * setCurrentGeometry and setDynamic both write the dynamic flag, so the order of calls decides its
 * final value.
 */
package com.calmelio.ctm.android.meeting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Implementation of {@link IVideoLayout}
 */
public class VideoLayout implements IVideoLayout
{
	private String layoutId;
	private String layoutName;
	private String currentGeometry;
	private boolean isDynamic;
	private boolean isFrameTitleAvailable;
	private boolean isFrameTitleOn;
	private boolean isNoSelfSeeAvailable;
	private boolean isNoSelfSeeOn;
	private String[] geometries;
	private List<String> tmpGeometryList;

	public VideoLayout(Attributes attrs)
	{
		layoutId = attrs.getValue("id");
		layoutName = attrs.getValue("name");
		isDynamic = Helper.getBooleanValue(attrs, "dynamic", false);
		// The value "none" marks the feature as unavailable. Any other value is read with
		// Boolean.valueOf, so "TRUE" turns it on and "yes" turns it off.
		final String noSelfSee = attrs.getValue("noselfsee");
		if (noSelfSee.equals("none"))
		{
			isNoSelfSeeAvailable = false;
			isNoSelfSeeOn = false;
		}
		else
		{
			isNoSelfSeeAvailable = true;
			isNoSelfSeeOn = Boolean.valueOf(noSelfSee);
		}
		final String frameTitle = attrs.getValue("title");
		if (frameTitle.equals("none"))
		{
			isFrameTitleAvailable = false;
			isFrameTitleOn = false;
		}
		else
		{
			isFrameTitleAvailable = true;
			isFrameTitleOn = Boolean.valueOf(frameTitle);
		}
		currentGeometry = attrs.getValue("currentgeometry");
		// A missing currentgeometry attribute forces the layout to dynamic, even when the dynamic
		// attribute said false.
		if (currentGeometry == null)
		{
			isDynamic = true;
		}
	}

	VideoLayout(IVideoLayout otherLayout)
	{
		layoutId = otherLayout.getLayoutID();
		layoutName = otherLayout.getLayoutName();
		currentGeometry = otherLayout.getCurrentGeometry();
		isDynamic = otherLayout.isDynamic();
		isFrameTitleAvailable = otherLayout.isFrameTitleAvailable();
		isFrameTitleOn = otherLayout.isFrameTitleOn();
		isNoSelfSeeAvailable = otherLayout.isNoSelfSeeAvailable();
		isNoSelfSeeOn = otherLayout.isNoSelfSeeOn();
		geometries = otherLayout.getGeometries();
	}

	public String getCurrentGeometry()
	{
		return currentGeometry;
	}

	public String[] getGeometries()
	{
		// The array is built only after additions. For example, addGeometry "a" and then "b" gives
		// the list [a, b], and this call returns [a, b] and drops the list. A later addGeometry
		// "c" rebuilds the list from that array as [a, b, c]. Returns an empty array, not null,
		// when no geometry was added.
		if (geometries == null)
		{
			if (tmpGeometryList != null)
			{
				geometries = tmpGeometryList.toArray(new String[0]);
				tmpGeometryList = null;
			}
			else
			{
				geometries = new String[0];
			}
		}
		return geometries;
	}

	public String getLayoutID()
	{
		return layoutId;
	}

	public String getLayoutName()
	{
		return layoutName;
	}

	public boolean isDynamic()
	{
		return isDynamic;
	}

	public boolean isFrameTitleAvailable()
	{
		return isFrameTitleAvailable;
	}

	public boolean isFrameTitleOn()
	{
		return isFrameTitleOn;
	}

	public boolean isNoSelfSeeAvailable()
	{
		return isNoSelfSeeAvailable;
	}

	public boolean isNoSelfSeeOn()
	{
		return isNoSelfSeeOn;
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("VideoLayout id=").append(layoutId);
		buf.append(" name=").append(layoutName);
		if (isDynamic)
		{
			buf.append(" dynamic=true");
		}
		if (currentGeometry != null)
		{
			buf.append(" currentgeometry=").append(currentGeometry);
		}
		if (isFrameTitleAvailable)
		{
			buf.append(" frametitle=").append(isFrameTitleOn);
		}
		if (isNoSelfSeeAvailable)
		{
			buf.append(" noselfsee=").append(isNoSelfSeeOn);
		}
		// This reads the field directly, so geometries still waiting in the temporary list are not
		// printed.
		if (geometries != null)
		{
			buf.append(" geometries=");
			for (String geometry : geometries)
			{
				buf.append(geometry).append(',');
			}
			// Drops the final character, which is the trailing comma after the last geometry.
			return buf.substring(0, buf.length() - 1);
		}
		else
		{
			return buf.toString();
		}
	}

	public void addGeometry(Attributes attrs)
	{
		if (tmpGeometryList == null)
		{
			// The list starts from the already-built array, so earlier geometries are kept when
			// new ones arrive.
			tmpGeometryList = geometries == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(geometries));
		}
		tmpGeometryList.add(attrs.getValue("type"));
		if (geometries != null)
		{
			// Clearing the array makes the next getGeometries rebuild it from the list.
			geometries = null;
		}
	}

	public void setCurrentGeometry(String newGeometry)
	{
		// Null or "0" clears the geometry and leaves the dynamic flag as it was. Any other value
		// also marks the layout as not dynamic.
		if (newGeometry == null || newGeometry.equals("0"))
		{
			currentGeometry = null;
		}
		else
		{
			currentGeometry = newGeometry;
			isDynamic = false;
		}
	}

	public void setDynamic(boolean isDynamic)
	{
		this.isDynamic = isDynamic;
	}

	public void setFrameTitleState(boolean isAvailable, boolean isOn)
	{
		isFrameTitleAvailable = isAvailable;
		isFrameTitleOn = isOn;
	}

	public void setNoSelfSeeMode(boolean isAvailable, boolean isOn)
	{
		isNoSelfSeeAvailable = isAvailable;
		isNoSelfSeeOn = isOn;
	}
}
