/*
 * Stand-in for the window manager's rotation watchers, which Robolectric's window service drops: the service keeps
 * what watchRotation gives it and answers the display's rotation; the host tells the watchers when it turns the
 * phone (Host.rotate). Everything else goes to Robolectric's service.
 */
package com.calmelio.ctm.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.WindowManager;

@Implements(value = IWindowManager.Stub.class, isInAndroidSdk = false)
public class ShadowWindowManager {
	private static final List<IRotationWatcher> s_watchers = new ArrayList<IRotationWatcher>();

	@Implementation
	protected static IWindowManager asInterface(IBinder binder) {
		final IWindowManager service = reflector(StubReflector.class).asInterface(binder);
		if (service == null) {
			return null;
		}
		return (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(), new Class<?>[] { IWindowManager.class },
				(proxy, method, args) -> {
					if (method.getName().equals("watchRotation")) {
						synchronized (s_watchers) {
							s_watchers.add((IRotationWatcher) args[0]);
						}
						return ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay().getRotation();
					}
					if (method.getName().equals("removeRotationWatcher")) {
						synchronized (s_watchers) {
							s_watchers.remove(args[0]);
						}
						return null;
					}
					try {
						return method.invoke(service, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/** The display turned: each watcher is told the new rotation (a Surface.ROTATION_* value). */
	static void rotate(int rotation) {
		List<IRotationWatcher> watchers;
		synchronized (s_watchers) {
			watchers = new ArrayList<IRotationWatcher>(s_watchers);
		}
		// Watchers are called in turn on the caller's thread; on a device each is a oneway binder
		// call the window manager does not wait on.
		for (IRotationWatcher watcher : watchers) {
			try {
				watcher.onRotationChanged(rotation);
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Resetter
	public static void reset() {
		synchronized (s_watchers) {
			s_watchers.clear();
		}
	}

	@ForType(IWindowManager.Stub.class)
	interface StubReflector {
		@Static
		@Direct
		IWindowManager asInterface(IBinder binder);
	}
}
