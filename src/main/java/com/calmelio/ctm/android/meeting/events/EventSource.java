package com.calmelio.ctm.android.meeting.events;

import android.util.Log;
import android.util.Xml;

import com.calmelio.ctm.android.air_pair.AirPairSDSEventDispatcher;
import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.call.events.AbstractEventDispatcher;
import com.calmelio.ctm.android.kod.KoDEventDispatcher;
import com.calmelio.ctm.android.meeting.VideoLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class to facilitate receiving TelePresence events.
 * 
 */
public class EventSource
{
	private final EventDispatcher<ConnectionEventListener> connectionEventDispatcher = new EventDispatcher<ConnectionEventListener>();
	private final EventDispatcher<ContentEventListener> contentEventDispatcher = new EventDispatcher<ContentEventListener>();
	private final EventDispatcher<LayoutEventListener> layoutEventDispatcher = new EventDispatcher<LayoutEventListener>();
	private final EventDispatcher<MeetingEventListener> meetingEventDispatcher = new EventDispatcher<MeetingEventListener>();
	private final AirPairSDSEventDispatcher airPairEventDispatcher = new AirPairSDSEventDispatcher();
	private final KoDEventDispatcher kodEventDispatcher = new KoDEventDispatcher();
	private final XMLHandler xmlHandler = new XMLHandler();
	final Map<String, CallbackHandler> callbackHandlers;
	final UnresolvedEventHandler unresolvedEventHandler;

	static class CallbackHandler
	{
		final Method callback;
		final EventDispatcher<?> dispatcher;

		CallbackHandler(Method method, EventDispatcher<?> dispatcher)
		{
			this.callback = method;
			this.dispatcher = dispatcher;
		}

	}

	class XMLHandler extends DefaultHandler
	{
		private VideoLayout[] layouts;
		private CallbackHandler layoutsHandler;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs)
		{
			if (localName.equals("xml"))
			{
				// The first attribute of an "xml" element names the event; the remaining
				// attributes are the callback arguments, in parameter order.
				final String tagName = attrs.getValue(0);
				CallbackHandler handler = callbackHandlers.get(tagName);
				if (handler != null)
				{
					Class<?>[] params = handler.callback.getParameterTypes();
					if (params.length > 0)
					{
						Object[] args = null;
						// Excludes the event-name attribute. For example, an event with name plus
						// two values gives 2, matching a two-parameter callback.
						final int numPassedAttrs = attrs.getLength() - 1;
						if (params.length == numPassedAttrs)
						{
							// Parse attributes to argument types
							args = new Object[params.length];
							for (int i = 0; i < params.length; i++)
							{
								if (params[i].equals(String.class))
								{
									args[i] = attrs.getValue(i + 1);
								}
								else
								{
									// Try to use parameter type's static valueOf method which accepts String argument to 
									// parse the attribute value
									try
									{
										Method valueOfMethod = params[i].getMethod("valueOf", String.class);
										// Works for wrapper parameter types such as Integer or
										// Boolean, which is why the listener interfaces use boxed
										// types rather than primitives.
										args[i] = valueOfMethod.invoke(null, attrs.getValue(i + 1));
									}
									catch (Throwable failedToParseAttribute)
									{
										Log.e("MeetingEventSource", "Don't know how to parse " + tagName + " event attribute: " + attrs.getValue(i + 1));
										// Leave this argument null so the rest of the event is still delivered
										args[i] = null;
									}
								}
							}

						}
						else if (tagName.equals("NewLayouts"))
						{
							// The layout information follows in inner "layout" and "geometry" elements,
							// so the listener callback is deferred until the end of the document
							if (layouts != null)
							{
								layouts = null;
							}
							layoutsHandler = handler;
							return;
						}

						// Handle special cases of callbacks with unique arguments
						else if (tagName.equals("FrameTitleStateChanged") || tagName.equals("NoSelfSeeModeChanged"))
						{
							// These events carry the channel ID and one state value that is
							// "none", "true" or "false", but the callbacks take three parameters,
							// so the count check above does not match them.
							String state = attrs.getValue(2);
							if (state.equals("none"))
							{
								args = new Object[] { attrs.getValue(1), false, false };
							}
							else
							{
								args = new Object[] { attrs.getValue(1), true, Boolean.valueOf(state) };
							}
						}

						// Handle callbacks which receive a single argument that is not passed and thus will always be null
						else if (numPassedAttrs == 0 && params.length == 1)
						{
							// Dispatches a single null argument when the message carries no values
							// for a one-parameter callback.
							args = new Object[] { null };
						}

						if (args != null)
						{
							handler.dispatcher.dispatchEvent(handler.callback, args);
						}
						else
						{
							Log.e("MeetingEventSource", "Don't know how to parse " + tagName + " event attributes");
						}
					}
					else
					{
						handler.dispatcher.dispatchEvent(handler.callback);
					}
				}
				else
				{
					// Events with no matching listener method are passed upstream with their raw
					// attributes.
					unresolvedEventHandler.handleEvent(tagName, attrs);
				}
			}
			else if (localName.equals("layout"))
			{
				VideoLayout layout = new VideoLayout(attrs);
				if (layouts == null)
				{
					layouts = new VideoLayout[] { layout };
				}
				else
				{
					// Grows the array by one per layout element so layouts keep document order.
					VideoLayout[] tmpLayouts = new VideoLayout[layouts.length + 1];
					System.arraycopy(layouts, 0, tmpLayouts, 0, layouts.length);
					layouts = tmpLayouts;
					layouts[layouts.length - 1] = layout;
				}
			}
			else if (localName.equals("geometry"))
			{
				// A geometry element belongs to the most recent layout element; one arriving
				// before any layout throws because layouts is null.
				layouts[layouts.length - 1].addGeometry(attrs);
			}
			else
			{
				Log.w("MeetingEventSource", "Unexpected XML element in server message: " + localName);
			}
		}

