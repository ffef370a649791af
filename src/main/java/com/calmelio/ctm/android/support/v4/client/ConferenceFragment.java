/*
 * Builds the conference tab: a poster view saying there is no video, a ConferenceViewController
 * that gets this fragment as its VideoPlaneHolder, and a path that hands each video plane to the
 * plane group of the host activity.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.call.gui.PlaneViewGroup;
import com.calmelio.ctm.android.call.gui.VideoPlane;
import com.calmelio.ctm.android.call.gui.VideoPlaneHolder;
import com.calmelio.ctm.android.client.ConferenceViewController;
import com.calmelio.ctm.android.client.views.PosterView;
import com.calmelio.oem.orange.client.R;

public class ConferenceFragment extends AbstractFragment<PosterView> implements VideoPlaneHolder {

	private PlaneViewGroup planeViewGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a MeetingTabContainer; the plane group is fetched once here
		// and reused for later video planes.
		planeViewGroup = ((MeetingTabContainer) getActivity()).getPlaneViewGroup();
	}

	@Override
	protected PosterView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PosterView posterView = new PosterView(getActivity());
		posterView.setText(getString(R.string.str_novideo));

		return posterView;
	}

	@Override
	protected ConferenceViewController createViewController() {
		// Passing this fragment lets the controller push video planes back through setVideoPlane.
		return new ConferenceViewController(getActivity(), this);
	}

	@Override
	public void setVideoPlane(VideoPlane videoPlane) {
		// Planes that arrive before onCreate, or when the activity has no group, are dropped.
		if (planeViewGroup != null) {
			planeViewGroup.setPlane(videoPlane);
		}
	}
}
