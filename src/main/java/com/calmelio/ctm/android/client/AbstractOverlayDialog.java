/*
 * Dialog that cancels itself once `delay` milliseconds pass without touch input. Touches refresh a
 * timestamp, and a handler re-checks it from onStart until onStop.
 */
package com.calmelio.ctm.android.client;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;

public abstract class AbstractOverlayDialog extends Dialog {

	/**
	 * Default interval is 5 seconds
	 */
	protected long delay = 5000L;
	private long tsOfLastActivity;
	private Handler handler = new Handler();
	private Runnable checkRunningTime = new Runnable() {

		public void run() {
			ensureDismiss();
		}
	};

	protected final Context context;

	protected AbstractOverlayDialog(Context context) {
		super(context, R.style.OverlayDialog);

		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Volatile flag that stops the rechecks after onStop.
	 */
	protected volatile boolean isRunning;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		updateLastActivityTS();
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.isRunning = true;
		updateLastActivityTS();
		ensureDismiss();
	}

	@Override
	protected void onStop() {
		this.isRunning = false;
		handler.removeCallbacks(checkRunningTime);
		super.onStop();
	}

	protected void updateLastActivityTS() {
		this.tsOfLastActivity = System.currentTimeMillis();
	}

	void ensureDismiss() {
		if (isRunning) {
			long diff = System.currentTimeMillis() - tsOfLastActivity;
			if (diff > delay) {
				try {
					cancel();
				}
				catch (Throwable t) {
				}
			}
			else {
				// E.g. with delay 5000 and the last touch 2000 ms ago, it re-checks in 3000 ms; a
				// touch made meanwhile pushes the deadline out again.
				handler.postDelayed(checkRunningTime, delay - diff);
			}
		}
	}
}
