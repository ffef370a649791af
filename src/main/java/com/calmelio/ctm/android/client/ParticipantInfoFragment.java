/*
 * Full-screen Holo dialog that shows statistics for one participant, whose id it reads from the
 * "participantId" argument.
 */
package com.calmelio.ctm.android.client;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.ParticipantInfoView;

public class ParticipantInfoFragment extends AbstractDialogFragment<ParticipantInfoView> {

	public ParticipantInfoFragment() {
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo);
	}

	@Override
	protected ParticipantInfoViewController createViewController() {
		final ParticipantInfoViewController viewController = new ParticipantInfoViewController(getActivity());

		// The fragment must have arguments set; getArguments() returns null otherwise and this
		// line throws.
		viewController.setParticipantID(getArguments().getString("participantId"));

		return viewController;
	}

	@Override
	protected ParticipantInfoView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (ParticipantInfoView) inflater.inflate(R.layout.participant_stats, container, false);
	}
}
