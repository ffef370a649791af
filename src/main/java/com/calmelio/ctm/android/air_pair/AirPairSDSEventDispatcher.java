/*
 * Passes each listener callback on to every listener in m_listeners, in iteration order, with the
 * arguments unchanged. Each call is wrapped so that a Throwable from one listener goes to log and
 * the loop carries on with the next. One failing listener therefore cannot stop the others from
 * being notified.
 */
package com.calmelio.ctm.android.air_pair;

import com.calmelio.ctm.android.call.events.AbstractEventDispatcher;

public class AirPairSDSEventDispatcher extends AbstractEventDispatcher<AirPairSDSEventListener> implements
		AirPairSDSEventListener {

	@Override
	public void onPinRequired(String mac) {
		for (AirPairSDSEventListener listener : m_listeners) {
			try {
				listener.onPinRequired(mac);
			} catch (Throwable t) {
				log(listener, t);
			}
		}
	}

	@Override
	public void onPinFailed(String mac, String ip) {
		for (AirPairSDSEventListener listener : m_listeners) {
			try {
				listener.onPinFailed(mac, ip);
			} catch (Throwable t) {
				log(listener, t);
			}
		}
	}

	@Override
	public void onDialSuccedeed(String code, String displayName) {
		for (AirPairSDSEventListener listener : m_listeners) {
			try {
				listener.onDialSuccedeed(code, displayName);
			} catch (Throwable t) {
				log(listener, t);
			}
		}
	}

	@Override
	public void onDialInfoRequired(String mac) {
		for (AirPairSDSEventListener listener : m_listeners) {
			try {
				listener.onDialInfoRequired(mac);
			} catch (Throwable t) {
				log(listener, t);
			}
		}
	}

}
