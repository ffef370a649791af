package com.calmelio.ctm.android.meeting.events;

import org.xml.sax.Attributes;

/**
 * Interface to implement to receive TelePresence events that were received from the server but not parsed by the SDK
 */
public interface UnresolvedEventHandler
{
	/**
	 * Handler method for an unresolved event
	 * @param eventName - the event name
	 * @param eventAttributes - the event attributes
	 */
	public void handleEvent(String eventName, Attributes eventAttributes);
}
