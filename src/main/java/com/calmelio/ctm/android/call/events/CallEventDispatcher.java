/*
 * Relays each call lifecycle event to every registered CallEventListener in registration order, on
 * the caller's thread. Because the dispatcher is itself a CallEventListener, it can be handed to
 * whatever produces call events and stand in for many listeners. Each listener call is wrapped so
 * that a throwable from one is logged and the rest still run.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.CallError;

public class CallEventDispatcher extends AbstractEventDispatcher<CallEventListener> implements CallEventListener
{
	public void onCallIsConnecting()
	{
		for (final CallEventListener listener : m_listeners)
		{
			try
			{
				listener.onCallIsConnecting();
			}
			catch (Throwable t)
			{
				// Throwable, not just Exception, is caught, so even an Error from one listener
				// does not stop later ones.
				log(listener, t);
			}
		}
	}

	public void onCallIsEncrypted()
	{
		for (final CallEventListener listener : m_listeners)
		{
			try
			{
				listener.onCallIsEncrypted();
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onCallDidConnect()
	{
		for (final CallEventListener listener : m_listeners)
		{
			try
			{
				listener.onCallDidConnect();
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onCallDidDisconnect()
	{
		for (final CallEventListener listener : m_listeners)
		{
			try
			{
				listener.onCallDidDisconnect();
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onCallDidFail(CallError reason)
	{
		for (final CallEventListener listener : m_listeners)
		{
			try
			{
				// reason is passed as given, null included, to each listener.
				listener.onCallDidFail(reason);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onServerDidSendMessage(String message)
	{
		for (final CallEventListener listener : m_listeners)
		{
			try
			{
				listener.onServerDidSendMessage(message);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onNetworkConditionDidChange(Integer condition, Integer reason)
	{
		for (final CallEventListener listener : m_listeners)
		{
			try
			{
				// condition and reason are boxed and may be null; they are forwarded untouched and
				// never unboxed here.
				listener.onNetworkConditionDidChange(condition, reason);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
}
