/*
 * Runs the tablet meeting screen: a conference/presentation plane plus one floating panel that
 * shows secondary fragments opened from the options menu. onCreate picks the first plane layout
 * from the presentation-only setting, the video permission and whether slides exist. Later, slider
 * session events, orientation changes and picks made in the layout picker change the layout, and
 * every change goes through updateLayout. The static s_Fragments table maps menu item ids to a
 * fragment class name and pixel sizes, and shownFragmentId records which entry owns the panel. The
 * AirPair entry is shown and hidden through the AirPair controller instead of directly. While the
 * panel is visible, touches on the plane are intercepted so that a tap closes it.
 */
package com.calmelio.ctm.android.client.tablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.call.gui.TabletConferencePlane;
import com.calmelio.ctm.android.call.gui.TabletConferencePlane.PlaneLayout;
import com.calmelio.ctm.android.client.AbstractMeetingContainer;
import com.calmelio.ctm.android.client.CameraSelectionFragment;
import com.calmelio.ctm.android.client.KeypadFragment;
import com.calmelio.ctm.android.client.MeetingTabContainer;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.StatisticsFragment;
import com.calmelio.ctm.android.client.WaitingRoomFragment;
import com.calmelio.ctm.android.client.air_pair.AbstractAirPairController;
import com.calmelio.ctm.android.client.air_pair.ui.SearchXTFragment;
import com.calmelio.ctm.android.client.util.ActionBarHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.ConferenceView;
import com.calmelio.ctm.android.client.views.ScreenSelectionView;
import com.calmelio.ctm.android.client.views.TouchEventInterceptable;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IPolicies;
import com.calmelio.ctm.android.meeting.IServerVersion;
import com.calmelio.ctm.android.meeting.MeetingController;
import com.calmelio.ctm.android.meeting.events.ContentEventListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MeetingContainer extends AbstractMeetingContainer implements ContentEventListener, ScreenSelectionView.Listener, TouchEventInterceptable.TouchEventInterceptor
{
    private RelativeLayout fragmentContainer;
    private FragmentManager fragmentManager;
    /**
     * Menu item id whose fragment currently fills the panel, or 0 when none does; it is used as
     * the key into s_Fragments.
     */
    private int shownFragmentId;
    /**
     * Assigned only in updateLayout, so it stays null until onCreate chooses the first layout.
     */
    private TabletConferencePlane.PlaneLayout currentLayout;
    private ScreenSelectionView.Listener screenSelectionListener;
    /**
     * Layout in use when the device left landscape during a slider session, reapplied on return to
     * landscape; cleared when the session stops or the user picks a layout.
     */
    private TabletConferencePlane.PlaneLayout lastLandscapeLayout;
    private ScreenSelectionView screenSelectionView;
    private boolean isSliderSession;
    private boolean isPresentationOnly;
    private boolean hasVideo;

    /**
     * Static, so it is filled once and shared by every instance of this activity; its pixel sizes
     * come from the display metrics at the time it is filled, and the AirPair entry is replaced at
     * runtime by the controller's showFragment.
     */
    private static final SparseArray<FragmentInfo> s_Fragments = new SparseArray<FragmentInfo>(6);
    /**
     * Raw pixels added to the panel's top and right margins in onCreate, not scaled by density.
     */
    private static int FRAGMENT_CONTAINER_MARGIN = 16;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i("MeetingContainer", "onCreate");

        // The table is static and survives activity recreation, so it is filled only when still
        // empty.
        if (s_Fragments.size() == 0)
        {
            initFragmentMap();
        }

        super.onCreate(savedInstanceState);

        if (meetingController != null)
        {
            // we use MeetingTabs type for now
            setContentView(R.layout.video_with_presentation);

            planeViewGroup = (ConferenceView)findViewById(R.id.planeViewGroup);
            planeViewGroup.setTouchEventInterceptor(this);

            fragmentManager = getFragmentManager();

            // executePendingTransactions runs the add at once rather than on a later pass of the
            // main loop, so the conference fragment is attached before the rest of setup
            // continues.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.videoWithPresentationLayout, Fragment.instantiate(this, ConferenceAndPresentationFragment.class.getName()), MeetingTabContainer.MeetingTabs.CONFERENCE.name());
            ft.commit();
            fragmentManager.executePendingTransactions();

            fragmentContainer = (RelativeLayout)findViewById(R.id.fragmentContainer);
            // The panel is offset from the corner and starts hidden; it becomes visible only when
            // a menu item opens it.
            RelativeLayout.LayoutParams fragmentContainerParams = (RelativeLayout.LayoutParams)fragmentContainer.getLayoutParams();
            fragmentContainerParams.topMargin += FRAGMENT_CONTAINER_MARGIN;
            fragmentContainerParams.rightMargin += FRAGMENT_CONTAINER_MARGIN;
            fragmentContainer.setLayoutParams(fragmentContainerParams);
            fragmentContainer.setVisibility(View.GONE);

            notificationContainer = (RelativeLayout)findViewById(R.id.notificationContainer);
            
            meetingController.addContentEventListener(this);

            // Slides that already exist when joining count as a running slider session.
            isSliderSession = meetingController.getSlideCount() > 0;

            IMeeting meeting = meetingController.getMeeting();

            // hasVideo is false in presentation-only mode; otherwise the meeting must enable video
            // and the policies must allow it, and missing policies leave it true (video enabled,
            // policies null gives true).
            isPresentationOnly = settings.getBoolean("presentationOnly", false);
            
            hasVideo = !isPresentationOnly;
            
            if (hasVideo)
            {
	            hasVideo = meeting.isVideoEnabled();
	            if (hasVideo)
	            {
	                IPolicies policies = meetingController.getPolicies();
	                if (policies != null)
	                {
	                    hasVideo = policies.canDoVideo();
	                }
	                else
	                {
	                    Log.w("MeetingContainer", "Cannot retrieve user policies, assuming user is allowed to do video calls");
	                }
	            }
            }

            actionBar = getActionBar();
            // ActionBar.setHomeButtonEnabled exists only from API level 14, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                actionBar.setHomeButtonEnabled(false);
            }

            // Initial layout, for example: video allowed and 3 slides gives
            // PRESENTATION_WITH_VIDEO, video allowed and no slides gives VIDEO, and no video gives
            // PRESENTATION whatever the slide count.
            if (isPresentationOnly || !hasVideo)
            {
                updateLayout(PlaneLayout.PRESENTATION);
            }
            else if (isSliderSession)
            {
                updateLayout(PlaneLayout.PRESENTATION_WITH_VIDEO);
            }
            else
            {
                updateLayout(PlaneLayout.VIDEO);
            }
    
            if (meeting.isWaitingRoomEnabled())
            {
                new WaitingRoomFragment().show(fragmentManager, WaitingRoomFragment.class.getName());
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // With the panel open, Back closes it when the back stack is empty, or otherwise pops one
        // entry and redraws. With the panel closed, Back leads to leaving the meeting.
        if (fragmentContainer.isShown())
        {
            if (fragmentManager.getBackStackEntryCount() == 0)
            {
                hideDialogs();
            }
            else
            {
                super.onBackPressed();
                fragmentContainer.postInvalidate();
            }
        }
        else
        {
            final Runnable disconnectAction = new Runnable()
            {
                @Override
                public void run()
                {
                    disconnect();
                }
            };

            // When AirPair is connected or connecting, it is disconnected first and
            // disconnectAction is passed to that call; otherwise an alert asking whether to
            // disconnect is shown with disconnectAction attached.
            if (getAirPairController().isConnected() || getAirPairController().isConnecting())
            {
                getAirPairController().disconnect(disconnectAction);
            }
            else
            {
                ErrorHelper.showAlert(MeetingContainer.this, 0, R.string.str_doyouwanttodisconnect, disconnectAction, null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meeting_options_tablet, menu);

        return true;
    }

    @Override
    public void onLowMemory()
    {
    	// Removes every cached panel fragment except the one currently in the panel.
    	removeFragments(false);
    	super.onLowMemory();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        
        // Presentation-only mode hides both the layout picker and the camera item; otherwise the
        // picker is offered only during a slider session.
        if (isPresentationOnly)
        {
	        final MenuItem layoutItem = menu.findItem(R.id.menu_layout_item);
	        if (layoutItem != null)
	        {
	            layoutItem.setVisible(false);
	        }
	        
	        final MenuItem cameraItem = menu.findItem(R.id.menu_camera_item);
	        if (cameraItem != null)
	        {
	            cameraItem.setVisible(false);
	        }
        }
        else
        {
	        final MenuItem layoutItem = menu.findItem(R.id.menu_layout_item);
	        if (layoutItem != null)
	        {
	            layoutItem.setVisible(isSliderSession);
	        }
	
	        final MenuItem cameraItem = menu.findItem(R.id.menu_camera_item);
	        if (cameraItem != null)
	        {
	            // The camera item is hidden without video rights or while AirPair is connected.
	            if (!hasVideo || getAirPairController().isConnected())
	            {
	            	cameraItem.setVisible(false);
	            }
	            else
	            {
		            cameraItem.setVisible(true);
		            // Icon choice: a selected camera gives the normal icon; with no camera
		            // selected, a local participant with a video source gives the muted icon;
		            // otherwise the blockCameraOnJoin setting decides (false gives normal, true
		            // gives muted).
		            if (meetingController.selectedVideoCamera() != null)
		            {
		                cameraItem.setIcon(R.drawable.ic_menu_camera);
		            }
		            else
		            {
		                IParticipant localParticipant = meetingController.getLocalParticipant();
		                if (localParticipant != null && localParticipant.hasVideoSrc())
		                {
		                	cameraItem.setIcon(R.drawable.ic_menu_camera_muted);
		                }
		                else if (!settings.getBoolean("blockCameraOnJoin", false))
		                {
		                	cameraItem.setIcon(R.drawable.ic_menu_camera);
		                }
		                else
		                {
		                	cameraItem.setIcon(R.drawable.ic_menu_camera_muted);
		                }
		            }
	            }
	        }
        }
        
        IMeeting meeting = meetingController.getMeeting();
        if (meeting != null)
        {
            // True when moderating needs sign-in and no user is signed in; this also hides the
            // keypad below.
            final boolean userMustLogin = meeting.mustSignInToModerate() && meetingController.getUser() == null;

            // Meeting options and participants need meeting control and, where required, a
            // signed-in user.
            if (!meeting.isControlEnabled() || userMustLogin)
            {
                final MenuItem meetingOptionsItem = menu.findItem(R.id.menu_meeting_options_item);
                if (meetingOptionsItem != null)
                {
                    meetingOptionsItem.setVisible(false);
                }

                final MenuItem participantsItem = menu.findItem(R.id.menu_participants_item);
                if (participantsItem != null)
                {
                    participantsItem.setVisible(false);
                }
            }

            if (meeting.hideDTMF() || userMustLogin)
            {
                final MenuItem keypadItem = menu.findItem(R.id.menu_keypad_item);
                if (keypadItem != null)
                {
                    keypadItem.setVisible(false);
                }
            }
        }

        String product = meetingController.getServerVersionWhenConnected().getProductVersion();
        String deployment = meetingController.getServerVersionWhenConnected().getDeploymentName();
        
        // AirPair is hidden when the server product version compares lower than the given version,
        // or when the deployment name is "XTD".
        if (IServerVersion.VersionComparator.compareProductVersion(product, "8.3.200.0") < 0 || deployment.equals("XTD"))
        {
            MenuItem airPairItem = menu.findItem(R.id.menu_airpair_item);
            if (airPairItem != null)
            {
            	airPairItem.setVisible(false);
            }
        }
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Only ids present in the table are handled here; any other item goes to the base class.
        final FragmentInfo fragmentInfo = s_Fragments.get(id);
        
        if (fragmentInfo != null)
        {
            boolean replace = false;
            
            // Picking a different item swaps the panel content, replacing the previous fragment
            // when one was shown. Picking the item already shown toggles the panel closed. The
            // AirPair item always goes through the controller instead of CompatibilityHelper.
            if (id != shownFragmentId) 
            {
                if (shownFragmentId != 0)
                {
                    if (id != R.id.menu_airpair_item)
                    {
                        CompatibilityHelper.showFragment(this, fragmentInfo.name, s_Fragments.get(shownFragmentId).name, null);
                    } else
                    {
                        getAirPairController().onShow();
                    }
                    // The container is already visible when one fragment replaces another, so
                    // replace skips making it visible again.
                    replace = true;
                }
                else
                {                
                    if (id != R.id.menu_airpair_item)
                    {
                        CompatibilityHelper.showFragment(this, fragmentInfo.name, null, null);
                    }
                    else
                    {
                        getAirPairController().onShow();
                    }
                }

                // Sized before it is shown, using this entry's width and the height for the
                // current orientation.
                adjustDialogSize(fragmentInfo);
                if (!replace)
                {
                    fragmentContainer.setVisibility(View.VISIBLE);
                    fragmentContainer.bringToFront();
                }
                shownFragmentId = id;
            }
            else
            {
                if (id != R.id.menu_airpair_item)
                {
                    CompatibilityHelper.hideFragment(this, fragmentInfo.name);
                }
                else
                {
                    getAirPairController().onHide();
                }

                fragmentContainer.setVisibility(View.GONE);
                shownFragmentId = 0;
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event, View view)
    {
        // Takes every touch on the plane while the panel is visible, so onTouchEvent below
        // receives it instead of the plane.
        if (fragmentContainer.isShown())
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, View view)
    {
        // The first finger-down closes the panel; it returns true only if the panel was visible,
        // which consumes the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            return hideDialogs();
        }

        return false;
    }

    @Override
    protected void onStop()
    {
    	// clean up all unused fragments in the background 
    	if (isFinishing())
    	{
    		removeFragments(true);
    	}

    	super.onStop();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// Closes the panel and removes every panel fragment before the base class saves state.
    	hideDialogs();
    	removeFragments(true);

    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        Log.i("MeetingContainer", "onDestroy");
        
        if (meetingController != null)
        {
            // Null when onCreate skipped setup, in which case no listener was registered.
            meetingController.removeContentEventListener(this);
        }

        super.onDestroy();
    }    

    @Override
	public void onSliderSessionStarted(String externalSessionId)
	{
	}

	@Override
	public void onSliderSessionStopped(String externalSessionId)
	{
		// The saved landscape layout belongs to the ended session, so it is dropped. Video-capable
		// users return to VIDEO, and the menu is rebuilt so onPrepareOptionsMenu hides the layout
		// item.
		isSliderSession = false;
		lastLandscapeLayout = null;
		
		if (!isPresentationOnly && hasVideo)
		{
			updateLayout(PlaneLayout.VIDEO);
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onSliderSessionUpdated(String externalSessionId, Integer startedAt)
	{
		// Only the first update of a session switches the layout; later updates while it runs
		// change nothing.
		if (!isSliderSession)
		{
			isSliderSession = true;
			
			if (!isPresentationOnly && hasVideo)
			{
				updateLayout(PlaneLayout.PRESENTATION_WITH_VIDEO);
				invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onWebSharingSessionStarted(String externalSessionId, String url, String password)
	{
	}

	@Override
	public void onWebSharingSessionStopped(String externalSessionId)
	{
	}

	@Override
	public void onWebSharingSessionUpdated(String externalSessionId, String url, String password)
	{
	}

    @Override
    public void onScreenLayoutSelected(PlaneLayout layout)
    {
        // An explicit pick overrides any landscape layout saved during rotation; the panel is
        // raised again so it stays above the plane.
        lastLandscapeLayout = null;
        updateLayout(layout);
        
        fragmentContainer.bringToFront();
    }

    /**
     * Called from ScreenSelectionFragment.onCreateView; syncs the picker with the current
     * orientation and layout, then routes its picks to onScreenLayoutSelected.
     */
    public void onScreenSelectionViewCreated(ScreenSelectionView view)
    {
        screenSelectionView = view;
        screenSelectionView.init();
        screenSelectionView.setScreenOrientation(orientation);
        screenSelectionView.setSelection(currentLayout);
        screenSelectionView.setListener(this);
    }
    
    public void onScreenSelectionViewDestroyed()
    {
        screenSelectionView = null;
    }

    /**
     * A new listener is told the current layout at once, so it starts in sync; passing null simply
     * stops notifications.
     */
    public void setScreenSelectionListener(ScreenSelectionView.Listener listener)
    {
        if (listener != null && currentLayout != null)
        {
            listener.onScreenLayoutSelected(currentLayout);
        }
        screenSelectionListener = listener;
    }

    @Override
    protected void disconnect()
    {
        super.disconnect();
    }
    
    private void adjustDialogSize(FragmentInfo fragmentInfo)
    {
        // setLayoutParams triggers a new layout, so it is called only when the width or height
        // actually changed.
        boolean sizeChanged = false;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fragmentContainer.getLayoutParams();
        if (lp.width != fragmentInfo.width)
        {
            lp.width = fragmentInfo.width;
            sizeChanged = true;
        }

        // Landscape uses heightL; any other orientation, including undefined, uses heightP. For
        // example, the layout picker at density 2 is 800 px wide and 566 px tall in landscape, 306
        // px in portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (lp.height != fragmentInfo.heightL)
            {
                lp.height = fragmentInfo.heightL;
                sizeChanged = true;
            }
        }
        else if (lp.height != fragmentInfo.heightP)
        {
            lp.height = fragmentInfo.heightP;
            sizeChanged = true;
        }

        if (sizeChanged)
        {
            fragmentContainer.setLayoutParams(lp);
        }
    }
    
    private boolean hideDialogs()
    {
        // Returns whether the panel was visible; the AirPair panel is closed through its
        // controller.
        if (fragmentContainer.isShown())
        {
            if (shownFragmentId != 0)
            {
                if (shownFragmentId != R.id.menu_airpair_item)
                {
                    CompatibilityHelper.hideFragment(this, s_Fragments.get(shownFragmentId).name);
                }
                else
                {
                    getAirPairController().onHide();
                }
                shownFragmentId = 0;
            }
            fragmentContainer.setVisibility(View.GONE);

            return true;
        }
        else
        {
            return false;
        }
    }

    private void initFragmentMap() 
    {
        // Most sizes scale by scaledDensity, which also follows the user's font size, while the
        // layout picker, participants and options panels scale by density. Casting truncates, for
        // example 308 at 1.5 gives 462 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        int widthCR = (int)(308 * metrics.scaledDensity); // CR min width scaled to integer precision
        int heightCR = (int)(217 * metrics.scaledDensity); // CR min height scaled to integer precision
        s_Fragments.append(R.id.menu_camera_item, new FragmentInfo(
                CameraSelectionFragment.class.getName(), widthCR, heightCR, heightCR));
        int widthAirPair = (int)(360 * metrics.scaledDensity); // AirPair min width scaled to integer precision
        int heightAirPair = (int)(330 * metrics.scaledDensity); // AirPair min height scaled to integer precision
		s_Fragments.append(R.id.menu_airpair_item, new FragmentInfo(
                SearchXTFragment.class.getName(), widthAirPair, heightAirPair, heightAirPair));
        int widthDTMF = (int)(308 * metrics.scaledDensity); // DTMF min width scaled to integer precision
        int heightDTMF = (int)(262 * metrics.scaledDensity); // DTMF min height scaled to integer precision
        s_Fragments.append(R.id.menu_keypad_item, new FragmentInfo(
        		KeypadFragment.class.getName(), widthDTMF, heightDTMF, heightDTMF));

        int widthStats = (int)(360 * metrics.scaledDensity); // Stats min width scaled to integer precision
        int heightStats = (int)(450 * metrics.scaledDensity); // Stats min height scaled to integer precision
        s_Fragments.append(R.id.menu_stats_item, new FragmentInfo(
                StatisticsFragment.class.getName(), widthStats, heightStats, heightStats));

        // The only entry whose landscape and portrait heights differ.
        s_Fragments.append(R.id.menu_layout_item, new FragmentInfo(
                ScreenSelectionFragment.class.getName(), (int)(400 * density), (int)(283 * density), (int)(153 * density)));

        int widthPanel = (int)(360 * density); // Panel min width scaled to integer precision
        int heightPanel = (int)(450 * density); // Panel min height scaled to integer precision
        s_Fragments.append(R.id.menu_participants_item, new FragmentInfo(
                ParticipantsFragment.class.getName(), widthPanel, heightPanel, heightPanel));
        s_Fragments.append(R.id.menu_meeting_options_item, new FragmentInfo(
                MeetingOptionsFragment.class.getName(), widthPanel, heightPanel, heightPanel));
    }

    private void removeFragments(boolean all)
    {
    	// With all set, or with no panel shown, nothing is spared; otherwise the shown entry,
    	// matched by reference, is kept.
    	FragmentInfo shownFragmentInfo = all || shownFragmentId == 0 ? null : s_Fragments.get(shownFragmentId);
    	
    	// Walks from the last index down to 0, decrementing before each read.
    	for (int i = s_Fragments.size(); i > 0;)
        {
            FragmentInfo fragmentInfo = s_Fragments.valueAt(--i);
            if (fragmentInfo != shownFragmentInfo)
            {
                CompatibilityHelper.removeFragment(this, fragmentInfo.name);
            }
        }
    }
    
    @Override
    protected int getNotificationContainerMargin(boolean actionBarVisible)
    {
        // The notification area sits below the action bar when it is visible and at the top
        // otherwise.
        return actionBarVisible ? ActionBarHelper.getActionBarHeight(this) : 0;
    }

    @Override
    protected void onNotificationShown()
    {
        // Keeps an open panel above the newly shown notification.
        if (fragmentContainer.isShown())
        {
            fragmentContainer.bringToFront();
        }
    }    

    @Override
    protected void setOrientation(int newOrientation)
    {
        // Runs only on a real change. The first call, from UNDEFINED, sets the notification
        // margins. Leaving landscape during a slider session saves the layout. For example,
        // PRESENTATION in landscape becomes PRESENTATION_WITH_VIDEO in portrait, and turning back
        // restores PRESENTATION.
        if (orientation != newOrientation)
        {
            int oldOrientation = orientation;

            if (orientation == Configuration.ORIENTATION_UNDEFINED)
            {
                adjustNotificationContainerMargins(newOrientation != Configuration.ORIENTATION_LANDSCAPE, false);
            }

            if (isSliderSession && oldOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                lastLandscapeLayout = currentLayout;
            }

            orientation = newOrientation;
            // Landscape goes fullscreen with no top margin on the plane, while portrait clears
            // fullscreen and pushes the plane below the action bar.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)planeViewGroup.getLayoutParams();
                if (params.topMargin > 0)
                {
                    params.topMargin = 0;
                    planeViewGroup.setLayoutParams(params);
                }
                
                if (lastLandscapeLayout != null)
                {
                    updateLayout(lastLandscapeLayout);
                }
            }
            else
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                
                int topMargin = ActionBarHelper.getActionBarHeight(this);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)planeViewGroup.getLayoutParams();
                params.topMargin = topMargin;
                planeViewGroup.setLayoutParams(params);

                // In portrait, a lone video or a lone presentation gains the other pane when
                // slides exist or when video is allowed; other layouts are kept.
                switch (currentLayout)
                {
                    case VIDEO:
                        if (isSliderSession)
                        {
                            updateLayout(PlaneLayout.VIDEO_WITH_PRESENTATION);
                        }
                        break;

                    case PRESENTATION:
                        if (!isPresentationOnly && hasVideo)
                        {
                            updateLayout(PlaneLayout.PRESENTATION_WITH_VIDEO);
                        }
                        break;

                    default:
                        break;
                }
            }

            // An open panel is resized to its height for the new orientation.
            if (fragmentContainer.isShown())
            {
                FragmentInfo fragmentInfo = s_Fragments.get(shownFragmentId);
                if (fragmentInfo != null)
                {
                    adjustDialogSize(fragmentInfo);
                }
            }

            if (screenSelectionView != null)
            {
                screenSelectionView.setScreenOrientation(orientation);
                screenSelectionView.setSelection(currentLayout);
            }
        }
    }
    
    /**
     * The listener is called before currentLayout is assigned, so during the callback
     * currentLayout still holds the previous layout.
     */
    private void updateLayout(PlaneLayout planeLayout)
    {
        if (screenSelectionListener != null)
        {
            screenSelectionListener.onScreenLayoutSelected(planeLayout);
        }
        
        currentLayout = planeLayout;
    }
    
    /**
     * Fragment class name plus panel width and landscape and portrait heights, all in pixels.
     */
    private static class FragmentInfo
    {
        final String name;
        final int width;
        final int heightL, heightP;

        FragmentInfo(final String aName, final int aWidth, final int aHeightL, final int aHeightP)
        {
            name = aName;
            width = aWidth;
            heightL = aHeightL;
            heightP = aHeightP;
        }
    }

    @Override
    protected AbstractAirPairController createAirPairController(final Activity activity, MeetingController meetingController) 
    { 
    	// Builds the full fragment name from SearchXTFragment's package and the given simple name.
    	// It replaces whatever the panel shows, and records the new name, unless AirPair already
    	// owns the panel with a different page. In that case the page is shown without replacing
    	// the recorded entry. Sizes always come from the AirPair entry read before any change.
    	return new AbstractAirPairController(activity, meetingController) 
    	{
			@Override
			public void showFragment(String fragmentName) 
			{
				final String packageName = SearchXTFragment.class.getPackage().getName();
				final String detailsFragmentName = packageName + "." + fragmentName;
				
				final FragmentInfo fragmentInfo = s_Fragments.get(R.id.menu_airpair_item);
				
				String lastShownFragment = null;
				
				if (shownFragmentId != R.id.menu_airpair_item ||
						detailsFragmentName.equals(s_Fragments.get(R.id.menu_airpair_item).name))
				{
					lastShownFragment = (s_Fragments.get(shownFragmentId) != null ? s_Fragments.get(shownFragmentId).name : null);
					CompatibilityHelper.showFragment(activity, detailsFragmentName, lastShownFragment, null);
					s_Fragments.put(R.id.menu_airpair_item, new FragmentInfo(detailsFragmentName, 
		            		fragmentInfo.width, fragmentInfo.heightL, fragmentInfo.heightP));
				} 
				else
				{
					CompatibilityHelper.showFragment(activity, detailsFragmentName, null);
				}
	            
	            adjustDialogSize(fragmentInfo);
	            
	            fragmentContainer.setVisibility(View.VISIBLE);
	            fragmentContainer.bringToFront();
	            shownFragmentId = R.id.menu_airpair_item;
			}

			@Override
			public void hideFragments() 
			{
				// Acts only when AirPair owns the panel, so another panel is never closed by it.
				if (shownFragmentId == R.id.menu_airpair_item) 
				{
		            CompatibilityHelper.hideFragment(activity, s_Fragments.get(R.id.menu_airpair_item).name);
		            shownFragmentId = 0;
		            fragmentContainer.setVisibility(View.GONE);
				}
			}
    	}; 
    }
}
