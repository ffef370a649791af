/*
 * Shows the waiting room as a dialog the user cannot cancel. The dialog is titled from
 * str_waitingroom, and WaitingRoomViewController drives the view.
 */
package com.calmelio.ctm.android.client;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.WaitingRoomView;

@SuppressLint("NewApi")
public class WaitingRoomFragment extends AbstractDialogFragment<WaitingRoomView> {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside touches don't dismiss the dialog; it closes through the
        // controller's cancel handler or when the controller removes the fragment.
        setCancelable(false);
    }

    @Override
    protected WaitingRoomView createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return (WaitingRoomView) inflater.inflate(R.layout.waitingroom, container, false);
    }

    @Override
    protected AbstractViewController<WaitingRoomView> createViewController() {
        return new WaitingRoomViewController(getActivity());
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.str_waitingroom);
        return dialog;
    }
}
