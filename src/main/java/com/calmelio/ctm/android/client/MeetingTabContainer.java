/*
 * Hosts a meeting in an activity whose action bar tabs switch among conference, presentation,
 * participants and options fragments. onCreate builds the tab set from a settings flag and the
 * meeting's moderation rules, then the tab listener callbacks attach, add or detach each tab's
 * fragment, keeping one instance per tab in tabFragments indexed by MeetingTabs ordinal. Each
 * tab's tag holds its MeetingTabs name, which is how tabs are mapped back to enum values on
 * selection and when relocalized. setOrientation switches between a fullscreen landscape layout
 * with the bar hidden and a portrait layout with tabs shown and a top margin.
 */
package com.calmelio.ctm.android.client;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calmelio.ctm.android.client.util.ActionBarHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.ConferenceView;
import com.calmelio.ctm.android.meeting.IMeeting;

/**
 * Implement meeting container for the tabbed user interface
 */
@TargetApi(11)
public class MeetingTabContainer extends AbstractMeetingContainer implements ActionBar.TabListener
{
    private int navigationMode;
    private RelativeLayout contentView;
    /**
     * One slot per MeetingTabs value, indexed by ordinal; a slot stays null until its tab is first
     * selected or a restored fragment is found.
     */
    private Fragment [] tabFragments = new Fragment[4];

    public enum MeetingTabs
    {
        CONFERENCE ( ConferenceFragment.class.getName() ),
        PRESENTATION( PresentationFragment.class.getName() ),
        PARTICIPANTS( ParticipantsFragment.class.getName() ),
        OPTIONS( MeetingOptionsFragment.class.getName() );

        /**
         * Linear search by ordinal, returning null for a position matching no value.
         */
        static String getFragmentClass( int position )
        {
            for ( MeetingTabs fragment : MeetingTabs.values() )
            {
                if ( fragment.ordinal() == position )
                {
                    return fragment.className;
                }
            }
            return null;
        }

        private MeetingTabs( String className )
        {
            this.className = className;
        }

        private String className;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.i( "MeetingTabContainer", "onCreate" ); //$NON-NLS-1$
        super.onCreate( savedInstanceState );
        // Without a meeting controller none of the layout, tabs or waiting room is set up.
        if ( meetingController != null )
        {
            setContentView( R.layout.meetingtabcontainer );
            actionBar = getActionBar();
            navigationMode = ActionBar.NAVIGATION_MODE_TABS; // default
            actionBar.setNavigationMode( navigationMode );
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
            {
                actionBar.setHomeButtonEnabled( false );
            }
            planeViewGroup = (ConferenceView)findViewById( R.id.planeViewGroup );
            contentView = (RelativeLayout)findViewById( R.id.meetingTabLayout );
            notificationContainer = (RelativeLayout)findViewById( R.id.notificationContainer );
            Resources resources = getResources();
            // The presentationOnly setting drops the conference tab, leaving presentation as the
            // first tab.
            if ( !settings.getBoolean( "presentationOnly", false ) )
            {
                addTab( MeetingTabs.CONFERENCE, resources );
            }
            addTab( MeetingTabs.PRESENTATION, resources );

            IMeeting meeting = meetingController.getMeeting();
            // Participants and options tabs use the same rule as the options screen's moderator
            // controls: control enabled, and a user present whenever sign-in is required to
            // moderate.
            if ( meeting.isControlEnabled() &&
                !( meeting.mustSignInToModerate() && meetingController.getUser() == null ) )
            {
                addTab( MeetingTabs.PARTICIPANTS, resources );
                addTab( MeetingTabs.OPTIONS, resources );
            }

            if ( meeting.isWaitingRoomEnabled() )
            {
                CompatibilityHelper.showFragment( this, "WaitingRoomFragment", null /*arguments*/ );
            }
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        // Re-localize the tabs
        for ( int i = 0; i < actionBar.getTabCount(); i++ )
        {
            Tab tab = getActionBar().getTabAt( i );
            // The tag set in addTab is the enum name, so valueOf recovers the tab's kind and
            // setTab reloads its text from the new configuration's resources.
            setTab( tab, MeetingTabs.valueOf( (String)tab.getTag() ) );
        }
    }

    /**
     * Builds a tab tagged with the enum name, adopts any fragment already registered under that
     * tag, and adds the tab with this activity as its listener.
     */
    private void addTab( MeetingTabs fragment, Resources resources )
    {
        String tag = fragment.name();

        Tab tab = actionBar.newTab();
        tab.setTag( tag );
        setTab( tab, fragment );

        // If an existing fragment is found, we need to get rid of it
        FragmentManager fm = getFragmentManager();
        // A fragment found by tag is detached and kept in tabFragments, so onTabSelected
        // reattaches it instead of adding a second fragment under the same tag.
        Fragment existingFragment = fm.findFragmentByTag( tag );
        if( existingFragment != null )
        {
            if ( !existingFragment.isDetached() )
            {
                FragmentTransaction ft = fm.beginTransaction();    
                ft.detach( existingFragment );
                ft.commit();
            }
            
            tabFragments[ fragment.ordinal() ] = existingFragment;
        }
        
        // The listener is set before addTab because adding the first tab selects it, and
        // onTabSelected must run for it.
        tab.setTabListener( this );
        actionBar.addTab( tab );
    }

