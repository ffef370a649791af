/*
 * Forwards moderator arrival, departure and meeting lock changes to every registered
 * ModeratorEventListener, one after another on the calling thread. A listener that throws is
 * logged with its class name and the throwable, and the loop moves on.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.IParticipant;

public class ModeratorEventDispatcher extends AbstractEventDispatcher<ModeratorEventListener> implements ModeratorEventListener
{
	public void onModeratorDidEnter(IParticipant moderator)
	{
		for (final ModeratorEventListener listener : m_listeners)
		{
			try
			{
				// All listeners get the same IParticipant reference, so state one listener changes
				// is seen by those after it.
				listener.onModeratorDidEnter(moderator);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onModeratorDidLeave(IParticipant moderator)
	{
		for (final ModeratorEventListener listener : m_listeners)
		{
			try
			{
				listener.onModeratorDidLeave(moderator);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
	
	public void onModeratorDidLockMeeting()
	{
		for (final ModeratorEventListener listener : m_listeners)
		{
			try
			{
				listener.onModeratorDidLockMeeting();
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onModeratorDidUnlockMeeting()
	{
		for (final ModeratorEventListener listener : m_listeners)
		{
			try
			{
				listener.onModeratorDidUnlockMeeting();
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
}
