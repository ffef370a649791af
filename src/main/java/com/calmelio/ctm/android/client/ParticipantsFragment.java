/*
 * Full-screen participants list fragment that inflates the participants layout and pairs it with a
 * ParticipantsViewController built for the hosting activity.
 */
package com.calmelio.ctm.android.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.ParticipantsView;

public class ParticipantsFragment extends AbstractFragment<ParticipantsView> {

	@Override
	protected ParticipantsView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (ParticipantsView) inflater.inflate(R.layout.participants, container, false);
	}

	@Override
	protected AbstractViewController<ParticipantsView> createViewController() {
		return new ParticipantsViewController(getActivity());
	}

}
