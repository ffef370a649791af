/*
 * Pairs this device with a nearby XT for the current meeting. It talks over HTTP to the meeting
 * server's handler and, when pairing by address, to the XT itself. Every network step runs in a
 * background ManagedTask, which first makes sure an AirPairInfo is loaded and reloads it when a
 * response reports the ID as invalid. Detection can play an ultrasonic sound, then polls for XTs
 * and fills the shared detected list. Connecting moves ConnectionState to connecting and arms a 20
 * second timeout on the main looper; pin and dial events from AirPairSDSEventListener then cancel
 * or rearm that timeout, and a dial success marks the XT connected, with every outcome reported to
 * the single IAirPairListener.
 */
package com.calmelio.ctm.android.client.air_pair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calmelio.ctm.android.air_pair.AirPairInfo;
import com.calmelio.ctm.android.air_pair.AirPairSDSEventListener;
import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.air_pair.http.AirPairChooseXTRequest;
import com.calmelio.ctm.android.air_pair.http.AirPairChooseXTResponse;
import com.calmelio.ctm.android.air_pair.http.AirPairConnectXTRequest;
import com.calmelio.ctm.android.air_pair.http.AirPairDetectXTByIPRequest;
import com.calmelio.ctm.android.air_pair.http.AirPairDetectXTRequest;
import com.calmelio.ctm.android.air_pair.http.AirPairDetectXTResponse;
import com.calmelio.ctm.android.air_pair.http.AirPairDisconnectXTRequest;
import com.calmelio.ctm.android.air_pair.http.AirPairInfoRequest;
import com.calmelio.ctm.android.air_pair.http.AirPairInfoResponse;
import com.calmelio.ctm.android.air_pair.http.AirPairStopXTRequest;
import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.http.HTTPConnectionHandler;
import com.calmelio.ctm.android.meeting.Helper;
import com.calmelio.ctm.android.meeting.MeetingController;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class AirPairManager implements IAirPairState, AirPairSDSEventListener {

    /**
     * In milliseconds; every armed timeout waits this long before connectionFailedRunnable may
     * report a failure.
     */
    private static final int CONNECTION_TIMEOUT = 20 * 1000;
    /**
     * Bound shared by the detection polling loop and both connect loops; each loop sends at most
     * this many rounds of requests.
     */
    private static final int MAX_REQUEST_ATTEMPT_COUNT = 3;

    public static final String TAG = "AirPair";
    private static final String DETECTOIN_TASK = "detection task";
    private final String defUserName;
    /**
     * Volatile because background tasks write it in updateAirPairInfo while event callbacks and
     * other tasks read it; it stays null until a first info request succeeds.
     */
    private volatile AirPairInfo airPairInfo;

    /**
     * The same list object is handed out by getDetectedXTList and to onDetected, so its contents
     * change under callers whenever detection or disconnect clears or refills it.
     */
    private final List<AirPairXT> detectedXTList;
    private final HTTPConnectionHandler sdsHandler;
    private final MeetingController meetingController;
    /**
     * Bound to the main looper, so connectionFailedRunnable always runs there;
     * removeCallbacksAndMessages(null) drops every pending timeout at once.
     */
    private final Handler timeoutHandler;

    /**
     * Records which XT is connecting or connected and with which pin; connect, disconnect, the
     * timeout runnable and the event callbacks all move it.
     */
    private ConnectionState conState;
    private boolean isDetecting;
    private IAirPairListener airPairListener;
    /**
     * Both flags are reset by each connect call and keep a repeated server event from being
     * handled twice in one attempt; the pin flag also stops the timeout from failing an attempt
     * that is waiting for the user.
     */
    private boolean hasPinEventAlreadyReceived;
    private boolean hasDialSuccedeedEventAlreadyReceived;

    /**
     * Registers for server events at once, so release must be called to unregister; the default
     * user name is used whenever the local participant or its name is missing.
     */
    public AirPairManager(MeetingController meetingController) {
        this.meetingController = meetingController;
        meetingController.addAirPairEventListener(this);
        detectedXTList = new ArrayList<>();
        sdsHandler = meetingController.getHTTPAPIHandler();
        timeoutHandler = new Handler(Looper.getMainLooper());
        conState = new ConnectionState();
        defUserName = meetingController.getContext().getString(R.string.str_SCOPIAmobileuser);
    }

    /**
     * Builds a new handler aimed at the XT's own address rather than the meeting server, backed by
     * the app's package-named private preferences; the connect-by-address loop builds one per
     * attempt.
     */
    private HTTPConnectionHandler createXTConnectionHandler(String serverAddress) {
        Context ctx = meetingController.getContext();
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getApplicationInfo().packageName, Context.MODE_PRIVATE);
        HTTPConnectionHandler xtHandler = new HTTPConnectionHandler(prefs);
        xtHandler.setBaseURL(Helper.buildWebAppURL(serverAddress, "web/airpair/airpair.php", false));
        xtHandler.setUserAgent("Scopia Mobile Android v3.3");
        return xtHandler;
    }

    /**
     * Loads the pairing info when none exists, or reloads it when isInvalid is true. oldID is read
     * before the lock so that, inside it, a reload only happens if no other thread replaced the
     * info meanwhile: if two tasks both see invalid ID "A", the first reloads to "B" and the
     * second finds "B" unequal to "A" and skips. An exception is only printed and leaves
     * airPairInfo unchanged.
     */
    private void updateAirPairInfo(final boolean isInvalid) {
        String oldID = airPairInfo != null ? airPairInfo.getID() : null;
        if (airPairInfo == null || isInvalid) {
            synchronized (AirPairInfo.class) {
                if (airPairInfo == null || airPairInfo.getID().equals(oldID) && isInvalid) {
                    try {
                        Log.d(TAG, "Update air pair id ...  isInvalid=" + isInvalid);
                        // Detected XTs are dropped whenever the info is replaced; the clear is
                        // posted to the main looper instead of run on this background thread, so
                        // it may land after the request below returns.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                detectedXTList.clear();
                            }
                        });
                        String meetingID = meetingController.getMeeting().getMeetingID();
                        IParticipant localParticipant = meetingController.getLocalParticipant();
                        String cuid = localParticipant != null ? localParticipant.getCUID() : "";
                        String name = localParticipant != null && localParticipant.getName() != null ? localParticipant.getName() : defUserName;
                        // Sends the meeting ID, the participant's CUID (empty with no local
                        // participant), the display name and the first non-loopback IPv4 address,
                        // which may be null.
                        AirPairInfoResponse res = sdsHandler.sendRequest(new AirPairInfoRequest(meetingID, cuid, name, getIPv4LocalAddress()));
                        airPairInfo = res.getAirPairInfo();
                        logResponse(res);
                        Log.d(TAG, "air pair id: " + (airPairInfo != null ? airPairInfo.getID() : "null"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Public detection always includes the ultrasonic sound.
     */
    public void detect() {
        detect(true);
    }

    /**
     * Starts a background detection tagged DETECTOIN_TASK so cancelDetection and release can stop
     * it. A call while one is running is ignored with a warning; the list is emptied before the
     * task starts so callers see no stale XTs.
     */
    @SuppressLint("StaticFieldLeak")
    private void detect(final boolean useUltrasonicSound) {
        Log.d(TAG, "detect useUltrasonicSound: " + useUltrasonicSound);
        // Only one detection runs at a time. The flag is reset in onResult, or in onCancelled for
        // a cancelled task that returns null.
        if (!isDetecting) {
            isDetecting = true;
            detectedXTList.clear();
            AsyncTaskHelper.ManagedTask<Void, Void, List<AirPairXT>> task = new AsyncTaskHelper.ManagedTask<Void, Void, List<AirPairXT>>(
                    DETECTOIN_TASK) {
                @Override
                protected List<AirPairXT> doTaskInBackground(Void... voids) {
                    // Starts empty, so when no info can be loaded the result is an empty list
                    // rather than null.
                    List<AirPairXT> xtToConnectList = new ArrayList<>();
                    updateAirPairInfo(false);
                    if (airPairInfo != null) {
                        try {
                            AirPairDetectXTResponse res = sdsHandler.sendRequest(new AirPairDetectXTRequest(airPairInfo.getID(), null));
                            logResponse(res);
                            // This first request is sent before the sound plays; an invalid-ID
                            // answer reloads the info, so the sound below is built from the
                            // reloaded airPairInfo.
                            if (isAirPairIdInvalidate(res)) {
                                updateAirPairInfo(true);
                            }

                            // play the ultrasonic sound with microphone and speaker muted
                            if (useUltrasonicSound) {
                                // The current mute states are saved for the finally block: the
                                // microphone is unmuted only if it was live before, and the
                                // speaker goes back to its saved state even if playing throws.
                                boolean muted = meetingController.isMicrophoneMuted();
                                boolean spackerMuted = meetingController.isSpeakerMuted();
                                meetingController.muteMicrophone();
                                meetingController.muteSpeaker(true);
                                try {
                                    UltraSonicSoundGenerator.play(meetingController.getContext(), airPairInfo, this);
                                    // The one second pause keeps microphone and speaker muted a
                                    // little past the return of play.
                                    Thread.sleep(1000);
                                } finally {
                                    if (!muted) {
                                        meetingController.unmuteMicrophone();
                                    }
                                    meetingController.muteSpeaker(spackerMuted);
                                }
                            }

                            // Polls up to three times, about a second apart, and stops early once
                            // a connect starts, the task is cancelled, or a successful reply lists
                            // at least one XT. The result is the first non-empty list, or else the
                            // latest successful empty one.
                            for (int i = 0; !conState.isConnecting() && !isCancelled() && i < MAX_REQUEST_ATTEMPT_COUNT; i++) {
                                res = sdsHandler.sendRequest(new AirPairDetectXTRequest(airPairInfo.getID(), null));
                                logResponse(res);
                                if (res.hasSucceeded()) {
                                    xtToConnectList = res.getXTList();
                                    Log.d(TAG, "detectected xt count: " + xtToConnectList.size());
                                    if (xtToConnectList.size() > 0) {
                                        break;
                                    }
                                } else if (isAirPairIdInvalidate(res)) {
                                    updateAirPairInfo(true);
                                }
                                // Also runs after a failed request, spacing every retry; a
                                // successful non-empty reply breaks out before reaching it.
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return xtToConnectList;
                }

                @Override
                protected void onResult(List<AirPairXT> result) {
                    isDetecting = false;
                    if (result != null) {
                        // the connect thread may have updated the connection state meanwhile, keep the active xt in sync
                        detectedXTList.addAll(result);
                        if (conState.getXT() != null) {
                            // indexOf relies on AirPairXT.equals, so the newly detected object
                            // equal to the held XT replaces it in ConnectionState.
                            int index = detectedXTList.indexOf(conState.getXT());
                            if (index >= 0) {
                                conState.updateXT(detectedXTList.get(index));
                            }
                        }
                    }

                    Log.d(TAG, "detecting done");
                    if (airPairListener != null) {
                        // The listener gets the same list object that getDetectedXTList returns,
                        // not a copy.
                        airPairListener.onDetected(detectedXTList);
                    }
                }

                @Override
                protected void onCancelled(List<AirPairXT> xts) {
                    // deliver a partial result like a normal one
                    isDetecting = false;
                    if (xts != null) {
                        // A cancelled detection still delivers what it found. A null result skips
                        // onResult, but the flag is reset above.
                        onResult(xts);
                    }
                }
            };
            task.execute();
        } else {
            Log.w(TAG, "already detectecting");
        }
    }

    /**
     * The polling loop checks isCancelled before each round, so a cancelled detection sends no
     * further detect requests.
     */
    public void cancelDetection() {
        AsyncTaskHelper.cancelTasks(DETECTOIN_TASK);
    }

    /**
     * Pairs with an XT known only by its address. The XT is first sent this device's pairing info
     * directly, then the server is asked to detect that address; success arms the timeout, and the
     * outcome arrives later through the event callbacks or connectionFailedRunnable.
     */
    public void connect(String xtIP) {
        Log.d(TAG, "connect xt by ip, ip: " + xtIP + " ...");
        if (!conState.isConnecting()) {
            // The XT is built from the address alone and held as connecting with no pin.
            conState.connecting(new AirPairXT(xtIP), null);
            hasPinEventAlreadyReceived = false;
            hasDialSuccedeedEventAlreadyReceived = false;
            // disable the timeout of this XT
            timeoutHandler.removeCallbacksAndMessages(null);
            // Passes the same key that connect and disconnect tasks are created with, before this
            // task starts.
            AsyncTaskHelper.cancelTasks(this);
            AsyncTaskHelper.ManagedTask<Void, Void, Void> task = new AsyncTaskHelper.ManagedTask<Void, Void, Void>(this) {
                @Override
                protected Void doTaskInBackground(Void... params) {
                    updateAirPairInfo(false);
                    if (airPairInfo != null) {
                        try {
                            // After three failed rounds the failure runnable is posted to the main
                            // looper at once; it reports failure only if the state is still
                            // connecting with no pin event.
                            for (int i = 0; i < MAX_REQUEST_ATTEMPT_COUNT; i++) {
                                String userName = meetingController.getLocalParticipant() != null ?
                                        meetingController.getLocalParticipant().getName() != null ?
                                                meetingController.getLocalParticipant().getName() : defUserName : defUserName;
                                AirPairDetectXTByIPRequest detectByIPRequest = new AirPairDetectXTByIPRequest(airPairInfo, userName, getIPv4LocalAddress());
                                // This request goes to the XT's own address through a new handler,
                                // not through the meeting server handler.
                                AbstractXMLResponse confirmDetectionResponse = createXTConnectionHandler(xtIP).sendRequest(detectByIPRequest);
                                logResponse(confirmDetectionResponse);
                                if (confirmDetectionResponse.hasSucceeded()) {
                                    // The wait grows each round: 2 s on the first attempt, 4 s on
                                    // the second and 6 s on the third, before the server is asked
                                    // to detect the XT at that address.
                                    Thread.sleep((i + 1) * 2000);
                                    AirPairDetectXTRequest detectXTRequest = new AirPairDetectXTRequest(airPairInfo.getID(), xtIP);
                                    AirPairDetectXTResponse detectXTResponse = sdsHandler.sendRequest(detectXTRequest);
                                    logResponse(detectXTResponse);
                                    if (detectXTResponse.hasSucceeded()) {
                                        // Returning here skips the failure post below; from now on
                                        // the timeout ends the attempt unless a dial or pin event
                                        // arrives first.
                                        timeoutHandler.postDelayed(connectionFailedRunnable, CONNECTION_TIMEOUT);
                                        Log.d(TAG, "start timeout");
                                        return null;
                                    } else if (isAirPairIdInvalidate(detectXTResponse)) {
                                        updateAirPairInfo(true);
                                    }
                                } else if (isAirPairIdInvalidate(confirmDetectionResponse)) {
                                    updateAirPairInfo(true);
                                }
                            }

                            // failed at this point
                            timeoutHandler.post(connectionFailedRunnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                // Nothing to report here: success and failure both reach the listener through the
                // timeout runnable or the server events.
                @Override
                protected void onResult(Void voids) {
                    // nothing to do
                }
            };
            task.execute();
        } else {
            Log.w(TAG, "already connecting xt by ip, ip: " + xtIP);
        }
    }

    /**
     * Connects to a detected XT, or continues an attempt with a pin. It proceeds whenever no XT is
     * fully connected, including while another attempt is still connecting.
     */
    public void connect(final AirPairXT xt, final String pin) {
        if (!conState.isConnected() || conState.checkIsThisXtConnecting(xt, pin)) {
            // Computed before connecting() replaces the held XT. A new XT, or a locked XT with no
            // pin, needs a choose request; otherwise a connect request is sent. Example:
            // connect(xt, null) for a new xt sends choose; after onPinRequired, connect(xt,
            // "1234") finds the same XT with a pin and sends connect with that pin.
            boolean isNeedChooseRequest = !xt.equals(conState.getXT()) || pin == null && xt.getAirpairConfig() == AirPairXT.AirPairConfig.LOCKED;
            conState.connecting(xt, pin);
            hasPinEventAlreadyReceived = false;
            hasDialSuccedeedEventAlreadyReceived = false;
            // disable the timeout of this XT
            timeoutHandler.removeCallbacksAndMessages(null);
            Log.d(TAG, "connect xt with ip: " + xt.getIP() + " and pin: " + (pin != null ? "***" : null) + " ...");
            AsyncTaskHelper.ManagedTask<Void, Void, Boolean> task = new AsyncTaskHelper.ManagedTask<Void, Void, Boolean>(this) {
                @Override
                protected Boolean doTaskInBackground(Void... params) {
                    boolean isConnectionSuccess = false;
                    updateAirPairInfo(false);
                    if (airPairInfo != null) {
                        try {
                            // Up to three attempts, stopping once cancelled; a success arms the 20
                            // s timeout, which a pin or dial event later cancels.
                            for (int i = 0; !isCancelled() && i < MAX_REQUEST_ATTEMPT_COUNT; i++) {
                                if (isNeedChooseRequest) {
                                    AirPairChooseXTRequest req = new AirPairChooseXTRequest(airPairInfo.getID(), xt.getIP());
                                    AirPairChooseXTResponse res = sdsHandler.sendRequest(req);
                                    logResponse(res);
                                    if (res.hasSucceeded()) {
                                        // waiting for pin event or about to receive dial_succeedeed event
                                        timeoutHandler.postDelayed(connectionFailedRunnable, CONNECTION_TIMEOUT);
                                        Log.d(TAG, "start timeout");
                                        isConnectionSuccess = true;
                                        break;
                                    } else if (isAirPairIdInvalidate(res)) {
                                        updateAirPairInfo(true);
                                    }
                                } else {
                                    AirPairConnectXTRequest req = new AirPairConnectXTRequest(airPairInfo.getID(), xt.getIP(), pin);
                                    AbstractXMLResponse res = sdsHandler.sendRequest(req);
                                    logResponse(res);
                                    // A status code of 3 is accepted the same as success, so it
                                    // also arms the timeout.
                                    if (res.hasSucceeded() || res.getXMLStatusCode() == 3) {
                                        timeoutHandler.postDelayed(connectionFailedRunnable, CONNECTION_TIMEOUT);
                                        Log.d(TAG, "start timeout");
                                        isConnectionSuccess = true;
                                        break;
                                    } else {
                                        Log.d(TAG, "connect response: " + res.getErrorMessage());
                                        if (isAirPairIdInvalidate(res)) {
                                            updateAirPairInfo(true);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return isConnectionSuccess;
                }

                @Override
                protected void onResult(Boolean isConnectingSucceeded) {
                    // Only a false result is handled here: the state is cleared and the listener
                    // told. A true result leaves the state connecting until an event or the
                    // timeout settles it.
                    if (!isConnectingSucceeded) {
                        conState.disconnected();
                        if (airPairListener != null) {
                            airPairListener.onConnectionFailed(xt);
                        }
                    }
                }
            };
            task.execute();
        } else {
            Log.w(TAG, "already connecting, ip: " + xt.getIP());
        }
    }

    /**
     * Ends a connected XT, or cancels one still connecting, and only logs when neither. With
     * isKeepXTInTheMeeting true the XT keeps its call status and no disconnect request is sent;
     * the stop request is sent in both cases.
     */
    public void disconnect(final boolean isKeepXTInTheMeeting) {
        if (conState.isConnected() || conState.isConnecting()) {
            timeoutHandler.removeCallbacksAndMessages(null);
            // Captured before disconnected() clears the XT, since the background task and onResult
            // run after the state is already reset.
            final String meetingID = meetingController.getMeeting().getMeetingID();
            final boolean isCanceled = conState.isConnecting();
            final String xtID = conState.getXT().getID();
            if (conState.isConnected()) {
                Log.d(TAG, "disconnected, ip: " + conState.getXT().getIP());
            } else {
                Log.d(TAG, "cancel connecting, ip: " + conState.getXT().getIP());
            }

            if (!isKeepXTInTheMeeting) {
                conState.getXT().setCallStatus(AirPairXT.CallStatus.NOT_CONNECTED);
            }
            // The state is cleared before any request, so isConnected and isConnecting read false
            // at once and a new connect can start while these requests are in flight.
            conState.disconnected();
            AsyncTaskHelper.ManagedTask<Void, Void, Void> task = new AsyncTaskHelper.ManagedTask<Void, Void, Void>(this) {
                @Override
                protected Void doTaskInBackground(Void... params) {
                    if (airPairInfo != null) {
                        try {
                            if (!isKeepXTInTheMeeting) {
                                AirPairDisconnectXTRequest req = new AirPairDisconnectXTRequest(meetingID, xtID);
                                AbstractXMLResponse res = sdsHandler.sendRequest(req);
                                logResponse(res);
                            }
                            // Skipped together with the disconnect request when no info has been
                            // loaded.
                            AirPairStopXTRequest req = new AirPairStopXTRequest(airPairInfo.getID());
                            AbstractXMLResponse res = sdsHandler.sendRequest(req);
                            logResponse(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onResult(Void voids) {
                    // The listener sees the emptied list first, then onDisconnected, whose flag
                    // tells whether a pending attempt was cancelled rather than a connection
                    // ended.
                    detectedXTList.clear();
                    if (airPairListener != null) {
                        airPairListener.onDetected(detectedXTList);
                        airPairListener.onDisconnected(isCanceled);
                    }
                }
            };
            task.execute();
        } else {
            Log.w(TAG, "already disconnected");
        }
    }

    /**
     * Unregisters from server events and cancels both task groups, the connect and disconnect
     * tasks keyed by this and the detection task.
     */
    public void release() {
        meetingController.removeAirPairEventListener(this);
        AsyncTaskHelper.cancelTasks(this);
        AsyncTaskHelper.cancelTasks(DETECTOIN_TASK);
    }

    /**
     * One listener at a time, replaced on each call; null silences every callback, since each call
     * site checks for null.
     */
    public void setAirPairListener(IAirPairListener airPairListener) {
        this.airPairListener = airPairListener;
    }

    @Override
    public boolean isDetecting() {
        return isDetecting;
    }

    @Override
    public boolean isConnecting() {
        return conState.isConnecting();
    }

    @Override
    public boolean isConnected() {
        return conState.isConnected();
    }

    @Override
    public AirPairXT getXT() {
        return conState.getXT();
    }

    @Override
    public List<AirPairXT> getDetectedXTList() {
        // Returns the shared list itself, not a copy.
        return detectedXTList;
    }

    @Override
    public void onPinRequired(String airPairID) {
        // Accepted only for the current pairing ID, during an attempt started without a pin, and
        // once per attempt. Dropping the timeout lets the attempt wait for the user with no
        // deadline; the next connect call with a pin resets the flag.
        if (!hasPinEventAlreadyReceived && airPairInfo != null && airPairInfo.getID().equals(airPairID) && conState.isConnecting() && conState.getPin() == null) {
            Log.d(TAG, "onPinRequired");
            timeoutHandler.removeCallbacksAndMessages(null);
            hasPinEventAlreadyReceived = true;
            if (airPairListener != null) {
                airPairListener.onPinRequired(conState.getXT(), false);
            }
        }
    }

    @Override
    public void onPinFailed(String airPairID, String pin) {
        // Accepted when the failed pin is unknown or matches the pin in use; the listener is asked
        // again with the retry flag set, and the timeout is dropped as in onPinRequired.
        if (!hasPinEventAlreadyReceived && airPairInfo != null && airPairInfo.getID().equals(airPairID) && conState.isConnecting() && (pin == null || pin.equals(conState.getPin()))) {
            Log.d(TAG, "onPinFailed");
            hasPinEventAlreadyReceived = true;
            timeoutHandler.removeCallbacksAndMessages(null);
            if (airPairListener != null) {
                airPairListener.onPinRequired(conState.getXT(), true);
            }
        }
    }

    @Override
    public void onDialSuccedeed(String airPairID, String xtID) {
        // Handled once per attempt: cancels the timeout, marks connected, takes the server's XT ID
        // and copies the name of any participant whose CUID matches it ignoring case, the last
        // match winning.
        if (airPairInfo != null && airPairInfo.getID().equals(airPairID) && conState.isConnecting() && !hasDialSuccedeedEventAlreadyReceived) {
            Log.d(TAG, "onDialSuccedeed");
            hasDialSuccedeedEventAlreadyReceived = true;
            timeoutHandler.removeCallbacksAndMessages(null);
            conState.connected();
            conState.getXT().setID(xtID);
            for (IParticipant p : meetingController.getParticipants()) {
                if (p.getCUID().equalsIgnoreCase(xtID)) {
                    conState.getXT().setName(p.getName());
                }
            }
            if (airPairListener != null) {
                airPairListener.onConnected(conState.getXT());
            }
            // Set after onConnected returns, so the listener sees the XT before its status changes
            // to IN_THE_SAME_MEETING.
            conState.getXT().setCallStatus(AirPairXT.CallStatus.IN_THE_SAME_MEETING);
        }
    }

    @Override
    public void onDialInfoRequired(String airPairID) {
        // Each such event during connecting restarts the full 20 s window instead of ending the
        // attempt.
        if (airPairInfo != null && airPairInfo.getID().equals(airPairID) && conState.isConnecting()) {
            Log.d(TAG, "onDialInfoRequired");
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(connectionFailedRunnable, CONNECTION_TIMEOUT);
            Log.d(TAG, "start timeout");
        }
    }

    /**
     * Treats the pairing ID as invalid only when the error message contains one of these two
     * substrings; callers then reload the info with updateAirPairInfo(true).
     */
    private boolean isAirPairIdInvalidate(AbstractXMLResponse res) {
        return res.getErrorMessage() != null && (res.getErrorMessage().contains("NoAirpairIDMap") || res.getErrorMessage().contains("Error-AirpairID"));
    }

    /**
     * The error message is appended only for failed responses.
     */
    private void logResponse(AbstractXMLResponse res) {
        Log.d(TAG, res.getClass().getSimpleName() + " status: " + res.getXMLStatusCode() + (!res.hasSucceeded() ? ". " + res.getErrorMessage() : ""));
    }

    /**
     * Runs on the main looper, after a timeout or when connect by address gives up. It acts only
     * if an attempt is still connecting and no pin event has arrived, so a timeout that fires late
     * cannot fail a connected XT.
     */
    private final Runnable connectionFailedRunnable = new Runnable() {
        @Override
        public void run() {
            if (conState.isConnecting() && !hasPinEventAlreadyReceived) {
                AirPairXT xt = conState.getXT();
                conState.disconnected();
                if (airPairListener != null) {
                    airPairListener.onConnectionFailed(xt);
                }
            }
        }
    };


    /**
     * Models idle, connecting and connected as two flags that connecting, connected and
     * disconnected always set together, so both are never true at once.
     */
    private static class ConnectionState {

        private boolean isConnecting;
        private boolean isConnected;
        private AirPairXT xt;
        private String pin;

        public void connecting(AirPairXT xt, String pin) {
            isConnecting = true;
            isConnected = false;
            this.xt = xt;
            this.pin = pin;
        }

        public void connected() {
            isConnecting = false;
            isConnected = true;
        }

        /**
         * Also forgets the XT and pin, so getXT returns null after any failure or disconnect.
         */
        public void disconnected() {
            isConnecting = false;
            isConnected = false;
            xt = null;
            pin = null;
        }

        public boolean isConnecting() {
            return isConnecting;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public AirPairXT getXT() {
            return xt;
        }

        public String getPin() {
            return pin;
        }

        public boolean checkIsThisXtConnecting(AirPairXT xt, String pin) {
            // Only while this XT is connecting: a first pin, or the same pin again.
            return isConnecting && this.xt.equals(xt) && (this.pin == null ?
                    pin != null :
                    this.pin.equals(pin));
        }

        /**
         * Replaces only the XT; the flags and pin are kept.
         */
        public void updateXT(AirPairXT xt) {
            this.xt = xt;
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6,
     * or null when none exists or the lookup throws.
     */
    private static String getIPv4LocalAddress() {
        try {
            for (Iterator<NetworkInterface> it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); it.hasNext(); ) {
                for (Iterator<InetAddress> itr = Collections.list(it.next().getInetAddresses()).iterator(); itr.hasNext(); ) {
                    InetAddress inetAddress = itr.next();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
