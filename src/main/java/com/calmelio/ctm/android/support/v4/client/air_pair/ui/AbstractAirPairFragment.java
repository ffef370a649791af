/*
 * Base for the air pair dialogs. Each has no title bar and the NotificationDialog style, takes the
 * airPairController from its host activity on attach, calls init on its view once the view exists,
 * and hides the soft keyboard when paused. Subclasses use getController in createView and in click
 * handlers. The host activity must implement IAirPairController.
 */
package com.calmelio.ctm.android.support.v4.client.air_pair.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calmelio.ctm.android.client.air_pair.AbstractAirPairController;
import com.calmelio.ctm.android.client.air_pair.IAirPairController;
import com.calmelio.ctm.android.client.views.IControlledView;
import com.calmelio.ctm.android.support.v4.client.AbstractDialogFragment;
import com.calmelio.oem.orange.client.R;

public abstract class AbstractAirPairFragment<T extends View & IControlledView> extends AbstractDialogFragment<T> {

	private AbstractAirPairController airPairController;

	public AbstractAirPairFragment() {
		super();
		setStyle(STYLE_NO_TITLE, R.style.NotificationDialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement IAirPairController. The
		// value is taken again on every attach.
		airPairController = ((IAirPairController) getActivity()).getAirPairController();
	}

	public AbstractAirPairController getController() {
		return airPairController;
	}

	/**
	 * Initialize the view after it has just been created and attached.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Calls init on the inherited view field, not on the view parameter.
		this.view.init();
	}

	public View getFragmentView() {
		return this.view;
	}

	@Override
	public void onPause() {
		super.onPause();

		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard closes whichever field in the window
		// had focus.
		inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

	}
}
