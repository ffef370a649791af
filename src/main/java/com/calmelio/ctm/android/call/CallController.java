/*
 * Holds the client-side state of one call and sits between an ICallAdapter and the app's
 * listeners. Control methods such as connect, disconnect, the send methods and the mute setters
 * forward to the adapter, and the send and mute ones do so only while an adapter is set. The
 * adapter reports back through the on... methods, which update the participant table, the current
 * speaker, lecturer and presenter, and the video layers and sizes before firing the matching
 * dispatcher. The participant map is guarded by its own monitor, and the preview callback and
 * rotation by a lock object. useVideoCamera queues camera opening on a capture HandlerThread that
 * exists only after the adapter supplies a capture device proxy, and camera-driven local views are
 * handed back to the main looper. A failure or a Disconnected state runs reset, so a new connect
 * can follow.
 */
package com.calmelio.ctm.android.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calmelio.ctm.android.call.events.CallEventDispatcher;
import com.calmelio.ctm.android.call.events.LocalVideoViewDispatcher;
import com.calmelio.ctm.android.call.events.ModeratorEventDispatcher;
import com.calmelio.ctm.android.call.events.ParticipantEventDispatcher;
import com.calmelio.ctm.android.call.events.PresenterEventDispatcher;
import com.calmelio.ctm.android.call.events.VideoEventDispatcher;
import com.calmelio.ctm.android.call.gui.VideoLayerLocal;
import com.calmelio.ctm.android.call.gui.VideoLayerRemote;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Public implementation of ICallController with internal calls to onXXX(...) methods.
 */
public class CallController implements ICallController {
    /**
     * Used to look up the native library directory, handed to the adapter in connect, and used to
     * build a SurfaceView for the preview on platforms before HONEYCOMB.
     */
    private Context m_context = null;

    /**
     * Last state reported through onCallState; reset puts it back to Initialized.
     */
    private CallState m_callState = CallState.Initialized;
    /**
     * Set from the start of connect until disconnect, a failed connect or reset; the send and mute
     * methods skip their call while it is null, and connect refuses to start while it is set.
     */
    private ICallAdapter m_callAdapter = null;
    private CallParameters m_callParameters = null;
    /**
     * The dispatchers are created once and never replaced, so listeners registered on them survive
     * reset and later calls.
     */
    private CallEventDispatcher m_callEventDispatcher = new CallEventDispatcher();
    private LocalVideoViewDispatcher m_localVideoViewDispatcher = new LocalVideoViewDispatcher();
    private ModeratorEventDispatcher m_moderatorEventDispatcher = new ModeratorEventDispatcher();
    private ParticipantEventDispatcher m_participantEventDispatcher = new ParticipantEventDispatcher();
    private PresenterEventDispatcher m_presenterEventDispatcher = new PresenterEventDispatcher();
    private VideoEventDispatcher m_videoEventDispatcher = new VideoEventDispatcher();

    /**
     * Participants keyed by CUID; every access is inside a synchronized block on the map itself.
     */
    private Map<String, Participant> m_participants = new HashMap<String, Participant>();
    /**
     * Display names currently in use, so that onParticipantDidEnter can make each name unique; it
     * is touched only by the participant callbacks and reset.
     */
    private Set<String> m_names = new TreeSet<String>();
    /**
     * dispatchLocalVideoView posts through this handler so onLocalVideoView runs on the UI thread,
     * even when the camera is opened on the capture thread.
     */
    private Handler m_mainLoopHandler = new Handler(Looper.getMainLooper());

    /**
     * The participant whose isLocal() was true when it entered; cleared when that participant
     * leaves.
     */
    private Participant m_localParticipant = null;
    /**
     * Current speaker, lecturer and presenter. Each is replaced only by its ...DidChange callback,
     * which turns the flag off on the old holder before turning it on for the new one; the speaker
     * is also cleared when it leaves.
     */
    private Participant m_participantSpeaking = null;
    private Participant m_participantLecturing = null;
    private Participant m_participantPresenting = null;

    /**
     * Last value given to setRotation, guarded by m_localVideoPreviewCallbackLock and applied to
     * each new preview callback when it is installed; reset keeps it.
     */
    private int m_rotation = 0;

    /**
     * True while the open camera faces front; passed to the local video layer as its mirror flag.
     */
    private boolean m_localVideoMirrored = false;
    /**
     * Capture thread and its handler, created in onLocalVideoCaptureDeviceProxy and quit in reset;
     * useVideoCamera posts to this handler, so it needs the proxy to have arrived first.
     */
    private Handler m_localVideoCaptureHandler = null;
    private HandlerThread m_localVideoCaptureHandlerThread = null;
    /**
     * Passed to each new preview callback and given the capture format by setCameraParameters;
     * destroyed in reset.
     */
    private VideoCaptureDeviceProxy m_localVideoCaptureDeviceProxy = null;
    private VideoPreviewCallback m_localVideoPreviewCallback = null;
    /**
     * Guards the preview callback and m_rotation, since setRotation can run on a different thread
     * from the camera code that swaps the callback.
     */
    private Object m_localVideoPreviewCallbackLock = new Object();

