/*
 * Reads the default display's metrics once, at construction, and derives a high-density flag and a
 * tablet flag from them. The getters return these cached values, and getMetrics hands out the same
 * metrics object that getDensity reads.
 */
package com.calmelio.ctm.android.gui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayMetricsHelper {

	private DisplayMetrics metrics = new DisplayMetrics();
	
    private boolean isRunningOnTablet;
    private boolean isHighDensity;

	public DisplayMetricsHelper(Context context) {

		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		
        // Only these two exact buckets count, so any other densityDpi gives false.
        isHighDensity = metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH;
        float x = (float) metrics.widthPixels;
        float y = (float) metrics.heightPixels;
        // Diagonal in inches: 1280x800 pixels at 160 dpi gives about 1509/160, roughly 9.4, so it
        // counts as a tablet.
        isRunningOnTablet = Math.hypot(x, y) / metrics.densityDpi >= 6.0;
	}

    public boolean isRunningOnTablet() {
    	return isRunningOnTablet;
    }

    public boolean isHighDensity() {
    	return isHighDensity;
    }

    public float getDensity() {
    	return metrics.density;
    }

    public DisplayMetrics getMetrics() {
    	return metrics;
    }

}
