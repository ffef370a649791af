/*
 * Stand-in for the native library cudt: the call engine behind CUDTCallAdapter. connect() queues
 * the call's own events and reads the media-server channel (GET http://<MPCS>/media, one event a
 * line) on a thread of its own; the call is Connected once the media server answers, and fails
 * with -717 when it can't be reached. Every event is announced with onEventPending() and delivered
 * by run() on the main thread. Mute, DTMF, chat and presentation calls are recorded.
 */
package com.calmelio.ctm.stubs.cudt;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import android.content.Context;
import android.util.Log;

import com.calmelio.ctm.android.call.CallController;
import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.call.CallParameters;
import com.calmelio.ctm.android.call.CallState;
import com.calmelio.ctm.android.call.CallStatistics;
import com.calmelio.ctm.android.call.ChannelStatistics;
import com.calmelio.ctm.android.call.ICallStatistics;
import com.calmelio.ctm.android.call.VideoEncodeSize;
import com.calmelio.ctm.android.call.VideoSize;
import com.calmelio.ctm.android.cudt.CUDTCallAdapter;
import com.calmelio.ctm.android.cudt.CUDTVideoCaptureDeviceProxy;
import com.calmelio.ctm.android.cudt.CUDTVideoLayerLocal;
import com.calmelio.ctm.android.cudt.CUDTVideoLayerRemote;

@Implements(CUDTCallAdapter.class)
public class ShadowCUDTCallAdapter {

	private static volatile Call s_last;
	private static int s_failNextConnect;

	@RealObject
	private CUDTCallAdapter m_real;

	private long m_pCUDTCall;
	private long m_pCUDTCallBridge;
	private long m_pWebRTCManager;
	private String m_nativeLibraryDir;
	private Context m_context;

	/**
	 * For tests: the state of the last call connected (in this Robolectric sandbox), also after it
	 * ended.
	 */
	public static Call last() {
		return s_last;
	}

	/**
	 * For tests: the next connect() delivers Connecting, then Disconnected with this CallError code
	 * (-717 starts a failover), without opening the media channel.
	 */
	public static synchronized void failNextConnectWith(int code) {
		s_failNextConnect = code;
	}

	@Implementation
	protected static void initIDs() {
	}

	@Implementation
	protected long getCUDTCall() {
		synchronized (m_real) {
			return m_pCUDTCall;
		}
	}

	@Implementation
	protected void setCUDTCall(long pCUDTCall) {
		long old;
		synchronized (m_real) {
			old = m_pCUDTCall;
			m_pCUDTCall = pCUDTCall;
		}
		ShadowCUDTObject.replaced(old, pCUDTCall);
	}

	@Implementation
	protected long getCUDTCallBridge() {
		synchronized (m_real) {
			return m_pCUDTCallBridge;
		}
	}

	@Implementation
	protected void setCUDTCallBridge(long pCUDTCallBridge) {
		long old;
		synchronized (m_real) {
			old = m_pCUDTCallBridge;
			m_pCUDTCallBridge = pCUDTCallBridge;
		}
		ShadowCUDTObject.replaced(old, pCUDTCallBridge);
	}

	@Implementation
	protected void setWebRTCManager(long pManager) {
		long old;
		synchronized (m_real) {
			old = m_pWebRTCManager;
			m_pWebRTCManager = pManager;
		}
		ShadowCUDTObject.replaced(old, pManager);
	}

	private Call call() {
		synchronized (m_real) {
			return m_pCUDTCall != 0 ? (Call) ShadowCUDTObject.find(m_pCUDTCall) : null;
		}
	}

	@Implementation
	protected void setNativeLibraryDir(String nativeLibraryDir) {
		m_nativeLibraryDir = nativeLibraryDir;
	}

	@Implementation
	protected void setAndroidContext(Context applicationContext) {
		m_context = applicationContext;
	}

