package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.view.View;

import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.views.IControlledView;
import com.calmelio.ctm.android.meeting.MeetingController;

/**
 * Base of the view controllers: holds the activity, the meeting controller and the view, and
 * receives the lifecycle calls of the fragment or activity that shows the view.
 */
public abstract class AbstractViewController<T extends View & IControlledView> {

	protected Activity activity;
	protected MeetingController meetingController;
	protected T view;

	protected AbstractViewController(Activity activity) {
		this.activity = activity;
		// The application object must be a MobileApp, or this cast throws.
		this.meetingController = ((MobileApp) activity.getApplication()).getMeetingController();
	}

	/**
	 * The view is stored before init() runs. Subclasses call super first and can then use
	 * this.view.
	 */
	public void onCreateView(T view) {
		this.view = view;
		view.init();
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onLowMemory() {
	}

	/**
	 * Cancels the tasks this controller started and releases the view.
	 */
	public void onDestroy() {
		// Tasks are cancelled before the view is released, so their results do not land on a
		// cleaned-up view.
		AsyncTaskHelper.cancelTasks(this);
		// The null check lets onDestroy run when no view was ever created, or run twice.
		if (view != null) {
			view.cleanup();
			view = null;
		}
	}
}