    @Override
    protected int getNotificationContainerMargin( boolean isActionBarShowing )
    {
        // Only a landscape screen with the bar showing gets a margin equal to the bar height;
        // every other case returns 0.
        if ( isActionBarShowing && orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            return ActionBarHelper.getActionBarHeight( this );
        }
        else
        {
            return 0;
        }
    }

    @Override
    protected void onNotificationShown()
    {
    }

    @Override
    protected void setOrientation( int orientation )
    {
        // Work is done only when the orientation actually changes, and the new value is stored
        // last so the next call compares against it.
        if ( this.orientation != orientation )
        {
            if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
            {
                // Landscape goes fullscreen with the bar hidden and standard navigation, so
                // onTabUnselected stops detaching fragments in this mode.
                getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
                actionBar.hide();
                navigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
                actionBar.setNavigationMode( navigationMode );
                // Clear vertical padding
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
                if ( layoutParams.topMargin > 0 )
                {
                    layoutParams.topMargin = 0;
                    contentView.setLayoutParams( layoutParams );
                }
                actionBar.setDisplayShowTitleEnabled( true );
            }
            else
            {
                getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
                // Add action bar height as vertical padding
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
                // The top margin is twice the bar height; for example a 48 px bar gives a 96 px
                // margin.
                layoutParams.topMargin = 2 * ActionBarHelper.getActionBarHeight( this );
                contentView.setLayoutParams( layoutParams );
                if ( ActionBar.NAVIGATION_MODE_TABS != navigationMode )
                {
                    navigationMode = ActionBar.NAVIGATION_MODE_TABS;
                    actionBar.setNavigationMode( navigationMode );
                }
                actionBar.setDisplayShowTitleEnabled( false );
                actionBar.show();
            }
            this.orientation = orientation;
        }
    }

    @Override
    public void onBackPressed()
    {
        Runnable disconnectAction = new Runnable()
        {
            @Override
            public void run()
            {
                disconnect();
            }
        };

        // Ask for confirmation when not connected to AirPair, otherwise let AirPair disconnect first
        if (! getAirPairController().isConnected() && ! getAirPairController().isConnecting())
        {
            ErrorHelper.showAlert( this, 0, R.string.str_doyouwanttodisconnect, disconnectAction, null );
        }
        else
        {
            getAirPairController().disconnect( disconnectAction );
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.i( "MeetingTabContainer", "onDestroy" ); //$NON-NLS-1$ //$NON-NLS-2$
        super.onDestroy();
    }

    @Override
    public void onTabReselected( Tab selectedTab, FragmentTransaction fragmentTransaction )
    {
        // Not in use
    }

    @Override
    public void onTabSelected( Tab selectedTab, FragmentTransaction fragmentTransaction )
    {
        // The tag maps to a slot: a kept fragment is reattached, otherwise one is created from the
        // enum's class name and added under the same tag.
        int selectedTabPos = MeetingTabs.valueOf( (String)selectedTab.getTag() ).ordinal();
        if ( tabFragments[selectedTabPos] != null )
        {
            fragmentTransaction.attach( tabFragments[selectedTabPos] );
        }
        else
        {
            Fragment detailsFragment = Fragment.instantiate( this,
                MeetingTabs.getFragmentClass( selectedTabPos ) );
            fragmentTransaction.add( R.id.meetingTabLayout, detailsFragment, (String)selectedTab.getTag() );
            tabFragments[selectedTabPos] = detailsFragment;
        }
    }

    @Override
    public void onTabUnselected( Tab unselectedTab, FragmentTransaction fragmentTransaction )
    {
        // Fragments are detached only in tabs mode; in standard navigation the current fragment
        // stays attached.
        if ( ActionBar.NAVIGATION_MODE_TABS == navigationMode )
        {
            // Hide any visible notifications
            hideNotifications();

            int unselectedTabPos = MeetingTabs.valueOf( (String)unselectedTab.getTag() ).ordinal();
            if ( tabFragments[unselectedTabPos] != null && !tabFragments[unselectedTabPos].isDetached() )
            {
                fragmentTransaction.detach( tabFragments[unselectedTabPos] );
                // From API 26 the detach is committed at once on the framework-supplied
                // transaction.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    fragmentTransaction.commitNow();
                }
            }
        }
    }

    /**
     * Sets only the localized text, so it is shared by addTab and the relocalization in
     * onConfigurationChanged.
     */
    private void setTab( Tab tab, MeetingTabs fragment )
    {
        switch ( fragment )
        {
            case CONFERENCE:
                tab.setText( R.string.str_conference );
                break;

            case PRESENTATION:
                tab.setText( R.string.str_presentation );
                break;

            case PARTICIPANTS:
                tab.setText( R.string.str_participants );
                break;

            case OPTIONS:
                tab.setText( R.string.str_options );
                break;

            default:
                break;
        }
    }
}
