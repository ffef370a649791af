/*
 * Hosts the device search screen. createView inflates the search layout and makes the controller
 * its UI listener. Each onResume copies the controller's current detected list and detecting flag
 * into the view, so the screen matches the controller after returning.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.R;

public class SearchXTFragment extends AbstractAirPairFragment<SearchXTView> {

	@Override
	protected SearchXTView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SearchXTView view = (SearchXTView)inflater.inflate(R.layout.search_xt, container, false);
		view.setAirPairUIListener(getController());
		return view;
	}

	@Override
	public void onResume () {
		super.onResume();
		view.setDetectedXT(getController().getDetectedXTList());
		view.showProgress(getController().isDetecting());
	}

	@Override
	protected AbstractViewController<SearchXTView> createViewController() {
		return null;
	}
}
