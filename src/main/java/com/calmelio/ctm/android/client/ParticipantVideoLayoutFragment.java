/*
 * Full-screen Holo dialog for editing one participant's video layout; the participant id comes
 * from the required "participantId" argument and is handed to the controller.
 */
package com.calmelio.ctm.android.client;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.ParticipantVideoLayoutView;

public class ParticipantVideoLayoutFragment extends AbstractDialogFragment<ParticipantVideoLayoutView> {

	public ParticipantVideoLayoutFragment() {
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo);
	}

	@Override
	protected ParticipantVideoLayoutViewController createViewController() {
		final ParticipantVideoLayoutViewController viewController = new ParticipantVideoLayoutViewController(
				getActivity());

		// getArguments() must be non-null here, or this call throws.
		viewController.setParticipantID(getArguments().getString("participantId"));

		return viewController;
	}

	@Override
	protected ParticipantVideoLayoutView createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return (ParticipantVideoLayoutView) inflater.inflate(R.layout.participant_layout, container, false);
	}

}
