/*
 * Stand-in for a device's audio output behind AudioTrack, where Robolectric's shadow lacks it: a
 * write of 16-bit samples plays them (it takes as long as they last, when blocking) and returns how
 * many it took, and the notification marker fires once the playback head reaches it. What is played
 * reaches Robolectric's audio data listeners (ShadowAudioTrack.addAudioDataListener) as bytes.
 */
package com.calmelio.ctm.stubs;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.media.AudioTrack;

@Implements(AudioTrack.class)
public class ShadowAudioTrackPlayback extends ShadowAudioTrack {
	/** AudioTrack's NATIVE_EVENT_MARKER. */
	private static final int EVENT_MARKER = 3;

	@RealObject
	private AudioTrack track;
	private int marker;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		ByteBuffer bytes = ByteBuffer.allocate(2 * sizeInShorts).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
		int written = native_write_byte(bytes.array(), 0, bytes.capacity(), format, isBlocking);
		if (written <= 0) {
			return written;
		}
		// A device's blocking write returns once the data is buffered; this one waits until the
		// samples would have played.
		if (isBlocking) {
			try {
				Thread.sleep(1000L * sizeInShorts / track.getChannelCount() / track.getSampleRate());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		int head = getPlaybackHeadPosition();
		if (marker > 0 && head >= marker) {
			marker = 0;
			ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative", ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track)),
					ClassParameter.from(int.class, EVENT_MARKER), ClassParameter.from(int.class, head), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		}
		return written / 2;
	}

	@Implementation
	protected int native_set_marker_pos(int marker) {
		this.marker = marker;
		return AudioTrack.SUCCESS;
	}
}
