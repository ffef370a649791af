/*
 * Drives a notification popup that closes itself 5000 ms after onStart, or at once when the view
 * reports a dismiss. A Handler schedules the dismiss Runnable, and onStop cancels it. The
 * isRunning flag makes a late or repeated dismiss do nothing. Closing either cancels the local
 * notification named by the identifier or removes the fragment tagged "NotificationFragment".
 * Title and message may be set before the view exists and are applied in onCreateView.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.os.Handler;

import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.client.views.NotificationView;

public class NotificationViewController extends AbstractViewController<NotificationView> implements NotificationView.Listener {

	/**
	 * Milliseconds, as Handler.postDelayed expects.
	 */
	protected final long delay = 5000;

	/**
	 * True only between onStart and onStop; dismiss checks it, so a callback that fires after
	 * stopping has no effect.
	 */
	protected volatile boolean isRunning;

	private final Runnable dismiss = new Runnable() {

		@Override
		public void run() {
			dismiss();
		}
	};

	private final Handler handler;
	private String title;
	private String message;
	private NotificationHelper.NotificationIdentifier notificationIdentifier;

	public NotificationViewController(Activity activity) {
		super(activity);

		// new Handler() binds to the constructing thread's Looper, so the dismiss Runnable runs on
		// that thread.
		handler = new Handler();
	}

	@Override
	public void onCreateView(NotificationView view) {
		super.onCreateView(view);

		this.view.setListener(this);
		this.view.setTitle(title);
		this.view.setText(message);
	}

	@Override
	public void onStart() {
		super.onStart();

		isRunning = true;

		handler.postDelayed(dismiss, delay);
	}

	@Override
	public void onStop() {
		if (isRunning) {
			isRunning = false;

			handler.removeCallbacks(dismiss);
		}
		super.onStop();
	}

	@Override
	public void onDismiss() {
		if (isRunning) {
			// The scheduled auto-dismiss is removed first, so the popup is not closed a second
			// time by the timer.
			handler.removeCallbacks(dismiss);
			dismiss();
		}
	}

	public void setNotificationIdentifier(NotificationHelper.NotificationIdentifier notificationIdentifier) {
		this.notificationIdentifier = notificationIdentifier;
	}

	public void setTitle(String title) {
		this.title = title;
		// Before onCreateView the value is only stored; onCreateView then pushes it to the view.
		if (view != null) {
			view.setTitle(title);
		}
	}

	public void setMessage(String message) {
		this.message = message;
		if (view != null) {
			view.setText(message);
		}
	}

	void dismiss() {
		if (isRunning) {
			// With an identifier, the local notification is cancelled through NotificationHelper;
			// without one, the fragment is removed by its tag.
			if (notificationIdentifier != null) {
				NotificationHelper.cancelLocalNotification(activity, notificationIdentifier);
			} else {
				CompatibilityHelper.removeFragment(activity, "NotificationFragment");
			}
		}
	}
}