	@Implementation
	protected void connect(CallController controller, CallParameters parameters) throws CallError {
		Call call;
		int fail;
		if (controller == null || parameters == null) {
			throw new CallError(-1, "connect needs a controller and parameters");
		}
		synchronized (m_real) {
			if (m_pCUDTCall != 0) {
				throw new CallError(-2, "a call is already connected");
			}
			call = new Call(m_real, controller, parameters);
			setCUDTCall(ShadowCUDTObject.attach(call));
		}
		synchronized (ShadowCUDTCallAdapter.class) {
			fail = s_failNextConnect;
			s_failNextConnect = 0;
		}
		s_last = call;
		call.start(fail);
	}

	@Implementation
	protected void disconnect() throws CallError {
		Call call = call();
		if (call != null) {
			call.close(null, true);
		}
	}

	@Implementation
	protected void setMaxTxKbps(int maxTxKbps) {
		Call call = call();
		if (call != null) {
			synchronized (call) {
				call.m_maxTx = maxTxKbps;
			}
		}
	}

	@Implementation
	protected void setMaxRxKbps(int maxRxKbps) {
		Call call = call();
		if (call != null) {
			synchronized (call) {
				call.m_maxRx = maxRxKbps;
			}
		}
	}

	@Implementation
	protected void setVideoSinkMuted(boolean muted) {
		set(Call.VIDEO_SINK, muted);
	}

	@Implementation
	protected void setVideoSrcMuted(boolean muted) {
		set(Call.VIDEO_SRC, muted);
	}

	@Implementation
	protected void setAudioSrcMuted(boolean muted) {
		set(Call.AUDIO_SRC, muted);
	}

	@Implementation
	protected void setAudioSinkMuted(boolean muted) {
		set(Call.AUDIO_SINK, muted);
	}

	@Implementation
	protected void setAudioSrcDisengaged(boolean disengaged) {
		set(Call.AUDIO_DISENGAGED, disengaged);
	}

	@Implementation
	protected void setContentSrcMuted(boolean muted) {
		set(Call.CONTENT_SRC, muted);
	}

	private void set(int flag, boolean value) {
		Call call = call();
		if (call != null) {
			call.set(flag, value);
		}
	}

	private Call callOrThrow() throws CallError {
		Call call = call();
		if (call == null) {
			throw new CallError(-3, "no call");
		}
		return call;
	}

	/**
	 * Callers pass forced; the engine grants at once and makes the local participant presenter.
	 */
	@Implementation
	protected void sendPresentationRequest(boolean forced) throws CallError {
		final Call call = callOrThrow();
		synchronized (call) {
			call.m_presentationRequests++;
		}
		call.post(() -> call.m_controller.onPresentationGranted(true));
		call.post(() -> call.m_controller.onPresenterDidChange(call.m_localCuid));
	}

	@Implementation
	protected void sendPresentationRelease() throws CallError {
		final Call call = callOrThrow();
		synchronized (call) {
			call.m_presentationReleases++;
		}
		call.post(() -> call.m_controller.onPresenterDidChange(null));
	}

	@Implementation
	protected void sendDTMF(String dtmf) throws CallError {
		Call call = callOrThrow();
		if (dtmf == null || !dtmf.matches("[0-9A-D*#]+")) {
			throw new CallError(-4, "not DTMF digits: " + dtmf);
		}
		synchronized (call) {
			call.m_dtmf.append(dtmf);
		}
	}

	/**
	 * Callers pass (text, target cuid or null).
	 */
	@Implementation
	protected void sendChatMessage(String text, String target) {
		Call call = call();
		if (call != null) {
			synchronized (call) {
				call.m_chat.add(new String[] { text, target });
			}
		}
	}

	@Implementation
	protected void setVideoEncodeSize(VideoEncodeSize size) {
		Call call = call();
		if (call != null) {
			synchronized (call) {
				call.m_encodeSize = size;
			}
		}
	}

	@Implementation
	protected ICallStatistics getCallStatistics() {
		Call call = call();
		if (call != null) {
			return call.statistics();
		}
		VideoSize none = new VideoSize(0, 0);
		return new CallStatistics(Call.channel(0f, 0, 0, 0, 0, "", none), Call.channel(0f, 0, 0, 0, 0, "", none),
				"", 0, 0, 0, 0f, 0f);
	}

	@Implementation
	protected void run() {
		Call call = call();
		if (call == null) {
			return;
		}
		for (Runnable event = call.next(); event != null; event = call.next()) {
			event.run();
		}
	}

