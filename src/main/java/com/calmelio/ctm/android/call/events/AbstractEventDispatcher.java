/*
 * Keeps listeners of type T for subclasses to fan events out to, logging any throwable a listener
 * lets escape.
 */
package com.calmelio.ctm.android.call.events;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractEventDispatcher<T>
{
	protected List<T> m_listeners;
	
	public AbstractEventDispatcher()
	{
		// Dispatch loops see a snapshot, so listeners added or removed mid-dispatch count from the
		// next event.
		m_listeners = new CopyOnWriteArrayList<T>();
	}
	
	public void addEventListener(T listener)
	{
		// There is no duplicate check, so a listener added twice is called twice.
		m_listeners.add(listener);
	}
	
	public void removeEventListener(T listener)
	{
		m_listeners.remove(listener);
	}
	
	public void removeAllEventListeners()
	{
		m_listeners.clear();
	}
	
	// Logs a throwable that escaped a listener, naming the dispatching method from the call stack
	protected void log(T listener, Throwable t)
	{
		final StackTraceElement [] stackTrace = Thread.currentThread().getStackTrace();
		// Index 3 assumes log is called straight from the dispatch method; another frame in
		// between shifts the logged name.
		Log.wtf("EventDispatcher", listener.getClass().getName() + "#" + stackTrace[3].getMethodName() + " failed to catch:", t); 
	}
}
