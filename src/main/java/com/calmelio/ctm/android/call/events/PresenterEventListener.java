/*
 * Callbacks for presenters joining or leaving, presentations starting or finishing, and
 * presentation grants and requests involving another participant.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.IParticipant;

public interface PresenterEventListener
{
	public void onPresenterDidEnter(IParticipant presenter);
	public void onPresenterDidLeave(IParticipant presenter);

	public void onPresentationDidStart();
	public void onPresentationDidFinish();

	public void onPresentationGranted(Boolean granted);
	public void onPresentationRequested(Boolean granted, IParticipant other);
}
