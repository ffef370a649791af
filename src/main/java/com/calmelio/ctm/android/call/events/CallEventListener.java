/*
 * Callbacks for one call's lifecycle, server messages and network-condition changes;
 * CallEventDispatcher implements it to fan each callback out.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.CallError;

public interface CallEventListener
{
	public void onCallIsConnecting();
	public void onCallIsEncrypted();
	public void onCallDidConnect();
	public void onCallDidDisconnect();
	public void onCallDidFail(CallError reason);
	public void onServerDidSendMessage(String message);
	public void onNetworkConditionDidChange(Integer condition, Integer reason);
}
