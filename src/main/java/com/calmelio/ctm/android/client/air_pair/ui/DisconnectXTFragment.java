/*
 * Shows the disconnect dialog with the shared controller as its listener. On each resume it
 * switches the view into its connecting or connected mode.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.R;

public class DisconnectXTFragment extends AbstractAirPairFragment<DisconnectXTView> {

	@Override
	protected DisconnectXTView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisconnectXTView disconnectXTView= (DisconnectXTView) inflater.inflate(R.layout.disconnect_xt, container, false);
		disconnectXTView.setAirPairUIListener(getController());
		return disconnectXTView;
	}

	@Override
	protected AbstractViewController<DisconnectXTView> createViewController() {
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the controller is neither connecting nor connected, setXT is skipped and the view
		// keeps its inflated state.
		if (getController().isConnecting() || getController().isConnected()) {
			view.setXT(getController().getXT(), getController().isConnecting());
		}
	}
}
