/*
 * Binds the participants list view to the meeting controller. On view creation it registers for
 * participant events, fills the view with the participants that are not fake, and hides the invite
 * button when the meeting or its policies forbid inviting. Actions from the view (audio and video
 * toggles, delete, info, invite) mostly pass through ModeratorHelper.ensureModerator first. Their
 * meetingController calls run in ManagedTask background work, and onResult logs and shows any
 * error on the activity. Participant events refresh single rows, always skipping fake
 * participants, and the listener added in onCreateView is removed in onDestroy.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.call.events.ParticipantEventListener;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.util.ModeratorHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.client.views.ParticipantsView;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IPolicies;

import java.util.Date;

/**
 * Acts both as the view's listener for user actions and as the meeting's participant event sink,
 * so one instance must stay tied to one view lifetime.
 */
public class ParticipantsViewController extends AbstractViewController<ParticipantsView> implements ParticipantsView.Listener, ParticipantEventListener {

  public ParticipantsViewController(Activity activity) {
    super(activity);
  }

  @Override
  public void onCreateView(ParticipantsView view) {
    super.onCreateView(view);
    
    // set list of participant
    view.setListener(this);
    // Registered before the snapshot is read, so a participant joining right after getParticipants
    // still arrives through onParticipantDidEnter.
    meetingController.addParticipantEventListener(this);
    IParticipant[] participants = meetingController.getParticipants();
    // getParticipants is dereferenced directly, so it must return an array and never null; an
    // empty array leaves the view untouched.
    if (participants.length > 0) {
      IParticipant[] fulls = new IParticipant[participants.length];
      int j = 0;
      // Compacts non-fake participants to the front: for [a, fake, b], fulls becomes [a, b, null]
      // with j = 2.
      for (int i = 0; i < fulls.length; i++) {
        if (!participants[i].isFake()) {
          fulls[j++] = participants[i];
        }
      }
      if (j > 0) {
        // Trims the trailing null slots, so [a, b, null] becomes a two-element array; if every
        // participant is fake, j stays 0 and setParticipants is not called.
        if (j < fulls.length) {
          IParticipant[] partsToUse = new IParticipant[j];
          System.arraycopy(fulls, 0, partsToUse, 0, j);
          fulls = partsToUse;
        }
        view.setParticipants(fulls);
      }
    }
    
    IMeeting meeting = meetingController.getMeeting();
    // The meeting's hideInvite flag wins; policies are consulted only when there is no meeting or
    // it does not hide invites. The button is only ever hidden here, never re-shown.
    if (meeting != null && meeting.hideInvite()) {
      this.view.hideInviteButton(true);
    } else {
      IPolicies policies = meetingController.getPolicies();
      if (policies != null && !policies.canInvite()) {
        this.view.hideInviteButton(true);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Unregisters before the base teardown so later participant events do not reach a destroyed
    // view.
    meetingController.removeParticipantEventListener(this);
    super.onDestroy();
  }
  
  /**
   * Toggling the local participant usually acts on the local microphone without moderator rights.
   * Muting, or unmuting when not muted at the server, returns early. Unmuting while muted at the
   * server falls through to the moderator path, as does any toggle of another participant.
   */
  @Override
  public void onParticipantAudioToggled(final String cuid, final boolean newValue) {

    // determine if the current participant audio was toggled
    final boolean isLocal;
    {
      final IParticipant localParticipant = meetingController.getLocalParticipant();
      // cuid must be non-null, since equals is called on it.
      isLocal = (localParticipant != null && cuid.equals(localParticipant.getCUID()));
      if (isLocal) {

        // are we toggling mute?
        if (!newValue) {

          // mute microphone
          meetingController.muteMicrophone();
          // The options menu is rebuilt so its microphone item reflects the new state.
          CompatibilityHelper.invalidateOptionsMenu(activity);
          return;

          // are we toggling a muted mic (by the moderator)?
        } else if (localParticipant.isAudioMutedAtServer()) {

          // suppress notification
          NotificationHelper.suppressNextNotification(NotificationHelper.NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, true);

          // otherwise (mic not muted) - unmute mic
        } else {
          meetingController.unmuteMicrophone();
          CompatibilityHelper.invalidateOptionsMenu(activity);
          return;
        }
      }
    }

    // ensure that moderator privileges exist, then process
    ModeratorHelper.ensureModerator(activity, meetingController, new ModeratorHelper.ModeratorPermissionListener() {
      @Override
      public void onModeratorActionAllowed() {

        // alright, we know moderator privileges exist
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(this) {
          @Override
          protected Throwable doTaskInBackground(Void... p) {

            // try to apply the given participant's audio state
            try {
              if (newValue) {
                meetingController.unmuteParticipant(cuid);
              } else {
                meetingController.muteParticipant(cuid);
              }
              return null;
            } catch (Throwable t) {
              return t;
            }
          }

          @Override
          protected void onResult(Throwable error) {

            // if the audio state was applied successfully, unmute my mic if its me
            if (error == null) {

              // unmute my mic and summon menu item redraw
              if (isLocal) {
                // The local microphone is opened only after the server-side unmute succeeded, so a
                // failed request leaves it closed.
                meetingController.unmuteMicrophone();
                CompatibilityHelper.invalidateOptionsMenu(activity);
              }

              // otherwise - display the error
            } else {

              // un-suppress notification
              if (isLocal) NotificationHelper.suppressNextNotification(NotificationHelper.NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, false);

              // display the error
              Log.e("ParticipantsViewController", (newValue ? "Error while unmuting participant's audio" : "Error while muting participant's audio"), error);
              ErrorHelper.showError(activity, error);
            }
          }
        }.execute();
      }

      @Override
      public void onModeratorActionCanceled() {

        // un-suppress notification
        if (isLocal) {
          NotificationHelper.suppressNextNotification(NotificationHelper.NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, false);
          ErrorHelper.showError(activity, R.string.str_Audio_YouHaveBeenMutedByTheModerator, R.string.str_Audio_PleaseWaitForTheModeratorToUnmuteYou, null, null);
        }
      }
    });
  }

  /**
   * Unlike audio, video toggles have no local shortcut: every change, including one to the user's
   * own video, needs moderator rights.
   */
  @Override
  public void onParticipantVideoToggled(final String cuid, final boolean newValue) {

    // ensure that moderator privileges exist, then process
    ModeratorHelper.ensureModerator(activity, meetingController, new ModeratorHelper.ModeratorPermissionListener() {
      @Override
      public void onModeratorActionAllowed() {

        // alright, we know moderator privileges exist
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(this) {
          @Override
          protected Throwable doTaskInBackground(Void... p) {

            // try to apply the given participant's video state
            try {
              if (newValue) {
                meetingController.unblockParticipantVideo(cuid);
              } else {
                meetingController.blockParticipantVideo(cuid);
              }
              return null;
            } catch (Throwable t) {
              return t;
            }
          }

          // Success needs no action here; only failures are logged and shown.
          @Override
          protected void onResult(Throwable error) {

            // otherwise display the error
            if (error != null) {
              Log.e("ParticipantsViewController", (newValue ? "Error while unblocking participant's video" : "Error while blocking participant's video"), error);
              ErrorHelper.showError(activity, error);
            }
          }
        }.execute();
      }

      @Override
      public void onModeratorActionCanceled() {}
    });
  }

  @Override
  public void onParticipantDeleteClicked(final String cuid, final String name) {
    // ensure that moderator privileges exist, then process
    ModeratorHelper.ensureModerator(activity, meetingController, new ModeratorHelper.ModeratorPermissionListener() {
      @Override
      public void onModeratorActionAllowed() {
        // Deletion is confirmed first. The participant's name fills the format string, Yes hands
        // the cuid to processDisconnect, and No just cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(String.format(activity.getString(R.string.str_disconnectparticipant), name));
        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, int id) {
            processDisconnect(cuid);
          }
        });
        builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
        builder.show();
      }

      @Override
      public void onModeratorActionCanceled() {
      }
    });
  }

  /**
   * The cuid travels as the task parameter p[0]. Because the result type is Void, a failure is
   * kept in the task's own field and read back in onResult.
   */
  void processDisconnect(String cuid) {
    new AsyncTaskHelper.ManagedTask<String, Void, Void>(this) {
      Throwable error;

      @Override
      protected Void doTaskInBackground(String... p) {

        // try to disconnect the given participant
        try {
          meetingController.disconnectParticipant(p[0]);
        } catch (Throwable t) {
          error = t;
        }
        return null;
      }

      @Override
      protected void onResult(Void result) {
        // if there was an error - display
        if (error != null) {
          Log.e("ParticipantsViewController", "Error while disconnecting participant", error);
          ErrorHelper.showError(activity, error);
        }
      }
    }.execute(cuid);
  }

  @Override
  public void onParticipantInfoClicked(final String cuid) {
    ModeratorHelper.ensureModerator(activity, meetingController, new ModeratorHelper.ModeratorPermissionListener() {
      @Override
      public void onModeratorActionAllowed() {
        // The single-entry bundle carries the selected participant's cuid under the key
        // "participantId" to the fragment shown by name.
        Bundle args = new Bundle(1);
        args.putString("participantId", cuid);
        CompatibilityHelper.showFragment(activity, "ParticipantVideoLayoutFragment", args);
      }

      @Override
      public void onModeratorActionCanceled() {
      }
    });
  }

  @Override
  public void onParticipantInviteClicked() {
    // ensure that moderator privileges exist, then process
    ModeratorHelper.ensureModerator(activity, meetingController, new ModeratorHelper.ModeratorPermissionListener() {
      @Override
      public void onModeratorActionAllowed() {
        // Opens the invite dialog with no arguments once moderator rights are confirmed.
        CompatibilityHelper.showFragment(activity, "InviteDialog", null);
      }

      @Override
      public void onModeratorActionCanceled() {
      }
    });
  }

  // ########################################
  // ## [ ParticipantEventListener Methods ]
  

  @Override
  public void onParticipantDidEnter(IParticipant who) {
    // Every handler below that touches the view first drops fake participants, matching the
    // filtering in onCreateView so they never appear in the list.
    if (!who.isFake()) {
      view.addParticipant(who);
    }
  }

  @Override
  public void onParticipantDidLeave(IParticipant who) {
    if (!who.isFake()) {
      view.removeParticipant(who);
    }
  }

  /**
   * Events with empty bodies carry state this list does not display, and they are deliberately
   * ignored.
   */
  @Override
  public void onParticipantDidSendChatMessage(IParticipant from, String what, Boolean privately, Date when) {
  }

  @Override
  public void onParticipantHasAudioSink(IParticipant who, Boolean hasAudioSink) {
  }

  @Override
  public void onParticipantHasAudioSrc(IParticipant who, Boolean hasAudioSrc) {
    // Audio state in a row is refreshed from several events: audio source, receiving, sending and
    // server mute all call updateAudioCapabilities.
    if (!who.isFake()) {
      view.updateAudioCapabilities(who);
    }
  }

  @Override
  public void onParticipantHasContentSink(IParticipant who, Boolean hasContentSink) {
  }

  @Override
  public void onParticipantHasContentSrc(IParticipant who, Boolean hasContentSrc) {
  }

  @Override
  public void onParticipantHasVideoSink(IParticipant who, Boolean hasVideoSink) {
  }

  @Override
  public void onParticipantHasVideoSrc(IParticipant who, Boolean hasVideoSrc) {
  }

  @Override
  public void onParticipantIsChatCapable(IParticipant who, Boolean isChatCapable) {
  }

  @Override
  public void onParticipantIsFeccCapable(IParticipant who, Boolean isFeccCapable) {
  }

  @Override
  public void onParticipantIsLecturing(IParticipant who, Boolean isLecturing) {
  }

  @Override
  public void onParticipantIsModerating(IParticipant who, Boolean isModerating) {
  }

  @Override
  public void onParticipantIsPresenting(IParticipant who, Boolean isPresenting) {
    // Presenting and receiving content both refresh the content indicator of the row.
    if (!who.isFake()) {
      view.updateContentCapabilities(who);
    }
  }

  @Override
  public void onParticipantIsReceivingAudio(IParticipant who, Boolean isReceivingAudio) {
    if (!who.isFake()) {
      view.updateAudioCapabilities(who);
    }
  }

  @Override
  public void onParticipantIsReceivingContent(IParticipant who, Boolean isReceivingContent) {
    if (!who.isFake()) {
      view.updateContentCapabilities(who);
    }
  }

  @Override
  public void onParticipantIsReceivingVideo(IParticipant who, Boolean isReceivingVideo) {
  }

  @Override
  public void onParticipantIsRequesting(IParticipant who, Boolean isRequesting) {
  }

  @Override
  public void onParticipantIsSendingAudio(IParticipant who, Boolean isSendingAudio) {
    if (!who.isFake()) {
      view.updateAudioCapabilities(who);
    }
  }

  @Override
  public void onParticipantIsSendingContent(IParticipant who, Boolean isSendingContent) {
  }

  @Override
  public void onParticipantIsSendingVideo(IParticipant who, Boolean isSendingVideo) {
    // Video rows react only to sending and server-side mute; the other video events are ignored.
    if (!who.isFake()) {
      view.updateVideoCapabilities(who);
    }
  }

  @Override
  public void onParticipantIsSpeaking(IParticipant who, Boolean isSpeaking) {
  }

  @Override
  public void onParticipantIsAudioMutedAtServer(IParticipant who, Boolean isAudioMutedAtServer) {
    // A server-side audio mute, such as one applied through onParticipantAudioToggled, reaches the
    // row through this event.
    if (!who.isFake()) {
      view.updateAudioCapabilities(who);
    }
  }

  @Override
  public void onParticipantIsVideoMutedAtServer(IParticipant who, Boolean isVideoMutedAtServer) {
    // Reflects video blocks applied through onParticipantVideoToggled once the meeting reports
    // them.
    if (!who.isFake()) {
      view.updateVideoCapabilities(who);
    }
  }

}
