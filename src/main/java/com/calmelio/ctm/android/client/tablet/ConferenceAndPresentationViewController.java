/*
 * Drives a tablet meeting screen where presentation slides share one TabletConferencePlane with
 * conference video, unless the presentationOnly preference is set. It extends the presentation
 * controller and forwards lifecycle calls to an optional conference controller. Layout selection,
 * orientation changes and taps show or hide the slider navigation and the activity's action bar,
 * and each change updates the plane's insets. The bottom inset equals the navigation height while
 * navigation shows, and the top inset equals the action bar height while the bar shows. Two flags
 * record the navigation changes made on entering landscape, so they can be undone back in
 * portrait.
 */
package com.calmelio.ctm.android.client.tablet;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import com.calmelio.ctm.android.call.gui.PlaneViewGroup;
import com.calmelio.ctm.android.call.gui.TabletConferencePlane;
import com.calmelio.ctm.android.call.gui.TabletConferencePlane.PlaneLayout;
import com.calmelio.ctm.android.client.ConferenceViewController;
import com.calmelio.ctm.android.client.PresentationViewController;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.util.ActionBarHelper;
import com.calmelio.ctm.android.client.views.PosterView;
import com.calmelio.ctm.android.client.views.ScreenSelectionView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConferenceAndPresentationViewController extends PresentationViewController implements ConferenceViewController.Listener, ScreenSelectionView.Listener, OnClickListener {

	private final ActionBar actionBar;
	private final View actionBarDialogView;
	/**
	 * Starts at 0, which is neither ORIENTATION_LANDSCAPE nor ORIENTATION_PORTRAIT, so the first
	 * setOrientation call always applies.
	 */
	private int orientation;
	private final TabletConferencePlane combinedPlane = new TabletConferencePlane();
	private final ConferenceViewController conferenceViewController;
   	private final PlaneViewGroup planeViewGroup;
	private int posterTopMargin;
	private PlaneLayout planeLayout;
	/**
	 * Set when entering landscape showed the slider navigation, so that portrait hides it again.
	 */
	private boolean wasSliderNavigationHidden;
	/**
	 * Set when entering landscape hid the slider navigation, so that portrait shows it again.
	 */
	private boolean wasSliderNavigationShown;
	
	public ConferenceAndPresentationViewController(Activity activity, PlaneViewGroup planeViewGroup) {
		super(activity);
		super.setSliderPlaneHolder(combinedPlane);
		this.planeViewGroup = planeViewGroup;
		actionBar = activity.getActionBar();
		actionBarDialogView = activity.findViewById(R.id.fragmentContainer);
		
		final SharedPreferences sp = activity.getSharedPreferences(activity.getApplicationInfo().packageName, Context.MODE_PRIVATE);
		// When presentationOnly is true, no conference controller exists, and every use of it
		// below checks for null.
		if (!sp.getBoolean("presentationOnly", false)) {
			conferenceViewController = new ConferenceViewController(activity, combinedPlane);
			conferenceViewController.setListener(this);
		}
		else {
			conferenceViewController = null;
		}
	}

	@Override
	public void onClick(View v) {
		onVideoPlaneSingleTap();
	}

	@Override
	public void onCreateView(PosterView view) {
		if (conferenceViewController != null) {
			conferenceViewController.onCreateView(view);
		}
		super.onCreateView(view);
	}

	@Override
	public void onStart() {
		// The conference controller starts and resumes before the presentation side, and pauses
		// and stops after it.
		if (conferenceViewController != null) {
			conferenceViewController.onStart();
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		if (conferenceViewController != null) {
			conferenceViewController.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (conferenceViewController != null) {
			conferenceViewController.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (conferenceViewController != null) {
			conferenceViewController.onStop();
		}
	}

	@Override
	public void onScreenLayoutSelected(PlaneLayout planeLayout) {
		this.planeLayout = planeLayout;
		// Navigation only follows the layout in landscape while the action bar shows. The calls go
		// to super so the action bar and the two flags are left untouched.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && actionBar.isShowing()) {
			switch (planeLayout) {
			case PRESENTATION:
			case PRESENTATION_WITH_VIDEO:
				if (!isSliderNavigationShown()) {
					super.showSliderNavigation();
					combinedPlane.setPipInsetBottom(getSliderNavigationHeight());
				}
				break;

			default:
				if (isSliderNavigationShown()) {
					super.hideSliderNavigation();
					combinedPlane.setPipInsetBottom(0);
				}
				break;
			}
		}
		combinedPlane.setPlaneLayout(planeLayout);
	}

	@Override
	public void onFullSizeSlideSize(int originalSlideWidth, int originalSlideHeight) {
		combinedPlane.setSliderPlaneSize(originalSlideWidth, originalSlideHeight);
	}
	
	@Override
	public void onVideoPlaneSize(int originalVideoWidth, int originalVideoHeight) {
		combinedPlane.setVideoPlaneSize(originalVideoWidth, originalVideoHeight);
	}

	@Override
	public void onVideoPlaneSingleTap() {
		// Taps toggle the action bar only in landscape, and the top inset follows the bar's height
		// while it shows.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (actionBar.isShowing()) {
		    	((MeetingContainer)activity).adjustActionBarVisibility(false);
		    	combinedPlane.setPipInsetTop(0);
			}
			else {
	        	((MeetingContainer)activity).adjustActionBarVisibility(true);
	        	combinedPlane.setPipInsetTop(ActionBarHelper.getActionBarHeight(activity));
			}
		}
	}

	public void setOrientation(int orientation) {
		if (this.orientation != orientation) {
			this.orientation = orientation;
			combinedPlane.setOrientation(orientation);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// actionBarDialogView is the fragmentContainer view. While it is shown, the action
				// bar is left alone and only the slider navigation follows the layout.
				if (actionBarDialogView != null && actionBarDialogView.isShown()) {
					// planeLayout is null until a layout is selected; then nothing changes.
					if (planeLayout != null) switch (planeLayout) {
					case PRESENTATION:
					case PRESENTATION_WITH_VIDEO:
						if (!isSliderNavigationShown()) {
							super.showSliderNavigation();
							combinedPlane.setPipInsetBottom(getSliderNavigationHeight());
							wasSliderNavigationHidden = true;
						}
						break;

					default:
						if (isSliderNavigationShown()) {
							super.hideSliderNavigation();
							combinedPlane.setPipInsetBottom(0);
							wasSliderNavigationShown = true;
						}
						break;
					}
				}
				else if (!isSliderNavigationShown()) {
					((MeetingContainer)activity).adjustActionBarVisibility(false);
					combinedPlane.setPipInsetTop(0);
				}
				else {
					// A video layout hides the shown navigation through this class's override,
					// which also hides the action bar and clears wasSliderNavigationShown. That is
					// why the flag is set only after the call.
					if (planeLayout == PlaneLayout.VIDEO || planeLayout == PlaneLayout.VIDEO_WITH_PRESENTATION) {
						hideSliderNavigation();
						wasSliderNavigationShown = true;
					}
				}
				// Landscape gives the poster no top margin, while portrait offsets it by the
				// action bar height.
				setPosterTopMargin(0);
			}
			else {
				setPosterTopMargin(ActionBarHelper.getActionBarHeight(activity));
				((MeetingContainer)activity).adjustActionBarVisibility(true);
				combinedPlane.setPipInsetTop(ActionBarHelper.getActionBarHeight(activity));
				// Undo whatever entering landscape changed, then clear the flag so it happens only
				// once.
				if (wasSliderNavigationHidden) {
					super.hideSliderNavigation();
					combinedPlane.setPipInsetBottom(0);
					wasSliderNavigationHidden = false;
				}
				if (wasSliderNavigationShown) {
					super.showSliderNavigation();
					combinedPlane.setPipInsetBottom(getSliderNavigationHeight());
					wasSliderNavigationShown = false;
				}
			}
		}
	}

	private void setPosterTopMargin(int posterTopMargin) {
		this.posterTopMargin = posterTopMargin;
		// The margin is stored so that showPoster can reapply it later.
		if (view != null) {
			view.setPosterTopMargin(posterTopMargin);
		}
	}
	
	@Override
	protected void hideSliderNavigation() {
		super.hideSliderNavigation();
		combinedPlane.setPipInsetBottom(0);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	((MeetingContainer)activity).adjustActionBarVisibility(false);
	    	combinedPlane.setPipInsetTop(0);
		}
    	// Clearing the flag stops a later portrait switch from hiding navigation that is already
    	// hidden.
    	wasSliderNavigationHidden = false;
	}
	
	@Override
	protected void showSliderNavigation() {
		super.showSliderNavigation();
		combinedPlane.setPipInsetBottom(getSliderNavigationHeight());
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	((MeetingContainer)activity).adjustActionBarVisibility(true);
	    	combinedPlane.setPipInsetTop(ActionBarHelper.getActionBarHeight(activity));
		}
    	// Clearing the flag stops a later portrait switch from showing navigation again.
    	wasSliderNavigationShown = false;
	}

	@Override
	protected void hidePoster() {
		super.hidePoster();
		// Installs the combined plane only if the group has none, and removes the tap handler that
		// showPoster set.
		if (planeViewGroup.getPlane() == null) {
			planeViewGroup.setPlane(combinedPlane);
		}
		planeViewGroup.setOnClickListener(null);
		planeViewGroup.setClickable(false);
	}

	@Override
	protected void showPoster() {
		// Without conference video, the plane is removed and the poster is shown, with taps routed
		// through onClick to onVideoPlaneSingleTap. With video, the combined plane stays in place,
		// or is installed, instead of the poster.
		if (conferenceViewController == null || !conferenceViewController.hasVideo()) {
			planeViewGroup.setPlane(null);
			view.setPosterTopMargin(posterTopMargin);
			super.showPoster();
			planeViewGroup.setOnClickListener(this);
		}
		else {
			if (planeViewGroup.getPlane() == null) {
				planeViewGroup.setPlane(combinedPlane);
			}
		}
	}
}
