/*
 * Drives the meeting options screen: it fills the view from the current meeting, turns the view's
 * toggle and click callbacks into moderator actions, and keeps the toggle states in step with
 * meeting and moderator events. onCreateView registers this object with the view and the meeting
 * controller, onResume repaints through updateView, and onDestroy unregisters both listeners. Each
 * moderator action disables its button, passes through ModeratorHelper.ensureModerator, then runs
 * the controller call in a ManagedTask whose onResult logs and shows any error and, except after a
 * successful terminate, re-enables the button. The on/off state of the lock, recording and
 * streaming toggles is set by the event callbacks, not by the task results.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.call.events.ModeratorEventListener;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.util.ModeratorHelper;
import com.calmelio.ctm.android.client.views.MeetingOptionsView;
import com.calmelio.ctm.android.meeting.IMCUInfo;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IPolicies;
import com.calmelio.ctm.android.meeting.IUser;
import com.calmelio.ctm.android.meeting.events.MeetingEventListener;

/**
 * Implement the controller of the meeting options view
 */
public class MeetingOptionsViewController extends AbstractViewController<MeetingOptionsView>
    implements MeetingOptionsView.Listener, MeetingEventListener, ModeratorEventListener
{
    /**
     * Title text built once, on the first updateView that finds a meeting; later calls reuse it,
     * so it is not rebuilt if the meeting's dial number or ID changes afterwards.
     */
    String status;

    public MeetingOptionsViewController( Activity activity )
    {
        super( activity );
    }

    @Override
    public void onCreateView( MeetingOptionsView view )
    {
        // Registers for meeting and moderator events as soon as the view exists; the matching
        // removals are in onDestroy.
        super.onCreateView( view );
        view.setListener( this );
        meetingController.addMeetingEventListener( this );
        meetingController.addModeratorEventListener( this );

        SharedPreferences settings = activity.getSharedPreferences( activity.getApplicationInfo().packageName, Context.MODE_PRIVATE );
        if ( !"orange".equals( "orange" ) )
        {
            if ( settings.getBoolean( "hideRecording", false ) )
            {
                view.findViewById( R.id.recordingTitle ).setVisibility( View.GONE );
                view.findViewById( R.id.recordingButton ).setVisibility( View.GONE );
            }
            if ( settings.getBoolean( "hideStreaming", false ) )
            {
                view.findViewById( R.id.streamingTitle ).setVisibility( View.GONE );
                view.findViewById( R.id.streamingButton ).setVisibility( View.GONE );
            }
            if (settings.getBoolean( "hideMeetingRate", false ) )
            {
                view.findViewById( R.id.meetingRateTitle ).setVisibility( View.GONE );
                view.findViewById( R.id.meetingRateView ).setVisibility( View.GONE );
            }
            if (settings.getBoolean( "hideTargetMCU", false ) )
            {
                view.findViewById( R.id.targetMCUTitle ).setVisibility( View.GONE );
                view.findViewById( R.id.targetMCUView ).setVisibility( View.GONE );
            }
        }
    }

    @Override
    public void onResume()
    {
        // Repaints every control from the controller's current meeting each time the screen
        // resumes.
        updateView();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters before the parent teardown, so meetingController stops calling back into
        // this controller and its view.
        meetingController.removeMeetingEventListener( this );
        meetingController.removeModeratorEventListener( this );
        super.onDestroy();
    }

    /**
     * Reads the meeting once and sets title, enable flags and displayed states together; with no
     * meeting every control is disabled and cleared, but the title keeps whatever status already
     * holds.
     */
    private void updateView()
    {
        IMeeting meeting = meetingController.getMeeting();
        if ( meeting != null )
        {
            if ( status == null )
            {
                // The dial number is preferred; the meeting ID is the fallback only when the dial
                // number is null.
                String dialNumber = meeting.getDialNumber();
                if ( dialNumber == null )
                {
                    dialNumber = meeting.getMeetingID();
                }
                // The str_meetingid resource is used as a format pattern with the chosen number as
                // its single argument.
                status = String.format( activity.getString( R.string.str_meetingid ), dialNumber );
            }
            view.setTitle( status );

            // Moderator buttons are usable only when control is enabled and the sign-in
            // requirement is met. Example: control enabled, mustSignInToModerate true and no user
            // gives true && !(true && true) = false, so all four buttons are disabled while their
            // states are still shown.
            boolean allowFullModeratorControls = meeting.isControlEnabled() &&
                !( meeting.mustSignInToModerate() && meetingController.getUser() == null );
            if ( !meeting.hideRecording() )
            {
                IPolicies policies = meetingController.getPolicies();
                // Recording also needs the meeting to offer it and the policies to allow it; a
                // null policies object places no restriction.
                view.enableRecording( allowFullModeratorControls &&
                    meeting.isRecordingAvailable() &&
                    ( policies == null || policies.canRecord() ) );
                // Recording is shown as active whenever the meeting holds a recording ID.
                view.updateRecording( meeting.getRecordingID() != null );
            }
            else
            {
                view.hideRecording();
            }
            if ( !meeting.hideStreaming() )
            {
                view.enableStreaming( allowFullModeratorControls && meeting.isStreamingAvailable() );
                view.updateStreaming( meeting.isStreamingEnabled() );
            }
            else
            {
                view.hideStreaming();
            }
            view.enableLockMeeting( allowFullModeratorControls );
            view.updateLockMeeting( meeting.isLocked() );

            // Example: a maximum call rate of 1024 shows as "1024", a space, then the str_kbps
            // string.
            view.updateMeetingRate( meeting.getMaxCallRate() + " " + activity.getString( R.string.str_kbps ) );
            // Several MCU names are shown one per line, as built by formatMCUInfo.
            view.updateMCUInfo( formatMCUInfo( meeting.getMCUInfo() ) );        
            
            view.enableTerminateMeeting( allowFullModeratorControls );
        }
        else
        {
            view.enableRecording( false );
            view.updateRecording( false );
            view.enableStreaming( false );
            view.updateStreaming( false );
            view.enableLockMeeting( false );
            view.updateLockMeeting( false );
            view.updateMeetingRate( "" );
            view.updateMCUInfo( "" );
            view.enableTerminateMeeting( false );
        }
    }

    @Override
    public void onLockMeetingToggled( final boolean newValue )
    {
        // Disable button until execution is completed or canceled
        view.enableLockMeeting( false );
        // Both outcomes must restore the button: cancel does it here, and the allowed path does it
        // when lockMeeting's task finishes.
        ModeratorHelper.ensureModerator( activity, meetingController,
            new ModeratorHelper.ModeratorPermissionListener()
            {
                @Override
                public void onModeratorActionAllowed()
                {
                    lockMeeting( newValue );
                }

                @Override
                public void onModeratorActionCanceled()
                {
                    view.enableLockMeeting( true );
                }
            } );
    }

    /**
     * Runs the lock or unlock call off the calling code path through a ManagedTask tied to this
     * controller; the new lock state reaches the view through onModeratorDidLockMeeting or
     * onModeratorDidUnlockMeeting.
     */
    void lockMeeting( final boolean lock )
    {
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>( this )
        {
            @Override
            protected Throwable doTaskInBackground( Void... params )
            {
                try
                {
                    if ( lock )
                    {
                        meetingController.lockMeeting();
                    }
                    else
                    {
                        meetingController.unlockMeeting();
                    }
                    return null;
                }
                catch ( Throwable e )
                {
                    // Any failure is returned as the task result instead of thrown, so onResult
                    // can log it, show it and still re-enable the button.
                    return e;
                }
            }

            protected void onResult( Throwable result )
            {
                if ( result != null )
                {
                    Log.e( "MeetingOptionsViewController",
                        ( lock ? "Error while locking meeting" : "Error while unlocking meeting" ), result );
                    ErrorHelper.showError( activity, result );
                }
                // Re-enabled on success and on failure alike, ending the disable started in
                // onLockMeetingToggled.
                view.enableLockMeeting( true );
            };
        }.execute();
    }

    @Override
    public void onMeetingAccessInfoClicked()
    {
        CompatibilityHelper.showFragment( activity, "MeetingAccessInfoFragment", null );
    }

    @Override
    public void onRecordingToggled( final boolean newValue )
    {
        // Disable button until execution is completed or canceled
        view.enableRecording( false );
        ModeratorHelper.ensureModerator( activity, meetingController,
            new ModeratorHelper.ModeratorPermissionListener()
            {
                @Override
                public void onModeratorActionAllowed()
                {
                    // true means start recording, false means stop; both paths end in a task that
                    // re-enables the button.
                    if ( newValue )
                    {
                        // Ask for a recording owner PIN unless a signed-in non-guest user is present.
                        IUser user = meetingController.getUser();
                        if ( user != null && !user.isGuest() )
                        {
                            startRecording( null );
                        }
                        else
                        {
                            // The dialog collects a numeric owner PIN; every way of closing it
                            // either starts recording or restores the button.
                            AlertDialog.Builder builder = new AlertDialog.Builder( activity );
                            builder.setMessage( R.string.str_createrecordingownerpin );
                            final EditText input = new EditText( activity );
                            input.setInputType( InputType.TYPE_CLASS_NUMBER );
                            builder.setView( input );
                            builder.setPositiveButton( R.string.str_continue, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick( DialogInterface dialog, int which )
                                {
                                    // The trimmed text is passed as the owner PIN even when the
                                    // field is empty.
                                    String ownerPin = input.getText().toString().trim();
                                    startRecording( ownerPin );
                                }
                            } );
                            // Cancel restores the button here, because no task will run to do it.
                            builder.setNegativeButton( R.string.str_cancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick( DialogInterface dialog, int which )
                                {
                                    view.enableRecording( true );
                                }
                            } );
                            builder.setOnCancelListener( new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel( DialogInterface dialog )
                                {
                                    // Back or a touch outside also restores the button.
                                    view.enableRecording( true );
                                }
                            } );
                            AlertDialog dialog = builder.create();
                            // The keyboard request waits until the dialog is shown, so the input
                            // field is already in a visible window when it asks for focus input.
                            dialog.setOnShowListener( new DialogInterface.OnShowListener()
                            {
                                @Override
                                public void onShow( DialogInterface shownDialog )
                                {
                                    InputMethodManager inputManager = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );
                                    inputManager.showSoftInput( input, InputMethodManager.SHOW_IMPLICIT );
                                }
                            } );
                            dialog.show();
                        }
                    }
                    else
                    {
                        stopRecording();
                    }
                }

                @Override
                public void onModeratorActionCanceled()
                {
                    view.enableRecording( true );
                }
            } );
    }

    /**
     * ownerPin is null when a signed-in non-guest user starts the recording, otherwise the text
     * typed in the PIN dialog; the recording state shown follows onRecordingStarted.
     */
    void startRecording( final String ownerPin )
    {
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>( this )
        {
            @Override
            protected Throwable doTaskInBackground( Void... params )
            {
                try
                {
                    meetingController.startRecording( ownerPin );
                    return null;
                }
                catch ( Throwable e )
                {
                    return e;
                }
            }

            protected void onResult( Throwable result )
            {
                if ( result != null )
                {
                    Log.e( "MeetingOptionsViewController", "Error while starting recording", result );
                    ErrorHelper.showError( activity, result );
                }
                view.enableRecording( true );
            }
        }.execute();
    }

    /**
     * Stops recording in a ManagedTask; the view switches to not recording through
     * onRecordingFinished, and the button is re-enabled whatever the outcome.
     */
    void stopRecording()
    {
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>( this )
        {
            @Override
            protected Throwable doTaskInBackground( Void... params )
            {
                try
                {
                    meetingController.stopRecording();
                    return null;
                }
                catch ( Throwable e )
                {
                    return e;
                }
            }

            protected void onResult( Throwable result )
            {
                if ( result != null )
                {
                    Log.e( "MeetingOptionsViewController", "Error while stopping recording", result );
                    ErrorHelper.showError( activity, result );
                }
                view.enableRecording( true );
            }
        }.execute();
    }

    @Override
    public void onStreamingToggled( final boolean newValue )
    {
        // Disable button until execution is completed or canceled
        view.enableStreaming( false );
        ModeratorHelper.ensureModerator( activity, meetingController,
            new ModeratorHelper.ModeratorPermissionListener()
            {
                @Override
                public void onModeratorActionAllowed()
                {
                    // enableStreaming's task re-enables the button when it ends; cancel below does
                    // it at once.
                    enableStreaming( newValue );
                }

                @Override
                public void onModeratorActionCanceled()
                {
                    view.enableStreaming( true );
                }
            } );
    }

    /**
     * Calls enableStreaming or disableStreaming on the controller in a ManagedTask; the toggle
     * state follows onStreamingEnabled and onStreamingDisabled, and the button is re-enabled after
     * either outcome.
     */
    void enableStreaming( final boolean enable )
    {
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>( this )
        {
            @Override
            protected Throwable doTaskInBackground( Void... params )
            {
                try
                {
                    if ( enable )
                    {
                        meetingController.enableStreaming();
                    }
                    else
                    {
                        meetingController.disableStreaming();
                    }
                    return null;
                }
                catch ( Throwable e )
                {
                    return e;
                }
            }

            protected void onResult( Throwable result )
            {
                if ( result != null )
                {
                    Log.e( "MeetingOptionsViewController",
                        ( enable ? "Error while enabling streaming" : "Error while disabling streaming" ), result );
                    ErrorHelper.showError( activity, result );
                }
                view.enableStreaming( true );
            }
        }.execute();
    }

    @Override
    public void onTerminateMeetingClicked()
    {
        // Disable button until execution is completed or canceled
        view.enableTerminateMeeting( false );
        ModeratorHelper.ensureModerator( activity, meetingController,
            new ModeratorHelper.ModeratorPermissionListener()
            {
                @Override
                public void onModeratorActionAllowed()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder( activity );
                    builder.setMessage( R.string.str_doyouwanttoterminate );
                    // Not cancelable, so only Yes or No can close it; No is then the single path
                    // that restores the button without a terminate attempt.
                    builder.setCancelable( false );
                    builder.setPositiveButton( R.string.str_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            terminateMeeting();
                        }
                    } );
                    builder.setNegativeButton( R.string.str_no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            view.enableTerminateMeeting( true );
                        }
                    } );
                    builder.show();
                }

                @Override
                public void onModeratorActionCanceled()
                {
                    view.enableTerminateMeeting( true );
                }
            } );
    }

    /**
     * Terminates the meeting in a ManagedTask; unlike the other actions, the button stays disabled
     * after success.
     */
    void terminateMeeting()
    {
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>( this )
        {
            @Override
            protected Throwable doTaskInBackground( Void... params )
            {
                try
                {
                    meetingController.terminateMeeting();
                    return null;
                }
                catch ( Throwable e )
                {
                    return e;
                }
            }

            protected void onResult( Throwable result )
            {
                if ( result != null )
                {
                    Log.e( "MeetingOptionsViewController", "Error while terminating meeting", result );
                    ErrorHelper.showError( activity, result );
                    // Only a failed terminate re-enables the button, so the user can retry.
                    view.enableTerminateMeeting( true );
                }
            }
        }.execute();
    }

    /**
     * Recording, streaming and lock events set the displayed on/off state, which is what the
     * action tasks above rely on.
     */
    @Override
    public void onRecordingFinished( String recordingId )
    {
        view.updateRecording( false );
    }

    @Override
    public void onRecordingStarted( String recordingId )
    {
        view.updateRecording( true );
    }

    @Override
    public void onStreamingEnabled()
    {
        view.updateStreaming( true );
    }

    @Override
    public void onStreamingDisabled()
    {
        view.updateStreaming( false );
    }

    @Override
    public void onModeratorDidLockMeeting()
    {
        view.updateLockMeeting( true );
    }

    @Override
    public void onModeratorDidUnlockMeeting()
    {
        view.updateLockMeeting( false );
    }

    /**
     * Waiting room, lecture mode, moderator presence and streaming start/stop events change
     * nothing on this screen, so these handlers are empty.
     */
    @Override
    public void onEnterWaitingRoom()
    {
    }

    @Override
    public void onLeaveWaitingRoom()
    {
    }

    @Override
    public void onLectureModeAvailable()
    {
    }

    @Override
    public void onLectureModeNotAvailable()
    {
    }

    @Override
    public void onModeratorDidEnter( IParticipant moderator )
    {
    }
    
    @Override
    public void onModeratorDidLeave( IParticipant moderator )
    {
    }
    
    @Override
    public void onStreamingStarted()
    {
    }
    
    @Override
    public void onStreamingStopped()
    {
    }
    
    /**
     * Joins MCU names with newlines, with no trailing separator. Example: MCUs named A, B and C
     * give "A\nB\nC"; one MCU gives its name alone; an empty array gives "".
     */
    private String formatMCUInfo(IMCUInfo[] mcus)
    {
        String mcu = "";
        switch ( mcus.length )
        {
            case 0:
                break;

            case 1:
                mcu = mcus[0].getName();
                break;

            default:
                // The builder starts with the first name so each later name is preceded by exactly
                // one newline.
                StringBuilder sb = new StringBuilder( mcus[0].getName() );
                for ( int i = 1; i < mcus.length; i++ )
                {
                    sb.append( "\n" );
                    sb.append( mcus[i].getName() );
                }
                mcu = sb.toString();
        }
        
        return mcu;
    }
}
