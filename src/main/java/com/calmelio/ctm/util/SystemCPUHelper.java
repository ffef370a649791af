package com.calmelio.ctm.util;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Tells how many CPU cores the device has, counting the cpuN entries of the system's CPU folder.
 */
public final class SystemCPUHelper {
	/**
	 * Matches cpu0, cpu12, but not sibling entries such as cpufreq or cpuidle.
	 */
	private static final Pattern CPU = Pattern.compile("cpu[0-9]+");

	private SystemCPUHelper() {
	}

	public static int getNumberOfCores() {
		// list() gives null when the folder is missing or unreadable.
		String[] names = new File("/sys/devices/system/cpu").list();
		int cores = 0;
		if (names != null) {
			for (String name : names) {
				if (CPU.matcher(name).matches()) {
					cores++;
				}
			}
		}
		// Falls back to the JVM count when nothing matched.
		return (cores > 0) ? cores : Runtime.getRuntime().availableProcessors();
	}
}