	/**
	 * The call object behind the adapter's handle: what the engine was given and recorded, its
	 * pending events, and its media-server channel.
	 */
	public static class Call implements Closeable {
		static final int AUDIO_SRC = 0, AUDIO_SINK = 1, AUDIO_DISENGAGED = 2, VIDEO_SRC = 3, VIDEO_SINK = 4, CONTENT_SRC = 5;

		/** The native object behind a layer's or the capture proxy's handle. */
		class Part {
			Call call() {
				return Call.this;
			}
		}

		private final CUDTCallAdapter m_adapter;
		private final CallController m_controller;
		private final String m_server;
		private final String m_conferenceID;
		private final String m_localCuid;
		private final String m_name;
		private final boolean m_audio;
		private final boolean m_video;
		private final String m_audioCodec;
		private final int m_audioKbps;
		private final long m_connectTime = System.currentTimeMillis();

		private int m_maxTx;
		private int m_maxRx;
		private int m_captureWidth;
		private int m_captureHeight;
		private int m_captureRate;
		private int[] m_captureFormat;
		private int m_rotation;
		private VideoEncodeSize m_encodeSize;
		private final boolean[] m_flags = new boolean[6];
		private final StringBuilder m_dtmf = new StringBuilder();
		private final List<String[]> m_chat = new ArrayList<String[]>();
		private int m_presentationRequests;
		private int m_presentationReleases;
		private long m_frames;
		private long m_bytes;

		private final ArrayDeque<Runnable> m_events = new ArrayDeque<Runnable>();
		private boolean m_closing;
		private Socket m_socket;
		private volatile boolean m_localEntered;
		/** Entered cuids, as read from the channel (channel thread). */
		private final Set<String> m_known = new HashSet<String>();
		/** Remote cuids delivered and not yet gone (main thread). */
		private final Set<String> m_present = new HashSet<String>();
		private final VideoSize m_remoteSize;

		Call(CUDTCallAdapter adapter, CallController controller, CallParameters parameters) {
			String id = adapter.getParticipantID();
			m_adapter = adapter;
			m_controller = controller;
			m_server = adapter.getServer();
			m_conferenceID = adapter.getConferenceID();
			m_localCuid = id != null ? id.toUpperCase() : "LOCAL";
			m_name = adapter.getParticipantName() != null ? adapter.getParticipantName() : m_localCuid;
			m_maxTx = adapter.getMaxTxKbps();
			m_maxRx = adapter.getMaxRxKbps();
			m_audio = parameters.getEnableAudio();
			m_video = parameters.getEnableVideo();
			m_captureWidth = parameters.getVideoCaptureWidth();
			m_captureHeight = parameters.getVideoCaptureHeight();
			m_captureRate = parameters.getVideoCaptureRate();
			m_audioCodec = parameters.getSupportedAudioFormats().split(" ")[0];
			// G.711 has no rate in its name: 64 kbps
			m_audioKbps = m_audioCodec.matches(".*\\.\\d+K") ? Integer.parseInt(m_audioCodec.replaceAll(".*\\.(\\d+)K", "$1")) : 64;
			// the mix comes back in the format that is sent
			m_remoteSize = new VideoSize(m_video ? m_captureWidth : 0, m_video ? m_captureHeight : 0);
			m_known.add(m_localCuid);
		}

		// For tests: what the engine recorded

		public String getLocalCUID() {
			return m_localCuid;
		}

		public synchronized boolean isAudioSrcMuted() {
			return m_flags[AUDIO_SRC];
		}

		public synchronized boolean isAudioSinkMuted() {
			return m_flags[AUDIO_SINK];
		}

		public synchronized boolean isAudioSrcDisengaged() {
			return m_flags[AUDIO_DISENGAGED];
		}

		public synchronized boolean isVideoSrcMuted() {
			return m_flags[VIDEO_SRC];
		}

		public synchronized boolean isVideoSinkMuted() {
			return m_flags[VIDEO_SINK];
		}

		public synchronized boolean isContentSrcMuted() {
			return m_flags[CONTENT_SRC];
		}

