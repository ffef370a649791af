/*
 * Builds a dialog's view once through subclass factory methods and forwards each lifecycle step to
 * an optional controller created alongside it. The view and controller are kept across repeated
 * onCreateView calls and released only in onDestroy. On resume and on each configuration change
 * the dialog window is set fullscreen in landscape and the view is pushed below the action bar.
 */
package com.calmelio.ctm.android.client;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calmelio.ctm.android.client.util.ActionBarHelper;
import com.calmelio.ctm.android.client.views.IControlledView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractDialogFragment<T extends View & IControlledView> extends DialogFragment {

	protected AbstractViewController<T> controller;
	protected T view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(this.getClass().getName(), "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reusing the stored view means a recreated view hierarchy gets the same instance and
		// controller; createViewController may return null, and every lifecycle forward checks for
		// that.
		if (view == null) {
			view = createView(inflater, container, savedInstanceState);
			controller = createViewController();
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
		
		setOrientation(getActivity().getResources().getConfiguration().orientation);
	}

	@Override
	public void onPause() {

		// The controller pauses and stops before the framework callback, while it starts and
		// resumes after it.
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
		Log.i(this.getClass().getName(), "onDestroy");
		
		if (controller != null) {
			controller.onDestroy();
			controller = null;
		}
		
		view = null;

		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientation(newConfig.orientation);
	}

	/**
	 * Makes the dialog window fullscreen in landscape and clears fullscreen
	 * otherwise, then offsets the view by the action bar height.
	 */
	protected void setOrientation(int orientation) {
		// No dialog exists when the fragment is embedded instead of shown as a dialog, and then
		// neither the window flags nor the margin change.
		if(getDialog() == null)
			return;
		
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) { 
       		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
       		
      	} else { 
       		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
       	}
		
		// The view's layout params must be FrameLayout params, or this cast throws.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.topMargin = ActionBarHelper.getActionBarHeight(getActivity());
		view.setLayoutParams(layoutParams);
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