    /**
     * Preview texture, held as Object because SurfaceTexture is reached only by reflection in
     * openVideoCamera; kept here so it stays referenced while the camera previews into it.
     */
    private Object m_localVideoTexture = null;
    private SurfaceView m_localVideoView = null;
    private VideoLayerLocal m_localVideoLayer = null;
    private VideoSize m_localVideoSize = null;

    /**
     * Remote layer and size as last reported by the adapter; reset destroys the layer and clears
     * both.
     */
    private VideoLayerRemote m_remoteVideoLayer = null;
    private VideoSize m_remoteVideoSize = null;

    //
    // Constructor
    //

    public CallController(Context context) {
        m_context = context;
    }

    //
    // Getters
    //

    @Override
    public CallState getCallState() {
        return m_callState;
    }

    @Override
    public ICallAdapter getCallAdapter() {
        return m_callAdapter;
    }

    @Override
    public CallParameters getCallParameters() {
        return m_callParameters;
    }

    /**
     * Reads straight from the adapter with no check, so it needs an adapter to be set by connect
     * and not yet cleared by disconnect or reset.
     */
    @Override
    public ICallStatistics getCallStatistics() {
        return m_callAdapter.getCallStatistics();
    }

    @Override
    public CallEventDispatcher getCallEventDispatcher() {
        return m_callEventDispatcher;
    }

    @Override
    public LocalVideoViewDispatcher getLocalVideoViewDispatcher() {
        return m_localVideoViewDispatcher;
    }

    @Override
    public ModeratorEventDispatcher getModeratorEventDispatcher() {
        return m_moderatorEventDispatcher;
    }

    @Override
    public ParticipantEventDispatcher getParticipantEventDispatcher() {
        return m_participantEventDispatcher;
    }

    @Override
    public PresenterEventDispatcher getPresenterEventDispatcher() {
        return m_presenterEventDispatcher;
    }

    @Override
    public VideoEventDispatcher getVideoEventDispatcher() {
        return m_videoEventDispatcher;
    }

    @Override
    public SurfaceView getLocalVideoView() {
        return m_localVideoView;
    }

    @Override
    public VideoLayerLocal getLocalVideoLayer() {
        return m_localVideoLayer;
    }

    @Override
    public VideoSize getLocalVideoSize() {
        return m_localVideoSize;
    }

    @Override
    public VideoLayerRemote getRemoteVideoLayer() {
        return m_remoteVideoLayer;
    }

    @Override
    public VideoSize getRemoteVideoSize() {
        return m_remoteVideoSize;
    }

    @Override
    public Participant[] getParticipants() {
        // Copies the values under the map's lock, so callers get an array they can iterate while
        // participants keep entering or leaving.
        synchronized (m_participants) {
            return m_participants.values().toArray(new Participant[0]);
        }
    }

    //
    // Public Methods: lookups on data structures
    //

    @Override
    public Participant getParticipantByCUID(String cuid) {
        // Returns null for an unknown CUID; the speaker, lecturer and presenter callbacks treat
        // that null as no holder.
        synchronized (m_participants) {
            return m_participants.get(cuid);
        }
    }

    /**
     * Private, so the map changes only through the enter and leave callbacks and reset.
     */
    private void putParticipantByCUID(String cuid, Participant participant) {
        synchronized (m_participants) {
            m_participants.put(cuid, participant);
        }
    }

    private void removeParticipantByCUID(String cuid) {
        synchronized (m_participants) {
            m_participants.remove(cuid);
        }
    }

    /**
     * Returns the controller to its freshly constructed state, keeping only the context, the
     * dispatchers with their listeners, the rotation and the mirror flag.
     */
    private void reset() {
        synchronized (m_participants) {
            m_participants.clear();
        }
        m_names.clear();

        m_callAdapter = null;
        m_callParameters = null;

        m_localParticipant = null;
        m_participantSpeaking = null;
        m_participantLecturing = null;
        m_participantPresenting = null;

        // The preview callback is released first, while the capture proxy it was built with still
        // exists.
        setLocalVideoPreviewCallback(null);
        // Quitting the thread drops any camera open still queued by useVideoCamera and not yet
        // run.
        if (m_localVideoCaptureHandlerThread != null) {
            m_localVideoCaptureHandlerThread.quit();
            m_localVideoCaptureHandlerThread = null;
            m_localVideoCaptureHandler = null;
        }
        if (m_localVideoCaptureDeviceProxy != null) {
            m_localVideoCaptureDeviceProxy.destroy();
            m_localVideoCaptureDeviceProxy = null;
        }

        m_localVideoTexture = null;
        // The view field is cleared here without any dispatch; disconnect is the place that sends
        // the null view to listeners.
        m_localVideoView = null;
        if (m_localVideoLayer != null) {
            m_localVideoLayer.destroy();
            m_localVideoLayer = null;
            m_localVideoSize = null;
        }

        if (m_remoteVideoLayer != null) {
            m_remoteVideoLayer.destroy();
            m_remoteVideoLayer = null;
            m_remoteVideoSize = null;
        }

        m_callState = CallState.Initialized;
    }

