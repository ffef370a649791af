/*
 * Joins and runs a video meeting from an Android app by chaining HTTP logins, a call ticket
 * request and a native call start, then mirrors server and call events into cached meeting state.
 * performConnect moves each connecting thread through LoginUser, LoginMeeting, TicketRequest and
 * CallConnecting in a map guarded by its own lock, so cancelConnection or destroy can stop a
 * connect between steps. Meeting, policies, layout and slider fields are shared under a read-write
 * lock, and network requests are mostly sent after that lock is released. Failed requests with
 * certain status codes trigger a re-login and are resent up to twice. Status 5028 and call error
 * -717 start a new connect through the redundancy data, and cleanupCallState resets per-call state
 * after a disconnect or failure.
 */
package com.calmelio.ctm.android.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import com.calmelio.ctm.android.air_pair.AirPairSDSEventListener;
import com.calmelio.ctm.android.call.AudioCodec;
import com.calmelio.ctm.android.call.CallController;
import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.call.CallParameters;
import com.calmelio.ctm.android.call.CallState;
import com.calmelio.ctm.android.call.ICallAdapter;
import com.calmelio.ctm.android.call.ICallController;
import com.calmelio.ctm.android.call.ICallStatistics;
import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.call.IProxyInfo;
import com.calmelio.ctm.android.call.VideoCamera;
import com.calmelio.ctm.android.call.VideoEncodeSize;
import com.calmelio.ctm.android.call.VideoSize;
import com.calmelio.ctm.android.call.events.AbstractEventDispatcher;
import com.calmelio.ctm.android.call.events.CallEventDispatcher;
import com.calmelio.ctm.android.call.events.CallEventListener;
import com.calmelio.ctm.android.call.events.LocalVideoViewListener;
import com.calmelio.ctm.android.call.events.ModeratorEventDispatcher;
import com.calmelio.ctm.android.call.events.ModeratorEventListener;
import com.calmelio.ctm.android.call.events.ParticipantEventDispatcher;
import com.calmelio.ctm.android.call.events.ParticipantEventListener;
import com.calmelio.ctm.android.call.events.PresenterEventListener;
import com.calmelio.ctm.android.call.events.VideoEventListener;
import com.calmelio.ctm.android.call.gui.VideoLayerLocal;
import com.calmelio.ctm.android.call.gui.VideoLayerRemote;
import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.http.HTTPConnectionHandler;
import com.calmelio.ctm.android.http.HTTPException;
import com.calmelio.ctm.android.http.HTTPProxyAuthenticationException;
import com.calmelio.ctm.android.http.api.BlockVideoRequest;
import com.calmelio.ctm.android.http.api.CancelInvitationRequest;
import com.calmelio.ctm.android.http.api.ChangeLayoutRequest;
import com.calmelio.ctm.android.http.api.ChangeParticipantLayoutRequest;
import com.calmelio.ctm.android.http.api.DisableStreamingRequest;
import com.calmelio.ctm.android.http.api.DisconnectRequest;
import com.calmelio.ctm.android.http.api.DownloadFileRequest;
import com.calmelio.ctm.android.http.api.DownloadFileResponse;
import com.calmelio.ctm.android.http.api.DownloadSlideRequest;
import com.calmelio.ctm.android.http.api.DownloadSlideResponse;
import com.calmelio.ctm.android.http.api.DragAndDropParticipantRequest;
import com.calmelio.ctm.android.http.api.DragAndDropRequest;
import com.calmelio.ctm.android.http.api.EnableNoSelfSeeRequest;
import com.calmelio.ctm.android.http.api.EnableStreamingRequest;
import com.calmelio.ctm.android.http.api.GetAccessInfoRequest;
import com.calmelio.ctm.android.http.api.GetAccessInfoResponse;
import com.calmelio.ctm.android.http.api.GetParticipantStatisticsRequest;
import com.calmelio.ctm.android.http.api.GetParticipantStatisticsResponse;
import com.calmelio.ctm.android.http.api.GetParticipantVideoLayoutRequest;
import com.calmelio.ctm.android.http.api.GetParticipantVideoLayoutResponse;
import com.calmelio.ctm.android.http.api.GetServerVersionRequest;
import com.calmelio.ctm.android.http.api.InvitationStatusRequest;
import com.calmelio.ctm.android.http.api.InvitationStatusResponse;
import com.calmelio.ctm.android.http.api.InviteRequest;
import com.calmelio.ctm.android.http.api.InviteResponse;
import com.calmelio.ctm.android.http.api.LockMeetingRequest;
import com.calmelio.ctm.android.http.api.LoginMeetingRequest;
import com.calmelio.ctm.android.http.api.LoginMeetingResponse;
import com.calmelio.ctm.android.http.api.LoginModeratorRequest;
import com.calmelio.ctm.android.http.api.LoginParticipantRequest;
import com.calmelio.ctm.android.http.api.LoginParticipantResponse;
import com.calmelio.ctm.android.http.api.LoginUserRequest;
import com.calmelio.ctm.android.http.api.LoginUserResponse;
import com.calmelio.ctm.android.http.api.LogoutMeetingRequest;
import com.calmelio.ctm.android.http.api.LogoutUserRequest;
import com.calmelio.ctm.android.http.api.MuteRequest;
import com.calmelio.ctm.android.http.api.SearchContactsRequest;
import com.calmelio.ctm.android.http.api.SearchContactsResponse;
import com.calmelio.ctm.android.http.api.SetWaitingRoomStateRequest;
import com.calmelio.ctm.android.http.api.StartRecordingRequest;
import com.calmelio.ctm.android.http.api.StopRecordingRequest;
import com.calmelio.ctm.android.http.api.TerminateMeetingRequest;
import com.calmelio.ctm.android.http.api.TicketRequest;
import com.calmelio.ctm.android.http.api.TicketResponse;
import com.calmelio.ctm.android.http.api.UnblockVideoRequest;
import com.calmelio.ctm.android.http.api.UnlockMeetingRequest;
import com.calmelio.ctm.android.http.api.UnmuteRequest;
import com.calmelio.ctm.android.http.api.ZoomToParticipantRequest;
import com.calmelio.ctm.android.kod.KoDEventListener;
import com.calmelio.ctm.android.meeting.events.ConnectionEventListener;
import com.calmelio.ctm.android.meeting.events.ContentEventListener;
import com.calmelio.ctm.android.meeting.events.EventSource;
import com.calmelio.ctm.android.meeting.events.LayoutEventListener;
import com.calmelio.ctm.android.meeting.events.MeetingEventListener;
import com.calmelio.ctm.android.meeting.events.UnresolvedEventHandler;
import com.calmelio.ctm.encryption.BlowfishImpl;
import com.calmelio.ctm.util.AudioHandlingHelper;
import com.calmelio.ctm.util.IAudioMeetingContainer;
import com.calmelio.ctm.util.NetworkHelper;

import java.security.cert.Certificate;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

import org.xml.sax.Attributes;

/**
 * Registers itself on its own call, moderator, participant, meeting, layout and content
 * dispatchers, so the callbacks further down keep the cached Meeting in step with what the server
 * reports; handleEvent takes the server events that have no typed listener.
 */
public class MeetingController implements CallEventListener, LayoutEventListener, MeetingEventListener, ModeratorEventListener, ParticipantEventListener, ContentEventListener, UnresolvedEventHandler, IAudioMeetingContainer {
	/**
	 * Read by constant name from the "aecmMode" preference, default kAecmLoudSpeakerphone with
	 * value 4; getValue gives the integer passed to CallParameters.setAecmMode, and Disabled maps
	 * to 99 instead of the 0 to 4 used by the other constants.
	 */
	public enum AecmMobileModes {
		Disabled(99), kAecmQuietEarpieceOrHeadset(0), kAecmEarpiece(1), kAecmLoudEarpiece(2), kAecmSpeakerphone(3), kAecmLoudSpeakerphone(4);

		private int iValue;

		AecmMobileModes(int value) {
			iValue = value;
		}

		public int getValue() {
			return iValue;
		}
	}

	/**
	 * Read by constant name from the "audioNsMode" preference, default kNsDefault with value 1;
	 * getValue feeds CallParameters.setAudioNsMode, with Disabled mapped to 99 and the rest to 0
	 * through 6.
	 */
	public enum AudioNsModes {
		Disabled(99), kNsUnchanged(0), kNsDefault(1), kNsConference(2), kNsLowSuppression(3), kNsModerateSuppression(4), kNsHighSuppression(5), kNsVeryHighSuppression(6);

		private int iValue;

		AudioNsModes(int value) {
			iValue = value;
		}

		public int getValue() {
			return iValue;
		}
	}

	/**
	 * Login and password from the last loginUser call; reLoginUser and performConnect read them to
	 * log in again, and logoutUser drops them.
	 */
	private static class Credentials {
		String login;
		String pwd;

		Credentials(String login, String pwd) {
			this.login = login;
			this.pwd = pwd;
		}
	}

	/**
	 * Bandwidth caps in kbps picked by the "profile" preference, default SD; for example HD lets
	 * the call send at most 512 and receive at most 768, while connectWithAdapter ignores Custom's
	 * 0/0 and reads the maxTxKbps and maxRxKbps preferences instead.
	 */
	enum Profile {
		LD(256, 256), SD(384, 384), ED(512, 512), HD(512, 768), Custom(0, 0);

		int maxTxKbps;
		int maxRxKbps;

		Profile(int maxTxKbps, int maxRxKbps) {
			this.maxTxKbps = maxTxKbps;
			this.maxRxKbps = maxRxKbps;
		}
	}

	/**
	 * Stages a connecting thread passes through in performConnect; CallCancelled is a mark set by
	 * cancelConnection or destroy that makes that thread's next updateConnectingState call return
	 * false.
	 */
	enum ConnectingStage {
		LoginUser, LoginMeeting, TicketRequest, CallConnecting, CallCancelled
	}

	/**
	 * Guards the meeting, user, policies, handler and layout fields below. Network requests are
	 * sent outside it, except in performConnect()'s first block and in the async sends.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Context given to the constructor; preferences and the call controller are built from it and
	 * getContext hands it back.
	 */
	Context m_context;
	Activity m_activity;

	/**
	 * destroy sets this to null, and most call, listener and media methods dereference it without
	 * a check, so none of them may run after destroy.
	 */
	private ICallController callController;
	/**
	 * Handler for the web app URL from preferences or setWebAppURL; it serves every request made
	 * outside a connect or call.
	 */
	private HTTPConnectionHandler baseHttpAPIHandler;
	/**
	 * Handler for the current connect and call: the base handler itself, or a new one aimed at a
	 * redundancy address; getHTTPAPIHandler prefers it whenever it is non-null, and failed
	 * connects and cleanupCallState set it back to null.
	 */
	private HTTPConnectionHandler callHttpAPIHandler;
	/**
	 * Private preferences named after the app package; the URL, media profile, proxy and join-time
	 * mute settings all come from here.
	 */
	private SharedPreferences settings;

	private Credentials credentials;
	/**
	 * Null until loginUser gets a response; loginUser clears it before sending, so a failed login
	 * leaves it null.
	 */
	private User user;

	/**
	 * Set only after the call has been started in performConnect; while it is null, getMeetingID
	 * and the layout and recording methods throw MEETING_NOT_FOUND.
	 */
	private Meeting meeting;
	/**
	 * Replaced on every meeting, user or participant login; whenever a moderator PIN is stored,
	 * canModerate is forced back to true after the replacement.
	 */
	private Policies policies;

