/*
 * Offers three choices on a triple_button_dialog. The first button calls
 * onUIEventDisconnect(false) on the air pair controller, the second calls
 * onUIEventDisconnect(true), and the third only dismisses the dialog. No view controller is used;
 * the buttons call the inherited controller directly.
 */
package com.calmelio.ctm.android.support.v4.client.air_pair.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.views.TripleButtonDialogView;
import com.calmelio.oem.orange.client.R;

public class DisconnectScopiaAndXTFragment extends AbstractAirPairFragment<TripleButtonDialogView> {

	@Override
	protected AbstractViewController<TripleButtonDialogView> createViewController() {
		return null;
	}

	@Override
	protected TripleButtonDialogView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TripleButtonDialogView view = (TripleButtonDialogView) inflater
				.inflate(R.layout.triple_button_dialog, container, false);
		view.init();

		view.setButton(TripleButtonDialogView.ButtonType.BUTTON1, R.string.str_DisconnectScopiaAndEP,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getController() is read at click time, so it uses the controller from
						// the latest attach.
						getController().onUIEventDisconnect(false);
					}
				});
		view.setButton(TripleButtonDialogView.ButtonType.BUTTON2, R.string.str_DisconnectOnlyScopia,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The true flag is the only difference between this choice and the first
						// button.
						getController().onUIEventDisconnect(true);
					}
				});
		view.setButton(TripleButtonDialogView.ButtonType.BUTTON3, R.string.str_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Cancel closes the dialog without calling the controller.
				dismiss();
			}
		});

		return view;
	}
}
