/*
 * Shows the disconnect_xt dialog, whose view sends its events straight to the air pair controller.
 * No view controller is created.
 */
package com.calmelio.ctm.android.support.v4.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.air_pair.ui.DisconnectXTView;
import com.calmelio.oem.orange.client.R;

public class DisconnectXTFragment extends AbstractAirPairFragment<DisconnectXTView> {

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume rather than only in createView, so changes made while the dialog
		// was paused are shown.
		view.setXT(getController().getXT(), getController().isConnecting());
	}

	@Override
	protected AbstractViewController<DisconnectXTView> createViewController() {
		return null;
	}

	@Override
	protected DisconnectXTView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisconnectXTView view =  (DisconnectXTView) inflater.inflate(R.layout.disconnect_xt, container, false);
		view.setAirPairUIListener(getController());
		return view;
	}
}