	/**
	 * Upper-cased CUID from the ticket; it names this device's participant in self layout, drag
	 * and drop, self-see and statistics requests.
	 */
	private String callCuid;
	/**
	 * Name attribute of the latest MCUInfo event, taken only while a meeting is held.
	 */
	private String callDestination;
	/**
	 * Redundancy from the login that led to the running call; onCallDidFail reads it to connect
	 * again after call error -717.
	 */
	private Redundancy cachedRedundancy;

	/**
	 * Server version fetched at the start of each performConnect, before any login of that
	 * attempt.
	 */
	private IServerVersion serverVersionInMeeting;
	/**
	 * Cameras found by the first hasVideoCamera call; cleanupCallState does not reset it, so it
	 * lasts across calls.
	 */
	private EnumSet<VideoCamera> cameras;

	/**
	 * Access info cached by getMeetingAccessInfo until cleanupCallState clears it.
	 */
	private AccessInfo meetingAccessInfo;

	/**
	 * Null means no camera is in use, which also makes updateLocalVideoHidden report the local
	 * video as hidden.
	 */
	private VideoCamera selectedCamera;

	/**
	 * These flags are read by the is... getters without the read-write lock; volatile makes a
	 * write on one thread visible to the next read on any other thread.
	 */
	private volatile boolean isCallEncrypted;
	private volatile boolean isMicMuted;
	private volatile boolean isSpeakerMuted;
	private volatile boolean isSourceDisengaged;
	private volatile boolean isRemoteVideoPaused;
	private volatile boolean isLocalVideoHidden;

	/**
	 * Layout ID from onCurrentLayoutChanged; self layout changes, drag and drop and zoom are
	 * allowed only while it equals "personal".
	 */
	private String currentVideoLayout;
	/**
	 * Maps a participant cuid to the layout ID returned by getParticipantLayout;
	 * dragAndDropParticipant needs an entry here before it can move another participant's frames.
	 */
	private Map<String, String> participantLayouts;
	/**
	 * Geometry a non-dynamic layout had just before its last geometry or dynamic-mode change;
	 * toggleZoomToParticipant sends it back on zoom out, and a layout switch resets it to null.
	 */
	private String lastVideoLayoutGeometry;

	/**
	 * Set by slider events; downloadSlide needs a non-null session and a slide index in the range
	 * 0 to slideCount minus 1.
	 */
	private String sliderSessionId;
	private int slideCount;

	/**
	 * Logs events at Log.INFO from most dispatchers; destroy detaches it from the call-side
	 * dispatchers and then drops it.
	 */
	private EventLogger eventLogger;
	/**
	 * Owns the meeting, layout, content, connection, AirPair and knock dispatchers that the
	 * callbacks and handleEvent fire into.
	 */
	private EventSource meetingEventSource;

	// connect() writes <thread,stage> and cancelConnection() reads them, both under connectingLock
	private final HashMap<Thread, ConnectingStage> connectingThreads = new HashMap<Thread, ConnectingStage>(1, 1);

	/**
	 * Held only for short map updates and never while the read-write lock is being acquired inside
	 * it, so the two locks are not nested.
	 */
	private final Lock connectingLock = new ReentrantLock();
	/**
	 * cancelConnection waits on this when no connect is registered; updateConnectingState signals
	 * it when the map goes from empty to one entry.
	 */
	private final Condition connectingThreadsNotEmpty = connectingLock.newCondition();

	/**
	 * Built with this controller as its container; connectWithAdapter calls its onConnecting right
	 * before each call is started.
	 */
	AudioHandlingHelper audioHandlingHelper;

	/**
	 * Hooks both the event logger and this controller onto the call, moderator and participant
	 * dispatchers and onto the meeting, layout and content dispatchers; presenter, video,
	 * connection and AirPair dispatchers get only the logger. The base URL is set here only when
	 * the "webappURL" preference is non-empty, so with an empty preference setWebAppURL has to be
	 * called before requests go to a chosen server.
	 */
	public MeetingController(Context context) {
		m_context = context;
		settings = m_context.getSharedPreferences(context.getApplicationInfo().packageName, Context.MODE_PRIVATE);
		this.callController = new CallController(context);
		baseHttpAPIHandler = new HTTPConnectionHandler(settings);
		String baseURL = settings.getString("webappURL", "");
		if (baseURL.length() > 0)
			baseHttpAPIHandler.setBaseURL(Helper.buildWebAppURL(baseURL, settings.getString("webApp", "scopia"), settings.getBoolean("preferHTTPS", false)));

		this.eventLogger = new EventLogger(Log.INFO);
		CallEventDispatcher callEventDispatcher = this.callController.getCallEventDispatcher();
		callEventDispatcher.addEventListener(this.eventLogger);
		callEventDispatcher.addEventListener(this);

		ModeratorEventDispatcher moderatorEventDispatcher = this.callController.getModeratorEventDispatcher();
		moderatorEventDispatcher.addEventListener(this.eventLogger);
		moderatorEventDispatcher.addEventListener(this);

		ParticipantEventDispatcher participantEventDispatcher = this.callController.getParticipantEventDispatcher();
		participantEventDispatcher.addEventListener(this.eventLogger);
		participantEventDispatcher.addEventListener(this);
		this.callController.getPresenterEventDispatcher().addEventListener(this.eventLogger);
		this.callController.getVideoEventDispatcher().addEventListener(this.eventLogger);

		this.meetingEventSource = new EventSource(this);
		this.meetingEventSource.getConnectionEventDispatcher().addEventListener(this.eventLogger);
		AbstractEventDispatcher<MeetingEventListener> meetingEventDispatcher = this.meetingEventSource.getMeetingEventDispatcher();
		meetingEventDispatcher.addEventListener(this.eventLogger);
		meetingEventDispatcher.addEventListener(this);
		AbstractEventDispatcher<LayoutEventListener> layoutEventDispatcher = this.meetingEventSource.getLayoutEventDispatcher();
		layoutEventDispatcher.addEventListener(this.eventLogger);
		layoutEventDispatcher.addEventListener(this);
		AbstractEventDispatcher<ContentEventListener> presentationEventDispatcher = this.meetingEventSource.getContentEventDispatcher();
		presentationEventDispatcher.addEventListener(this.eventLogger);
		presentationEventDispatcher.addEventListener(this);
		this.meetingEventSource.getAirPairSDSEventDispatcher().addEventListener(this.eventLogger);

		audioHandlingHelper = new AudioHandlingHelper(this);
	}

