/*
 * Bridges call control to the native cudt library. The constructor only stores connection
 * settings, while connect, disconnect, muting, presentation and statistics calls go straight to
 * native code. The native side reports back through onCallState and onEventPending, and both hop
 * to the main looper. onEventPending queues this adapter so its native run executes on the main
 * thread. A disconnect or any error queues destroy at the front of that queue, which zeroes the
 * three native handles.
 */
package com.calmelio.ctm.android.cudt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calmelio.ctm.android.call.CallController;
import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.call.CallParameters;
import com.calmelio.ctm.android.call.CallState;
import com.calmelio.ctm.android.call.ICallAdapter;
import com.calmelio.ctm.android.call.ICallStatistics;
import com.calmelio.ctm.android.call.IProxyInfo;
import com.calmelio.ctm.android.call.VideoEncodeSize;

public class CUDTCallAdapter implements ICallAdapter, Runnable {
	
	static {
		// The library must be loaded before any initIDs call, since those are native methods
		// resolved from it.
		System.loadLibrary("cudt");

		initIDs();
		// The sibling wrappers are registered from here and load no library themselves, so this
		// class must be initialized before their native methods are used.
		CUDTObject.initIDs();
		CUDTVideoCaptureDeviceProxy.initIDs();
		CUDTSliderLayer.initIDs();
	}

	private static native void initIDs();

	private String m_server;
	private String m_conferenceID;
	private String m_participantID;
	private String m_participantName;
	private int m_maxTxKbps;
	private int m_maxRxKbps;
	private int m_mtuSize;
	private IProxyInfo[] m_proxyList;
	
	/**
	 * Stays null until the first onCallState callback.
	 */
	private CallState m_callState;
	
	/**
	 * Bound to the main looper at construction, so work posted here runs on the UI thread whatever
	 * thread posts it.
	 */
	private Handler m_mainLoopHandler = new Handler(Looper.getMainLooper());
	
	public String getServer() {
		return m_server;
	}

	public String getConferenceID() {
		return m_conferenceID;
	}

	public String getParticipantID() {
		return m_participantID;
	}

	public String getParticipantName() {
		return m_participantName;
	}

	public int getMaxTxKbps() {
		return m_maxTxKbps;
	}

	public int getMaxRxKbps() {
		return m_maxRxKbps;
	}

	public int getMtuSize() {
		return m_mtuSize;
	}

	public IProxyInfo[] getProxyList() {
		return m_proxyList;
	}

	public CallState getCallState() {
		return m_callState;
	}
	
	public CUDTCallAdapter(String server,
						   String conferenceID,
						   String participantID,
						   String participantName,
						   int maxTxKbps,
						   int maxRxKbps,
						   int mtuSize,
						   IProxyInfo[] proxyList) {
		super();
		
		m_server          = server;
		m_conferenceID    = conferenceID;
		m_participantID   = participantID;
		m_participantName = participantName;
		m_maxTxKbps       = maxTxKbps;
		m_maxRxKbps       = maxRxKbps;
		m_mtuSize         = mtuSize;
		// The proxy array reference is stored as given, not copied.
		m_proxyList       = proxyList;
	}

	public void onCallState(CallState state, CallError error) {
		m_callState = state;
		
		// Teardown happens on an explicit Disconnected state or on any non-null error, even if the
		// state itself is not Disconnected.
		if (state == CallState.Disconnected || error != null) {
			// Posting at the front puts destroy ahead of any run() messages already queued by
			// onEventPending.
			m_mainLoopHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					destroy();
				}
			});
		}
	}
	
	public void onEventPending() {
		// Each call queues one more message for this Runnable, so several pending events lead to
		// several native run() calls on the main thread.
		m_mainLoopHandler.post(this);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.v("CUDT", "finalized CUDTCallAdapter ConfID:" + m_conferenceID);
	}
	
	protected void destroy() {
		// Each handle is cleared through its synchronized setter with 0L; the call object is
		// cleared first and the manager last.
		setCUDTCall(0L);
		setCUDTCallBridge(0L);
		setWebRTCManager(0L);
	}

	/**
	 * Java code here touches this field only through the synchronized native get/set pair below.
	 */
	private long m_pCUDTCall;
	private synchronized native long getCUDTCall();
	private synchronized native void setCUDTCall(long pCUDTCall);

	private long m_pCUDTCallBridge;
	private synchronized native long getCUDTCallBridge();
	private synchronized native void setCUDTCallBridge(long pCUDTCallBridge);
	
	private long m_pWebRTCManager;
	private synchronized native void setWebRTCManager(long pManager);

	public native void setNativeLibraryDir(String nativeLibraryDir);
	public native void setAndroidContext(Context applicationContext);

	public native void connect(CallController controller, CallParameters parameters) throws CallError;
	public native void disconnect() throws CallError;
	
	public native void setMaxTxKbps(int maxTxKbps);
	public native void setMaxRxKbps(int maxRxKbps);
	
	public native void setVideoSinkMuted(boolean muted);
	public native void setVideoSrcMuted(boolean muted);
	public native void setAudioSrcMuted(boolean muted);
	public native void setAudioSinkMuted(boolean muted);
	public native void setAudioSrcDisengaged(boolean disengaged);
	public native void setContentSrcMuted(boolean muted);
	
	public native void sendPresentationRequest(boolean start) throws CallError;
	public native void sendPresentationRelease() throws CallError;
	public native void sendDTMF(String dtmf) throws CallError;
	public native void sendChatMessage(String uuid, String string);
	
	
	public native void setVideoEncodeSize(VideoEncodeSize size);
	
	public native ICallStatistics getCallStatistics();
	
	public native void run();
}
