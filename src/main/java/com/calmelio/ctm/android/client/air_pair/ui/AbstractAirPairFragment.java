/*
 * Base for the air-pair dialog fragments. Each one is shown without a title and takes its
 * AbstractAirPairController from the host activity when attached. It runs the created view's init
 * once the view exists and hides the soft keyboard when paused.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.calmelio.ctm.android.client.AbstractDialogFragment;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.AbstractAirPairController;
import com.calmelio.ctm.android.client.air_pair.IAirPairController;
import com.calmelio.ctm.android.client.views.IControlledView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractAirPairFragment<T extends View & IControlledView> extends AbstractDialogFragment<T>  {
	private AbstractAirPairController airPairController;

	public AbstractAirPairFragment() {
		setStyle(STYLE_NO_TITLE, R.style.NotificationDialog_Holo);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IAirPairController, or this cast throws. getController
		// returns null until this runs.
		airPairController = ((IAirPairController) getActivity()).getAirPairController();
	}

	public AbstractAirPairController getController() {
		return airPairController;
	}

	@Override
	protected void setOrientation(int orientation) {
		super.setOrientation(orientation);
		if (getDialog() != null) {
			//hack set margin to 0
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			layoutParams.topMargin = 0;
			view.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Calls init on the fragment's view field rather than on the parameter, so child lookups
		// happen only after inflation.
		this.view.init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever field had focus.
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
	}
}
