/*
 * Holds the presentation area of a meeting. It shows a plain PosterView with the no-content text
 * until planes arrive through setSliderPlane, and it forwards them to the PlaneViewGroup owned by
 * the host activity. The host must be a MeetingTabContainer. On a configuration change the poster
 * text is reset while the inherited airPairController is not connected; otherwise that controller
 * refreshes the conference and presentation fragments.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.call.gui.PlaneViewGroup;
import com.calmelio.ctm.android.call.gui.SliderPlane;
import com.calmelio.ctm.android.call.gui.SliderPlaneHolder;
import com.calmelio.ctm.android.client.PresentationViewController;
import com.calmelio.ctm.android.client.views.PosterView;
import com.calmelio.oem.orange.client.R;

public class PresentationFragment extends AbstractFragment<PosterView> implements SliderPlaneHolder {

	private PlaneViewGroup planeViewGroup;
	private PosterView posterView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host activity is not a MeetingTabContainer.
		planeViewGroup = ((MeetingTabContainer) getActivity()).getPlaneViewGroup();
	}

	/**
	 * Create our presentation view which is just a simple poster
	 */
	@Override
	protected PosterView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		posterView = new PosterView(getActivity());
		posterView.setText(getString(R.string.str_nocontent));

		return posterView;
	}

	@Override
	protected PresentationViewController createViewController() {
		// Hands this fragment, a SliderPlaneHolder, to the controller along with the activity.
		return new PresentationViewController(getActivity(), this);
	}

	@Override
	public void setSliderPlane(SliderPlane planeView) {
		// If the activity supplied no group, the plane is dropped silently.
		if (planeViewGroup != null) {
			planeViewGroup.setPlane(planeView);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(!airPairController.isConnected()){
			// Uses posterView from createView, so this branch expects the view to have been
			// created already.
			posterView.setText(getString(R.string.str_nocontent));
		}else {
			airPairController.updateConferenceAndPresentationFragments(false);
		}	
	}
}
