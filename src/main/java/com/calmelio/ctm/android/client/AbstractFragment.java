package com.calmelio.ctm.android.client;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.air_pair.AbstractAirPairController;
import com.calmelio.ctm.android.client.air_pair.IAirPairController;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.views.IControlledView;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IServerVersion;
import com.calmelio.ctm.android.meeting.MeetingController;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractFragment<T extends View & IControlledView> extends Fragment {

	protected AbstractViewController<T> controller;
	protected T view;
	
	/**
	 * Read in onCreate, so a subclass must change it before super.onCreate runs to turn off the
	 * options menu.
	 */
	protected boolean hasOptionsMenu = true;
	
	protected AbstractAirPairController airPairController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(this.getClass().getName(), "onCreate");
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(hasOptionsMenu);
		
		airPairController = ((IAirPairController)getActivity()).getAirPairController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view survives onDestroyView, which does not clear it, so a recreated hierarchy
		// reuses the same view and controller until onDestroy. Unlike the dialog variant, the
		// controller is used here and in start, resume, pause and stop without a null check, so
		// createViewController must not return null.
		if (view == null) {
			view = createView(inflater, container, savedInstanceState);
			controller = createViewController();
			controller.onCreateView(view);
		}

		// Do NOT return null
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Controller is not null when the fragment / view controller has been
		// created before
		controller.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Controller is not null when the fragment / view controller has been
		// created before
		controller.onResume();
	}

	@Override
	public void onPause() {
		
		controller.onPause();
		
		super.onPause();
	}

	@Override
	public void onStop() {
		
		controller.onStop();
		
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i(this.getClass().getName(), "onDestroy");
		
		if (controller != null) {
			controller.onDestroy();
			controller = null;
		}
		
		view = null;

		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		if (controller != null) {
			controller.onLowMemory();
		}
		super.onLowMemory();
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
	    inflater.inflate(R.menu.meeting_options, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// A finishing activity keeps the unmodified menu and skips the meeting lookup.
		if(getActivity().isFinishing())
			return;
			
		MeetingController meetingController = ((MobileApp)getActivity().getApplicationContext()).getMeetingController();
        // The meeting controller is pointed at the current activity before the meeting, user and
        // server version are read from it.
        meetingController.setActivity(getActivity());
        
        IMeeting meeting = meetingController.getMeeting();
        if(meeting != null && (meeting.hideDTMF() || (meeting.mustSignInToModerate() && meetingController.getUser() == null))){
        	MenuItem keypadMenuItem = menu.findItem(R.id.menu_keypad_item);
        	if(keypadMenuItem != null)
        		keypadMenuItem.setVisible(false);
        }

        // Assumes a connected server version with both a product version and a deployment name is
        // available.
        String productVersion = meetingController.getServerVersionWhenConnected().getProductVersion();
		String deploymentName = meetingController.getServerVersionWhenConnected().getDeploymentName();
		int compare = IServerVersion.VersionComparator.compareProductVersion(productVersion, "8.3.200.0");
		if(compare < 0 || deploymentName.equals("XTD")){
	        MenuItem airpairMenuItem = menu.findItem(R.id.menu_airpair_item);
	        if (airpairMenuItem != null) {
	        	airpairMenuItem.setVisible(false);
	        }
		}
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Statistics and keypad open fragments by name through CompatibilityHelper, air-pair goes
		// to the controller obtained in onCreate, and other items fall through to the framework.
		switch (item.getItemId()) {
		case R.id.menu_stats_item:
			CompatibilityHelper.showFragment(getActivity(), "StatisticsFragment", null);
			return true;

		case R.id.menu_keypad_item:
			CompatibilityHelper.showFragment(getActivity(), "KeypadFragment", null);
			return true;
			
		case R.id.menu_airpair_item:
			airPairController.onShow();
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Gets the content view of this fragment.
	 */
	@Override
	public T getView() {
		// Returns the cached view instead of the framework's, so it is null only before the first
		// onCreateView or after onDestroy.
		return view;
	}

	/**
	 * Create and initialize the screen data.
	 */
	protected abstract T createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * Create the controller for the view instance.
	 */
	protected abstract AbstractViewController<T> createViewController();

}
