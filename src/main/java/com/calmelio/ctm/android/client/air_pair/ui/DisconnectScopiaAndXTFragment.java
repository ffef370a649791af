/*
 * Dialog fragment that offers three choices in a TripleButtonDialogView. The two disconnect
 * choices go to the shared air-pair controller, and the third simply closes the dialog.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.views.TripleButtonDialogView;

public class DisconnectScopiaAndXTFragment extends AbstractAirPairFragment<TripleButtonDialogView> {

	@Override
	protected TripleButtonDialogView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TripleButtonDialogView tripleButtonDialogView = (TripleButtonDialogView) inflater.inflate(R.layout.triple_button_dialog, container, false);
		// init runs before setButton, which configures the three buttons on the inflated view.
		tripleButtonDialogView.init();
		tripleButtonDialogView.setButton(TripleButtonDialogView.ButtonType.BUTTON1, R.string.str_DisconnectScopiaAndEP, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes false for the button labelled to disconnect both Scopia and the endpoint;
				// the next button passes true.
				getController().onUIEventDisconnect(false);
			}
		});
		tripleButtonDialogView.setButton(TripleButtonDialogView.ButtonType.BUTTON2, R.string.str_DisconnectOnlyScopia, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getController().onUIEventDisconnect(true);
			}
		});
		tripleButtonDialogView.setButton(TripleButtonDialogView.ButtonType.BUTTON3, R.string.str_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return tripleButtonDialogView;
	}

	@Override
	protected AbstractViewController<TripleButtonDialogView> createViewController() {
		// No view controller is created for this dialog.
		return null;
	}
}
