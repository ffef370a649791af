/*
 * Shows the ip_xt input dialog and makes the air pair controller its listener. No view controller
 * is created.
 */
package com.calmelio.ctm.android.support.v4.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.air_pair.ui.IpXTView;
import com.calmelio.oem.orange.client.R;

public class InputIpXTFragment extends AbstractAirPairFragment<IpXTView> {

	@Override
	protected AbstractViewController<IpXTView> createViewController() {
		return null;
	}

	@Override
	protected IpXTView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		IpXTView view = (IpXTView) inflater.inflate(R.layout.ip_xt, container, false);
		// getController() is filled in onAttach, which the platform calls before any view is
		// created.
		view.setAirPairUIListener(getController());
		return view;
	}
}
