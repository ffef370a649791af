/*
 * Forwards each KoD event to every listener in the inherited m_listeners, in that collection's
 * order. Each call has its own try block, so a listener that throws is logged and the remaining
 * listeners still receive the event.
 */
package com.calmelio.ctm.android.kod;

import com.calmelio.ctm.android.call.events.AbstractEventDispatcher;

public class KoDEventDispatcher extends AbstractEventDispatcher<KoDEventListener> implements KoDEventListener
{
	@Override
	public void onKoDStarted( String mDataURL, String mConfInstanceID )
	{
		for ( KoDEventListener listener : m_listeners )
		{
			try
			{
				listener.onKoDStarted(mDataURL, mConfInstanceID);
			}
			catch ( Throwable t )
			{
				// Catching Throwable, not just Exception, keeps errors from one listener from
				// cutting off delivery to the rest.
				log( listener, t );
			}
		}
	}

	@Override
	public void onKoDStopped( String mConfInstanceID )
	{
		for ( KoDEventListener listener : m_listeners )
		{
			try
			{
				listener.onKoDStopped(mConfInstanceID);
			}
			catch ( Throwable t )
			{
				log( listener, t );
			}
		}
	}
}
