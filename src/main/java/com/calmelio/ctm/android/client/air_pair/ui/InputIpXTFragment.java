/*
 * Inflates the IP entry dialog and makes the shared air-pair controller its listener; it supplies
 * no view controller.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.R;

public class InputIpXTFragment extends AbstractAirPairFragment<IpXTView> {

	@Override
	protected IpXTView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		IpXTView ipXTView = (IpXTView) inflater.inflate(R.layout.ip_xt, container, false);
		ipXTView.setAirPairUIListener(getController());
		return ipXTView;
	}

	@Override
	protected AbstractViewController<IpXTView> createViewController() {
		return null;
	}
}
