/*
 * Turns each call, connection, content, layout, meeting, moderator, participant, presenter, video,
 * pairing and KoD callback into one Android log line, tagged by its event group such as
 * "CallEvent" or "LayoutEvent". Before any text is built, each callback asks Log.isLoggable about
 * its tag at the single priority fixed at construction. Most do this through the two private log
 * helpers at the end; onNewLayouts does it inline. No state besides that priority is kept, so one
 * instance can serve as every listener at once.
 */
package com.calmelio.ctm.android.meeting;

import android.util.Log;

import com.calmelio.ctm.android.air_pair.AirPairSDSEventListener;
import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.call.VideoSize;
import com.calmelio.ctm.android.call.events.CallEventListener;
import com.calmelio.ctm.android.call.events.ModeratorEventListener;
import com.calmelio.ctm.android.call.events.ParticipantEventListener;
import com.calmelio.ctm.android.call.events.PresenterEventListener;
import com.calmelio.ctm.android.call.events.VideoEventListener;
import com.calmelio.ctm.android.call.gui.VideoLayerLocal;
import com.calmelio.ctm.android.call.gui.VideoLayerRemote;
import com.calmelio.ctm.android.kod.KoDEventListener;
import com.calmelio.ctm.android.meeting.events.ConnectionEventListener;
import com.calmelio.ctm.android.meeting.events.ContentEventListener;
import com.calmelio.ctm.android.meeting.events.LayoutEventListener;
import com.calmelio.ctm.android.meeting.events.MeetingEventListener;

import java.util.Date;

