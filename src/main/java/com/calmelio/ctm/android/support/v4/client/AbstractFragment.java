package com.calmelio.ctm.android.support.v4.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.air_pair.AbstractAirPairController;
import com.calmelio.ctm.android.client.air_pair.IAirPairController;
import com.calmelio.ctm.android.client.views.IControlledView;

/**
 * Support library copy of the client AbstractFragment: forwards the lifecycle to the view
 * controller. getView() is not overridden, since the support library wraps the view.
 */
public abstract class AbstractFragment<T extends View & IControlledView> extends Fragment {

	protected AbstractViewController<T> controller;
	protected T view;

	/**
	 * Set in onCreate, so subclasses can use it from then on.
	 */
	protected AbstractAirPairController airPairController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hosting activity must implement IAirPairController, or this cast throws.
		airPairController = ((IAirPairController) getActivity()).getAirPairController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = createView(inflater, container, savedInstanceState);
			// Unlike the dialog fragment, the controller must not be null here. onStart to onStop
			// dereference it without a check.
			controller = createViewController();
			controller.onCreateView(view);
		}

		// Do NOT return null
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Assumes onCreateView already built the controller.
		controller.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		controller.onResume();
	}

	@Override
	public void onPause() {

		controller.onPause();

		super.onPause();
	}

	@Override
	public void onStop() {

		controller.onStop();

		super.onStop();
	}

	@Override
	public void onDestroy() {

		// Checked because onDestroy and onLowMemory can come when no view was built, or after it
		// was released.
		if (controller != null) {
			controller.onDestroy();
			controller = null;
		}

		view = null;

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if (controller != null) {
			controller.onLowMemory();
		}
		super.onLowMemory();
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
