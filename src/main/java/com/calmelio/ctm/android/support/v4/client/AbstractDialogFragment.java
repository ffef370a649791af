/*
 * Support library dialog fragment base that builds its view and its controller together once and
 * forwards lifecycle calls to the controller. Subclasses supply createView and
 * createViewController. onDestroy destroys the controller before clearing both fields, so a later
 * onCreateView builds both afresh.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.views.IControlledView;

/**
 * Support library copy of the client AbstractDialogFragment: forwards the lifecycle to an optional
 * view controller.
 */
public abstract class AbstractDialogFragment<T extends View & IControlledView> extends DialogFragment {

	protected AbstractViewController<T> controller;
	protected T view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only the first call builds anything; later calls return the same view, which keeps the
		// controller's state when the view is requested again.
		if (view == null) {
			view = createView(inflater, container, savedInstanceState);
			controller = createViewController();
			// A null controller is allowed, and every forwarding method checks for it.
			if (controller != null) {
				controller.onCreateView(view);
			}
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (controller != null) {
			controller.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (controller != null) {
			controller.onResume();
		}
	}

	@Override
	public void onPause() {

		// The controller pauses before the framework does, the reverse of onResume, where it
		// resumes after.
		if (controller != null) {
			controller.onPause();
		}

		super.onPause();
	}

	@Override
	public void onStop() {

		if (controller != null) {
			controller.onStop();
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {

		if (controller != null) {
			controller.onDestroy();
			controller = null;
		}

		view = null;

		super.onDestroy();
	}

	/**
	 * Create and initialize the screen data.
	 */
	protected abstract T createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * Create the controller for the view instance.
	 */
	protected abstract AbstractViewController<T> createViewController();

}
