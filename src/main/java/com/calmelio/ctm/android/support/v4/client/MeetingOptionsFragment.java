/*
 * Supplies the options tab to AbstractFragment. Its view is inflated from the options layout
 * without being attached to the container, and a MeetingOptionsViewController bound to the host
 * activity drives it.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.AbstractViewController;
import com.calmelio.ctm.android.client.MeetingOptionsViewController;
import com.calmelio.ctm.android.client.views.MeetingOptionsView;
import com.calmelio.oem.orange.client.R;

public class MeetingOptionsFragment extends AbstractFragment<MeetingOptionsView> {

	@Override
	protected MeetingOptionsView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast fails unless the layout's root is a MeetingOptionsView.
		return (MeetingOptionsView) inflater.inflate(R.layout.options, container, false);
	}

	@Override
	protected AbstractViewController<MeetingOptionsView> createViewController() {
		return new MeetingOptionsViewController(getActivity());
	}
}