	/**
	 * Marks every registered connect as cancelled first, so those threads stop at their next stage
	 * check, then detaches listeners and drops the call controller, event source, handlers and
	 * preferences under the write lock; nothing else on the controller should be called
	 * afterwards.
	 */
	public void destroy() {
		connectingLock.lock();
		try {
			// put on a key that already exists only replaces its value, so changing entries while
			// walking keySet does not disturb the iterator.
			for (Thread connectingThread : connectingThreads.keySet()) {
				connectingThreads.put(connectingThread, ConnectingStage.CallCancelled);
			}
		} finally {
			connectingLock.unlock();
		}

		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (callController != null) {
				callController.getCallEventDispatcher().removeEventListener(this);
				// The logger is detached and dropped only inside the callController branch; with a
				// null controller it is left as it is.
				if (eventLogger != null) {
					callController.getCallEventDispatcher().removeEventListener(eventLogger);
					callController.getModeratorEventDispatcher().removeEventListener(eventLogger);
					callController.getParticipantEventDispatcher().removeEventListener(eventLogger);
					callController.getPresenterEventDispatcher().removeEventListener(eventLogger);
					eventLogger = null;
				}
				callController = null;
			}

			if (meetingEventSource != null) {
				// removeAllEventListeners also drops every app listener that was added through
				// addMeetingEventListener, addLayoutEventListener and addContentEventListener.
				meetingEventSource.getMeetingEventDispatcher().removeAllEventListeners();
				meetingEventSource.getLayoutEventDispatcher().removeAllEventListeners();
				meetingEventSource.getContentEventDispatcher().removeAllEventListeners();
				meetingEventSource = null;
			}

			if (baseHttpAPIHandler != null) {
				baseHttpAPIHandler = null;
			}

			if (callHttpAPIHandler != null) {
				callHttpAPIHandler = null;
			}

			if (settings != null) {
				settings = null;
			}
		} finally {
			lock.unlock();
		}
	}

	public void setActivity(Activity activity) {
		m_activity = activity;
	}

	public AudioHandlingHelper getAudioHandlingHelper() {
		return audioHandlingHelper;
	}

	/**
	 * Taken under the write lock; performConnect copies this user agent onto any redundancy
	 * handler it creates later.
	 */
	public void setUserAgent(String userAgent) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (baseHttpAPIHandler != null) {
				baseHttpAPIHandler.setUserAgent(userAgent);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Combines the given base with the "webApp" and "preferHTTPS" preferences; only the base
	 * handler changes, and a call handler that already exists keeps its own URL.
	 */
	public void setWebAppURL(String baseURL) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (baseHttpAPIHandler != null) {
				baseHttpAPIHandler.setBaseURL(Helper.buildWebAppURL(baseURL, settings.getString("webApp", "scopia"), settings.getBoolean("preferHTTPS", false)));
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Both handlers trust the certificate; the equals check stops a second call on the same object
	 * when the call handler is the base handler.
	 */
	public void trustHostCertificate(Certificate certificate) throws Exception {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (baseHttpAPIHandler != null) {
				baseHttpAPIHandler.trustHostCertificate(certificate);
			}
			if (callHttpAPIHandler != null && !callHttpAPIHandler.equals(baseHttpAPIHandler)) {
				callHttpAPIHandler.trustHostCertificate(certificate);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * These add and remove methods only forward to a dispatcher of callController or
	 * meetingEventSource, so they throw once destroy has set those to null.
	 */
	public void addCallEventListener(CallEventListener listener) {
		this.callController.getCallEventDispatcher().addEventListener(listener);
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		this.meetingEventSource.getConnectionEventDispatcher().addEventListener(listener);
	}

	public void addContentEventListener(ContentEventListener listener) {
		this.meetingEventSource.getContentEventDispatcher().addEventListener(listener);
	}

	public void addLayoutEventListener(LayoutEventListener listener) {
		this.meetingEventSource.getLayoutEventDispatcher().addEventListener(listener);
	}

	/**
	 * A listener added after the local view exists gets it at once instead of waiting for the next
	 * view event.
	 */
	public void addLocalVideoViewListener(LocalVideoViewListener listener) {
		this.callController.getLocalVideoViewDispatcher().addEventListener(listener);
		SurfaceView localVideoView = this.callController.getLocalVideoView();
		if (null != localVideoView) {
			listener.onLocalVideoView(localVideoView);
		}
	}

	public void addMeetingEventListener(MeetingEventListener listener) {
		this.meetingEventSource.getMeetingEventDispatcher().addEventListener(listener);
	}

	public void addModeratorEventListener(ModeratorEventListener listener) {
		this.callController.getModeratorEventDispatcher().addEventListener(listener);
	}

	public void addParticipantEventListener(ParticipantEventListener listener) {
		this.callController.getParticipantEventDispatcher().addEventListener(listener);
	}

	public void addPresenterEventListener(PresenterEventListener listener) {
		this.callController.getPresenterEventDispatcher().addEventListener(listener);
	}

	/**
	 * Replays the local and remote layers and sizes that already exist, then the current hidden
	 * state, so a listener added in the middle of a call starts with the present picture.
	 */
	public void addVideoEventListener(VideoEventListener listener) {
		this.callController.getVideoEventDispatcher().addEventListener(listener);

		VideoLayerLocal localVideoLayer = this.callController.getLocalVideoLayer();
		if (localVideoLayer != null) {
			listener.onLocalVideoLayer(localVideoLayer);
		}

		VideoSize localVideoSize = this.callController.getLocalVideoSize();
		if (localVideoSize != null) {
			listener.onLocalVideoSize(localVideoSize);
		}

		VideoLayerRemote remoteVideoLayer = this.callController.getRemoteVideoLayer();
		if (remoteVideoLayer != null) {
			listener.onRemoteVideoLayer(remoteVideoLayer);
		}

		VideoSize remoteVideoSize = this.callController.getRemoteVideoSize();
		if (remoteVideoSize != null) {
			listener.onRemoteVideoSize(remoteVideoSize);
		}

		updateLocalVideoHidden(listener);
	}

	public void addAirPairEventListener(AirPairSDSEventListener listener) {
		this.meetingEventSource.getAirPairSDSEventDispatcher().addEventListener(listener);
	}

	public void addKoDEventListener(KoDEventListener listener) {
		this.meetingEventSource.getKoDEventDispatcher().addEventListener(listener);
	}

	public void removeCallEventListener(CallEventListener listener) {
		this.callController.getCallEventDispatcher().removeEventListener(listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		this.meetingEventSource.getConnectionEventDispatcher().removeEventListener(listener);
	}

	public void removeContentEventListener(ContentEventListener listener) {
		this.meetingEventSource.getContentEventDispatcher().removeEventListener(listener);
	}

	public void removeLayoutEventListener(LayoutEventListener listener) {
		this.meetingEventSource.getLayoutEventDispatcher().removeEventListener(listener);
	}

	public void removeLocalVideoViewListener(LocalVideoViewListener listener) {
		this.callController.getLocalVideoViewDispatcher().removeEventListener(listener);
	}

	public void removeMeetingEventListener(MeetingEventListener listener) {
		this.meetingEventSource.getMeetingEventDispatcher().removeEventListener(listener);
	}

	public void removeModeratorEventListener(ModeratorEventListener listener) {
		this.callController.getModeratorEventDispatcher().removeEventListener(listener);
	}

	public void removeParticipantEventListener(ParticipantEventListener listener) {
		this.callController.getParticipantEventDispatcher().removeEventListener(listener);
	}

	public void removePresenterEventListener(PresenterEventListener listener) {
		this.callController.getPresenterEventDispatcher().removeEventListener(listener);
	}

	public void removeVideoEventListener(VideoEventListener listener) {
		this.callController.getVideoEventDispatcher().removeEventListener(listener);
	}

	public void removeAirPairEventListener(AirPairSDSEventListener listener) {
		this.meetingEventSource.getAirPairSDSEventDispatcher().removeEventListener(listener);
	}

	public void removeKoDEventListener(KoDEventListener listener) {
		this.meetingEventSource.getKoDEventDispatcher().removeEventListener(listener);
	}

	/**
	 * Matches event names exactly: hand and lecturer events go to the call controller by cuid,
	 * with LecturerUnset passing null; MCUInfo updates the cached meeting; AirPair and knock
	 * events go to their dispatchers; CallBackConnected is accepted with no action, and any other
	 * name only produces a warning log.
	 */
	public void handleEvent(String name, Attributes attributes) {
		if (name.equals("RaiseHand")) {
			callController.onParticipantIsRequesting(attributes.getValue("cuid"), true);
		} else if (name.equals("LowerHand")) {
			callController.onParticipantIsRequesting(attributes.getValue("cuid"), false);
		} else if (name.equals("NewLecturer")) {
			callController.onLecturerDidChange(attributes.getValue("cuid"));
		} else if (name.equals("LecturerUnset")) {
			callController.onLecturerDidChange(null);
		} else if (name.equals("MCUInfo")) {
			// The destination name is stored even when the address is already known, while an
			// MCUInfo is added only when no entry has the same address, so a repeated event adds
			// no duplicate; with no meeting the event is dropped.
			String MCUAddress = attributes.getValue("address");
			WriteLock lock = this.lock.writeLock();
			lock.lock();
			try {
				if (null != this.meeting) {
					this.callDestination = attributes.getValue("name");
					boolean found = false;
					for (IMCUInfo mcuInfo : this.meeting.getMCUInfo()) {
						if (MCUAddress.equals(mcuInfo.getAddress())) {
							found = true;
							break;
						}
					}
					if (!found) {
						this.meeting.addMCUInfo(new MCUInfo(attributes));
					}
				}
			} finally {
				lock.unlock();
			}
		} else if (name.equals("CallBackConnected")) {
		} else if (name.equals("AirPairStarted")) {
			// Statuses other than the four below are dropped without a log.
			String status = attributes.getValue("status");
			if (status.equals("PINFailed")) {
				meetingEventSource.getAirPairSDSEventDispatcher().onPinFailed(attributes.getValue("airpairID"), attributes.getValue("pin"));
			} else if (status.equals("PINRequired")) {
				meetingEventSource.getAirPairSDSEventDispatcher().onPinRequired(attributes.getValue("airpairID"));
			} else if (status.equals("DialInfoRequired")) {
				meetingEventSource.getAirPairSDSEventDispatcher().onDialInfoRequired(attributes.getValue("airpairID"));
			} else if (status.equals("DialSucceeded")) {
				meetingEventSource.getAirPairSDSEventDispatcher().onDialSuccedeed(attributes.getValue("airpairID"), attributes.getValue("cuid"));
			}
		} else if (name.equals("KnockAtDoorStarted")) {
			meetingEventSource.getKoDEventDispatcher().onKoDStarted(attributes.getValue("id"), attributes.getValue("name"));
		} else if (name.equals("KnockAtDoorStopped")) {
			meetingEventSource.getKoDEventDispatcher().onKoDStopped(attributes.getValue("id"));
		} else {
			Log.w("MeetingController", "UnresolvedEvent: " + name);
		}
	}

	/**
	 * Returns the user from the last successful loginUser, or null when none succeeded or
	 * logoutUser ran since.
	 */
	public IUser getUser() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			return this.user;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The PIN is stored and canModerate granted only after the request returns, because
	 * sendHTTPRequest throws on any failed response and skips the lines below.
	 */
	public void loginModerator(String moderatorPIN) throws Exception {
		sendHTTPRequest(new LoginModeratorRequest(this.callCuid, getMeetingID(), moderatorPIN));
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			// Kept for reLoginModerator() and for the policies that later logins replace.
			if (this.meeting != null) {
				this.meeting.setModeratorPIN(moderatorPIN);
			}
			if (this.policies != null) {
				this.policies.setCanModerate(true);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Credentials are stored and the user cleared before sending, so a failed login keeps the
	 * credentials for reLoginUser but leaves no user. Policies in the response replace the current
	 * ones only while a meeting is held, and a stored moderator PIN keeps canModerate true.
	 */
	public IUser loginUser(String login, String password) throws Exception {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			// keep credentials around so we can automatically re-login when needed
			this.credentials = new Credentials(login, password);
			this.user = null;
		} finally {
			lock.unlock();
		}

		LoginUserResponse loginUserResponse = (LoginUserResponse) sendHTTPRequest(new LoginUserRequest(login, password));
		User localUser = loginUserResponse.getUserInfo();

		lock = this.lock.writeLock();
		lock.lock();
		try {
			this.user = localUser;
			if (this.meeting != null) {
				Policies modifiedPolicies = loginUserResponse.getPolicies();
				if (null != modifiedPolicies) {
					this.policies = modifiedPolicies;
					if (!this.policies.canModerate()) {
						if (this.meeting.getModeratorPIN() != null) {
							this.policies.setCanModerate(true);
						}
					}
				}
			}
		} finally {
			lock.unlock();
		}
		return this.user;
	}

	/**
	 * Credentials are always dropped; the background logout is sent only when a user was logged
	 * in, so a second call in a row sends nothing.
	 */
	public void logoutUser() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.credentials = null;
			if (this.user == null) {
				return;
			}
			this.user = null;
		} finally {
			lock.unlock();
		}
		sendHTTPRequestFromNewThread(new LogoutUserRequest());
	}

	/**
	 * With no dial number the CONFSESSIONID cookie is removed and the request carries only the
	 * knocking name; with one, the dial number is also sent as that cookie. It uses
	 * callHttpAPIHandler directly, so it may only run after performConnect has set that handler.
	 */
	private LoginMeetingResponse loginMeeting(String dialNumber, String meetingPIN, String knockingName) throws Exception {
		LoginMeetingRequest request;
		if (dialNumber == null) {
			request = new LoginMeetingRequest(knockingName);
			this.callHttpAPIHandler.removeCookie("CONFSESSIONID");
		} else {
			if (meetingPIN == null) {
				request = new LoginMeetingRequest(dialNumber, null, knockingName);
			} else {
				request = new LoginMeetingRequest(dialNumber, meetingPIN, knockingName);
			}
			this.callHttpAPIHandler.addCookie("CONFSESSIONID", dialNumber);
		}

		return (LoginMeetingResponse) sendHTTPRequest(request);
	}

	/**
	 * With a null ID the current meeting's ID is used and the meeting is cleared; a matching ID
	 * also clears it. A different non-null ID gets its own logout while the held meeting stays, so
	 * with "A" held, logoutMeeting("B") logs out "B" and keeps "A". With no meeting and a null ID
	 * nothing is sent.
	 */
	private void logoutMeeting(String meetingID) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				String curMeetingID = this.meeting.getMeetingID();
				if (curMeetingID.equals(meetingID)) {
					this.meeting = null;
				} else if (meetingID == null) {
					meetingID = curMeetingID;
					this.meeting = null;
				}
			}
		} finally {
			lock.unlock();
		}

		if (meetingID != null) {
			sendHTTPRequestFromNewThread(new LogoutMeetingRequest(meetingID));
		}
	}

	/**
	 * Logs in again as a participant with the stored cuid, meeting ID and PIN, then replaces the
	 * policies. With loginparticipant true it gives up when no PIN is stored; with false it tries
	 * without one. Any failure yields false instead of an exception, so shouldRetry can decide
	 * what to do.
	 */
	private boolean reLoginMeeting(boolean loginparticipant) {
		String callCuid = null;
		String meetingID = null;
		String meetingPIN = null;
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				callCuid = this.callCuid;
				meetingID = this.meeting.getMeetingID();
				meetingPIN = this.meeting.getMeetingPIN();
			}
		} finally {
			lock.unlock();
		}

		if (callCuid != null && meetingID != null) {
			if (meetingPIN != null || !loginparticipant)
				try {
					// Goes through sendHTTPRequest, so a failure here can start its own retry,
					// except that a PIN-required status on a LoginParticipantRequest is never
					// retried.
					LoginParticipantResponse response = (LoginParticipantResponse) sendHTTPRequest(new LoginParticipantRequest(callCuid, meetingID, meetingPIN));
					WriteLock wlock = this.lock.writeLock();
					wlock.lock();
					try {
						if (this.meeting != null) {
							this.policies = response.getPolicies();
							if (!this.policies.canModerate()) {
								if (this.meeting.getModeratorPIN() != null) {
									this.policies.setCanModerate(true);
								}
							}
						}
					} finally {
						wlock.unlock();
					}
					return true;
				} catch (Exception ignored) {
				}
		}
		return false;
	}

	/**
	 * Sends a moderator login only when a moderator PIN is stored from loginModerator; failures
	 * are swallowed and reported as false.
	 */
	private boolean reLoginModerator() {
		String callCuid = null;
		String meetingID = null;
		String moderatorPIN = null;
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				callCuid = this.callCuid;
				meetingID = this.meeting.getMeetingID();
				moderatorPIN = this.meeting.getModeratorPIN();
			}
		} finally {
			lock.unlock();
		}

		if (moderatorPIN != null) {
			try {
				sendHTTPRequest(new LoginModeratorRequest(callCuid, meetingID, moderatorPIN));
				return true;
			} catch (Exception ignored) {
			}
		}

		return false;
	}

	/**
	 * Uses the stored credentials through loginUser; on failure the user is cleared again, because
	 * loginUser may have set a new user before the error.
	 */
	private boolean reLoginUser() {
		String login = null;
		String pwd = null;
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.credentials != null) {
				login = this.credentials.login;
				pwd = this.credentials.pwd;
			}
		} finally {
			lock.unlock();
		}

		if (login != null) {
			try {
				loginUser(login, pwd);
				return true;
			} catch (Exception ignored) {
				WriteLock wlock = this.lock.writeLock();
				wlock.lock();
				try {
					this.user = null;
				} finally {
					wlock.unlock();
				}
			}
		}
		return false;
	}

	/**
	 * Blocks the caller through HTTP logins, the ticket request and the call start, keyed by the
	 * calling thread in connectingThreads; it returns null if the connect is cancelled between
	 * stages.
	 */
	public IMeeting connect(String participantName, String dialNumber, String meetingPIN, boolean knocking) throws Exception {
		return performConnect(Thread.currentThread(), participantName, dialNumber, meetingPIN, knocking, null);
	}

	/**
	 * With a null redundancy this is a first attempt on the base handler; otherwise it is a
	 * failover attempt numbered redundancy.getRetries() plus 1. It returns the meeting once the
	 * call has started, null when a stage check finds it cancelled, and otherwise throws after
	 * logging out of any meeting it joined and dropping the call handler.
	 */
	private IMeeting performConnect(Thread connectingThread, String participantName, String dialNumber, String meetingPIN, boolean knocking, Redundancy redundancy)
			throws Exception {
		// The first stage check also registers the thread; if destroy or cancelConnection already
		// marked it, nothing is sent.
		if (!updateConnectingState(connectingThread, ConnectingStage.LoginUser)) {
			return null;
		}

		String login = null;
		String pwd = null;
		IMeeting currentMeeting = null;
		Exception pendingException = null;
		Redundancy nextRedundancy = redundancy;
		int redundancyRetry = 0;
		int maxRetries = 0;

		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			// A redundancy with an address gets a fresh handler that copies the user agent and any
			// session ID, and takes the credentials so the user logs in again there; without an
			// address the existing call handler is kept, or the base handler is used when there is
			// none.
			if (redundancy != null) {
				redundancyRetry = redundancy.getRetries() + 1;
				maxRetries = redundancy.getMaxAttempts();
				String address = redundancy.getAddress();
				if (address != null) {
					this.callHttpAPIHandler = new HTTPConnectionHandler(settings);
					this.callHttpAPIHandler.setBaseURL(Helper.buildWebAppURL(address, settings.getString("webApp", "scopia"), settings.getBoolean("preferHTTPS", false)));
					this.callHttpAPIHandler.setUserAgent(this.baseHttpAPIHandler.getUserAgent());
					String sessionID = this.baseHttpAPIHandler.getSessionID(false);
					if (sessionID != null) {
						this.callHttpAPIHandler.setSessionID(sessionID);
					}
					if (this.credentials != null) {
						login = this.credentials.login;
						pwd = this.credentials.pwd;
					}
				} else if (this.callHttpAPIHandler == null) {
					this.callHttpAPIHandler = this.baseHttpAPIHandler;
				}

				String cookieName = redundancy.getCookieName();
				String cookieValue = redundancy.getCookieValue();
				// The redundancy cookie is set on whichever handler was chosen above, only when
				// both its name and value are present.
				if (cookieName != null && cookieValue != null) {
					this.callHttpAPIHandler.addCookie(cookieName, cookieValue);
				}
			} else {
				this.callHttpAPIHandler = this.baseHttpAPIHandler;
				// A fresh attempt logs the user in again when there is no user or the base handler
				// has been idle longer than 15 * 60 * 1000 = 900000 ms; for example a last request
				// 20 minutes back gives 1200000 ms and triggers a new login.
				if (this.credentials != null && (this.user == null || System.currentTimeMillis() - this.baseHttpAPIHandler.getLastRequestTS() > 15 * 60 * 1000)) {
					login = this.credentials.login;
					pwd = this.credentials.pwd;
				}
			}
			// Fetched while the write lock is held; any exception from here or from the setup
			// above is kept in pendingException and skips every later step.
			this.serverVersionInMeeting = (IServerVersion) sendHTTPRequest(new GetServerVersionRequest());
		} catch (Exception e) {
			pendingException = e;
		} finally {
			lock.unlock();
		}

		if (pendingException == null) {
			try {
				// The retry event is posted only for failover attempts, for example attempt 2 of
				// the redundancy's maximum.
				if (redundancyRetry > 0) {
					postConnectionRetryEvent(redundancyRetry, maxRetries);
				}
				if (login != null) {
					loginUser(login, pwd);
				}
				if (updateConnectingState(connectingThread, ConnectingStage.LoginMeeting)) {
					// Only a knocking connect sends the participant name as the knocking name;
					// otherwise null is passed.
					LoginMeetingResponse loginMeetingResponse = loginMeeting(dialNumber, meetingPIN, knocking ? participantName : null);

					Meeting meetingInfo = loginMeetingResponse.getMeetingInfo();
					currentMeeting = meetingInfo;
					String meetingID = meetingInfo.getMeetingID();
					// The redundancy from this login is kept so a later -717 call failure or a
					// 5028 error can fail over. Its retry count carries this attempt's number, and
					// it keeps what onCallDidFail needs to log in to the same meeting again.
					nextRedundancy = loginMeetingResponse.getRedundancy();
					if (nextRedundancy != null) {
						nextRedundancy.setRetries(redundancyRetry);
						nextRedundancy.setDialNumber(dialNumber);
						nextRedundancy.setParticipantName(participantName);
						nextRedundancy.setPIN(meetingPIN);
						nextRedundancy.setKnocking(knocking);
					}

					if (updateConnectingState(connectingThread, ConnectingStage.TicketRequest)) {
						TicketResponse ticketResponse = (TicketResponse) sendHTTPRequest(new TicketRequest(meetingID));
						if (updateConnectingState(connectingThread, ConnectingStage.CallConnecting)) {
							String CUID = ticketResponse.getCUID();
							String maxCallRateRaw = ticketResponse.getMaxCallRate();
							boolean isCallAudioOnly = false;
							int maxCallRate = 0;
							// "audio" in any case gives 64 kbps and an audio-only call, a number
							// is parsed as is, and a missing or unparsable value leaves 0; for
							// example "384" gives 384 for both directions of the adapter.
							if (maxCallRateRaw != null) {
								if (maxCallRateRaw.equalsIgnoreCase("audio")) {
									Log.i("MeetingController", "Detected max call rate \"Audio\" in ticket response. Using 64 Kbps as max call rate");
									maxCallRate = 64;
									isCallAudioOnly = true;
								} else {
									try {
										maxCallRate = Integer.parseInt(maxCallRateRaw);
									} catch (NumberFormatException nfe) {
										Log.e("MeetingController", "Invalid max call rate value in ticket response: " + maxCallRateRaw + ". Ignoring it...");
									}
								}
							}
							// An MTU size that is missing or not a number stays 0.
							int mtuSize = 0;
							String rawMTUSize = ticketResponse.getMTUSize();
							if (rawMTUSize != null) {
								try {
									mtuSize = Integer.parseInt(rawMTUSize);
								} catch (NumberFormatException nfe) {
									Log.e("MeetingController", "Invalid MTU size in ticket response: " + rawMTUSize + ". Ignoring it...");
								}
							}

							String meetingHost = ticketResponse.getServerAddress();
							// The same maxCallRate is passed for both directions, and the proxy
							// list is built for the meeting host taken from the ticket.
							ICallAdapter callAdapter = Factory.createCallAdapter(meetingHost, ticketResponse.getConfID(), CUID, participantName, maxCallRate, maxCallRate,
									mtuSize, NetworkHelper.buildProxyList(meetingHost, true, settings));
							// Meeting, policies, cuid and redundancy are published only after this
							// returns; a CallError thrown here goes to the catch below, which
							// leads to a meeting logout.
							connectWithAdapter(callAdapter, isCallAudioOnly);

							// This reuses the write lock taken from this.lock at the top of the
							// method.
							lock.lock();
							try {
								this.meeting = meetingInfo;
								if (meetingPIN != null) {
									this.meeting.setMeetingPIN(meetingPIN);
								}

								this.policies = loginMeetingResponse.getPolicies();
								// An audio-only ticket forces canDoVideo to false on the policies
								// that were just stored.
								if (isCallAudioOnly) {
									this.policies.setCanDoVideo(false);
								}

								// Stored upper-cased; getParticipantStatistics compares a caller's
								// cuid with it using case-sensitive equals.
								this.callCuid = CUID.toUpperCase();
								this.cachedRedundancy = nextRedundancy;
							} finally {
								lock.unlock();
							}

							// The thread's entry stays at CallConnecting here; onCallDidConnect,
							// onCallDidDisconnect or onCallDidFail removes it.
							return meetingInfo;
						}
					}
				}
			} catch (Exception e) {
				pendingException = e;
			}
		}

		// Reached on failure and on cancellation after LoginMeeting; only a meeting that the login
		// returned is logged out.
		if (currentMeeting != null && currentMeeting.getMeetingID() != null) {
			logoutMeeting(currentMeeting.getMeetingID());
		}

		lock = this.lock.writeLock();
		lock.lock();
		try {
			// Every path that does not start a call drops the call handler, so later requests go
			// to the base handler.
			this.callHttpAPIHandler = null;
		} finally {
			lock.unlock();
		}

		if (pendingException != null) {
			// Status 5028 with retries left starts the next failover attempt on the same thread;
			// the entry stays registered, so that attempt's first stage check goes on unless a
			// cancel came in meanwhile.
			if (pendingException instanceof MeetingException && ((MeetingException) pendingException).getCode() == 5028 && nextRedundancy != null
					&& nextRedundancy.canRetry()) {
				return performConnect(connectingThread, participantName, dialNumber, meetingPIN, knocking, nextRedundancy);
			}

			// Other failures drop the thread's entry before throwing, so cancelConnection no
			// longer counts it.
			connectingLock.lock();
			try {
				connectingThreads.remove(connectingThread);
			} finally {
				connectingLock.unlock();
			}

			throw pendingException;
		}

		// Only a cancelled connect reaches here; its entry was already removed by
		// updateConnectingState.
		return null;
	}

	/**
	 * Waits up to 5000 ms when no connect has registered yet, then marks every thread not yet at
	 * CallConnecting as cancelled. It returns false when any thread is already at CallConnecting,
	 * which this method leaves running, and true otherwise, including when nothing registered
	 * during the wait; an interrupt only ends the wait early.
	 */
	public boolean cancelConnection() {
		boolean canCancelNow = true;

		connectingLock.lock();
		try {
			if (connectingThreads.isEmpty()) {
				try {
					connectingThreadsNotEmpty.await(5000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException ignored) {
				}
			}

			Iterator<Thread> iterator = connectingThreads.keySet().iterator();
			while (iterator.hasNext()) {
				Thread thread = iterator.next();
				if (connectingThreads.get(thread) == ConnectingStage.CallConnecting) {
					canCancelNow = false;
				} else {
					// Threads at any earlier stage are marked CallCancelled. They stop at their
					// next updateConnectingState() call, and performConnect() then returns null.
					connectingThreads.put(thread, ConnectingStage.CallCancelled);
				}
			}
		} finally {
			connectingLock.unlock();
		}

		return canCancelNow;
	}

	/**
	 * The meeting logout goes out in the background before the call controller is asked to
	 * disconnect; call state is cleared later in onCallDidDisconnect.
	 */
	public void disconnect() throws Exception {
		logoutMeeting(null);
		this.callController.disconnect();
	}

	public String getCallDestination() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			return this.callDestination;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A read lock cannot be upgraded to a write lock in ReentrantReadWriteLock, so the read lock
	 * is released first and the null check is repeated under the write lock, because another
	 * thread may have built the set in between.
	 */
	public boolean hasVideoCamera(VideoCamera camera) {
		ReadLock rlock = this.lock.readLock();
		rlock.lock();
		try {
			if (null != this.cameras) {
				return this.cameras.contains(camera);
			}
		} finally {
			rlock.unlock();
		}

		WriteLock wlock = this.lock.writeLock();
		wlock.lock();
		try {
			// have no camera information previously cached, iterate over all the available ones to build a unified final list
			if (null == this.cameras) {
				this.cameras = EnumSet.noneOf(VideoCamera.class);
				for (VideoCamera c : VideoCamera.values()) {
					if (this.callController.hasVideoCamera(c)) {
						this.cameras.add(c);
					}
				}
			}
			return this.cameras.contains(camera);
		} finally {
			wlock.unlock();
		}
	}

	public VideoCamera selectedVideoCamera() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			return this.selectedCamera;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Goes through selectCamera, which contacts the call controller only when the camera actually
	 * changes.
	 */
	public void useVideoCamera(VideoCamera camera) {
		selectCamera(camera);
	}

	/**
	 * LD, SD, ED and HD take their caps from Profile; Custom reads the "maxTxKbps" and "maxRxKbps"
	 * preferences, using 512 when empty. An unknown profile or mode name makes Enum.valueOf throw
	 * IllegalArgumentException, and a non-numeric Custom value throws NumberFormatException, both
	 * out of performConnect.
	 */
	private void connectWithAdapter(ICallAdapter callAdapter, boolean isCallAudioOnly) throws CallError {
		int maxTxKbps;
		int maxRxKbps;

		Profile profile = Enum.valueOf(Profile.class, settings.getString("profile", "SD"));
		switch (profile) {
		case LD:
		case SD:
		case ED:
		case HD:
			maxTxKbps = profile.maxTxKbps;
			maxRxKbps = profile.maxRxKbps;
			break;
		default:
			String rawValue = settings.getString("maxTxKbps", "");
			maxTxKbps = rawValue.length() > 0 ? Integer.parseInt(rawValue) : 512;
			rawValue = settings.getString("maxRxKbps", "");
			maxRxKbps = rawValue.length() > 0 ? Integer.parseInt(rawValue) : 512;
		}

		boolean isAudioEnabled = settings.getBoolean("enableAudio", true);
		boolean isG722_1Enabled = settings.getBoolean("enableG722_1", true);
		boolean isAGCEnabled = settings.getBoolean("enableAudioAGC", true);
		boolean isVADEnabled = settings.getBoolean("enableAudioVAD", true);
		boolean isVideoEnabled = settings.getBoolean("enableVideo", true);
		boolean isDemoModeEnabled = settings.getBoolean("enableDemoMode", false);
		boolean isPresentationOnly = settings.getBoolean("presentationOnly", false);
		boolean isAudioHWCodecEnabled = settings.getBoolean("enableAudioHWCodec", false);
		boolean isVideoHWCodecEnabled = settings.getBoolean("enableVideoHWCodec", false);
		// A hardware video codec turns off high profile and SVC whatever their own preferences
		// say.
		boolean isHighProfileEnabled = !isVideoHWCodecEnabled && settings.getBoolean("enableHighProfile", true);
		boolean isSVCEnabled = !isVideoHWCodecEnabled && settings.getBoolean("enableSVC", true);
		boolean isNetsenseEnabled = settings.getBoolean("enableNetsense", false);
		boolean isNetworkMonitorEnabled = settings.getBoolean("enableNetworkMonitor", false);

		boolean is720Mode = settings.getBoolean("enable720p", true);
		boolean is480Mode = settings.getBoolean("enable480p", true);
		boolean is352Mode = settings.getBoolean("enable352p", true);
		boolean is270Mode = settings.getBoolean("enable270p", true);

		AecmMobileModes aecmMode = Enum.valueOf(AecmMobileModes.class, settings.getString("aecmMode", "kAecmLoudSpeakerphone"));
		AudioNsModes audioNsMode = Enum.valueOf(AudioNsModes.class, settings.getString("audioNsMode", "kNsDefault"));

		CallParameters parameters = new CallParameters();

		// The level stays "13" below 352 kbps receive; otherwise the first enabled mode of 720,
		// 480 and 352 picks "31", "30" or "21". For example LD at 256 keeps "13", and SD at 384
		// with 720 enabled gives "31".
		String maxLevel = "13";
		if (maxRxKbps >= 352) {
			if (is720Mode) {
				maxLevel = "31";
			} else if (is480Mode) {
				maxLevel = "30";
			} else if (is352Mode) {
				maxLevel = "21";
			}
		}
		parameters.setMaxLevel(maxLevel);

		// 30 fps only when 480p is enabled and the receive cap is below 768, and for high profile
		// below 512; ED at 512 gives "30" and "15", SD at 384 gives "30" and "30", and HD at 768
		// gives "15" and "15".
		String maxFramerate = (is480Mode && maxRxKbps < 768) ? "30" : "15";
		parameters.setMaxFramerate(maxFramerate);
		maxFramerate = (is480Mode && maxRxKbps < 512) ? "30" : "15";
		parameters.setMaxFramerateForHighProfile(maxFramerate);

		parameters.setMaxTxKbps(maxTxKbps);
		parameters.setMaxRxKbps(maxRxKbps);
		parameters.setMobile(true);
		parameters.setForceTCP(false);
		parameters.setEnableHD(true);
		parameters.setEnableHighProfile(isHighProfileEnabled);
		parameters.setEnableSVC(isSVCEnabled);
		parameters.setEnableChat(false);
		// Demo mode and presentation-only turn off both audio and video, and an audio-only ticket
		// turns off video too.
		parameters.setEnableAudio(isAudioEnabled && !isDemoModeEnabled && !isPresentationOnly);
		parameters.setEnableAudioHWCodec(isAudioHWCodecEnabled);
		parameters.setEnableVideo(isVideoEnabled && !isDemoModeEnabled && !isCallAudioOnly && !isPresentationOnly);
		parameters.setEnableVideoHWCodec(isVideoHWCodecEnabled);
		parameters.setEnableContent(false);
		parameters.setEnableNetsense(isNetsenseEnabled);
		parameters.setEnableNetworkMonitor(isNetworkMonitorEnabled);
		parameters.setBypassMaxVideoSize(false);
		parameters.setFastUpdateRequestRate(3000);
		parameters.setScreenCaptureRate(0);
		parameters.setVideoQuality(100);
		// 352p encoding needs both the 352p preference and the hardware video codec and captures
		// at 800x600; otherwise 270p at 640x480 when enabled, else 144p at 320x240, all captured
		// at 15 fps.
		if (is352Mode && isVideoHWCodecEnabled) {
			parameters.setVideoEncodeSize(VideoEncodeSize.W352p);
			parameters.setVideoCaptureRate(15);
			parameters.setVideoCaptureWidth(800);
			parameters.setVideoCaptureHeight(600);
		} else if (is270Mode) {
			parameters.setVideoEncodeSize(VideoEncodeSize.W270p);
			parameters.setVideoCaptureRate(15);
			parameters.setVideoCaptureWidth(640);
			parameters.setVideoCaptureHeight(480);
		} else {
			parameters.setVideoEncodeSize(VideoEncodeSize.W144p);
			parameters.setVideoCaptureRate(15);
			parameters.setVideoCaptureWidth(320);
			parameters.setVideoCaptureHeight(240);
		}
		// G_7221_24K is listed before G_711U when enabled; otherwise G_711U is the only codec
		// offered.
		if (isG722_1Enabled) {
			parameters.setSupportedAudioCodecs(new AudioCodec[] { AudioCodec.G_7221_24K, AudioCodec.G_711U });
		} else {
			parameters.setSupportedAudioCodecs(new AudioCodec[] { AudioCodec.G_711U });
		}

		parameters.setAecmMode(aecmMode.getValue());
		parameters.setEnableAudioAgc(isAGCEnabled);
		parameters.setEnableAudioVAD(isVADEnabled);
		parameters.setAudioNsMode(audioNsMode.getValue());
		// The audio helper is told before the call starts, so any audio setup it does comes before
		// the controller connects.
		audioHandlingHelper.onConnecting();
		
		callController.connect(callAdapter, parameters);
	}

	/*
	 * Answers whether the update was successful. An update fails if the thread requested to be cancelled.
	 */
	private boolean updateConnectingState(Thread thread, ConnectingStage stage) {
		connectingLock.lock();
		try {
			// A cancelled entry is removed here, so the thread leaves nothing behind and a later
			// connect on the same thread starts clean.
			if (connectingThreads.get(thread) == ConnectingStage.CallCancelled) {
				connectingThreads.remove(thread);
				return false; // cancelled
			}

			// Only the change from an empty map to one entry signals, which is the case where
			// cancelConnection may be waiting.
			boolean notify = (connectingThreads.size() == 0);
			connectingThreads.put(thread, stage);

			if (notify) {
				connectingThreadsNotEmpty.signal();
			}
			return true;
		} finally {
			connectingLock.unlock();
		}
	}

	/**
	 * Only entries in CallConnecting are dropped, because that stage is ended by call events.
	 * Entries at earlier stages still belong to a performConnect() that is running.
	 */
	private void removeConnectingThreads() {
		connectingLock.lock();
		try {
			// iterator.remove drops entries while walking the values without upsetting the
			// iteration.
			Iterator<ConnectingStage> iterator = connectingThreads.values().iterator();
			while (iterator.hasNext()) {
				ConnectingStage stage = iterator.next();
				if (stage == ConnectingStage.CallConnecting) {
					iterator.remove();
				}
			}
		} finally {
			connectingLock.unlock();
		}
	}

	public CallState getCallState() {
		return this.callController.getCallState();
	}

	public ICallStatistics getCallStatistics() {
		return this.callController.getCallStatistics();
	}

	/**
	 * Returns a layout only while the current layout is "personal"; any other current layout, or
	 * no meeting, yields null.
	 */
	public IVideoLayout getCallVideoLayout() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				if ("personal".equals(this.currentVideoLayout)) {
					return this.meeting.getVideoLayout(this.currentVideoLayout);
				}
			}
		} finally {
			lock.unlock();
		}

		return null;
	}

	public IMeeting getMeeting() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			return this.meeting;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The cached info is returned when present, and null when no meeting is held; otherwise it is
	 * fetched outside the lock and stored, so two callers at once may both fetch and the later
	 * store wins.
	 */
	public IAccessInfo getMeetingAccessInfo() throws Exception {
		String meetingID = null;
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meetingAccessInfo != null) {
				return this.meetingAccessInfo;
			}

			if (this.meeting != null) {
				meetingID = this.meeting.getMeetingID();
			} else {
				return null;
			}
		} finally {
			lock.unlock();
		}

		AccessInfo localMeetingAccessInfo = ((GetAccessInfoResponse) sendHTTPRequest(new GetAccessInfoRequest(meetingID))).getAccessInfo();

		WriteLock wlock = this.lock.writeLock();
		wlock.lock();
		try {
			this.meetingAccessInfo = localMeetingAccessInfo;
		} finally {
			wlock.unlock();
		}

		return localMeetingAccessInfo;
	}

	public IPolicies getPolicies() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			return this.policies;
		} finally {
			lock.unlock();
		}
	}

	public IParticipant[] getParticipants() {
		return this.callController.getParticipants();
	}

	public IParticipant getLocalParticipant() {
		return this.callController.getLocalParticipant();
	}

	/**
	 * The returned layout's ID is cached by cuid, which dragAndDropParticipant needs for another
	 * participant's frames.
	 */
	public IVideoLayout getParticipantLayout(String cuid) throws Exception {
		IVideoLayout layout = ((GetParticipantVideoLayoutResponse) sendHTTPRequest(new GetParticipantVideoLayoutRequest(getMeetingID(), cuid))).getVideoLayout();

		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.participantLayouts == null) {
				this.participantLayouts = new HashMap<String, String>();
			}
			this.participantLayouts.put(cuid, layout.getLayoutID());
		} finally {
			lock.unlock();
		}
		return layout;
	}

	/**
	 * This device's own cuid is answered from local call statistics without a request; any other
	 * cuid is asked from the server for the held meeting.
	 */
	public ICallStatistics getParticipantStatistics(String cuid) throws Exception {
		ICallStatistics statistics = null;

		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (cuid.equals(this.callCuid)) {
				statistics = this.getCallStatistics();
			}
		} finally {
			lock.unlock();
		}

		if (statistics == null) {
			statistics = ((GetParticipantStatisticsResponse) sendHTTPRequest(new GetParticipantStatisticsRequest(getMeetingID(), cuid))).getCallStatistics();
		}

		return statistics;
	}

	/**
	 * Caps the search at 25 records.
	 */
	public IContactList getDirectoryContacts(String searchFilter) throws Exception {
		return this.getDirectoryContacts(searchFilter, 25);
	}

	public IContactList getDirectoryContacts(String filter, int maxRecords) throws Exception {
		return ((SearchContactsResponse) sendHTTPRequest(new SearchContactsRequest(filter, maxRecords))).getContactList();
	}

	/**
	 * Asks the current handler each time, unlike getServerVersionWhenConnected, which returns the
	 * version saved by the last connect.
	 */
	public IServerVersion getServerVersion() throws Exception {
		return (IServerVersion) sendHTTPRequest(new GetServerVersionRequest());
	}

	public IServerVersion getServerVersionWhenConnected() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			return this.serverVersionInMeeting;
		} finally {
			lock.unlock();
		}
	}

	public boolean isCallEncrypted() {
		return this.isCallEncrypted;
	}

	public boolean isMicrophoneMuted() {
		return this.isMicMuted;
	}

	public boolean isSpeakerMuted() {
		return this.isSpeakerMuted;
	}

	public boolean isRemoteVideoPaused() {
		return this.isRemoteVideoPaused;
	}

	public boolean isLocalVideoHidden() {
		return this.isLocalVideoHidden;
	}

	/**
	 * Listeners are told hidden when this flag is set or when no camera is selected.
	 */
	public void setLocalVideoHidden(boolean isLocalVideoHidden) {
		this.isLocalVideoHidden = isLocalVideoHidden;
		updateLocalVideoHidden(this.callController.getVideoEventDispatcher());
	}

	/**
	 * For example a false flag with no selected camera still reports true.
	 */
	private void updateLocalVideoHidden(VideoEventListener listener) {
		boolean hidden = isLocalVideoHidden() || selectedVideoCamera() == null;
		listener.onLocalVideoHidden(hidden);
	}

	/**
	 * Sent straight on the handler, so there is no re-login or retry. A success builds a File
	 * carrying the Last-Modified header for the next call; HTTP 304 returns null, meaning
	 * unchanged since lastModified; any other code throws HTTPException built from the HTTP code
	 * only.
	 */
	public IFile downloadFile(String fileID, String lastModified) throws Exception {
		IFile file;
		DownloadFileResponse response = (DownloadFileResponse) getHTTPAPIHandler().sendRequest(new DownloadFileRequest(fileID, lastModified));
		if (response.hasSucceeded()) {
			file = new File(response.getResponseData(), response.getHeader("Last-Modified"));
		} else {
			if (response.getHTTPResponseCode() == 304) {
				file = null;
			} else {
				StringBuilder message = new StringBuilder(response.getClass().getName());
				message.append(" HTTP response code: ");
				int httpResponseCode = response.getHTTPResponseCode();
				message.append(httpResponseCode);
				String httpResponseMessage = response.getHTTPResponseMessage();
				if (httpResponseMessage != null) {
					message.append(", message: ").append(httpResponseMessage);
				}
				String messageText = message.toString();
				Log.e("MeetingController", messageText);
				throw new HTTPException(httpResponseCode, messageText);
			}
		}
		return file;
	}

	public int getSlideCount() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			return this.slideCount;
		} finally {
			lock.unlock();
		}
	}

	public String getSliderSessionID() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			return this.sliderSessionId;
		} finally {
			lock.unlock();
		}
	}

	public byte[] downloadSlide(int slideNumber) throws Exception {
		return downloadSlide(slideNumber, 0, 0);
	}

	/**
	 * The session and index are checked under the read lock; the sized request is used only when
	 * both sizes are above 0, so a 0x600 request falls back to the plain one. Like downloadFile,
	 * it skips re-login and retry.
	 */
	public byte[] downloadSlide(int slideNumber, int expectedWidth, int expectedHeight) throws Exception {
		String sessionID;
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.sliderSessionId == null) {
				throw new Exception("No slider session in progress");
			}

			if (slideNumber < 0 || slideNumber >= this.slideCount) {
				throw new Exception("No slide with requested index");
			}

			sessionID = this.sliderSessionId;
		} finally {
			lock.unlock();
		}

		DownloadSlideRequest request;
		if (expectedWidth > 0 && expectedHeight > 0) {
			request = new DownloadSlideRequest(sessionID, slideNumber, expectedWidth, expectedHeight);
		} else {
			request = new DownloadSlideRequest(sessionID, slideNumber);
		}
		DownloadSlideResponse response = (DownloadSlideResponse) getHTTPAPIHandler().sendRequest(request);
		if (response.hasSucceeded()) {
			return response.getResponseData();
		} else {
			StringBuilder message = new StringBuilder(response.getClass().getName());
			message.append(" HTTP response code: ");
			int httpResponseCode = response.getHTTPResponseCode();
			message.append(httpResponseCode);
			String httpResponseMessage = response.getHTTPResponseMessage();
			if (httpResponseMessage != null) {
				message.append(", message: ").append(httpResponseMessage);
			}
			String messageText = message.toString();
			Log.e("MeetingController", messageText);
			throw new HTTPException(httpResponseCode, messageText);
		}
	}

	public void enableStreaming() throws Exception {
		sendHTTPRequest(new EnableStreamingRequest(getMeetingID()));
	}

	public void disableStreaming() throws Exception {
		sendHTTPRequest(new DisableStreamingRequest(getMeetingID()));
	}

	public void disconnectParticipant(String cuid) throws Exception {
		sendHTTPRequest(new DisconnectRequest(getMeetingID(), cuid));
	}

	public String inviteParticipant(String participantName) throws Exception {
		return ((InviteResponse) sendHTTPRequest(new InviteRequest(getMeetingID(), participantName))).getInviteeID();
	}

	/**
	 * MeetingException is swallowed, including the MEETING_NOT_FOUND thrown by getMeetingID when
	 * no meeting is held; HTTP-level exceptions still reach the caller.
	 */
	public void cancelInvitation(String inviteeID) throws Exception {
		try {
			sendHTTPRequest(new CancelInvitationRequest(getMeetingID(), inviteeID));
		} catch (MeetingException ignored) {
		}
	}

	public IInvitationStatus checkInvitationStatus(String inviteeID) throws Exception {
		return ((InvitationStatusResponse) sendHTTPRequest(new InvitationStatusRequest(getMeetingID(), inviteeID))).getInvitationStatus();
	}

	/**
	 * The controller call and the flag change happen together under the write lock, so two mute
	 * calls cannot leave them disagreeing.
	 */
	public void muteMicrophone() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.callController.setAudioSrcMuted(true);
			this.isMicMuted = true;
		} finally {
			lock.unlock();
		}
	}

	public void unmuteMicrophone() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.callController.setAudioSrcMuted(false);
			this.isMicMuted = false;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Disengagement is not reset by cleanupCallState, so the last value carries into the next
	 * call.
	 */
	public void setAudioSrcDisengaged(boolean disengage) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.callController.setAudioSrcDisengaged(disengage);
			this.isSourceDisengaged = disengage;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Like the disengage state, speaker mute is not reset by cleanupCallState.
	 */
	public void muteSpeaker(boolean mute) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.callController.setAudioSinkMuted(mute);
			this.isSpeakerMuted = mute;
		} finally {
			lock.unlock();
		}
	}

	public void muteParticipant(String cuid) throws Exception {
		sendHTTPRequest(new MuteRequest(getMeetingID(), cuid));
	}

	public void unmuteParticipant(String cuid) throws Exception {
		sendHTTPRequest(new UnmuteRequest(getMeetingID(), cuid));
	}

	public void blockParticipantVideo(String cuid) throws Exception {
		sendHTTPRequest(new BlockVideoRequest(getMeetingID(), cuid));
	}

	public void unblockParticipantVideo(String cuid) throws Exception {
		sendHTTPRequest(new UnblockVideoRequest(getMeetingID(), cuid));
	}

	public void changeMyLayout(String geometry) throws Exception {
		changeParticipantLayout(null, geometry);
	}

	/**
	 * A null cuid means this device and is allowed only with drag and drop enabled and the
	 * "personal" layout current, using ChangeLayoutRequest; an explicit cuid sends
	 * ChangeParticipantLayoutRequest without that check. The layout ID sent is "personal" in both
	 * cases.
	 */
	public void changeParticipantLayout(String cuid, String geometry) throws Exception {
		String meetingID = null;
		boolean rebuildLayout = false;
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				meetingID = this.meeting.getMeetingID();
				if (cuid == null) {
					if (this.meeting.isDragAndDropEnabled() && "personal".equals(this.currentVideoLayout)) {
						cuid = this.callCuid;
						rebuildLayout = true;
					} else {
						throw new MeetingException(Errors.PERSONAL_LAYOUT_NOT_AVAILABLE, "Layout management functionality is not avaiable in this meeting");
					}
				}
			} else {
				throw new MeetingException(Errors.MEETING_NOT_FOUND, "Not connected to a meeting");
			}
		} finally {
			lock.unlock();
		}

		if (rebuildLayout) {
			sendHTTPRequest(new ChangeLayoutRequest(meetingID, cuid, "personal", geometry));
		} else {
			sendHTTPRequest(new ChangeParticipantLayoutRequest(meetingID, cuid, "personal", geometry));
		}
	}

	/**
	 * Does nothing when there is no meeting, drag and drop is off or the current layout is not
	 * "personal"; the request goes out in the background and its result is not reported.
	 */
	public void dragAndDropParticipant(Point screenLocA, Point screenLocB) {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				if (this.meeting.isDragAndDropEnabled() && "personal".equals(this.currentVideoLayout)) {
					sendHTTPRequestFromNewThread(new DragAndDropRequest(this.meeting.getMeetingID(), this.callCuid, screenLocA, screenLocB));
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A null cuid moves this device's frames and has the same layout checks as
	 * changeParticipantLayout; any other cuid needs a layout ID cached by getParticipantLayout, or
	 * it throws.
	 */
	public void dragAndDropParticipant(String cuid, int layoutA, int layoutB) throws Exception {
		String layoutID = null;
		String meetingID = null;
		String selfCUID = null;
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				meetingID = this.meeting.getMeetingID();
				if (cuid == null) {
					if (this.meeting.isDragAndDropEnabled() && "personal".equals(this.currentVideoLayout)) {
						selfCUID = this.callCuid;
					} else {
						throw new MeetingException(Errors.DRAG_AND_DROP_NOT_AVAILABLE, "Layout management functionality is not avaiable in this meeting");
					}
				} else {
					if (this.participantLayouts != null) {
						layoutID = this.participantLayouts.get(cuid);
					}
				}
			} else {
				throw new MeetingException(Errors.MEETING_NOT_FOUND, "Not connected to a meeting");
			}
		} finally {
			lock.unlock();
		}

		if (selfCUID != null) {
			sendHTTPRequest(new DragAndDropRequest(meetingID, selfCUID, layoutA, layoutB));
		} else {
			if (layoutID != null) {
				sendHTTPRequest(new DragAndDropParticipantRequest(meetingID, layoutID, layoutA, layoutB));
			} else {
				throw new Exception("Cannot find layout ID for specified participant CUID");
			}
		}
	}

	/**
	 * Zoom out sends the geometry saved before the last change back as a layout change; otherwise
	 * it asks the server to zoom to the participant at screenLoc. Both go out in the background,
	 * and nothing is sent unless drag and drop is on with "personal" current.
	 */
	public void toggleZoomToParticipant(Point screenLoc) {
		String layoutID = null;
		String geometry = null;
		String meetingID = null;
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				if (this.meeting.isDragAndDropEnabled() && "personal".equals(this.currentVideoLayout)) {
					IVideoLayout personalLayout = this.meeting.getVideoLayout(this.currentVideoLayout);
					// a non-dynamic personal layout showing geometry "10" is restored to the previous geometry
					boolean zoomOut = personalLayout != null && !personalLayout.isDynamic() && "10".equals(personalLayout.getCurrentGeometry());
					if (zoomOut) {
						layoutID = this.currentVideoLayout;
						geometry = this.lastVideoLayoutGeometry;
						meetingID = this.meeting.getMeetingID();
						sendHTTPRequestFromNewThread(new ChangeLayoutRequest(meetingID, this.callCuid, layoutID, geometry));
					} else {
						sendHTTPRequestFromNewThread(new ZoomToParticipantRequest(this.meeting.getMeetingID(), this.callCuid, screenLoc));
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * true asks for no self-see, false in enableSelfSee turns it off again.
	 */
	public void disableSelfSee() throws Exception {
		sendHTTPRequest(new EnableNoSelfSeeRequest(getMeetingID(), this.callCuid, true));
	}

	public void enableSelfSee() throws Exception {
		sendHTTPRequest(new EnableNoSelfSeeRequest(getMeetingID(), this.callCuid, false));
	}

	/**
	 * No lock is taken; the volatile flag alone carries the new state to other threads.
	 */
	public void pauseRemoteVideo() {
		this.callController.setVideoSinkMuted(true);
		this.isRemoteVideoPaused = true;
	}

	public void resumeRemoteVideo() {
		this.callController.setVideoSinkMuted(false);
		this.isRemoteVideoPaused = false;
	}

	public void lockMeeting() throws Exception {
		sendHTTPRequest(new LockMeetingRequest(getMeetingID()));
	}

	public void unlockMeeting() throws Exception {
		sendHTTPRequest(new UnlockMeetingRequest(getMeetingID()));
	}

	/**
	 * The dial number of the held meeting is sent with the meeting ID and recording type.
	 */
	public void startRecording(String type) throws Exception {
		String meetingID = null;
		String dialNumber = null;

		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				meetingID = this.meeting.getMeetingID();
				dialNumber = this.meeting.getDialNumber();
			} else {
				throw new MeetingException(Errors.MEETING_NOT_FOUND, "Not connected to a meeting");
			}
		} finally {
			lock.unlock();
		}
		sendHTTPRequest(new StartRecordingRequest(meetingID, dialNumber, type));
	}

	public void stopRecording() throws Exception {
		String meetingID = null;
		String recordingID = null;

		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				meetingID = this.meeting.getMeetingID();
				recordingID = this.meeting.getRecordingID();
			} else {
				throw new MeetingException(Errors.MEETING_NOT_FOUND, "Not connected to a meeting");
			}
		} finally {
			lock.unlock();
		}

		// No request is sent when no recording ID was set by onRecordingStarted.
		if (recordingID != null) {
			sendHTTPRequest(new StopRecordingRequest(meetingID, recordingID));
		}
	}

	public void terminateMeeting() throws Exception {
		sendHTTPRequest(new TerminateMeetingRequest(getMeetingID()));
	}

	public void sendDTMF(String tones) throws Exception {
		this.callController.sendDTMF(tones);
	}

	public void moveFromWaitingRoom() throws Exception {
		sendHTTPRequest(new SetWaitingRoomStateRequest(getMeetingID(), false));
	}

	/**
	 * Looks up proxies for the current handler's base URL and uses the first one; only when
	 * persist is true and a proxy exists are the username and the result of
	 * BlowfishImpl.encrypt(username, password) stored under keys ending with the proxy address.
	 * The address argument is not read.
	 */
	public void addProxyAuthenticator(String address, String username, String password, boolean persist) {
		IProxyInfo[] proxies = NetworkHelper.buildProxyList(getHTTPAPIHandler().getBaseURL(), false, settings);
		IProxyInfo proxyInfo = null;
		if (proxies.length > 0) {
			proxyInfo = proxies[0];
		}
		if (proxyInfo != null) {
			String proxyAdress = proxyInfo.getAddress();

			if (persist) {
				Editor editor = settings.edit();
				editor.putString("proxyusr:" + proxyAdress, username);
				editor.putString("proxypwd:" + proxyAdress, BlowfishImpl.encrypt(username, password));
				editor.commit();
			}
		}
	}

	public void setRotation(int rotation) {
		this.callController.setRotation(rotation);
	}

	public void onCallIsConnecting() {
	}

	public void onCallIsEncrypted() {
		this.isCallEncrypted = true;
	}

	/**
	 * CallConnecting entries are removed before listeners hear of the connection, so
	 * cancelConnection stops counting a connect that has finished.
	 */
	public void onCallDidConnect() {
		removeConnectingThreads();
		this.meetingEventSource.onConnected();
	}

	/**
	 * Logs out, drops entries and clears state before notifying with a null error, so listeners
	 * already see the cleared state.
	 */
	public void onCallDidDisconnect() {
		logoutMeeting(null);
		removeConnectingThreads();
		cleanupCallState();
		this.meetingEventSource.onDisconnected(null);
	}

	/**
	 * After logout, error -717 with retries left and a thread at CallConnecting reruns
	 * performConnect on this callback's thread, keyed by that thread, with the cached redundancy;
	 * a success returns without cleanup or a disconnected event. A failed retry, or nothing to
	 * retry, falls through to cleanup and a disconnected event carrying the error.
	 */
	public void onCallDidFail(CallError error) {
		Thread retryThread = null;
		logoutMeeting(null);

		if (error.getCode() == -717) {
			Redundancy redundancy;
			ReadLock lock = this.lock.readLock();
			lock.lock();
			try {
				redundancy = this.cachedRedundancy;
			} finally {
				lock.unlock();
			}

			if (redundancy != null && redundancy.canRetry()) {
				connectingLock.lock();
				try {
					for (Entry<Thread, ConnectingStage> entry : connectingThreads.entrySet()) {
						if (entry.getValue() == ConnectingStage.CallConnecting) {
							retryThread = entry.getKey();
							break;
						}
					}
				} finally {
					connectingLock.unlock();
				}

				if (retryThread != null) {
					try {
						performConnect(retryThread, redundancy.getParticipantName(), redundancy.getDialNumber(), redundancy.getPIN(), redundancy.isKnocking(), redundancy);
						return;
					} catch (Exception e) {
						Log.e("MeetingController", "Error while re-trying connection using redundancy server", e);
					}
				}
			}
		}

		removeConnectingThreads();
		cleanupCallState();
		this.meetingEventSource.onDisconnected(error);
	}

	public void onServerDidSendMessage(String message) {
		this.meetingEventSource.onServerMessageReceived(message);
	}

	/**
	 * Resets per-call state only; user, credentials, the camera cache, speaker mute and audio
	 * disengagement are kept.
	 */
	private void cleanupCallState() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.meeting = null;
			this.meetingAccessInfo = null;
			this.policies = null;

			this.selectedCamera = null;
			this.callCuid = null;
			this.callDestination = null;

			this.currentVideoLayout = null;
			this.lastVideoLayoutGeometry = null;
			if (this.participantLayouts != null) {
				this.participantLayouts.clear();
			}
			this.isCallEncrypted = false;
			this.isMicMuted = false;
			this.isRemoteVideoPaused = false;
			this.isLocalVideoHidden = false;

			this.sliderSessionId = null;
			this.slideCount = 0;

			this.callHttpAPIHandler = null;
			this.cachedRedundancy = null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * This callback and the moderator and layout ones below update the cached Meeting under the
	 * write lock and ignore the event when no meeting is held.
	 */
	public void onEnterWaitingRoom() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setWaitingRoomEnabled(true);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onLeaveWaitingRoom() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setWaitingRoomEnabled(false);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onLectureModeAvailable() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setLectureModeEnabled(true);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onLectureModeNotAvailable() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setLectureModeEnabled(false);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onRecordingFinished(String id) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setRecordingID(null);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onRecordingStarted(String id) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setRecordingID(id);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onStreamingEnabled() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setStreamingEnabled(true);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onStreamingDisabled() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setStreamingEnabled(false);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onStreamingStarted() {
	}

	public void onStreamingStopped() {
	}

	public void onModeratorDidEnter(IParticipant moderator) {
	}

	public void onModeratorDidLeave(IParticipant moderator) {
	}

	public void onModeratorDidLockMeeting() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setLocked(true);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onModeratorDidUnlockMeeting() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setLocked(false);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The old geometry is saved only for a non-dynamic layout, before the new one is applied; for
	 * example a layout at "4" changed to "10" saves "4", which toggleZoomToParticipant can send
	 * back.
	 */
	public void onCurrentGeometryChanged(String layoutID, String geometry) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				VideoLayout videoLayout = this.meeting.getVideoLayout(layoutID);
				if (videoLayout != null) {
					this.lastVideoLayoutGeometry = videoLayout.isDynamic() ? null : videoLayout.getCurrentGeometry();
					videoLayout.setCurrentGeometry(geometry);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Stored even with no meeting held; the saved geometry belongs to the previous layout, so it
	 * is reset.
	 */
	public void onCurrentLayoutChanged(String currentVideoLayout) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.currentVideoLayout = currentVideoLayout;
			this.lastVideoLayoutGeometry = null;
		} finally {
			lock.unlock();
		}
	}

	public void onDragAndDropAvailable() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setDragAndDropEnabled(true);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onDragAndDropNotAvailable() {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setDragAndDropEnabled(false);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The geometry is saved from the state before the mode switch, null when the layout was
	 * dynamic.
	 */
	public void onDynamicModeChanged(String layoutID, Boolean isDynamic) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				VideoLayout videoLayout = this.meeting.getVideoLayout(layoutID);
				if (videoLayout != null) {
					this.lastVideoLayoutGeometry = videoLayout.isDynamic() ? null : videoLayout.getCurrentGeometry();
					videoLayout.setDynamic(isDynamic);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public void onFrameTitleStateChanged(String layoutID, Boolean isAvailable, Boolean isOn) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				VideoLayout videoLayout = this.meeting.getVideoLayout(layoutID);
				if (videoLayout != null) {
					videoLayout.setFrameTitleState(isAvailable, isOn);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public void onNewLayouts(IVideoLayout[] newLayouts) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				this.meeting.setVideoLayouts(newLayouts);
			}
		} finally {
			lock.unlock();
		}
	}

	public void onNoSelfSeeModeChanged(String layoutID, Boolean isAvailable, Boolean isOn) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				VideoLayout videoLayout = this.meeting.getVideoLayout(layoutID);
				if (videoLayout != null) {
					videoLayout.setNoSelfSeeMode(isAvailable, isOn);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Starting a session sets only its ID; slideCount stays at its previous value until an update
	 * arrives.
	 */
	public void onSliderSessionStarted(String sliderSessionId) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.sliderSessionId = sliderSessionId;
		} finally {
			lock.unlock();
		}
	}

	public void onSliderSessionStopped(String sliderSessionId) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.sliderSessionId = null;
			this.slideCount = 0;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The Integer count is unboxed into slideCount, which bounds the slide indexes downloadSlide
	 * accepts.
	 */
	public void onSliderSessionUpdated(String sliderSessionId, Integer slideCount) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			this.sliderSessionId = sliderSessionId;
			this.slideCount = slideCount;
		} finally {
			lock.unlock();
		}
	}

	public void onWebSharingSessionStarted(String address, String port, String sessionId) {
	}

	public void onWebSharingSessionStopped(String sessionId) {
	}

	public void onWebSharingSessionUpdated(String id, String active_users, String max_users) {
	}

	/**
	 * During a connect or call the call handler, possibly on a redundancy server, is used;
	 * otherwise the base handler.
	 */
	public HTTPConnectionHandler getHTTPAPIHandler() {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.callHttpAPIHandler != null) {
				return this.callHttpAPIHandler;
			}

			return this.baseHttpAPIHandler;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Throws MEETING_NOT_FOUND after releasing the lock when no meeting is held.
	 */
	private String getMeetingID() throws MeetingException {
		ReadLock lock = this.lock.readLock();
		lock.lock();
		try {
			if (this.meeting != null) {
				return this.meeting.getMeetingID();
			}
		} finally {
			lock.unlock();
		}
		throw new MeetingException(Errors.MEETING_NOT_FOUND, "Not connected to a meeting");
	}

	private void postConnectionRetryEvent(final int attempt, final int maxAttempts) {
		// The event source is captured now, so the posted Runnable uses the source present when it
		// was posted rather than reading the field later.
		final EventSource eventSource = this.meetingEventSource;
		// Always posted to the main looper, because performConnect() runs on a background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				eventSource.onConnectionRetry(attempt, maxAttempts);
			}
		});
	}

	/**
	 * The call controller is contacted only on a real change, but the hidden state is sent to
	 * video listeners every time, outside the lock.
	 */
	private void selectCamera(VideoCamera camera) {
		WriteLock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (this.selectedCamera != camera) {
				this.callController.useVideoCamera(camera);
				this.selectedCamera = camera;
			}
		} finally {
			lock.unlock();
		}
		updateLocalVideoHidden(this.callController.getVideoEventDispatcher());
	}

	/**
	 * Starts at attempt 0, so at most three sends happen in total.
	 */
	private <REQUEST extends AbstractHTTPRequest, RESPONSE extends AbstractXMLResponse> RESPONSE sendHTTPRequest(REQUEST request) throws Exception {
		return sendHTTPRequest(request, 0);
	}

	/**
	 * On failure with an XML status above 0, shouldRetry may resend with attemptCount plus 1;
	 * otherwise status 5050 on meeting login becomes MultipleVirtualRoomsException and
	 * MEETING_LOCKED becomes MeetingLockedException, both carrying data from the response, and any
	 * other status becomes MeetingException. With no XML status the HTTP code decides: 407 gives
	 * HTTPProxyAuthenticationException with the Proxy-Authenticate header, anything else
	 * HTTPException. For example 3001 three times ends at attempt 2 with a MeetingException.
	 */
	@SuppressWarnings("unchecked")
	private <REQUEST extends AbstractHTTPRequest, RESPONSE extends AbstractXMLResponse> RESPONSE sendHTTPRequest(REQUEST request, int attemptCount) throws Exception {
		// The handler is fetched again on every attempt, so a retry after a re-login uses
		// whichever handler is current then.
		RESPONSE response = (RESPONSE) getHTTPAPIHandler().sendRequest(request);
		if (response.hasSucceeded()) {
			return response;
		}

		StringBuilder message = new StringBuilder(response.getClass().getName());
		int statusCode = response.getXMLStatusCode();
		Exception pendingException;
		if (statusCode > 0) {
			message.append(" status: ").append(statusCode);
			message.append(", message: ").append(response.getErrorMessage());
			String messageText = message.toString();
			Log.e("MeetingController", messageText + ", details: " + response.getErrorDetails());

			if (shouldRetry(request, statusCode, attemptCount)) {
				return sendHTTPRequest(request, attemptCount + 1);
			}

			if (statusCode == 5050 && response instanceof LoginMeetingResponse) {
				pendingException = new MultipleVirtualRoomsException(statusCode, messageText, ((LoginMeetingResponse) response).getVirtualRoomList());
			} else if ((statusCode == Errors.MEETING_LOCKED) && (response instanceof LoginMeetingResponse)) {
				pendingException = new MeetingLockedException(statusCode, messageText, ((LoginMeetingResponse) response).getCanKnock());
			} else {
				pendingException = new MeetingException(statusCode, messageText);
			}
		} else {
			message.append(" HTTP response code: ");
			int httpResponseCode = response.getHTTPResponseCode();
			message.append(httpResponseCode);
			String httpResponseMessage = response.getHTTPResponseMessage();
			if (httpResponseMessage != null) {
				message.append(", message: ").append(httpResponseMessage);
			}
			String messageText = message.toString();
			Log.e("MeetingController", messageText);
			if (httpResponseCode == 407) {
				pendingException = new HTTPProxyAuthenticationException(httpResponseCode, messageText, response.getHeader("Proxy-Authenticate"));
			} else {
				pendingException = new HTTPException(httpResponseCode, messageText);
			}
		}

		throw pendingException;
	}

	/**
	 * The handler is captured on the calling thread; the response is ignored and any error is only
	 * logged, so callers never learn the outcome.
	 */
	private void sendHTTPRequestFromNewThread(final AbstractHTTPRequest request) {
		final HTTPConnectionHandler requestHandler = getHTTPAPIHandler();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					requestHandler.sendRequest(request);
				} catch (Throwable t) {
					Log.e("MeetingController", "Error while sending " + request.getClass().getName(), t);
				}
			}
		}, "AsyncHTTPRequestThread");
		thread.start();
	}

	/**
	 * Status 3001 is resent as is. Statuses 1060 and 1070 log the user and then the participant in
	 * again, except for a LoginUserRequest, which would loop. MEETING_PIN_REQUIRED logs in with
	 * the stored PIN, and 3013 logs the moderator in again, except on their own login requests.
	 * Nothing is retried once attemptCount reaches 2.
	 */
	private boolean shouldRetry(AbstractHTTPRequest request, int statusCode, int attemptCount) {
		if (attemptCount >= 2) {
			return false;
		}

		switch (statusCode) {
		case 3001:
			return true;
		case 1060:
		case 1070:
			if (request instanceof LoginUserRequest) {
				return false;
			}
			// The meeting re-login result is ignored; only a failed user re-login ends in break
			// and no retry.
			if (reLoginUser()) {
				reLoginMeeting(false);
				return true;
			}
			break;
		case Errors.MEETING_PIN_REQUIRED:
			if ((request instanceof LoginMeetingRequest) || (request instanceof LoginParticipantRequest)) {
				return false;
			}
			return reLoginMeeting(true);
		case 3013:
			if (request instanceof LoginModeratorRequest) {
				return false;
			}
			return reLoginModerator();
		default:
			break;
		}
		return false;
	}

	// CallController events
	public void onParticipantHasAudioSink(IParticipant participant, Boolean hasSink) {
	}

	/**
	 * Only the local participant is handled, whatever hasSrc says; the preference is checked
	 * first, and the meeting setting only when the preference does not ask to mute.
	 */
	public void onParticipantHasAudioSrc(IParticipant participant, Boolean hasSrc) {
		if (participant.isLocal()) {
			boolean mute = settings.getBoolean("muteMicrophoneOnJoin", false);
			if (!mute) {
				ReadLock lock = this.lock.readLock();
				lock.lock();
				try {
					mute = (this.meeting != null && this.meeting.muteMicOnJoin());
				} finally {
					lock.unlock();
				}
			}

			if (mute) {
				muteMicrophone();
			}
		}
	}

	public void onParticipantHasContentSink(IParticipant participant, Boolean hasSink) {
	}

	public void onParticipantHasContentSrc(IParticipant participant, Boolean hasSrc) {
	}

	public void onParticipantHasVideoSink(IParticipant participant, Boolean hasSink) {
	}

	/**
	 * Unless blocked by preference or meeting setting, the front camera is preferred, then the
	 * back one, else none; when blocked no camera is selected here, so after cleanupCallState the
	 * local video reports hidden.
	 */
	public void onParticipantHasVideoSrc(IParticipant participant, Boolean hasSrc) {
		if (participant.isLocal()) {
			boolean blocked = settings.getBoolean("blockCameraOnJoin", false);
			if (!blocked) {
				ReadLock lock = this.lock.readLock();
				lock.lock();
				try {
					blocked = (this.meeting != null && this.meeting.blockCameraOnJoin());
				} finally {
					lock.unlock();
				}
			}

			if (!blocked) {
				if (hasVideoCamera(VideoCamera.Front)) {
					selectCamera(VideoCamera.Front);
				} else if (hasVideoCamera(VideoCamera.Back)) {
					selectCamera(VideoCamera.Back);
				} else {
					selectCamera(null);
				}
			}
		}
	}

	public void onParticipantIsAudioMutedAtServer(IParticipant participant, Boolean audioMuted) {
	}

	public void onParticipantIsChatCapable(IParticipant participant, Boolean chatCapable) {
	}

	public void onParticipantIsFeccCapable(IParticipant participant, Boolean feccCapable) {
	}

	public void onParticipantIsLecturing(IParticipant participant, Boolean lecturing) {
	}

	public void onParticipantIsModerating(IParticipant participant, Boolean isModerating) {
	}

	public void onParticipantIsPresenting(IParticipant participant, Boolean isPresenting) {
	}

	public void onParticipantIsReceivingAudio(IParticipant participant, Boolean isReceivingAudio) {
	}

	public void onParticipantIsReceivingContent(IParticipant participant, Boolean isReceivingContent) {
	}

	public void onParticipantIsReceivingVideo(IParticipant participant, Boolean isReceivingVideo) {
	}

	public void onParticipantIsRequesting(IParticipant participant, Boolean isRequesting) {
	}

	public void onParticipantIsSendingAudio(IParticipant participant, Boolean isSendingAudio) {
	}

	public void onParticipantIsSendingContent(IParticipant participant, Boolean isSendingContent) {
	}

	public void onParticipantIsSendingVideo(IParticipant participant, Boolean isSendingVideo) {
	}

	public void onParticipantIsSpeaking(IParticipant participant, Boolean isSpeaking) {
	}

	public void onParticipantIsVideoMutedAtServer(IParticipant participant, Boolean videoMuted) {
	}

	public void onNetworkConditionDidChange(Integer valueTx, Integer valueRx) {
	}

	public void onParticipantDidSendChatMessage(IParticipant participant, String message, Boolean isPrivate, Date date) {
	}

	public void onParticipantDidEnter(IParticipant participant) {
	}

	public void onParticipantDidLeave(IParticipant participant) {
	}

	public void onAudioFocusGained() {
	}

	public void onAudioFocusLost() {
	}

	/**
	 * Part of the audio container interface given to AudioHandlingHelper.
	 */
	public Context getContext() {
		return m_context;
	}

	/**
	 * Null until setActivity is called.
	 */
	public Activity getActivity() {
		return m_activity;
	}
}