    @Override
    public Participant getLocalParticipant() {
        return m_localParticipant;
    }

    @Override
    public Participant getParticipantSpeaking() {
        return m_participantSpeaking;
    }

    @Override
    public Participant getParticipantLecturing() {
        return m_participantLecturing;
    }

    @Override
    public Participant getParticipantPresenting() {
        return m_participantPresenting;
    }

    //
    // Public Methods
    //

    public String getNativeLibraryDir() {
        // Asks the package manager for this app's own ApplicationInfo; if the app's own package
        // cannot be found the result is null, and connect passes that null on to the adapter as it
        // is.
        try {
            PackageManager pm = m_context.getPackageManager();
            String packageName = m_context.getPackageName();
            return pm.getApplicationInfo(packageName, 0).nativeLibraryDir;
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    @Override
    public void connect(ICallAdapter adapter, CallParameters parameters) throws CallError {
        // A second connect without disconnect is rejected before any field changes, leaving the
        // current call untouched.
        if (m_callAdapter != null) {
            throw new IllegalStateException("already connecting with call adapter; must disconnect before reconnecting.");
        }
        try {
            // Both fields are set before adapter.connect, since the adapter is handed this
            // controller and its later callbacks, such as the camera setup reading
            // m_callParameters, need them.
            m_callAdapter = adapter;
            m_callParameters = parameters;

            m_callAdapter.setNativeLibraryDir(getNativeLibraryDir());
            m_callAdapter.setAndroidContext(m_context);

            m_callAdapter.connect(this, parameters);
        } catch (CallError error) {
            // On CallError both fields are cleared so a later connect is allowed; other exceptions
            // pass through without this cleanup.
            m_callAdapter = null;
            m_callParameters = null;
            throw error;
        }
    }

    @Override
    public void disconnect() throws CallError {
        // The local view is cleared and dispatched first, on the calling thread, even when no
        // adapter is set and the method then throws.
        onLocalVideoView(null);
        if (m_callAdapter == null) {
            throw new IllegalStateException("already disconnected.");
        }
        try {
            // The adapter is dropped in finally, so even a failing adapter disconnect leaves the
            // controller ready to connect again; parameters and participants stay until a
            // Disconnected state or an error reaches onCallState and runs reset.
            m_callAdapter.disconnect();
        }
        finally {
            m_callAdapter = null;
        }
    }

    @Override
    public void sendChatMessage(String message, IParticipant to) throws CallError {
        // A null recipient is passed on as a null CUID; like the other send and mute methods,
        // nothing happens when no adapter is set.
        if (m_callAdapter != null) {
            m_callAdapter.sendChatMessage(message, (to != null ? to.getCUID() : null));
        }
    }

    @Override
    public void sendDTMF(String tones) throws CallError {
        if (m_callAdapter != null) {
            m_callAdapter.sendDTMF(tones);
        }
    }

    @Override
    public void sendPresentationRequest(boolean requestPresentation) throws CallError {
        if (m_callAdapter != null) {
            m_callAdapter.sendPresentationRequest(requestPresentation);
        }
    }

    @Override
    public void sendPresentationRelease() throws CallError {
        if (m_callAdapter != null) {
            m_callAdapter.sendPresentationRelease();
        }
    }

    @Override
    public void setContentSrcMuted(boolean muted) {
        if (m_callAdapter != null) {
            m_callAdapter.setContentSrcMuted(muted);
        }
    }

    @Override
    public void setAudioSrcMuted(boolean muted) {
        if (m_callAdapter != null) {
            m_callAdapter.setAudioSrcMuted(muted);
        }
    }

    @Override
    public void setAudioSrcDisengaged(boolean disengaged) {
        if (m_callAdapter != null) {
            m_callAdapter.setAudioSrcDisengaged(disengaged);
        }
    }

    @Override
    public void setAudioSinkMuted(boolean muted) {
        if (m_callAdapter != null) {
            m_callAdapter.setAudioSinkMuted(muted);
        }
    }

    @Override
    public void setVideoSrcMuted(boolean muted) {
        if (m_callAdapter != null) {
            m_callAdapter.setVideoSrcMuted(muted);
        }
    }

    @Override
    public void setVideoSinkMuted(boolean muted) {
        if (m_callAdapter != null) {
            m_callAdapter.setVideoSinkMuted(muted);
        }
    }

    //
    // Public Methods: called by ICallAdapter
    //

    public void onCallIsEncrypted() {
        m_callEventDispatcher.onCallIsEncrypted();
    }

    public void onCallState(CallState value, CallError error) {
        // The state is stored before any event fires, so listeners reading getCallState see the
        // new value; states not named in the switch change the field but fire nothing.
        m_callState = value;
        if (error == null) {
            switch (m_callState) {
            case Connecting:
                m_callEventDispatcher.onCallIsConnecting();
                break;

            case Connected:
                m_callEventDispatcher.onCallDidConnect();
                break;

            case Disconnected:
                m_callEventDispatcher.onCallDidDisconnect();
                // Listeners hear of the disconnect before reset, so they can still read
                // participants and parameters while handling it.
                reset();
                break;
            }
        }
        else {
            // Cleared first: a failover (MeetingController.onCallDidFail, -717) connects the next
            // adapter from inside this callback.
            reset();
            m_callEventDispatcher.onCallDidFail(error);
        }
    }

    public void onServerDidSendMessage(String message) {
        m_callEventDispatcher.onServerDidSendMessage(message);
    }

    public void onNetworkConditionDidChange(int packetLoss, int latency) {
        m_callEventDispatcher.onNetworkConditionDidChange(packetLoss, latency);
    }

    public void onParticipantDidEnter(String cuid, Map<String, String> properties) {
        // The Participant is built from the adapter's property map, and its name is then made
        // unique before it is stored.
        Participant participant = new Participant(cuid, properties);

        // ensure unique name; de-duplicate by appending (2), (3), (4), etc.
        String nameOrig = participant.getName();
        // Example: with "Ann" and "Ann(2)" taken, n goes to 2, then to 3, so the newcomer is
        // renamed "Ann(3)"; since n starts at 1 and is incremented before use, the first duplicate
        // always gets "(2)".
        String name = nameOrig;
        if (m_names.contains(name)) {
            int n = 1;
            while (true) {
                name = nameOrig + "(" + String.valueOf(++n) + ")";
                if (!m_names.contains(name)) {
                    participant.setName(name);
                    break;
                }
            }
        }
        // The final name is reserved here; onParticipantDidLeave frees it using the participant's
        // current name.
        m_names.add(name);

        if (participant.isLocal()) {
            m_localParticipant = participant;
        }

        // The map entry is stored before the event fires, so listeners can look the newcomer up by
        // CUID.
        putParticipantByCUID(cuid, participant);

        m_participantEventDispatcher.onParticipantDidEnter(participant);
    }

    public void onParticipantDidLeave(String cuid) {
        Participant participant = getParticipantByCUID(cuid);

        // A leaving speaker gets a speaking-off event and the speaker slot is cleared before the
        // leave event is sent.
        if (participant.isSpeaking()) {
            onParticipantIsSpeaking(participant, false);
            m_participantSpeaking = null;
        }

        m_participantEventDispatcher.onParticipantDidLeave(participant);

        if (participant.isLocal()) {
            m_localParticipant = null;
        }

        // The entry and its name are removed only after the leave event, so listeners can still
        // find the participant by CUID while handling it.
        removeParticipantByCUID(cuid);
        m_names.remove(participant.getName());
    }

    public void onParticipantDidSendChatMessage(String cuid, String message, boolean privateChat) {
        Participant participant = getParticipantByCUID(cuid);
        // The time stamp is taken here when the message arrives; the adapter supplies none.
        Date date = new Date();
        m_participantEventDispatcher.onParticipantDidSendChatMessage(participant, message, privateChat, date);
    }

    public void onParticipantHasAudioSink(String cuid, boolean value) {
        // This and the similar callbacks below follow one pattern: look up by CUID, set the flag
        // on the stored Participant, then fire the same-named event, so listeners read the already
        // updated object.
        Participant participant = getParticipantByCUID(cuid);
        participant.setHasAudioSink(value);
        m_participantEventDispatcher.onParticipantHasAudioSink(participant, value);
    }

    public void onParticipantHasAudioSrc(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setHasAudioSrc(value);
        m_participantEventDispatcher.onParticipantHasAudioSrc(participant, value);
    }

    public void onParticipantHasVideoSink(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setHasVideoSink(value);
        m_participantEventDispatcher.onParticipantHasVideoSink(participant, value);
    }

    public void onParticipantHasVideoSrc(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setHasVideoSrc(value);
        m_participantEventDispatcher.onParticipantHasVideoSrc(participant, value);
    }

    public void onParticipantHasContentSink(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setHasContentSink(value);
        m_participantEventDispatcher.onParticipantHasContentSink(participant, value);
    }

    public void onParticipantHasContentSrc(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setHasContentSrc(value);
        m_participantEventDispatcher.onParticipantHasContentSrc(participant, value);
    }

    public void onParticipantIsChatCapable(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsChatCapable(value);
        m_participantEventDispatcher.onParticipantIsChatCapable(participant, value);
    }

    public void onParticipantIsFeccCapable(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsFeccCapable(value);
        m_participantEventDispatcher.onParticipantIsFeccCapable(participant, value);
    }

    /**
     * Private: the speaking, lecturing and presenting flags change only through the ...DidChange
     * callbacks, plus onParticipantDidLeave for speaking, which keep the matching slot field in
     * step.
     */
    private void onParticipantIsSpeaking(Participant participant, boolean value) {
        participant.setIsSpeaking(value);
        m_participantEventDispatcher.onParticipantIsSpeaking(participant, value);
    }

    private void onParticipantIsLecturing(Participant participant, boolean value) {
        participant.setIsLecturing(value);
        m_participantEventDispatcher.onParticipantIsLecturing(participant, value);
    }

    public void onParticipantIsModerating(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsModerating(value);
        m_participantEventDispatcher.onParticipantIsModerating(participant, value);
    }

    private void onParticipantIsPresenting(Participant participant, boolean value) {
        participant.setIsPresenting(value);
        m_participantEventDispatcher.onParticipantIsPresenting(participant, value);
    }

    @Override
    public void onParticipantIsRequesting(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsRequesting(value);
        m_participantEventDispatcher.onParticipantIsRequesting(participant, value);
    }

    public void onParticipantIsReceivingAudio(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsReceivingAudio(value);
        m_participantEventDispatcher.onParticipantIsReceivingAudio(participant, value);
    }

    public void onParticipantIsReceivingVideo(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsReceivingVideo(value);
        m_participantEventDispatcher.onParticipantIsReceivingVideo(participant, value);
    }

    public void onParticipantIsReceivingContent(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsReceivingContent(value);
        m_participantEventDispatcher.onParticipantIsReceivingContent(participant, value);
    }

    public void onParticipantIsSendingAudio(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsSendingAudio(value);
        m_participantEventDispatcher.onParticipantIsSendingAudio(participant, value);
    }

    public void onParticipantIsSendingVideo(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsSendingVideo(value);
        m_participantEventDispatcher.onParticipantIsSendingVideo(participant, value);
    }

    public void onParticipantIsSendingContent(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsSendingContent(value);
        m_participantEventDispatcher.onParticipantIsSendingContent(participant, value);
    }

    public void onParticipantIsAudioMutedAtServer(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsAudioMutedAtServer(value);
        m_participantEventDispatcher.onParticipantIsAudioMutedAtServer(participant, value);
    }

    public void onParticipantIsVideoMutedAtServer(String cuid, boolean value) {
        Participant participant = getParticipantByCUID(cuid);
        participant.setIsVideoMutedAtServer(value);
        m_participantEventDispatcher.onParticipantIsVideoMutedAtServer(participant, value);
    }

    public void onModeratorDidLockMeeting() {
        m_moderatorEventDispatcher.onModeratorDidLockMeeting();
    }

    public void onModeratorDidUnlockMeeting() {
        m_moderatorEventDispatcher.onModeratorDidUnlockMeeting();
    }

    public void onSpeakerDidChange(String cuid) {
        Participant participant = getParticipantByCUID(cuid);
        // A null or unknown CUID maps to null and ends speaking with no new speaker; repeating the
        // current speaker fires nothing. Example: A speaking, then B gives A off and B on; then an
        // unknown CUID gives B off and an empty slot.
        if (m_participantSpeaking != participant) {
            if (m_participantSpeaking != null) {
                onParticipantIsSpeaking(m_participantSpeaking, false);
            }
            if (participant != null) {
                onParticipantIsSpeaking(participant, true);
            }
            m_participantSpeaking = participant;
        }
    }

    @Override
    public void onLecturerDidChange(String cuid) {
        Participant participant = getParticipantByCUID(cuid);
        // Same rules as onSpeakerDidChange, for the lecturer slot and its flag.
        if (m_participantLecturing != participant) {
            if (m_participantLecturing != null) {
                onParticipantIsLecturing(m_participantLecturing, false);
            }
            if (participant != null) {
                onParticipantIsLecturing(participant, true);
            }
            m_participantLecturing = participant;
        }
    }

    public void onPresenterDidChange(String cuid) {
        Participant participant = getParticipantByCUID(cuid);
        // Start and finish events frame presenter changes: finish fires only when a presenter goes
        // with no successor, start when a presenter appears after none or after a local one.
        // Example: none to A gives start and enter A; A to B with A remote gives leave A and enter
        // B, with no start; B to none gives finish, then leave B.
        if (m_participantPresenting != participant) {
            if (m_participantPresenting != null) {
                if (participant == null) {
                    m_presenterEventDispatcher.onPresentationDidFinish();
                }
                m_presenterEventDispatcher.onPresenterDidLeave(m_participantPresenting);
                onParticipantIsPresenting(m_participantPresenting, false);
            }
            if (participant != null) {
                if (m_participantPresenting == null || m_participantPresenting.isLocal()) {
                    m_presenterEventDispatcher.onPresentationDidStart();
                }
                m_presenterEventDispatcher.onPresenterDidEnter(participant);
                onParticipantIsPresenting(participant, true);
            }
            m_participantPresenting = participant;
        }
    }

    public void onPresentationGranted(boolean value) {
        m_presenterEventDispatcher.onPresentationGranted(value);
    }

    public void onPresentationRequested(boolean value, String cuid) {
        // An unknown CUID reaches listeners as a null presenter.
        Participant presenter = getParticipantByCUID(cuid);
        m_presenterEventDispatcher.onPresentationRequested(value, presenter);
    }

    public void onLocalVideoCaptureDeviceProxy(VideoCaptureDeviceProxy value) {
        // Each call starts a fresh capture thread; camera opening posted by useVideoCamera then
        // runs there, away from the UI thread.
        m_localVideoCaptureDeviceProxy = value;
        m_localVideoCaptureHandlerThread = new HandlerThread("localVideoCaptureHandlerThread", Process.THREAD_PRIORITY_DEFAULT);
        m_localVideoCaptureHandlerThread.start();
        m_localVideoCaptureHandler = new Handler(m_localVideoCaptureHandlerThread.getLooper());
    }

    public void onLocalVideoView(SurfaceView value) {
        // Runs on whatever thread calls it: the UI thread when reached through
        // dispatchLocalVideoView, the caller's thread when reached from disconnect.
        m_localVideoView = value;
        m_localVideoViewDispatcher.onLocalVideoView(m_localVideoView);
    }

    public void onLocalVideoLayer(VideoLayerLocal value) {
        m_localVideoLayer = value;
        m_videoEventDispatcher.onLocalVideoLayer(m_localVideoLayer);
    }

    public void onLocalVideoSize(int width, int height) {
        m_localVideoSize = new VideoSize(width, height);
        m_videoEventDispatcher.onLocalVideoSize(m_localVideoSize);
    }

    public void onRemoteVideoLayer(VideoLayerRemote value) {
        m_remoteVideoLayer = value;
        m_videoEventDispatcher.onRemoteVideoLayer(m_remoteVideoLayer);
    }

    public void onRemoteVideoSize(int width, int height) {
        m_remoteVideoSize = new VideoSize(width, height);
        m_videoEventDispatcher.onRemoteVideoSize(m_remoteVideoSize);
    }

    //
    // Private Methods: camera initialization
    //

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private int getCameraCallbackBufferSize(Camera camera) {
        // Bytes in one preview frame, from its bits per pixel; for 640x480 NV21 at 12 bits per
        // pixel that is 640*480*12/8 = 460800. Dividing last keeps the half byte per pixel from
        // being lost.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int bpp = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
        return (size.width * size.height * bpp) / 8;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void logCameraParameters(Camera camera) {
        // Only logs at warning level; none of the values read here are used further, and nothing
        // on the camera changes.
        Camera.Parameters cameraParameters = camera.getParameters();

        // log camera supported formats
        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
            Log.w("SupportedPreviewSize", "{" + String.valueOf(supportedPreviewSize.width) + "," + String.valueOf(supportedPreviewSize.height) + "}");
        }

        List<int[]> supportedPreviewFpsRange = cameraParameters.getSupportedPreviewFpsRange();
        for (int [] fpsRange : supportedPreviewFpsRange) {
            Log.w("SupportedPreviewFpsRange", "{" + String.valueOf(fpsRange[0]) + "," + String.valueOf(fpsRange[1]) + "}");
        }

        List<Integer> supportedPreviewFrameRates = cameraParameters.getSupportedPreviewFrameRates();
        for (Integer supportedPreviewFrameRate : supportedPreviewFrameRates) {
            Log.w("SupportedPreviewFrameRate", String.valueOf(supportedPreviewFrameRate));
        }

        Camera.Size defaultPreviewSize = cameraParameters.getPreviewSize();
        Log.w("DefaultPreviewSize", "{" + String.valueOf(defaultPreviewSize.width) + "," + String.valueOf(defaultPreviewSize.height) + "}");

        int[] defaultPreviewFpsRange = new int[2];
        cameraParameters.getPreviewFpsRange(defaultPreviewFpsRange);
        Log.w("DefaultPreviewFpsRange", "{" + String.valueOf(defaultPreviewFpsRange[0]) + "," + String.valueOf(defaultPreviewFpsRange[1]) + "}");

        Log.w("DefaultPreviewFrameRate", String.valueOf(cameraParameters.getPreviewFrameRate()));
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static VideoSize getBestCameraPreviewSize(Camera camera, Camera.Parameters parameters, int width) {
        // Picks the smallest supported width at or above the requested one, and falls back to the
        // widest one below it only when none reaches it. Example: widths 320, 640 and 1280 with
        // 800 requested give 1280 with its height; with 2000 requested, 1280 again, from the lower
        // group. An empty list gives 0x0.
        int bestLowerWidth = 0, bestLowerHeight = 0;
        int bestHigherWidth = Integer.MAX_VALUE, bestHigherHeight = Integer.MAX_VALUE;
        int height;

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            // Widths below the target compete on how far below they are; equal or wider ones on
            // how far above, so an exact match lands in the higher group with distance 0. Ties
            // keep the earlier size.
            if (width > size.width) {
                if (width - size.width < width - bestLowerWidth) {
                    bestLowerWidth = size.width;
                    bestLowerHeight = size.height;
                }
            }
            else {
                if (size.width - width < bestHigherWidth - width) {
                    bestHigherWidth = size.width;
                    bestHigherHeight = size.height;
                }
            }
        }

        // MAX_VALUE still in place means no supported width reached the target.
        if (bestHigherWidth == Integer.MAX_VALUE) {
            width = bestLowerWidth;
            height = bestLowerHeight;
        }
        else {
            width = bestHigherWidth;
            height = bestHigherHeight;
        }

        return new VideoSize(width, height);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void setCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<int[]> fpsRanges;

        // retrieve video capture size and rate
        int videoCaptureWidth = m_callParameters.getVideoCaptureWidth();
        int videoCaptureRate = m_callParameters.getVideoCaptureRate();
        // Camera fps ranges are in thousandths of a frame per second, so a rate of 30 becomes
        // 30000.
        int videoCaptureRateScaled = videoCaptureRate * 1000;

        // set preview size
        VideoSize videoSize = getBestCameraPreviewSize(camera, parameters, videoCaptureWidth);
        int width = videoSize.getWidth();
        int height = videoSize.getHeight();
        parameters.setPreviewSize(width, height);
        Log.w("SetPreviewSize", "{" + String.valueOf(width) + "," + String.valueOf(height) + "}");

        // set preview rate
        fpsRanges = parameters.getSupportedPreviewFpsRange();
        boolean areRatesSet = false;
        for (int[] fpsRange: fpsRanges) {
            if ((fpsRange[0] == videoCaptureRateScaled) &&
                (fpsRange[1] == videoCaptureRateScaled)) {
                parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                areRatesSet = true;
                Log.w("SetPreviewFpsRange", "{" + String.valueOf(fpsRange[0]) + "," + String.valueOf(fpsRange[1]) + "}");
                break;
            }
        }
        if (!areRatesSet) {
            for (int[] fpsRange: fpsRanges) {
                if ((fpsRange[0] <= videoCaptureRateScaled) &&
                    (videoCaptureRateScaled <= fpsRange[1])) {
                    parameters.setPreviewFpsRange(fpsRange[0], videoCaptureRateScaled);
                    Log.w("SetPreviewFpsRange2", "{" + String.valueOf(fpsRange[0]) + "," + String.valueOf(videoCaptureRateScaled) + "}");
                    break;
                }
            }
        }

        // set preview frame rate
        List<Integer> rateNumbers = parameters.getSupportedPreviewFrameRates();
        for (Integer rate : rateNumbers) {
            if (rate == videoCaptureRate) {
                parameters.setPreviewFrameRate(rate);
                Log.w("SetPreviewFrameRate", String.valueOf(rate));
                break;
            }
        }

        // set parameters
        try {
            camera.setParameters(parameters);
        } catch (Exception ex) {
            Log.w("Exception", ":" + ex.getMessage());
            for (int[] fpsRange : fpsRanges) {
                if ((fpsRange[0] <= videoCaptureRateScaled) &&
                    (videoCaptureRateScaled <= fpsRange[1])) {
                    parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                    Log.w("SetPreviewFpsRange3", "{" + String.valueOf(fpsRange[0]) + "," + String.valueOf(fpsRange[1]) + "}");
                }
            }
            camera.setParameters(parameters);
        }

        // Set capture format, but do NOT start video capture
        if (m_localVideoCaptureDeviceProxy != null) {
            // The size sent is the preview size chosen above, not the requested capture width.
            m_localVideoCaptureDeviceProxy.setVideoCaptureFormat(ImageFormat.NV21, width, height, videoCaptureRate);
        }
    }

    /**
     * Swaps the preview callback under the lock, releasing the old one first, and returns whether
     * one was released; openVideoCamera uses that to tell a camera switch from a first open. A new
     * callback gets the current rotation before setRotation can reach it.
     */
    private boolean setLocalVideoPreviewCallback(VideoPreviewCallback callback) {
        boolean changed = false;
        synchronized (m_localVideoPreviewCallbackLock) {
            if (m_localVideoPreviewCallback != null) {
                m_localVideoPreviewCallback.release();
                changed = true;
            }
            if (callback != null) {
                callback.setRotation(m_rotation);
            }
            m_localVideoPreviewCallback = callback;
        }
        return changed;
    }

    //
    // Public Methods: Camera control
    //

    @Override
    public void setRotation(int value) {
        // Stored and applied under the same lock as the swap, so a callback installed at the same
        // time gets the new value either on install or from this call.
        synchronized (m_localVideoPreviewCallbackLock) {
            if (m_localVideoPreviewCallback != null) {
                m_localVideoPreviewCallback.setRotation(value);
            }
            m_rotation = value;
        }
    }

    @Override
    public boolean hasVideoCamera(VideoCamera videoCamera) {
        // Scans every camera for one whose facing matches, the same search as openVideoCamera but
        // without opening anything.
        boolean result = false;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == videoCamera.facing) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void useVideoCamera(final VideoCamera videoCamera) {
        // Opening is queued on the capture thread, so calls return at once and run one at a time
        // in the order they were posted.
        m_localVideoCaptureHandler.post(new Runnable() {
            public void run() {
                openVideoCamera(videoCamera);
            }
        });
    }

    /**
     * Releases the current preview callback, then opens the first camera with the requested
     * facing, sets its size and rate, queues frame buffers, installs a new preview callback and
     * starts a preview, unmuting video. Any path without a camera, whether a null videoCamera, no
     * matching facing or an exception, ends with video muted and a null local view, so null acts
     * as switching the camera off.
     */
    protected void openVideoCamera(VideoCamera videoCamera) {
        boolean hadPreviewCallback = setLocalVideoPreviewCallback(null);

        Camera camera = null;
        try {
            if (videoCamera != null) {
                // find camera for given facing
                int cameraId = -1;
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraCount = Camera.getNumberOfCameras();
                for (int i = 0; i < cameraCount; ++i) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == videoCamera.facing) {
                        cameraId = i;
                        break;
                    }
                }

                // open camera
                if (cameraId != -1) {
                    camera = Camera.open(cameraId);
                    if (camera != null) {
                        // Log and set video capture format
                        logCameraParameters(camera);
                        setCameraParameters(camera);

                        // Add video data buffers to the camera callback queue
                        int cameraCallbackBufferSize = getCameraCallbackBufferSize(camera);
                        // Two buffers, or three with the hardware codec enabled, each holding one
                        // full frame; the camera fills them in turn, so the count bounds how many
                        // frames can be held at once.
                        camera.addCallbackBuffer(new byte[cameraCallbackBufferSize]);
                        camera.addCallbackBuffer(new byte[cameraCallbackBufferSize]);
                        if (m_callParameters.getEnableVideoHWCodec()) {
                            camera.addCallbackBuffer(new byte[cameraCallbackBufferSize]);
                        }

                        // Set callback for received frames
                        VideoPreviewCallback videoPreviewCallback = new VideoPreviewCallback(camera, cameraInfo, m_localVideoCaptureDeviceProxy);
                        setLocalVideoPreviewCallback(videoPreviewCallback);

                        // update local video mirroring
                        m_localVideoMirrored = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                        if (m_localVideoLayer != null) {
                            if (hadPreviewCallback == true) {
                                m_localVideoLayer.setRotated();
                            }
                            m_localVideoLayer.setMirrored(m_localVideoMirrored);
                        }


                        // From HONEYCOMB on, the preview goes to an off-screen SurfaceTexture
                        // built and attached by reflection, so no view is dispatched on this path
                        // and the callback starts the preview itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            Class<?> SurfaceTextureClass = Class.forName("android.graphics.SurfaceTexture");

                            Constructor<?> SurfaceTextureConstructor = SurfaceTextureClass.getConstructor(int.class);
                            m_localVideoTexture = SurfaceTextureConstructor.newInstance(0);

                            Method setPreviewTextureMethod = Camera.class.getMethod("setPreviewTexture", SurfaceTextureClass);
                            setPreviewTextureMethod.invoke(camera, m_localVideoTexture);

                            videoPreviewCallback.startPreview();
                        }
                        else {
                            // For Android <3.0, the preview is shown through a SurfaceView.
                            SurfaceView surfaceView = new SurfaceView(m_context);
                            surfaceView.getHolder().addCallback(videoPreviewCallback);
                            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                            dispatchLocalVideoView(surfaceView);
                        }

                        // Success path: unmutes video through setVideoSrcMuted, which does nothing
                        // if no adapter is set, and skips the muting below.
                        setVideoSrcMuted(false);
                        return;
                    }
                }
            }
        }
        catch (Throwable ex) {
            Log.e("CallController", "failed to open camera", ex);
            // A camera that its preview callback never took is released here.
            synchronized (m_localVideoPreviewCallbackLock) {
                if (camera != null && m_localVideoPreviewCallback == null) {
                    camera.release();
                }
            }
        }

        setVideoSrcMuted(true);
        dispatchLocalVideoView(null);
    }

    private void dispatchLocalVideoView(final SurfaceView surfaceView) {
        // Posts to the main looper so camera-driven view changes reach listeners on the UI thread,
        // even when the camera opens on the capture thread.
        m_mainLoopHandler.post(new Runnable() {
            public void run() {
                onLocalVideoView(surfaceView);
            }
        });
    }

}
