/*
 * Watches display rotation through the system window manager service, reached by reflection, and
 * passes each rotation value to one listener. The constructor gets the "window" service from
 * ServiceManager, wraps it as IWindowManager and registers a binder watcher, then delivers at once
 * the current rotation returned by registration. Callbacks, registration and destroy all hold the
 * dispatcher's monitor. Once destroy returns, no further callback reaches the listener. destroy
 * only clears the listener; the watcher stays registered.
 */
package com.calmelio.ctm.android.client.events;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.IRotationWatcher;
import android.view.IWindowManager;

import java.lang.reflect.InvocationTargetException;

public class RotationEventDispatcher {
	/**
	 * Read and written only under the dispatcher's monitor.
	 */
	RotationEventListener m_listener;
	
	public RotationEventDispatcher(final RotationEventListener listener) throws Exception {
		m_listener = listener;
		Log.e("RotationEventDispatcher", "Constructor called");
        // Setup a listener using reflection

    	final ClassLoader cl = ClassLoader.getSystemClassLoader();
    	// getService is static, so invoke takes a null receiver.
    	final IWindowManager wm = IWindowManager.Stub.asInterface((IBinder)cl
    			.loadClass("android.os.ServiceManager")
                .getDeclaredMethod("getService", String.class)
                .invoke(null, "window")
            );

        IRotationWatcher.Stub watcher = new IRotationWatcher.Stub() {
            @Override
            public void onRotationChanged(int rotation) throws RemoteException {
            	// The dispatcher's lock, which destroy takes too.
            	synchronized (RotationEventDispatcher.this) {
            		Log.e("RotationEventDispatcher", "onRotationChanged");
            		if (m_listener != null) {
            			m_listener.onRotationChanged(rotation);
            		}
            	}
            }
        };
        // Holding the monitor during registration makes an early binder callback wait until the
        // initial rotation has been delivered.
        synchronized (this) {
	    	try {
	        	// calling watchRotation returns the current rotation right away
	    		Log.e("RotationEventDispatcher", "Try get method watchRotation once");
				// The two-argument watchRotation form is tried first, with 0 as the int argument.
				// If it is absent, the one-argument form is tried.
				final Object oRotation = wm.getClass()                             
		                .getMethod("watchRotation", IRotationWatcher.class, int.class)
		                .invoke(wm, watcher, 0);
				// The result is delivered only if it comes back boxed as an Integer.
				if (((oRotation instanceof Integer)) && (m_listener != null)) {
					m_listener.onRotationChanged(((Integer)oRotation).intValue());
				}
			} catch (NoSuchMethodException e) {
				Log.e("RotationEventDispatcher", "NoSuchMethodException caught on attempt 1");
				try {
					Log.e("RotationEventDispatcher", "Try get method watchRotation twice");
					final Object oRotation = wm.getClass()                             
			                .getMethod("watchRotation", IRotationWatcher.class)
			                .invoke(wm, watcher);
					if (((oRotation instanceof Integer)) && (m_listener != null)) {
						m_listener.onRotationChanged(((Integer)oRotation).intValue());
					}
				} catch (NoSuchMethodException e1) {
					Log.e("RotationEventDispatcher", "NoSuchMethodException caught on attempt 2");
					// Each reflection failure on either attempt ends in
					// UnsupportedOperationException. Other lookup errors leave through the
					// constructor's throws clause.
					throw new UnsupportedOperationException("watchRotation is not supported: " + e1.getMessage());
				} catch (IllegalAccessException e1) {
					Log.e("RotationEventDispatcher", "IllegalAccessException caught on attempt 2");
					throw new UnsupportedOperationException("watchRotation is not supported: " + e1.getMessage());
				} catch (InvocationTargetException e1) {
					Log.e("RotationEventDispatcher", "InvocationTargetException caught on attempt 2");
					throw new UnsupportedOperationException("watchRotation is not supported: " + e1.getMessage());
				}
			} catch (IllegalAccessException e) {
				Log.e("RotationEventDispatcher", "IllegalAccessException caught on attempt 1");
				throw new UnsupportedOperationException("watchRotation is not supported: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.e("RotationEventDispatcher", "InvocationTargetException caught on attempt 1");
				throw new UnsupportedOperationException("watchRotation is not supported: " + e.getMessage());
			}
        }
	}
	
	/**
	 * When this returns, any callback already running has finished, and later callbacks see a null
	 * listener.
	 */
	public void destroy (){
		synchronized (this) {
			m_listener = null;
		}
	}
	
}
