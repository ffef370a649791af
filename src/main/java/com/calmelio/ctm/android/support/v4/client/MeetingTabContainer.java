/*
 * Runs an ongoing meeting as a tabbed activity, taking the shared MeetingController from the
 * application and finishing at once when there is no meeting or the call is still Initialized. The
 * tabs are CONFERENCE, PRESENTATION, PARTICIPANTS and OPTIONS, chosen from the presentationOnly
 * preference and the meeting's control rules, and each tab's fragment is swapped in by detach and
 * attach in onTabChanged. The activity registers itself as connection, participant and local-video
 * listener on the controller and removes those listeners in onDestroy. When it moves to the
 * background it mutes a live microphone and drops the camera, then restores both in onRestart.
 * While the microphone is muted for the background, moderator mute changes are held back and
 * posted on return.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;

import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.call.CallState;
import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.call.VideoCamera;
import com.calmelio.ctm.android.call.events.LocalVideoViewListener;
import com.calmelio.ctm.android.call.events.ParticipantEventListener;
import com.calmelio.ctm.android.client.KoDController;
import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.air_pair.AbstractAirPairController;
import com.calmelio.ctm.android.client.air_pair.IAirPairController;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.util.ModeratorHelper;
import com.calmelio.ctm.android.client.util.ModeratorHelper.ModeratorPermissionListener;
import com.calmelio.ctm.android.client.util.NetworkHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper.NotificationIdentifier;
import com.calmelio.ctm.android.client.views.ConferenceView;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.MeetingController;
import com.calmelio.ctm.android.meeting.events.ConnectionEventListener;
import com.calmelio.ctm.android.support.v4.client.air_pair.ui.SearchXTFragment;
import com.calmelio.oem.orange.client.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own tab content factory, tab listener and meeting listener; of the participant
 * callbacks only onParticipantIsAudioMutedAtServer acts, and the rest are empty.
 */
