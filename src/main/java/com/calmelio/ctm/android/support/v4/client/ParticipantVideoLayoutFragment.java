/*
 * Shows the participant_layout view for one participant as a full-screen dialog, run by a
 * ParticipantVideoLayoutViewController on the host activity. The participant comes from the
 * "participantId" string in the fragment arguments, which must be set before the fragment is
 * shown.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.ParticipantVideoLayoutViewController;
import com.calmelio.ctm.android.client.views.ParticipantVideoLayoutView;
import com.calmelio.oem.orange.client.R;

public class ParticipantVideoLayoutFragment extends AbstractDialogFragment<ParticipantVideoLayoutView> {

	
	public ParticipantVideoLayoutFragment(){
		super();
		setStyle(STYLE_NORMAL, android.R.style.Theme);
	}

	@Override
	protected ParticipantVideoLayoutViewController createViewController() {
		ParticipantVideoLayoutViewController pvvc = new ParticipantVideoLayoutViewController(getActivity());
		// Bundle.getString returns null for a missing key rather than throwing, so the controller
		// would then get a null ID.
		pvvc.setParticipantID(getArguments().getString("participantId"));
		return pvvc;
	}

	@Override
	protected ParticipantVideoLayoutView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (ParticipantVideoLayoutView) inflater.inflate(R.layout.participant_layout, container, false);
	}


}