		@Override
		public void endDocument()
		{
			// The deferred NewLayouts callback fires only after all inner elements are parsed. If
			// no layout element arrived, nothing is dispatched and the pending handler is cleared.
			if (layoutsHandler != null)
			{
				if (layouts != null)
				{
					// The cast passes the array as one argument instead of spreading it over the
					// varargs.
					layoutsHandler.dispatcher.dispatchEvent(layoutsHandler.callback, (Object) layouts);
					layouts = null;
				}
				layoutsHandler = null;
			}
		}
	}

	/**
	 * Constructor.
	 * 
	 * @category c-tor
	 * @param upstreamUnresolvedEventHandler - handler for events which were not recognized by the SDK
	 */
	public EventSource(UnresolvedEventHandler upstreamUnresolvedEventHandler)
	{
		final Method[] meetingCallbacks = MeetingEventListener.class.getMethods();
		final Method[] layoutCallbacks = LayoutEventListener.class.getMethods();
		final Method[] contentCallbacks = ContentEventListener.class.getMethods();
		final Method[] connectionCallbacks = ConnectionEventListener.class.getMethods();
		// Sized to the total method count with load factor 1 so the map is not resized while being
		// filled.
		callbackHandlers = new HashMap<String, CallbackHandler>(meetingCallbacks.length + layoutCallbacks.length + contentCallbacks.length
			+ connectionCallbacks.length, 1);

		// Put all callbacks into a map for efficient callback retrieval from the XML handler.
		// The key is the callback name without the "on" prefix, which is the XML event name
		for (Method callback : meetingCallbacks)
		{
			// Strips the "on" prefix so keys match the XML event names, for example onNewLayouts
			// maps to "NewLayouts". Duplicate names across interfaces would overwrite earlier
			// entries.
			callbackHandlers.put(callback.getName().substring(2), new CallbackHandler(callback, meetingEventDispatcher));
		}
		for (Method callback : layoutCallbacks)
		{
			callbackHandlers.put(callback.getName().substring(2), new CallbackHandler(callback, layoutEventDispatcher));
		}
		for (Method callback : contentCallbacks)
		{
			callbackHandlers.put(callback.getName().substring(2), new CallbackHandler(callback, contentEventDispatcher));
		}
		for (Method callback : connectionCallbacks)
		{
			callbackHandlers.put(callback.getName().substring(2), new CallbackHandler(callback, connectionEventDispatcher));
		}

		unresolvedEventHandler = upstreamUnresolvedEventHandler;
	}

	/**
	 * Get the connection event dispatcher.
	 * 
	 * @category getter
	 * @return EventDispatcher for connection events
	 */
	public AbstractEventDispatcher<ConnectionEventListener> getConnectionEventDispatcher()
	{
		return connectionEventDispatcher;
	}

	/**
	 * Get the content event dispatcher.
	 * 
	 * @category getter
	 * @return EventDispatcher for content events
	 */
	public AbstractEventDispatcher<ContentEventListener> getContentEventDispatcher()
	{
		return contentEventDispatcher;
	}

	/**
	 * Get the layout event dispatcher.
	 * 
	 * @category getter
	 * @return EventDispatcher for layout events
	 */
	public AbstractEventDispatcher<LayoutEventListener> getLayoutEventDispatcher()
	{
		return layoutEventDispatcher;
	}

	/**
	 * Get the meeting event dispatcher.
	 * 
	 * @category getter
	 * @return EventDispatcher for meeting events
	 */
	public AbstractEventDispatcher<MeetingEventListener> getMeetingEventDispatcher()
	{
		return meetingEventDispatcher;
	}

	/**
	 * Get the AirPairSDS clients events dispatcher.
	 * 
	 * @category getter
	 * @return EventDispatcher for AirPairSDS clients events
	 */
	public AirPairSDSEventDispatcher getAirPairSDSEventDispatcher()
	{
		return airPairEventDispatcher;
	}

	/**
	 * Get the KoD event dispatcher.
	 * 
	 * @category getter
	 * @return KoD event dispatcher
	 */
	public KoDEventDispatcher getKoDEventDispatcher()
	{
		return kodEventDispatcher;
	}

	/**
	 * Dispatch a connected event
	 * 
	 * @category event notification
	 */
	public void onConnected()
	{
		// Relies on ConnectionEventListener declaring onConnected; the same holds for the other
		// direct dispatch methods below.
		CallbackHandler handler = callbackHandlers.get("Connected");
		handler.dispatcher.dispatchEvent(handler.callback);
	}

	/**
	 * Dispatch a disconnected event
	 * 
	 * @category event notification
	 */
	public void onDisconnected(CallError error)
	{
		CallbackHandler handler = callbackHandlers.get("Disconnected");
		handler.dispatcher.dispatchEvent(handler.callback, error);
	}

	/**
	 * Dispatch a ConnectionRetry event
	 * 
	 * @category event notification
	 */
	public void onConnectionRetry(int attemptsNumber, int maxAttempts)
	{
		CallbackHandler handler = callbackHandlers.get("ConnectionRetry");
		// The ints are autoboxed to Integer to match the listener parameter types.
		handler.dispatcher.dispatchEvent(handler.callback, attemptsNumber, maxAttempts);
	}

	/**
	 * Process a received TelePresence server message containing details of a TelePresence event.
	 * 
	 * @category event notification
	 * @param message - String message containing the event's details as received from the TelePresence server (with the values of the event's parameters)
	 */
	public void onServerMessageReceived(String message)
	{
		// Parse message to XML and process relevant event
		try
		{
			// The handler instance is reused across messages, so any layout state still pending
			// from a failed parse stays in place until the next NewLayouts event or endDocument.
			Xml.parse(new ByteArrayInputStream(message.getBytes("UTF-8")), Xml.Encoding.UTF_8, xmlHandler);
		}
		catch (IOException e)
		{
			Log.wtf("MeetingEventSource", "Fatal error while parsing XML event from server message: " + message, e);
		}
		catch (SAXException e)
		{
			Log.wtf("MeetingEventSource", "Fatal error while parsing XML event from server message: " + message, e);
		}
	}
}