		/** All DTMF digits sent in this call, in order. */
		public synchronized String getDTMF() {
			return m_dtmf.toString();
		}

		/** Chat sent: {text, target cuid or null} each. */
		public synchronized List<String[]> getChat() {
			return new ArrayList<String[]>(m_chat);
		}

		public synchronized int getPresentationRequests() {
			return m_presentationRequests;
		}

		public synchronized int getPresentationReleases() {
			return m_presentationReleases;
		}

		public synchronized int getRotation() {
			return m_rotation;
		}

		/** The last {format, width, height, frame rate} given by the capture proxy, or null. */
		public synchronized int[] getCaptureFormat() {
			return m_captureFormat;
		}

		public synchronized long getFrames() {
			return m_frames;
		}

		public synchronized long getBytes() {
			return m_bytes;
		}

		public synchronized VideoEncodeSize getEncodeSize() {
			return m_encodeSize;
		}

		/** True once the call was ended (disconnect, failure, or END from the server). */
		public synchronized boolean isClosed() {
			return m_closing;
		}

		/**
		 * For tests: the call fails now, as when the media channel breaks: Disconnected with this
		 * error is delivered.
		 */
		public void fail(int code, String message) {
			close(new CallError(code, message), false);
		}

		// Engine

		void set(int flag, boolean value) {
			boolean changed;
			synchronized (this) {
				changed = m_flags[flag] != value;
				m_flags[flag] = value;
			}
			if (changed && m_localEntered && flag != VIDEO_SINK && flag != AUDIO_SINK && flag != CONTENT_SRC) {
				sending(flag != VIDEO_SRC);
			}
		}

		private void sending(boolean audio) {
			final boolean on;
			synchronized (this) {
				on = audio ? audioRate(AUDIO_SRC) > 0 : m_video && !m_flags[VIDEO_SRC];
			}
			if (audio) {
				post(() -> m_controller.onParticipantIsSendingAudio(m_localCuid, on));
			} else {
				post(() -> m_controller.onParticipantIsSendingVideo(m_localCuid, on));
			}
		}

		synchronized void frame(int bytes) {
			m_frames++;
			m_bytes += bytes;
		}

		void captureFormat(int format, int width, int height, int frameRate) {
			final boolean resized;
			synchronized (this) {
				m_captureFormat = new int[] { format, width, height, frameRate };
				resized = height > 0 && (width != m_captureWidth || height != m_captureHeight);
				m_captureWidth = width;
				m_captureHeight = height;
				m_captureRate = frameRate;
			}
			if (resized && m_localEntered) {
				post(() -> m_controller.onLocalVideoSize(width, height));
			}
		}

		synchronized void rotation(int rotation) {
			m_rotation = rotation;
		}

		private int audioRate(int flag) {
			return m_audio && !m_flags[flag] && (flag != AUDIO_SRC || !m_flags[AUDIO_DISENGAGED]) ? m_audioKbps : 0;
		}

		synchronized ICallStatistics statistics() {
			int audio = audioRate(AUDIO_SRC);
			int video = m_video && !m_flags[VIDEO_SRC] ? Math.max(0, m_maxTx - audio) : 0;
			int audioIn = audioRate(AUDIO_SINK);
			int videoIn = m_video && !m_flags[VIDEO_SINK] ? Math.max(0, m_maxRx - audioIn) : 0;
			double seconds = (System.currentTimeMillis() - m_connectTime) / 1000.0;
			float rate = m_frames > 0 && seconds > 0 ? (float) (m_frames / seconds) : video > 0 ? m_captureRate : 0;
			VideoSize none = new VideoSize(0, 0);
			return new CallStatistics(
					channel(rate, audio, video, m_maxTx, m_maxRx, m_audioCodec, video > 0 ? new VideoSize(m_captureWidth, m_captureHeight) : none),
					channel(videoIn > 0 ? m_captureRate : 0, audioIn, videoIn, m_maxRx, m_maxTx, m_audioCodec, videoIn > 0 ? m_remoteSize : none),
					"UDP", 5, 0, 0, 0f, 0f);
		}

