/*
 * Fans out per-participant events to every registered ParticipantEventListener: entry and exit,
 * media sink and source flags, chat, capabilities, floor roles and mute changes. Each method walks
 * a snapshot of the listener list in registration order, synchronously on the caller's thread.
 * Each call is wrapped so that a throwable is logged and the next listener still runs. For
 * example, with listeners A, B and C where B throws in onParticipantIsSpeaking, A and C still get
 * the event, and the log records B's class with the throwable.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.IParticipant;

import java.util.Date;

public class ParticipantEventDispatcher extends AbstractEventDispatcher<ParticipantEventListener> implements ParticipantEventListener
{
	public void onParticipantDidEnter(IParticipant participant)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// The participant object reaches listeners unchanged; this class keeps no record
				// of who has entered.
				listener.onParticipantDidEnter(participant);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantDidLeave(IParticipant participant)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// A leave is forwarded even if no matching enter was dispatched, since there is no
				// membership tracking here.
				listener.onParticipantDidLeave(participant);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantHasAudioSink(IParticipant participant, Boolean hasSink)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// hasSink is a boxed Boolean and may be null; listeners receive exactly what the
				// caller passed.
				listener.onParticipantHasAudioSink(participant, hasSink);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantHasAudioSrc(IParticipant participant, Boolean hasSrc)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// Source and sink flags travel through separate methods, so one event says nothing
				// about the other.
				listener.onParticipantHasAudioSrc(participant, hasSrc);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantHasVideoSink(IParticipant participant, Boolean hasSink)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// Each call carries only the new flag; earlier values are not remembered or
				// compared here, so a repeated value is dispatched again.
				listener.onParticipantHasVideoSink(participant, hasSink);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantHasVideoSrc(IParticipant participant, Boolean hasSrc)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantHasVideoSrc(participant, hasSrc);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantHasContentSink(IParticipant participant, Boolean hasSink)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// No filtering happens, and a false flag is dispatched just like true.
				listener.onParticipantHasContentSink(participant, hasSink);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantHasContentSrc(IParticipant participant, Boolean hasSrc)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantHasContentSrc(participant, hasSrc);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	/**
	 * message and asPrivate pass through as given; this class does no formatting or privacy check.
	 */
	public void onParticipantDidSendChatMessage(IParticipant participant, String message, Boolean asPrivate, Date time)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// The same Date instance goes to every listener, so a listener that changes it
				// alters the time later listeners see.
				listener.onParticipantDidSendChatMessage(participant, message, asPrivate, time);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsChatCapable(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// yes may be null; it is forwarded without unboxing, so no NullPointerException
				// arises here.
				listener.onParticipantIsChatCapable(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsFeccCapable(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantIsFeccCapable(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsSpeaking(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// Called for each change in speaking state, so every change costs one call per
				// listener on the caller's thread.
				listener.onParticipantIsSpeaking(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsLecturing(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantIsLecturing(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsModerating(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// Moderating status arrives here per participant; ModeratorEventDispatcher carries
				// separate moderator events, and nothing here links the two.
				listener.onParticipantIsModerating(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsPresenting(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// Presenter-level events go through PresenterEventDispatcher; this only forwards
				// the per-participant flag.
				listener.onParticipantIsPresenting(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsRequesting(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantIsRequesting(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
	
	public void onParticipantIsReceivingAudio(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// The receiving and sending methods come in audio, video and content triples with
				// identical loops; a new medium needs its own method here and in the interface.
				listener.onParticipantIsReceivingAudio(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsReceivingVideo(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantIsReceivingVideo(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsReceivingContent(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantIsReceivingContent(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsSendingAudio(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// A listener removed during this loop still receives this event, since the loop
				// walks the earlier snapshot.
				listener.onParticipantIsSendingAudio(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onParticipantIsSendingVideo(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantIsSendingVideo(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
	
	public void onParticipantIsSendingContent(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantIsSendingContent(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
	
	public void onParticipantIsAudioMutedAtServer(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				listener.onParticipantIsAudioMutedAtServer(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
	
	public void onParticipantIsVideoMutedAtServer(IParticipant participant, Boolean yes)
	{
		for (final ParticipantEventListener listener : m_listeners)
		{
			try
			{
				// Video and audio mute changes arrive separately, so a participant muted on both
				// yields two dispatches.
				listener.onParticipantIsVideoMutedAtServer(participant, yes);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
}
