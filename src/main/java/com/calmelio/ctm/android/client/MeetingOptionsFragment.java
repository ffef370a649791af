/*
 * A fragment that inflates the options layout without attaching it and pairs it with a
 * MeetingOptionsViewController created for the hosting activity; both reach the base class through
 * these two overrides.
 */
package com.calmelio.ctm.android.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.views.MeetingOptionsView;

public class MeetingOptionsFragment extends AbstractFragment<MeetingOptionsView> {

	@Override
	protected MeetingOptionsView createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return (MeetingOptionsView)inflater.inflate(R.layout.options, container, false);
	}

	@Override
	protected AbstractViewController<MeetingOptionsView> createViewController() {
		return new MeetingOptionsViewController(getActivity());
	}

}
