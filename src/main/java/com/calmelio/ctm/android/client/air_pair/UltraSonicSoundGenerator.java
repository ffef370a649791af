/*
 * Plays an ultrasonic pairing signal. The two WAV assets are copied into app storage, and a native
 * library builds 16-bit PCM samples from them and the AirPairInfo. The samples are streamed
 * through an AudioTrack at 48 kHz mono on the ring stream. Before playback the speakerphone is
 * forced on and the ring volume is raised to its maximum. Both are restored by the end-marker
 * listener after the last sample plays, or directly when streaming stops early. The static
 * isPlaying flag makes a second call return at once while one is running.
 */
package com.calmelio.ctm.android.client.air_pair;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.calmelio.ctm.android.air_pair.AirPairInfo;
import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class UltraSonicSoundGenerator {
	/**
	 * Set at the start of play, and cleared in its finally block and in both cleanup paths.
	 */
	private static boolean isPlaying = false;
	
	private static final String SIGNAL_SOUND = "sonic_sounds/es_17k5.wav";
	private static final String BEEP_SOUND = "sonic_sounds/beep.wav";
	/**
	 * True until the first play call. While it is true, copyAssetToFile overwrites the stored
	 * copies even if they exist, so each process start refreshes them once.
	 */
	private static boolean isFirstTime = true;
	private static HashMap<UUID, Boolean> effectsMap = new HashMap<UUID, Boolean>();
	private static final float VOLUME = 1.0f;
	private static final String TAG = "AirPair";

	static {
		// Loads the native library that provides generate; it runs once, when the class is first
		// used.
		System.loadLibrary("ultrasonic-generator");
	}

	/**
	 * Returns the PCM samples for the signal, or null, which play treats as a generation failure.
	 * It is only called when both asset paths are non-null.
	 */
	private static native short[] generate(AirPairInfo airPairInfo, String signalFileName, String beepFileName);

	@SuppressWarnings("deprecation")
	public static void play(final Context context, final AirPairInfo airPairInfo, final AsyncTaskHelper.ManagedTask<Void, Void, List<AirPairXT>> task) {
		if (isPlaying) {
			return;
		}
		try {
			isPlaying = true;
			String signalFileName = copyAssetToFile(context, SIGNAL_SOUND);
			String beepFileName = copyAssetToFile(context, BEEP_SOUND);
			// Cleared even when a copy failed, so later calls reuse any file already on disk.
			isFirstTime = false;
			short[] data = null;
			if (signalFileName != null && beepFileName != null) {
				data = generate(airPairInfo, signalFileName, beepFileName);
			}
			if (data != null) {
				final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				final boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
				Log.d(TAG, "stream mode " + audioManager.getMode());
				audioManager.setSpeakerphoneOn(true);

				final int streamType = AudioManager.STREAM_RING;
				final int currentVolumeIndex = audioManager.getStreamVolume(streamType);
				Log.d(TAG, "current volume index " + currentVolumeIndex);
				// With VOLUME at 1.0 this is the stream's maximum index; for example, a maximum of
				// 7 gives 7.
				final int requiredVolumeIndex = (int) (audioManager.getStreamMaxVolume(streamType) * VOLUME);
				Log.d(TAG, "required volume index " + requiredVolumeIndex);
				audioManager.setStreamVolume(streamType, requiredVolumeIndex, 0);

				final int sampleRateInHz = 48000;
				final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
				final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				// The AudioTrack buffer uses the platform minimum size, and each write below hands
				// over at most that many samples.
				int minSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
				AudioTrack at = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, minSize, AudioTrack.MODE_STREAM);
				final int length = data.length;
				Log.d(TAG, "start playing, length: " + length);
				at.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
					@Override
					public void onPeriodicNotification(AudioTrack track) {
					}

					@Override
					public void onMarkerReached(AudioTrack track) {
						Log.d(TAG, "end playing");
						track.release();
						audioManager.setStreamVolume(streamType, currentVolumeIndex, 0);
						audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
						isPlaying = false;
					}
				});
				// The first 22 samples are never written, so length - 22 samples are queued. With
				// 48022 samples the marker sits at frame 48000, one second in, and onMarkerReached
				// fires after the last written sample plays.
				final int end = length - 1 - 21;
				int size = (end > minSize) ? minSize : end;
				at.setNotificationMarkerPosition(end);
				at.play();
				// the first 22 samples are skipped
				int offset = 22;
				int written = 0;
				// In MODE_STREAM, write blocks until the samples are queued. The loop ends when a
				// pass computes size 0 because everything has been handed over, when write returns
				// a negative code, or when the task is cancelled. After an IllegalStateException,
				// written keeps its last value and the same chunk is tried again.
				while (size > 0 && written >= 0 && !task.isCancelled()) {
					size = ((length - offset) > minSize) ? minSize : (length - offset);
					try {
						written = at.write(data, offset, size);
						offset += written;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
				// offset reaches length only after a full write, and then cleanup is left to
				// onMarkerReached. Otherwise the marker will not be reached, so the listener is
				// removed and the track, volume and speakerphone are restored here.
				if (offset != length) {
					if (task.isCancelled()) {
						Log.d(TAG, "playing was canceled");
					} else {
						Log.w(TAG, "end playing with error");
					}
					at.setPlaybackPositionUpdateListener(null);
					at.release();
					audioManager.setStreamVolume(streamType, currentVolumeIndex, 0);
					audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
					isPlaying = false;
				}
			} else {
				Log.d(TAG, "sound hasn't generated");
			}
		} finally {
			isPlaying = false;
		}
	}

	/**
	 * Copies an asset to the same relative path under the app's files directory and returns the
	 * absolute path. If reading or writing fails, it deletes the partial file and returns null.
	 * After the first play call, an existing file is reused without copying.
	 */
	private static String copyAssetToFile(Context context, String assetName) {
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		File file = new File(context.getFilesDir() + "/" + assetName);
		if (!isFirstTime && file.exists()) {
			return file.getAbsolutePath();
		}
		file.getParentFile().mkdirs();
		try {
			in = assetManager.open(assetName);
			out = new FileOutputStream(file);

			// Copies in 10 KB chunks until read returns -1.
			byte[] buffer = new byte[10 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
