/*
 * Hosts a poster view that starts with the no-content text, and builds the tablet controller that
 * puts conference video and presentation on the activity's plane view group. The controller gets
 * the current orientation when it is created and each new orientation on configuration changes. It
 * is also registered with the activity as the screen-layout selection listener.
 */
package com.calmelio.ctm.android.client.tablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.call.gui.PlaneViewGroup;
import com.calmelio.ctm.android.client.AbstractFragment;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.views.PosterView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConferenceAndPresentationFragment extends AbstractFragment<PosterView> {

	private PosterView posterView;

	public ConferenceAndPresentationFragment() {
		hasOptionsMenu = false;
	}

	@Override
	protected PosterView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		posterView = new PosterView(getActivity());
		posterView.setText(getString(R.string.str_nocontent));
		return posterView;
	}

	@Override
	protected ConferenceAndPresentationViewController createViewController() {
		final Activity activity = getActivity();
		final PlaneViewGroup planeViewGroup = (PlaneViewGroup) activity.findViewById(R.id.planeViewGroup);
		final ConferenceAndPresentationViewController conferenceAndPresentationViewController = new ConferenceAndPresentationViewController(activity, planeViewGroup);
		conferenceAndPresentationViewController.setOrientation(getResources().getConfiguration().orientation);
	    ((MeetingContainer)activity).setScreenSelectionListener(conferenceAndPresentationViewController);
		return conferenceAndPresentationViewController;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		((ConferenceAndPresentationViewController) controller).setOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
		// With no connection, the poster text goes back to no content. Otherwise the inherited
		// connection controller refreshes the fragments, with false as its argument.
		if (!airPairController.isConnected()) {
			posterView.setText(getString(R.string.str_nocontent));
		} else {
			airPairController.updateConferenceAndPresentationFragments(false);
		}
    }
}
