/*
 * Relays presenter arrival and departure, presentation start and finish, and presentation grant
 * and request outcomes to every registered PresenterEventListener. Listeners run in registration
 * order on the caller's thread, and a throwable from one is logged without stopping the rest.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.IParticipant;

public class PresenterEventDispatcher extends AbstractEventDispatcher<PresenterEventListener> implements PresenterEventListener
{
	public void onPresenterDidEnter(IParticipant presenter)
	{
		for (final PresenterEventListener listener : m_listeners)
		{
			try
			{
				listener.onPresenterDidEnter(presenter);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onPresenterDidLeave(IParticipant presenter)
	{
		for (final PresenterEventListener listener : m_listeners)
		{
			try
			{
				listener.onPresenterDidLeave(presenter);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
	
	public void onPresentationDidStart()
	{
		for (final PresenterEventListener listener : m_listeners)
		{
			try
			{
				listener.onPresentationDidStart();
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onPresentationDidFinish()
	{
		for (final PresenterEventListener listener : m_listeners)
		{
			try
			{
				listener.onPresentationDidFinish();
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onPresentationGranted(Boolean granted)
	{
		for (final PresenterEventListener listener : m_listeners)
		{
			try
			{
				// granted is boxed; a null value reaches listeners as null rather than being read
				// as false.
				listener.onPresentationGranted(granted);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onPresentationRequested(Boolean granted, IParticipant other)
	{
		for (final PresenterEventListener listener : m_listeners)
		{
			try
			{
				// Argument order is kept as the interface declares it, with the Boolean first and
				// the other participant second.
				listener.onPresentationRequested(granted, other);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
}