public class MeetingTabContainer extends FragmentActivity
	implements
	OnTabChangeListener,
	TabContentFactory,
	ConnectionEventListener,
	ParticipantEventListener,
	LocalVideoViewListener,
	IAirPairController
{
	@Override
	public void onConnectionRetry(Integer secondsToNextRetry, Integer secondsTotal) {
	}

	@Override
	public void onParticipantDidEnter(IParticipant participant) {
	}

	@Override
	public void onParticipantDidSendChatMessage(IParticipant sender, String message, Boolean priv, Date timeStamp) {
	}

	@Override
	public void onParticipantDidLeave(IParticipant leavingParticipant) {
	}

	@Override
	public void onParticipantHasAudioSrc(IParticipant participant, Boolean hasAudioSrc) {
	}

	@Override
	public void onParticipantHasVideoSrc(IParticipant participant, Boolean hasVideoSrc) {
	}

	@Override
	public void onParticipantHasContentSrc(IParticipant participant, Boolean hasContentSrc) {
	}

	@Override
	public void onParticipantHasAudioSink(IParticipant participant, Boolean hasAudioSink) {
	}

	@Override
	public void onParticipantHasVideoSink(IParticipant participant, Boolean hasVideoSink) {
	}

	@Override
	public void onParticipantHasContentSink(IParticipant participant, Boolean hasContentSink) {
	}

	@Override
	public void onParticipantIsChatCapable(IParticipant participant, Boolean isChatCapable) {
	}

	@Override
	public void onParticipantIsFeccCapable(IParticipant participant, Boolean isFeccCapable) {
	}

	@Override
	public void onParticipantIsLecturing(IParticipant participant, Boolean isLecturing) {
	}

	@Override
	public void onParticipantIsModerating(IParticipant participant, Boolean isModerating) {
	}

	@Override
	public void onParticipantIsPresenting(IParticipant participant, Boolean isPresenting) {
	}

	@Override
	public void onParticipantIsReceivingAudio(IParticipant participant, Boolean isReceivingAudio) {
	}

	@Override
	public void onParticipantIsReceivingContent(IParticipant participant, Boolean isReceivingContent) {
	}

	@Override
	public void onParticipantIsReceivingVideo(IParticipant participant, Boolean isReceivingVideo) {
	}

	@Override
	public void onParticipantIsRequesting(IParticipant participant, Boolean isRequesting) {
	}

	@Override
	public void onParticipantIsSendingAudio(IParticipant participant, Boolean isSendingAudio) {
	}

	@Override
	public void onParticipantIsSendingContent(IParticipant participant, Boolean isSendingContent) {
	}

	@Override
	public void onParticipantIsSendingVideo(IParticipant participant, Boolean isSendingVideo) {
	}

	@Override
	public void onParticipantIsSpeaking(IParticipant participant, Boolean isSpeaking) {
	}

	@Override
	public void onParticipantIsVideoMutedAtServer(IParticipant participant, Boolean isVideoMutedAtServer) {
	}

	/**
	 * A tab's ordinal indexes tabFragments and currentTabId, and its name() is both the TabSpec
	 * tag and the fragment tag, so onTabChanged turns a tag back into an ordinal with valueOf.
	 */
	public enum MeetingTabs
	{
		CONFERENCE(ConferenceFragment.class.getName()), PRESENTATION(PresentationFragment.class.getName()), PARTICIPANTS(ParticipantsFragment.class.getName()), OPTIONS(
				MeetingOptionsFragment.class.getName());

		private String className;

		/**
		 * Scans the constants for a matching ordinal, so 1 gives the PresentationFragment class
		 * name; an ordinal outside 0 to 3 gives null.
		 */
		static String getFragmentClass(int ordinal) {
			for (MeetingTabs meetingTab : MeetingTabs.values()) {
				if (meetingTab.ordinal() == ordinal) {
					return meetingTab.className;
				}
			}
			return null;
		}

		private MeetingTabs(String className) {
			this.className = className;
		}
	}

	/**
	 * Records the tag of every dialog it shows, so hideFragments can later find and dismiss
	 * exactly those.
	 */
	private static class AirPairController extends AbstractAirPairController {

		private List<String> airPairDialogsList = new ArrayList<String>();

		public AirPairController(Activity activity, MeetingController meetingController) {
			super(activity, meetingController);
		}

		@Override
		public void showFragment(String fragmentName) {
			// The tag is the SearchXTFragment package name plus the given name, and this same
			// string is kept in the list for the lookup in hideFragments.
			String fragmentTag = SearchXTFragment.class.getPackage().getName() + "." + fragmentName;
			airPairDialogsList.add(fragmentTag);
			CompatibilityHelper.showFragment(activity, fragmentTag, null);
		}

		@Override
		public void hideFragments() {
			FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
			// Goes from the newest tag to the oldest; tags with no fragment left in the manager
			// are skipped, each fragment found is treated as a DialogFragment, and the list is
			// cleared either way.
			for (int i = airPairDialogsList.size() - 1; i >= 0; i--) {
				String tag = airPairDialogsList.get(i);
				Fragment fragment = fragmentManager.findFragmentByTag(tag);
				if (fragment != null) {
					((DialogFragment) fragment).dismiss();
				}
			}
			airPairDialogsList.clear();
		}
	}

	private TabHost tabHost;
	private FragmentManager fragmentMgr;
	/**
	 * One slot per tab, indexed by ordinal; a slot stays null until onTabChanged first creates the
	 * fragment or addTab picks up one that survived a recreation.
	 */
	private Fragment[] tabFragments = new Fragment[MeetingTabs.values().length];

	protected MeetingController meetingController;
	private AbstractAirPairController airPairController;
	private SurfaceView localVideoView;
	private RelativeLayout notificationContainer;
	private SharedPreferences settings;
	/**
	 * Starts at 0, which matches neither portrait nor landscape, so the first setOrientation call
	 * with a real orientation always applies the flags.
	 */
	private int orientation;
	/**
	 * True only between onResume and onPause; onConfigurationChanged uses it to decide whether to
	 * apply orientation changes.
	 */
	private boolean isResumed;

	private ConferenceView planeViewGroup;

	/**
	 * Set when going to the background with the microphone live, meaning this activity muted it
	 * and must unmute it on return.
	 */
	private boolean unmuteAudioOnRestore;

	/**
	 * Camera that was in use before going to the background, or null when none was; it is switched
	 * back on in onRestoredFromBackground.
	 */
	private VideoCamera selectCameraOnRestore;

	/**
	 * Null means no moderator mute change is waiting to be reported; otherwise it holds the server
	 * mute state to report on return from the background.
	 */
	private Boolean pendingIsAudioMutedAtServer;

	/**
	 * Computed in onCreate and cleared in the next onResume, which posts the muted-on-join
	 * notification at most once.
	 */
	private boolean isJoiningWithMicMuted;

	/**
	 * Ordinal of the tab whose fragment is attached.
	 */
	private int currentTabId;

	private KoDController kodController;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("MeetingTabContainer", "onCreate");
		super.onCreate(savedInstanceState);
		// The activity is handed to the controller before the meeting check below, so this happens
		// even when the activity finishes at once.
		meetingController = ((MobileApp) getApplication()).getMeetingController();
		meetingController.setActivity(this);
		IMeeting meeting = meetingController.getMeeting();
		// Returning before setContentView leaves the views and controllers null; finish() makes
		// isFinishing() true, so onDestroy skips disconnect, and its null checks on the
		// controllers cover this path.
		if (meeting == null || meetingController.getCallState() == CallState.Initialized) {
			finish();
			return;
		}
		setContentView(R.layout.meetingtabcontainer);

		airPairController = new AirPairController(this, meetingController);
		kodController = new KoDController(this, meetingController);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		planeViewGroup = (ConferenceView) findViewById(R.id.planeViewGroup);
		meetingController.addLocalVideoViewListener(this);

		notificationContainer = (RelativeLayout) findViewById(R.id.notificationContainer);

		settings = getSharedPreferences(this.getApplicationInfo().packageName, Context.MODE_PRIVATE);
		fragmentMgr = getSupportFragmentManager();
		Resources res = getResources();
		// In presentation-only mode the conference tab is left out, and the muted-on-join flag is
		// never set because no microphone is used.
		boolean presentationsOnly = settings.getBoolean("presentationOnly", false);
		if (presentationsOnly == false) {
			addTab(MeetingTabs.CONFERENCE, res);
			// The flag is true if either the meeting requests muting on join or the user's
			// muteMicrophoneOnJoin preference is set.
			isJoiningWithMicMuted |= meeting.muteMicOnJoin();
			isJoiningWithMicMuted |= settings.getBoolean("muteMicrophoneOnJoin", false);
		}
		addTab(MeetingTabs.PRESENTATION, res);
		// The participants and options tabs appear only when control is enabled and either the
		// meeting needs no sign-in to moderate or a user is signed in.
		if (meeting.isControlEnabled() && (!meeting.mustSignInToModerate() || meetingController.getUser() != null)) {
			addTab(MeetingTabs.PARTICIPANTS, res);
			addTab(MeetingTabs.OPTIONS, res);
		}

		tabHost.setOnTabChangedListener(this);
		meetingController.addConnectionEventListener(this);
		meetingController.addParticipantEventListener(this);

		// OPTIONS has ordinal 3 while the first tab is 0 or 1, so this makes the following
		// onTabChanged see a change and attach or create the first fragment.
		currentTabId = MeetingTabs.OPTIONS.ordinal();
		// The listener was set after the tabs were added, so the first tab's fragment is shown by
		// this direct call.
		onTabChanged((presentationsOnly ? MeetingTabs.PRESENTATION : MeetingTabs.CONFERENCE).name());

		settings = getSharedPreferences(this.getApplicationInfo().packageName, Context.MODE_PRIVATE);
		// Keeps the screen on for the whole meeting; onDestroy clears the flag.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (meeting.isWaitingRoomEnabled()) {
			CompatibilityHelper.showFragment(this, "WaitingRoomFragment", null);
		}
	}

	/**
	 * Adds one tab whose content view is an empty placeholder from createTabContent, because the
	 * real content is the tab's fragment placed by onTabChanged. A fragment already in the manager
	 * under this tag, as after the activity is recreated, is detached and stored in tabFragments
	 * so it is reused and only the selected tab is attached.
	 */
	private void addTab(MeetingTabs meetingTab, Resources res) {
		String tag = meetingTab.name();
		TabSpec spec = tabHost.newTabSpec(tag);
		switch (meetingTab) {
		case CONFERENCE:
			spec.setIndicator(res.getString(R.string.str_conference), res.getDrawable(R.drawable.ic_tab_conference));
			break;
		case PRESENTATION:
			spec.setIndicator(res.getString(R.string.str_presentation), res.getDrawable(R.drawable.ic_tab_presentation));
			break;
		case PARTICIPANTS:
			spec.setIndicator(res.getString(R.string.str_participants), res.getDrawable(R.drawable.ic_tab_participants));
			break;
		case OPTIONS:
			spec.setIndicator(res.getString(R.string.str_options), res.getDrawable(R.drawable.ic_tab_options));
			break;
		}

		Fragment tabFragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (tabFragment != null) {
			if (tabFragment.isDetached() == false) {
				FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
				fragmentTransaction.detach(tabFragment);
				fragmentTransaction.commit();
			}
			tabFragments[meetingTab.ordinal()] = tabFragment;
		}

		spec.setContent(this);
		tabHost.addTab(spec);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// While not resumed the change is ignored here; onResume applies the current orientation
		// when the activity comes back.
		if (isResumed) {
			setOrientation(newConfig.orientation);
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Applies only real changes: landscape hides the tab bar and goes fullscreen, and any other
	 * orientation shows the bar and leaves fullscreen.
	 */
	private void setOrientation(int newOrientation) {
		if (orientation != newOrientation) {
			if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				tabHost.getTabWidget().setVisibility(View.GONE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			else {
				tabHost.getTabWidget().setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			orientation = newOrientation;
		}
	}

	@Override
	public void onBackPressed() {
		// Both branches lead to the same disconnect action, run either by the air pair controller
		// or by the confirmation alert's yes button.
		final Runnable onYesListener = new Runnable() {
			@Override
			public void run() {
				disconnect();
			}
		};

		// While an air pair link is connected or connecting, its controller is given the
		// disconnect action; otherwise the user is asked to confirm leaving.
		if (getAirPairController().isConnected() || getAirPairController().isConnecting()) {
			getAirPairController().disconnect(onYesListener);
		}
		else {
			ErrorHelper.showAlert(this,
					0,
					R.string.str_doyouwanttodisconnect,
					onYesListener,
					null);
		}
	}

	/**
	 * Only a thrown exception finishes the activity here; on success nothing in this method closes
	 * it, while onDisconnected calls finish().
	 */
	protected void disconnect() {
		try {
			meetingController.disconnect();
		} catch (Exception e) {
			Log.i("MeetingTabContainer", "Error while disconnecting from the meeting", e);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		planeViewGroup.onStart();
		airPairController.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		isResumed = true;
		setOrientation(getResources().getConfiguration().orientation);

		// The muted-on-join notice is posted once, when the notifyMicMutedOnJoin preference is on
		// or absent.
		if (isJoiningWithMicMuted == true) {
			if (settings.getBoolean("notifyMicMutedOnJoin", true)) {
				NotificationHelper.postNotification(this, NotificationIdentifier.MIC_MUTED_ON_JOIN);
			}

			isJoiningWithMicMuted = false;
		}
	}

	@Override
	protected void onPause() {
		isResumed = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		planeViewGroup.onStop();
		// A finishing activity clears all notifications; otherwise it posts a background
		// notification with the meeting ID, or an empty ID when the meeting is gone, and mutes the
		// microphone and camera.
		if (isFinishing()) {
			NotificationHelper.cancelAllNotifications(this);
		}
		else {
			IMeeting meeting = meetingController.getMeeting();
			String meetingId = meeting != null ? meeting.getMeetingID() : "";
			NotificationHelper.postNotification(this, NotificationIdentifier.MOVING_TO_BACKGROUND, meetingId);
			onMovedToBackground();
		}
		airPairController.onStop();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Mic-related notifications and any in-activity notification are removed before the state
		// is saved.
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_MUTED_ON_JOIN);
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_MUTED_BY_MODERATOR);
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR);
		hideNotifications();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		// onRestart runs only after onStop, so this undoes exactly the background notification and
		// the muting done there.
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MOVING_TO_BACKGROUND);
		onRestoredFromBackground();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Log.i("MeetingTabContainer", "onDestroy");
		getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (airPairController != null) {
			airPairController.onDestroy();
		}
		if (kodController != null) {
			kodController.onDestroy();
		}
		// Being destroyed without finish() having been called still leaves the meeting.
		if (isFinishing() == false) {
			disconnect();
		}
		if (meetingController != null) {
			meetingController.removeConnectionEventListener(this);
			meetingController.removeParticipantEventListener(this);
			meetingController.removeLocalVideoViewListener(this);
			// Clearing the field after removing the listeners makes this block run once.
			meetingController = null;
		}
		super.onDestroy();
	}

	ConferenceView getPlaneViewGroup() {
		return planeViewGroup;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		// valueOf throws IllegalArgumentException for a tag that is not a MeetingTabs name; addTab
		// only creates tags from those names.
		int newTabId = MeetingTabs.valueOf(tabId).ordinal();
		if (newTabId != currentTabId) {
			hideNotifications();
			// Going from CONFERENCE to PRESENTATION detaches tabFragments[0] and attaches
			// tabFragments[1], or creates a PresentationFragment when that slot is empty.
			// executePendingTransactions runs the transaction at once instead of later.
			FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
			if (tabFragments[currentTabId] != null) {
				fragmentTransaction.detach(tabFragments[currentTabId]);
			}
			if (tabFragments[newTabId] != null) {
				fragmentTransaction.attach(tabFragments[newTabId]);
			}
			else {
				// The new fragment is added under the tab's tag and recorded in tabFragments under
				// this ordinal, so later changes attach it again.
				Fragment fragment = Fragment.instantiate(this, MeetingTabs.getFragmentClass(newTabId));
				fragmentTransaction.add(R.id.meetingTabLayout, fragment, tabId);
				tabFragments[newTabId] = fragment;
			}

			fragmentTransaction.commit();
			fragmentMgr.executePendingTransactions();
			currentTabId = newTabId;
		}
	}

	@Override
	public View createTabContent(String tag) {
		// Zero-size placeholder, because each tab shows its fragment in meetingTabLayout instead
		// of a TabHost content view.
		View v = new View(this);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.android.meeting.events.ConnectionEventListener#onConnected()
	 */
	@Override
	public void onConnected() {
		NetworkHelper.setActiveNetworkAsPreferred(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.android.meeting.events.ConnectionEventListener#onDisconnected(com
	 * .calmelio.ctm.android.call.CallError)
	 */
	@Override
	public void onDisconnected(CallError reason) {
		// The preferred network is restored before the activity closes, undoing the change made in
		// onConnected.
		NetworkHelper.restorePreferredNetwork(MeetingTabContainer.this);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.android.call.events.ParticipantEventListener#onParticipantIsAudioMutedAtServer
	 * (com.calmelio.ctm.android.call.IParticipant, java.lang.Boolean)
	 */
	@Override
	public void onParticipantIsAudioMutedAtServer(IParticipant participant, Boolean isAudioMutedAtServer) {
		// Only the local participant matters. With the microphone live the change is reported at
		// once; with it muted for the background, the first change is held and an opposite change
		// cancels it. For example true is held, then false clears it, so nothing is reported on
		// return. If the user muted the microphone, changes are ignored.
		if (participant.isLocal()) {
			if (meetingController.isMicrophoneMuted() == false) {
				sendAudioMutedByModeratorNotification(isAudioMutedAtServer);
			}
			else if (unmuteAudioOnRestore) {
				/* On restore from background an unmute action will be sent.
				 * Only if the moderator isn't re-muting after this unmute action a notification is sent.
				 * In the meantime audio mute by moderator notifications are suppressed. */

				if (pendingIsAudioMutedAtServer == null) {
					pendingIsAudioMutedAtServer = isAudioMutedAtServer;
				}
				else if (isAudioMutedAtServer.booleanValue() != pendingIsAudioMutedAtServer.booleanValue()) {
					pendingIsAudioMutedAtServer = null;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.android.call.events.LocalVideoViewListener#onLocalVideoView(android.view.SurfaceView)
	 */
	@Override
	public void onLocalVideoView(SurfaceView newLocalVideoView) {
		// Replaces the old local video view with the new one and lays the new one out at 1 by 1
		// pixel, so it stays in the view tree but cannot be seen.
		if (localVideoView != null) {
			planeViewGroup.removeView(localVideoView);
		}
		if (newLocalVideoView != null) {
			planeViewGroup.addView(newLocalVideoView);
			newLocalVideoView.layout(0, 0, 1, 1); /* hide the actual view */
		}
		localVideoView = newLocalVideoView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The mute item is hidden in presentation-only mode or while air pair is connected; a
		// server-side mute shows the locked-muted icon.
		super.onPrepareOptionsMenu(menu);

		MenuItem muteItem = menu.findItem(R.id.menu_mute_item);
		if (muteItem != null) {
			if (settings.getBoolean("presentationOnly", false) == false && !getAirPairController().isConnected()) {
				IParticipant localParticipant = meetingController.getLocalParticipant();
				if (localParticipant != null && localParticipant.isAudioMutedAtServer()) {
					updateMuteMenuItem(muteItem, true, true);
				}
				else {
					updateMuteMenuItem(muteItem, meetingController.isMicrophoneMuted(), false);
				}
			}
			else {
				muteItem.setVisible(false);
			}
		}

		MenuItem statsItem = menu.findItem(R.id.menu_stats_item);
		if (statsItem != null) {
			statsItem.setVisible(settings.getBoolean("showCallStatistics", false));
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_mute_item:
			onMuteClicked(item);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The item's checked state means the next tap mutes (see updateMuteMenuItem). Unmuting while
	 * muted at the server first suppresses the coming unmuted-by-moderator notification, then asks
	 * for moderator rights, unmutes this participant at the server in the background and finally
	 * unmutes the microphone locally. A failure or a cancel lifts the suppression again.
	 */
	protected void onMuteClicked(final MenuItem muteItem) {
		final boolean wantToMute = muteItem.isChecked();
		if (wantToMute) {
			meetingController.muteMicrophone();
			updateMuteMenuItem(muteItem, wantToMute, false);
		}
		else {
			IParticipant localParticipant = meetingController.getLocalParticipant();
			if (localParticipant != null && localParticipant.isAudioMutedAtServer()) {
				NotificationHelper.suppressNextNotification(NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, true);
				final String cuid = localParticipant.getCUID();
				final Activity activity = this;
				ModeratorHelper.ensureModerator(this, meetingController, new ModeratorPermissionListener() {
					@Override
					public void onModeratorActionAllowed() {
						// The server unmute runs off the main thread; onResult gets null on
						// success or the thrown error.
						new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(activity) {
							@Override
							protected Throwable doTaskInBackground(Void... params) {
								try {
									meetingController.unmuteParticipant(cuid);
									return null;
								} catch (Throwable t) {
									return t;
								}
							}

							@Override
							protected void onResult(Throwable result) {
								if (result == null) {
									meetingController.unmuteMicrophone();
									updateMuteMenuItem(muteItem, wantToMute, false);
								}
								else {
									NotificationHelper.suppressNextNotification(NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, false);
									Log.e("MeetingTabContainer", "Error while unmuting participant's audio", result);
									ErrorHelper.showError(activity, result);
								}
							}
						}.execute();
					}

					@Override
					public void onModeratorActionCanceled() {
						NotificationHelper.suppressNextNotification(NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, false);
						ErrorHelper.showError(activity,
								R.string.str_Audio_YouHaveBeenMutedByTheModerator,
								R.string.str_Audio_PleaseWaitForTheModeratorToUnmuteYou,
								null, null);
					}
				});
			}
			else {
				meetingController.unmuteMicrophone();
				updateMuteMenuItem(muteItem, wantToMute, false);
			}
		}
	}

	/**
	 * The item ends unchecked after muting and checked after unmuting, so the next onMuteClicked
	 * reads isChecked as the opposite action. isMuted picks the locked icon for a server mute, and
	 * unmuting also cancels the muted-on-join notification.
	 */
	protected void updateMuteMenuItem(MenuItem muteItem, boolean wantToMute, boolean isMuted) {
		if (wantToMute) {
			muteItem.setChecked(true);
			muteItem.setTitle(R.string.str_unmute);
			if (isMuted) {
				muteItem.setIcon(R.drawable.ic_menu_mic_muted_locked);
			}
			else {
				muteItem.setIcon(R.drawable.ic_menu_mic_muted);
			}
			muteItem.setChecked(false);
		}
		else {
			muteItem.setChecked(false);
			muteItem.setTitle(R.string.str_mute);
			muteItem.setIcon(R.drawable.ic_menu_mic);
			muteItem.setChecked(true);
			NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_MUTED_ON_JOIN);
		}
	}

	/**
	 * Only a microphone that was live is muted and marked for unmuting, so a microphone the user
	 * muted stays muted after return.
	 */
	private void onMovedToBackground() {
		unmuteAudioOnRestore = !meetingController.isMicrophoneMuted();
		if (unmuteAudioOnRestore) {
			meetingController.muteMicrophone();
		}

		selectCameraOnRestore = meetingController.selectedVideoCamera();
		if (selectCameraOnRestore != null) {
			meetingController.useVideoCamera(null);
		}
	}

	/**
	 * The microphone is unmuted before the held moderator state is reported, so the notification
	 * follows the unmute; the camera is switched back on only if one was in use.
	 */
	private void onRestoredFromBackground() {
		if (unmuteAudioOnRestore) {
			meetingController.unmuteMicrophone();
			unmuteAudioOnRestore = false;

			if (pendingIsAudioMutedAtServer != null) {
				sendAudioMutedByModeratorNotification(pendingIsAudioMutedAtServer);
				pendingIsAudioMutedAtServer = null;
			}
		}

		if (selectCameraOnRestore != null) {
			meetingController.useVideoCamera(selectCameraOnRestore);
			selectCameraOnRestore = null;
		}
	}

	/**
	 * Returns true when a shown notification fragment was removed and its container hidden, and
	 * false when nothing was shown.
	 */
	private boolean hideNotifications() {
		if (notificationContainer.isShown()) {
			CompatibilityHelper.removeFragment(this, NotificationFragment.class.getSimpleName());
			notificationContainer.setVisibility(View.GONE);
			return true;
		}

		return false;
	}

	/**
	 * Each direction cancels the opposite notification before posting its own, and each is gated
	 * by its preference, which is on when absent.
	 */
	private void sendAudioMutedByModeratorNotification(boolean isAudioMutedAtServer) {
		if (isAudioMutedAtServer) {
			if (settings.getBoolean("notifyMicMutedByModerator", true)) {
				NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR);
				NotificationHelper.postNotification(this, NotificationIdentifier.MIC_MUTED_BY_MODERATOR);
			}
		}
		else {
			if (settings.getBoolean("notifyMicUnmutedByModerator", true)) {
				NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_MUTED_BY_MODERATOR);
				NotificationHelper.postNotification(this, NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.calmelio.ctm.android.client.air_pair.IAirPairController#getAirPairController()
	 */
	@Override
	public AbstractAirPairController getAirPairController() {
		return airPairController;
	}
}