		static ChannelStatistics channel(float rate, int audio, int video, int max, int remoteMax, String codec, VideoSize size) {
			return new ChannelStatistics(0f, rate, max > 0 ? 5 : 0, audio + video, 0, max, remoteMax, audio, video, 0, codec, "H264",
					null, size, new VideoSize(0, 0));
		}

		/** Queues an event and announces it; nothing is queued once the call is ending. */
		void post(Runnable event) {
			synchronized (this) {
				if (m_closing) {
					return;
				}
				m_events.add(event);
			}
			m_adapter.onEventPending();
		}

		synchronized Runnable next() {
			return m_events.poll();
		}

		private <T> T create(Class<T> type) {
			try {
				Constructor<T> constructor = type.getDeclaredConstructor(long.class);
				constructor.setAccessible(true);
				return constructor.newInstance(ShadowCUDTObject.attach(new Part()));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}

		private void state(CallState state, CallError error) {
			m_adapter.onCallState(state, error);
			m_controller.onCallState(state, error);
		}

		void start(int fail) {
			post(() -> state(CallState.Connecting, null));
			if (fail != 0) {
				close(new CallError(fail, "the call could not be set up"), false);
				return;
			}
			post(() -> m_controller.onLocalVideoCaptureDeviceProxy(create(CUDTVideoCaptureDeviceProxy.class)));
			post(() -> m_controller.onLocalVideoLayer(create(CUDTVideoLayerLocal.class)));
			post(() -> m_controller.onRemoteVideoLayer(create(CUDTVideoLayerRemote.class)));
			final HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("Name", m_name);
			properties.put("Local", "True");
			post(() -> {
				m_localEntered = true;
				m_controller.onParticipantDidEnter(m_localCuid, properties);
			});
			post(() -> m_controller.onParticipantHasAudioSrc(m_localCuid, m_audio));
			post(() -> m_controller.onParticipantHasVideoSrc(m_localCuid, m_video));
			sending(true);
			sending(false);
			if (m_remoteSize.getHeight() > 0) {
				final int width = m_captureWidth, height = m_captureHeight;
				post(() -> m_controller.onLocalVideoSize(width, height));
				post(() -> m_controller.onRemoteVideoSize(m_remoteSize.getWidth(), m_remoteSize.getHeight()));
			}
			Thread channel = new Thread(this::readChannel, "cudt-media-channel " + m_localCuid);
			channel.setDaemon(true);
			channel.start();
		}

		/**
		 * Ends the call once: undelivered events are dropped (on disconnect) or delivered first;
		 * then the remote participants leave and Disconnected is delivered (with the error, if
		 * any). The channel is closed.
		 */
		void close(final CallError error, boolean drop) {
			Socket socket;
			synchronized (this) {
				if (m_closing) {
					return;
				}
				m_closing = true;
				if (drop) {
					m_events.clear();
				}
				m_events.add(() -> {
					for (String cuid : new ArrayList<String>(m_present)) {
						m_present.remove(cuid);
						m_controller.onParticipantDidLeave(cuid);
					}
					state(CallState.Disconnected, error);
				});
				socket = m_socket;
			}
			m_adapter.onEventPending();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					// closed already
				}
			}
		}

		/** Released with the adapter's handle. */
		@Override
		public void close() {
			close(null, true);
		}

