/*
 * Delivers one reflected callback to every listener held by the inherited dispatcher. A failed
 * invocation on one listener is logged, and the loop goes on to the rest.
 */
package com.calmelio.ctm.android.meeting.events;

import android.util.Log;

import com.calmelio.ctm.android.call.events.AbstractEventDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class EventDispatcher<T> extends AbstractEventDispatcher<T>
{
	void dispatchEvent(Method callback, Object... params)
	{
		for (T listener : m_listeners)
		{
			try
			{
				// params must match the callback's parameter count and types, or the call throws
				// IllegalArgumentException. An exception thrown inside the listener arrives
				// wrapped in InvocationTargetException.
				callback.invoke(listener, params);
			}
			catch (IllegalAccessException e)
			{
				Log.wtf("MeetingEventDispatcher", "Failed to invoke " + callback.getName() + " event callback", e);
			}
			catch (IllegalArgumentException e)
			{
				Log.wtf("MeetingEventDispatcher", "Failed to invoke " + callback.getName() + " event callback", e);
			}
			catch (InvocationTargetException e)
			{
				Log.wtf("MeetingEventDispatcher", "Failed to invoke " + callback.getName() + " event callback", e);
			}
		}
	}
}
