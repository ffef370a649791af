/*
 * Dialog fragment that inflates the invite layout and attaches an InviteViewController created
 * from the activity alone, without fragment arguments.
 */
package com.calmelio.ctm.android.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.InviteView;

/**
 * Dialog fragment for inviting a participant from the directory or by address.
 */
public class InviteDialog extends AbstractDialogFragment<InviteView> {

	@Override
	protected InviteView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (InviteView) inflater.inflate(R.layout.invite, container, false);
	}

	@Override
	protected AbstractViewController<InviteView> createViewController() {
		return new InviteViewController(getActivity());
	}
}
