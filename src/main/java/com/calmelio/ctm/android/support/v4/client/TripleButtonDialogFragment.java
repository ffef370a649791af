/*
 * Provides a three-button dialog with no title bar in the NotificationDialog style, with no view
 * controller. createView inflates triple_button_dialog, calls init on it, and only then passes the
 * fragment and view to initDialogView. initDialogView does nothing here; a subclass overrides it
 * to fill in the buttons.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.views.TripleButtonDialogView;
import com.calmelio.oem.orange.client.R;

/**
 * Fragment for a dialog with three buttons.
 */
@SuppressLint("NewApi")
public class TripleButtonDialogFragment extends AbstractDialogFragment<TripleButtonDialogView> {

	public TripleButtonDialogFragment() {
		super();
		setStyle(STYLE_NO_TITLE, R.style.NotificationDialog);
	}

	@Override
	protected AbstractViewController<TripleButtonDialogView> createViewController() {
		// No controller is created; the dialog's behavior comes entirely from initDialogView.
		return null;
	}

	@Override
	protected TripleButtonDialogView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TripleButtonDialogView view = (TripleButtonDialogView) inflater
				.inflate(R.layout.triple_button_dialog, container, false);
		view.init();
		// Runs after init, so an override works on a view that is already initialized.
		initDialogView(this, view);

		return view;
	}

	public void initDialogView(TripleButtonDialogFragment fragment, TripleButtonDialogView view) {
		// Override the method with your logic to initialize the view.
	}
}
