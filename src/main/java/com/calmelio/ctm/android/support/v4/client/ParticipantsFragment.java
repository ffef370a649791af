/*
 * Shows the participants layout as an ordinary embedded fragment. createView inflates the view and
 * createViewController builds a ParticipantsViewController on the host activity.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.ParticipantsViewController;
import com.calmelio.ctm.android.client.views.ParticipantsView;
import com.calmelio.oem.orange.client.R;

public class ParticipantsFragment extends AbstractFragment<ParticipantsView> {

	@Override
	protected ParticipantsView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return (ParticipantsView) inflater.inflate(R.layout.participants, container, false);
	}

	@Override
	protected AbstractViewController<ParticipantsView> createViewController() {
		return new ParticipantsViewController(getActivity());
	}
}
