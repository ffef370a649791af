/*
 * Dialog fragment that inflates the invitation status layout and pairs it with an
 * InvitationStatusViewController.
 */
package com.calmelio.ctm.android.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.InvitationStatusView;

/**
 * Dialog fragment following one invitation; needs the arguments "inviteAddress" and "inviteeId".
 */
public class InvitationStatusDialog extends AbstractDialogFragment<InvitationStatusView> {

	@Override
	protected InvitationStatusView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (InvitationStatusView) inflater.inflate(R.layout.invitation_status, container, false);
	}

	@Override
	protected AbstractViewController<InvitationStatusView> createViewController() {
		// Both arguments are read when the controller is created; a key missing from the bundle
		// yields null.
		return new InvitationStatusViewController(getActivity(), getArguments().getString("inviteAddress"), getArguments().getString("inviteeId"));
	}
}
