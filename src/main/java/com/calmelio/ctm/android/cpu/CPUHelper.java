/*
 * Exposes a native NEON-support check, loading the cpuhelper library on class initialization.
 */
package com.calmelio.ctm.android.cpu;

public class CPUHelper {

	public static native boolean hasArmFeatureNeon();
	
	static {
		System.loadLibrary("cpuhelper");
	}

}
