/*
 * Callbacks for a moderator entering or leaving and for the meeting being locked or unlocked.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.IParticipant;

public interface ModeratorEventListener
{
	public void onModeratorDidEnter(IParticipant moderator);
	public void onModeratorDidLeave(IParticipant moderator);

	public void onModeratorDidLockMeeting();
	public void onModeratorDidUnlockMeeting();
}
