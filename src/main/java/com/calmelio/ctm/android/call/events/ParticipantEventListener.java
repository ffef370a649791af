package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.IParticipant;

import java.util.Date;

/**
 * All participant events happen here.
 */
public interface ParticipantEventListener
{
	/**
	 * Signifies that a new participant has appeared in the conference.
	 *
	 * After this event the application can use the participant instance inside the call user interface for example.
	 */
	public void onParticipantDidEnter(IParticipant participant);

	/**
	 * Signifies that a participant's seat has been removed from the conference.
	 * 
	 * After this event the application can remove the participant instance from the call user interface for example
	 */
	public void onParticipantDidLeave(IParticipant participant);

	/**
	 * A participant has a sink on the audio medium
	 * @param participant The Participant object associated with the event.
	 * @param hasSink Whether the participant implies having a sink.
	 */
	public void onParticipantHasAudioSink(IParticipant participant, Boolean hasSink);

	/**
	 * A participant has a source on the audio medium
	 * @param participant The Participant object associated with the event.
	 * @param hasSrc Whether the participant implies having a source.
	 */
	public void onParticipantHasAudioSrc(IParticipant participant, Boolean hasSrc);

	/**
	 * A participant has a sink on the video medium
	 * @param participant The Participant object associated with the event.
	 * @param hasSink Whether the participant implies having a sink.
	 */
	public void onParticipantHasVideoSink(IParticipant participant, Boolean hasSink);

	/**
	 * A participant has a source on the video medium
	 * @param participant The Participant object associated with the event.
	 * @param hasSrc Whether the participant implies having a source.
	 */
	public void onParticipantHasVideoSrc(IParticipant participant, Boolean hasSrc);

	/**
	 * A participant has a sink on the content medium
	 * @param participant The Participant object associated with the event.
	 * @param hasSink Whether the participant implies having a sink.
	 */
	public void onParticipantHasContentSink(IParticipant participant, Boolean hasSink);

	/**
	 * A participant has a source on the content medium
	 * @param participant The Participant object associated with the event.
	 * @param hasSrc Whether the participant implies having a source.
	 */
	public void onParticipantHasContentSrc(IParticipant participant, Boolean hasSrc);

	/**
	 * A participant has sent a chat message
	 * @param participant The Participant object whom the events refers.
	 * @param message The chat message.
	 * @param asPrivate Whether the message is private.
	 * @param time The time the message was sent.
	 */
	public void onParticipantDidSendChatMessage(IParticipant participant, String message, Boolean asPrivate, Date time);

	/**
	 * A participant has signaled support for text chat
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they signaled they support chat.
	 */
	public void onParticipantIsChatCapable(IParticipant participant, Boolean yes);

	/**
	 * A participant has signaled support for FECC
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they signaled they support FECC.
	 */
	public void onParticipantIsFeccCapable(IParticipant participant, Boolean yes);

	/**
	 * A participant has started speaking
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped speaking.
	 */
	public void onParticipantIsSpeaking(IParticipant participant, Boolean yes);

	/**
	 * A participant has started lecturing
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped lecturing.
	 */
	public void onParticipantIsLecturing(IParticipant participant, Boolean yes);

	/**
	 * A participant has started moderating
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped moderating.
	 */
	public void onParticipantIsModerating(IParticipant participant, Boolean yes);

	/**
	 * A participant has started presenting
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped presenting.
	 */
	public void onParticipantIsPresenting(IParticipant participant, Boolean yes);

	/**
	 * A participant has started requesting the floor
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped requesting.
	 */
	public void onParticipantIsRequesting(IParticipant participant, Boolean yes);

	/**
	 * A participant has started receiving audio
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped receiving.
	 */
	public void onParticipantIsReceivingAudio(IParticipant participant, Boolean yes);

	/**
	 * A participant has started receiving video
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped receiving.
	 */
	public void onParticipantIsReceivingVideo(IParticipant participant, Boolean yes);

	/**
	 * A participant has started receiving content
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped receiving.
	 */
	public void onParticipantIsReceivingContent(IParticipant participant, Boolean yes);

	/**
	 * A participant has started sending audio
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped sending.
	 */
	public void onParticipantIsSendingAudio(IParticipant participant, Boolean yes);

	/**
	 * A participant has started sending video
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped sending.
	 */
	public void onParticipantIsSendingVideo(IParticipant participant, Boolean yes);

	/**
	 * A participant has started sending content
	 * @param participant The Participant object whom the events refers.
	 * @param yes Whether they've started or stopped sending.
	 */
	public void onParticipantIsSendingContent(IParticipant participant, Boolean yes);

	/**
	 * A participant's audio muted-at-server state has changed.
	 * @param participant The Participant object whom the event refers.
	 * @param yes Whether the muted state is true or false.
	 */
	public void onParticipantIsAudioMutedAtServer(IParticipant participant, Boolean yes);

	/**
	 * A participant's video muted-at-server state has changed.
	 * @param participant The Participant object whom the event refers.
	 * @param yes Whether the muted state is true or false.
	 */
	public void onParticipantIsVideoMutedAtServer(IParticipant participant, Boolean yes);
}
