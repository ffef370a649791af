/*
 * Shows the search_xt dialog, with the air pair controller as the view's listener and no view
 * controller.
 */
package com.calmelio.ctm.android.support.v4.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.air_pair.ui.SearchXTView;
import com.calmelio.oem.orange.client.R;

public class SearchXTFragment extends AbstractAirPairFragment<SearchXTView> {

	@Override
	protected AbstractViewController<SearchXTView> createViewController() {
		return null;
	}

	@Override
	protected SearchXTView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SearchXTView view = (SearchXTView) inflater.inflate(R.layout.search_xt, container, false);
		view.setAirPairUIListener(getController());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both the list and the progress state are reloaded on every resume, so results found
		// while the dialog was paused appear when it returns.
		view.setDetectedXT(getController().getDetectedXTList());
		view.showProgress(getController().isDetecting());
	}

}
