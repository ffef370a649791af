/*
 * Shows one participant's details in a full-screen dialog inflated from participant_stats and
 * driven by a ParticipantInfoViewController. The participant is chosen by the "participantId"
 * string in the fragment arguments. Whoever creates the fragment must set those arguments before
 * it is shown, because getArguments() returns null otherwise and createViewController then fails.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.ParticipantInfoViewController;
import com.calmelio.ctm.android.client.views.ParticipantInfoView;
import com.calmelio.oem.orange.client.R;

/**
 * Fragment for Participant info dialog.
 */
public class ParticipantInfoFragment extends AbstractDialogFragment<ParticipantInfoView> {

	public ParticipantInfoFragment() {
		super();
		setStyle(STYLE_NORMAL, android.R.style.Theme);
	}

	@Override
	protected ParticipantInfoViewController createViewController() {
		ParticipantInfoViewController pivc = new ParticipantInfoViewController(getActivity());
		pivc.setParticipantID(getArguments().getString("participantId"));
		return pivc;
	}

	@Override
	protected ParticipantInfoView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (ParticipantInfoView) inflater.inflate(R.layout.participant_stats, container, false);
	}
}
