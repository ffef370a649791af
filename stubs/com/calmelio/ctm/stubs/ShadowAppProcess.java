/*
 * Stand-in for a piece of the host: the app's process id. Robolectric answers 0; on a device it is the id of the
 * process the app runs in (here the JVM), the id that logcat prints on the app's lines (stubs/logcat).
 */
package com.calmelio.ctm.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import android.os.Process;

@Implements(Process.class)
public class ShadowAppProcess extends ShadowProcess {

	@Implementation
	protected static int myPid() {
		return (int) ProcessHandle.current().pid();
	}
}
