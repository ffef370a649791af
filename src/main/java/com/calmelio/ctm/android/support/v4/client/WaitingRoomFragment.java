/*
 * Shows the waitingroom layout as a titled dialog run by a WaitingRoomViewController on the host
 * activity. The dialog cannot be cancelled with the back key or by touching outside it.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.WaitingRoomViewController;
import com.calmelio.ctm.android.client.views.WaitingRoomView;
import com.calmelio.oem.orange.client.R;

/**
 * Fragment for waiting room dialog.
 */
public class WaitingRoomFragment extends AbstractDialogFragment<WaitingRoomView> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before the dialog is built. The dialog can then only be closed from
		// code, for example with dismiss().
		setCancelable(false);
	}

	@Override
	protected AbstractViewController<WaitingRoomView> createViewController() {
		return new WaitingRoomViewController(getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title is added to the dialog built by the superclass, keeping its other setup.
		dialog.setTitle(R.string.str_waitingroom);
		return dialog;
	}

	@Override
	protected WaitingRoomView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (WaitingRoomView) inflater.inflate(R.layout.waitingroom, container, false);
	}

}