class EventLogger
    implements CallEventListener, ConnectionEventListener, ContentEventListener, LayoutEventListener, MeetingEventListener, ModeratorEventListener,
    ParticipantEventListener, PresenterEventListener, VideoEventListener, AirPairSDSEventListener, KoDEventListener
{
    /**
     * Android log priority, e.g. Log.DEBUG (3) or Log.INFO (4), used both for the loggable check
     * and as the priority of each printed line. Tags default to INFO, so with level 3 nothing
     * prints until the tag's level is lowered, for example with setprop log.tag.CallEvent DEBUG.
     */
    private final int level;

    /**
     * The value is not checked here; pass one of the Log priority constants, since it goes
     * unchanged to Log.isLoggable and Log.println.
     */
    EventLogger(final int level)
    {
        this.level = level;
    }

    public void onCallIsConnecting()
    {
        log("CallEvent", "onCallIsConnecting");
    }

    public void onCallIsEncrypted()
    {
        log("CallEvent", "onCallIsEncrypted");
    }

    public void onCallDidConnect()
    {
        log("CallEvent", "onCallDidConnect");
    }

    public void onCallDidDisconnect()
    {
        log("CallEvent", "onCallDidDisconnect");
    }

    public void onCallDidFail(final CallError e)
    {
        // The error is rendered through its toString by the %s conversion, and a null error prints
        // as "null".
        log("CallEvent", "onCallDidFail: %s", e);
    }

    public void onServerDidSendMessage(final String message)
    {
        log("CallEvent", "onServerDidSendMessage: %s", message);
    }

    public void onNetworkConditionDidChange(final Integer condition, final Integer reason)
    {
        // Both values are boxed, so null is accepted and printed literally; e.g. condition 2 with
        // reason null gives "onNetworkConditionDidChange; condition: 2; reason: null".
        log("CallEvent", "onNetworkConditionDidChange; condition: %s; reason: %s", condition, reason);
    }

    public void onConnected()
    {
        log("ConnectionEvent", "onConnected");
    }

    public void onDisconnected(final CallError e)
    {
        // With a null error only the event name is logged; otherwise the error's text follows a
        // colon.
        if(e == null)
        {
            log("ConnectionEvent", "onDisconnected");
        }
        else
        {
            log("ConnectionEvent", "onDisconnected: %s", e);
        }
    }

    public void onConnectionRetry(final Integer attempts, final Integer maxAttempts)
    {
        // e.g. attempts 2 and maxAttempts 5 give "onConnectionRetry; attempt: 2; max attempts: 5".
        log("ConnectionEvent", "onConnectionRetry; attempt: %s; max attempts: %s", attempts, maxAttempts);
    }

    /**
     * Content events log under "ContentEvent", so they are switched on separately from the other
     * groups; a null session ID prints as "null".
     */
    public void onSliderSessionStarted(final String sliderSessionId)
    {
        log("ContentEvent", "onSliderSessionStarted; id: %s", sliderSessionId);
    }

    public void onSliderSessionStopped(final String sliderSessionId)
    {
        log("ContentEvent", "onSliderSessionStopped; id: %s", sliderSessionId);
    }

    public void onSliderSessionUpdated(final String sliderSessionId, final Integer slideCount)
    {
        // e.g. id S1 with slideCount 12 gives "onSliderSessionUpdated; id: S1; count: 12".
        log("ContentEvent", "onSliderSessionUpdated; id: %s; count: %s", sliderSessionId, slideCount);
    }

    public void onWebSharingSessionStarted(final String layoutId, final String name, final String address)
    {
        // The name is printed first, then the layout ID labelled "id" and the address labelled
        // "owner"; e.g. name Doc, layoutId L1, address host1 give "onWebSharingSessionStarted:
        // Doc; id: L1; owner: host1".
        log("ContentEvent", "onWebSharingSessionStarted: %s; id: %s; owner: %s", name, layoutId, address);
    }

    public void onWebSharingSessionStopped(final String name)
    {
        // The single name argument is printed after the label "id".
        log("ContentEvent", "onWebSharingSessionStopped; id: %s", name);
    }

    public void onWebSharingSessionUpdated(final String layoutId, final String name, final String address)
    {
        log("ContentEvent", "onWebSharingSessionUpdated: %s; id: %s; owner: %s", name, layoutId, address);
    }

    public void onCurrentGeometryChanged(final String layoutId, final String geometry)
    {
        // The geometry is printed before the layout ID, the reverse of the parameter order.
        log("LayoutEvent", "onCurrentGeometryChanged: %s; layoutId: %s", geometry, layoutId);
    }

    public void onCurrentLayoutChanged(final String layoutId)
    {
        log("LayoutEvent", "onCurrentLayoutChanged; id: %s", layoutId);
    }

    public void onDragAndDropAvailable()
    {
        log("LayoutEvent", "onDragAndDropAvailable");
    }

    public void onDragAndDropNotAvailable()
    {
        log("LayoutEvent", "onDragAndDropNotAvailable");
    }

    public void onDynamicModeChanged(final String layoutId, final Boolean enabled)
    {
        // The enabled flag comes right after the colon and the layout ID after it; a null flag
        // prints as "null".
        log("LayoutEvent", "onDynamicModeChanged: %s; layoutId: %s", enabled, layoutId);
    }

    public void onFrameTitleStateChanged(final String layoutId, final Boolean isAvailable, final Boolean isOn)
    {
        // e.g. available true, on false and layoutId L1 give "onFrameTitleStateChanged; available:
        // true; on: false; layoutId: L1".
        log("LayoutEvent", "onFrameTitleStateChanged; available: %s; on: %s; layoutId: %s", isAvailable, isOn, layoutId);
    }

    public void onNewLayouts(final IVideoLayout[] layouts)
    {
        // The loggable check comes first, so the loop and string building cost nothing when the
        // tag is off; the array must be non-null whenever the tag is loggable, because its length
        // is read inside.
        if(Log.isLoggable("LayoutEvent", level))
        {
            final StringBuilder msg = new StringBuilder("onNewLayouts");

            // Each layout is appended through its toString after a "; " separator; an empty array
            // yields just "onNewLayouts", and two layouts A and B give "onNewLayouts; A; B".
            for(int i = 0; i < layouts.length; ++i)
            {
                msg.append("; ").append(layouts[i]);
            }

            // Printed directly rather than through log, since the text is already built and the
            // loggable check has already passed.
            Log.println(level, "LayoutEvent", msg.toString());
        }
    }

    public void onNoSelfSeeModeChanged(final String layoutId, final Boolean isAvailable, final Boolean isOn)
    {
        log("LayoutEvent", "onNoSelfSeeModeChanged; available: %s; on: %s; layoutId: %s", isAvailable, isOn, layoutId);
    }

    /**
     * Waiting room, lecture mode, recording and streaming events all log under "MeetingEvent", so
     * one tag setting controls them all.
     */
    public void onEnterWaitingRoom()
    {
        log("MeetingEvent", "onEnterWaitingRoom");
    }

    public void onLeaveWaitingRoom()
    {
        log("MeetingEvent", "onLeaveWaitingRoom");
    }

    public void onLectureModeAvailable()
    {
        log("MeetingEvent", "onLectureModeAvailable");
    }

    public void onLectureModeNotAvailable()
    {
        log("MeetingEvent", "onLectureModeNotAvailable");
    }

    /**
     * With no recording ID the message has no suffix; otherwise the ID is logged under the label
     * "reason".
     */
    public void onRecordingFinished(final String recordingId)
    {
        if(recordingId == null)
        {
            log("MeetingEvent", "onRecordingFinished");
        }
        else
        {
            log("MeetingEvent", "onRecordingFinished; reason: %s", recordingId);
        }
    }

    public void onRecordingStarted(final String recordingId)
    {
        // Unlike onRecordingFinished, the ID is always formatted, so a null ID prints as "id:
        // null".
        log("MeetingEvent", "onRecordingStarted; id: %s", recordingId);
    }

    public void onStreamingEnabled()
    {
        log("MeetingEvent", "onStreamingEnabled");
    }

    public void onStreamingDisabled()
    {
        log("MeetingEvent", "onStreamingDisabled");
    }

    public void onStreamingStarted()
    {
        log("MeetingEvent", "onStreamingStarted");
    }

    public void onStreamingStopped()
    {
        log("MeetingEvent", "onStreamingStopped");
    }

    public void onModeratorDidEnter(final IParticipant participant)
    {
        log("ModeratorEvent", "onModeratorDidEnter: %s", participant);
    }

    public void onModeratorDidLeave(final IParticipant participant)
    {
        log("ModeratorEvent", "onModeratorDidLeave: %s", participant);
    }

    public void onModeratorDidLockMeeting()
    {
        log("ModeratorEvent", "onModeratorDidLockMeeting");
    }

    public void onModeratorDidUnlockMeeting()
    {
        log("ModeratorEvent", "onModeratorDidUnlockMeeting");
    }

    public void onParticipantDidEnter(IParticipant participant)
    {
        log("ParticipantEvent", "onParticipantDidEnter: %s", participant);
    }

    public void onParticipantDidLeave(IParticipant participant)
    {
        log("ParticipantEvent", "onParticipantDidLeave: %s", participant);
    }

    public void onParticipantDidSendChatMessage(IParticipant participant, String message, Boolean isPrivate, Date date)
    {
        // The message text comes first, then the sender, the private flag and the Date's toString.
        log("ParticipantEvent", "onParticipantDidSendChatMessage: %s; participant: %s; private: %s; date: %s", message, participant, isPrivate, date);
    }

    public void onParticipantHasAudioSink(final IParticipant participant, final Boolean audioSink)
    {
        // This and the following participant flag callbacks share one pattern: the Boolean right
        // after the colon, then the participant, e.g. "onParticipantIsSpeaking: true; participant:
        // P".
        log("ParticipantEvent", "onParticipantHasAudioSink: %s; participant: %s", audioSink, participant);
    }

    public void onParticipantHasAudioSrc(final IParticipant participant, final Boolean audioSrc)
    {
        log("ParticipantEvent", "onParticipantHasAudioSrc: %s; participant: %s", audioSrc, participant);
    }

    public void onParticipantHasVideoSink(final IParticipant participant, final Boolean videoSink)
    {
        log("ParticipantEvent", "onParticipantHasVideoSink: %s; participant: %s", videoSink, participant);
    }

    public void onParticipantHasVideoSrc(final IParticipant participant, final Boolean videoSrc)
    {
        log("ParticipantEvent", "onParticipantHasVideoSrc: %s; participant: %s", videoSrc, participant);
    }

    public void onParticipantHasContentSink(final IParticipant participant, final Boolean contentSink)
    {
        log("ParticipantEvent", "onParticipantHasContentSink: %s; participant: %s", contentSink, participant);
    }

    public void onParticipantHasContentSrc(final IParticipant participant, final Boolean contentSrc)
    {
        log("ParticipantEvent", "onParticipantHasContentSrc: %s; participant: %s", contentSrc, participant);
    }

    public void onParticipantIsChatCapable(final IParticipant participant, final Boolean isChatCapable)
    {
        log("ParticipantEvent", "onParticipantIsChatCapable: %s; participant: %s", isChatCapable, participant);
    }

    public void onParticipantIsFeccCapable(final IParticipant participant, final Boolean isFeccCapable)
    {
        log("ParticipantEvent", "onParticipantIsFeccCapable: %s; participant: %s", isFeccCapable, participant);
    }

    public void onParticipantIsSpeaking(final IParticipant participant, final Boolean speaking)
    {
        log("ParticipantEvent", "onParticipantIsSpeaking: %s; participant: %s", speaking, participant);
    }

    public void onParticipantIsLecturing(final IParticipant participant, final Boolean isLecturing)
    {
        log("ParticipantEvent", "onParticipantIsLecturing: %s; participant: %s", isLecturing, participant);
    }

    public void onParticipantIsModerating(final IParticipant participant, final Boolean isModerating)
    {
        log("ParticipantEvent", "onParticipantIsModerating: %s; participant: %s", isModerating, participant);
    }

    public void onParticipantIsPresenting(final IParticipant participant, final Boolean isPresenting)
    {
        log("ParticipantEvent", "onParticipantIsPresenting: %s; participant: %s", isPresenting, participant);
    }

    public void onParticipantIsRequesting(final IParticipant participant, final Boolean isRequesting)
    {
        log("ParticipantEvent", "onParticipantIsRequesting: %s; participant: %s", isRequesting, participant);
    }

    public void onParticipantIsReceivingAudio(final IParticipant participant, final Boolean isReceiving)
    {
        log("ParticipantEvent", "onParticipantIsReceivingAudio: %s; participant: %s", isReceiving, participant);
    }

    public void onParticipantIsReceivingVideo(final IParticipant participant, final Boolean isReceiving)
    {
        log("ParticipantEvent", "onParticipantIsReceivingVideo: %s; participant: %s", isReceiving, participant);
    }

    public void onParticipantIsReceivingContent(final IParticipant participant, final Boolean isReceiving)
    {
        log("ParticipantEvent", "onParticipantIsReceivingContent: %s; participant: %s", isReceiving, participant);
    }

    public void onParticipantIsSendingAudio(final IParticipant participant, final Boolean isSending)
    {
        log("ParticipantEvent", "onParticipantIsSendingAudio: %s; participant: %s", isSending, participant);
    }

    public void onParticipantIsSendingVideo(final IParticipant participant, final Boolean isSending)
    {
        log("ParticipantEvent", "onParticipantIsSendingVideo: %s; participant: %s", isSending, participant);
    }

    public void onParticipantIsSendingContent(final IParticipant participant, final Boolean isSending)
    {
        log("ParticipantEvent", "onParticipantIsSendingContent: %s; participant: %s", isSending, participant);
    }

    public void onParticipantIsAudioMutedAtServer(final IParticipant participant, final Boolean isMuted)
    {
        log("ParticipantEvent", "onParticipantIsAudioMutedAtServer: %s; participant: %s", isMuted, participant);
    }

    public void onParticipantIsVideoMutedAtServer(final IParticipant participant, final Boolean isMuted)
    {
        log("ParticipantEvent", "onParticipantIsVideoMutedAtServer: %s; participant: %s", isMuted, participant);
    }

    /**
     * Presenter events share the "PresenterEvent" tag with the presentation start, finish, grant
     * and request events below.
     */
    public void onPresenterDidEnter(final IParticipant participant)
    {
        log("PresenterEvent", "onPresenterDidEnter: %s", participant);
    }

    public void onPresenterDidLeave(IParticipant participant)
    {
        log("PresenterEvent", "onPresenterDidLeave: %s", participant);
    }

    public void onPresentationDidStart()
    {
        log("PresenterEvent", "onPresentationDidStart");
    }

    public void onPresentationDidFinish()
    {
        log("PresenterEvent", "onPresentationDidFinish");
    }

    public void onPresentationGranted(final Boolean isGranted)
    {
        log("PresenterEvent", "onPresentationGranted: %s", isGranted);
    }

    public void onPresentationRequested(final Boolean isRequesting, final IParticipant requester)
    {
        // The request flag is printed before the requesting participant.
        log("PresenterEvent", "onPresentationRequested: %s; participant: %s", isRequesting, requester);
    }

    public void onLocalVideoHidden(Boolean isHidden)
    {
        log("VideoEvent", "onLocalVideoHidden: %s", isHidden);
    }

    public void onLocalVideoLayer(VideoLayerLocal layer)
    {
        log("VideoEvent", "onLocalVideoLayer: %s", layer);
    }

    public void onLocalVideoSize(VideoSize size)
    {
        // The size is printed through its toString; a null size shows as "null".
        log("VideoEvent", "onLocalVideoSize: %s", size);
    }

    public void onRemoteVideoLayer(VideoLayerRemote layer)
    {
        log("VideoEvent", "onRemoteVideoLayer: %s", layer);
    }

    public void onRemoteVideoSize(final VideoSize size)
    {
        log("VideoEvent", "onRemoteVideoSize: %s", size);
    }


    public void onPinRequired(final String transactionId)
    {
        // Pairing events use the tag "AirPair", so they are enabled independently of the meeting
        // tags.
        log("AirPair", "onPinRequired: %s", transactionId);
    }

    public void onPinFailed(final String transactionId, final String pin)
    {
        log("AirPair", "onPinFailed: %s; pin: %s", transactionId, pin);
    }

    public void onDialSuccedeed(final String address, final String cuid)
    {
        // The address follows the colon and the cuid comes after ", XT cuid:", separated by a
        // comma rather than a semicolon.
        log("AirPair", "onDialSuccedeed: %s, XT cuid: %s", address, cuid);
    }

    public void onDialInfoRequired(final String transactionId)
    {
        log("AirPair", "onDialInfoRequired: %s", transactionId);
    }


    public void onKoDStarted(final String uri, final String xtCuid)
    {
        // The URI follows the colon and the xtCuid value appears after the label "name".
        log("KoD", "onKoDStarted: %s, name: %s", uri, xtCuid);
    }

    public void onKoDStopped(final String xtCuid)
    {
        log("KoD", "onKoDStopped: %s", xtCuid);
    }

    /**
     * Used for messages with no arguments. A call with two Strings resolves to this overload
     * rather than the varargs one, so the text is printed as is and a '%' in it is never read as a
     * format specifier.
     */
    private void log(final String tag, final String msg)
    {
        if(Log.isLoggable(tag, level))
        {
            Log.println(level, tag, msg);
        }
    }

    /**
     * String.format runs only after the loggable check passes, so disabled tags cost no
     * formatting. Each %s uses its argument's toString and prints "null" for null values, and the
     * text is formatted with the default locale.
     */
    private void log(final String tag, final String format, final Object... args)
    {
        if(Log.isLoggable(tag, level))
        {
            Log.println(level, tag, String.format(format, args));
        }
    }
}