		private void readChannel() {
			String failure;
			try {
				Socket socket = new Socket();
				synchronized (this) {
					if (m_closing) {
						return;
					}
					m_socket = socket;
				}
				int colon = m_server.lastIndexOf(':');
				socket.connect(colon < 0 ? new InetSocketAddress(m_server, 80)
						: new InetSocketAddress(m_server.substring(0, colon), Integer.parseInt(m_server.substring(colon + 1))));
				OutputStream out = socket.getOutputStream();
				out.write(("GET /media?conf=" + encode(m_conferenceID) + "&cuid=" + encode(m_localCuid) + "&name=" + encode(m_name)
						+ " HTTP/1.1\r\nHost: " + m_server + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				InputStream in = new BufferedInputStream(socket.getInputStream());
				String status = line(in);
				boolean chunked = false;
				for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
					chunked |= header.toLowerCase().replace(" ", "").equals("transfer-encoding:chunked");
				}
				if (status == null || !status.matches("HTTP/\\S+ 200( .*)?")) {
					failure = "media server answered " + status;
				} else {
					post(() -> state(CallState.Connected, null));
					InputStream body = chunked ? dechunk(in) : in;
					for (String event = line(body); event != null; event = line(body)) {
						if (!event.isEmpty() && !handle(event)) {
							return;
						}
					}
					failure = "media channel closed";
				}
			} catch (IOException | RuntimeException e) {
				failure = "media channel: " + e;
			}
			synchronized (this) {
				if (m_closing) {
					return;
				}
			}
			Log.w("CUDT", failure);
			close(new CallError(-717, failure), false);
		}

		/** One line of the channel (channel.md); false after END. */
		private boolean handle(String line) {
			final String[] field = line.split("\t", -1);
			switch (field[0]) {
			case "ENTER":
				final HashMap<String, String> properties = new HashMap<String, String>();
				for (String pair : field[2].split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						properties.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
					}
				}
				properties.putIfAbsent("Name", field[1]);
				m_known.add(field[1]);
				post(() -> {
					m_present.add(field[1]);
					m_controller.onParticipantDidEnter(field[1], properties);
				});
				break;
			case "LEAVE":
				if (m_known.remove(field[1])) {
					post(() -> {
						m_present.remove(field[1]);
						m_controller.onParticipantDidLeave(field[1]);
					});
				}
				break;
			case "FLAG":
				final boolean value = Boolean.parseBoolean(field[3]);
				try {
					final Method flag = CallController.class.getMethod("onParticipant" + field[2], String.class, boolean.class);
					if (m_known.contains(field[1])) {
						post(() -> invoke(flag, field[1], value));
					}
				} catch (NoSuchMethodException e) {
					Log.w("CUDT", "unknown participant flag: " + line);
				}
				break;
			case "SPEAKER":
				final String speaker = m_known.contains(field[1]) ? field[1] : null;
				post(() -> m_controller.onSpeakerDidChange(speaker));
				break;
			case "PRESENTER":
				final String presenter = m_known.contains(field[1]) ? field[1] : null;
				post(() -> m_controller.onPresenterDidChange(presenter));
				break;
			case "LOCK":
				post(() -> m_controller.onModeratorDidLockMeeting());
				break;
			case "UNLOCK":
				post(() -> m_controller.onModeratorDidUnlockMeeting());
				break;
			case "MSG":
				final String message = decode(field[1]);
				post(() -> m_controller.onServerDidSendMessage(message));
				break;
			case "END":
				boolean coded = field.length > 1 && !field[1].isEmpty();
				close(coded ? new CallError(Integer.parseInt(field[1]), field.length > 2 ? decode(field[2]) : "") : null, false);
				return false;
			default:
				Log.w("CUDT", "unknown media channel event: " + line);
			}
			return true;
		}

		private void invoke(Method method, String cuid, boolean value) {
			try {
				method.invoke(m_controller, cuid, value);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		private static String encode(String value) {
			try {
				return URLEncoder.encode(value != null ? value : "", "UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		private static String decode(String value) {
			try {
				return URLDecoder.decode(value, "UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/** A line in UTF-8 without its CR LF; null at the end of the stream. */
		private static String line(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b = in.read();
			if (b < 0) {
				return null;
			}
			for (; b >= 0 && b != '\n'; b = in.read()) {
				line.write(b);
			}
			return new String(line.toByteArray(), StandardCharsets.UTF_8).replaceAll("\r$", "");
		}

		/** The body of a chunked response. */
		private static InputStream dechunk(final InputStream in) {
			return new InputStream() {
				private int m_left;

				@Override
				public int read() throws IOException {
					if (m_left == 0) {
						String size = line(in);
						if (size != null && size.isEmpty()) {
							size = line(in);
						}
						if (size == null) {
							throw new EOFException("media channel cut inside a chunk");
						}
						m_left = Integer.parseInt(size.split(";")[0].trim(), 16);
						if (m_left == 0) {
							m_left = -1;
						}
					}
					if (m_left < 0) {
						return -1;
					}
					m_left--;
					return in.read();
				}
			};
		}
	}
}
