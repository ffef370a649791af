/*
 * Shows the pin_xt input dialog, with the air pair controller as the view's listener.
 */
package com.calmelio.ctm.android.support.v4.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.air_pair.ui.PinXTView;
import com.calmelio.oem.orange.client.R;

public class InputPinXTFragment extends AbstractAirPairFragment<PinXTView> {

	@Override
	public void onResume() {
		super.onResume();
		// Reads getXT() and isPinFailed() on every resume, so a failed PIN reported while paused
		// is shown when the dialog returns.
		view.setXT(getController().getXT(), getController().isPinFailed());
	}

	@Override
	protected AbstractViewController<PinXTView> createViewController() {
		return null;
	}

	@Override
	protected PinXTView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final PinXTView view = (PinXTView) inflater.inflate(R.layout.pin_xt, container, false);

		view.setAirPairUIListener(getController());

		return view;
	}
}
