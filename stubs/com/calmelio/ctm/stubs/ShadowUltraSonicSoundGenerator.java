/*
 * Stand-in for the native library ultrasonic-generator: builds the AirPair beacon, 16-bit mono PCM
 * at 48 kHz, from the two WAV files and the pairing id: the beep, then one 10 ms slot per bit of
 * the id's UTF-8 bytes (high bit first), the 17.5 kHz signal for a 1 and silence for a 0. The
 * first 22 samples hold the WAV header of the rest, which the player skips.
 */
package com.calmelio.ctm.stubs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.util.Log;

import com.calmelio.ctm.android.air_pair.AirPairInfo;
import com.calmelio.ctm.android.client.air_pair.UltraSonicSoundGenerator;

@Implements(UltraSonicSoundGenerator.class)
public class ShadowUltraSonicSoundGenerator {

	private static final int RATE = 48000;
	private static final int SLOT = RATE / 100;
	private static final int HEADER = 22;

	/**
	 * Callers pass the paths of the assets' copies in the files dir.
	 */
	@Implementation
	protected static short[] generate(AirPairInfo airPairInfo, String signalFileName, String beepFileName) {
		short[] signal, beep;
		try {
			signal = samples(signalFileName);
			beep = samples(beepFileName);
		} catch (IOException | RuntimeException e) {
			Log.w("AirPair", "cannot read the beacon sounds", e);
			return null;
		}
		if (airPairInfo == null || signal.length == 0) {
			return null;
		}
		byte[] id = airPairInfo.getID().getBytes(StandardCharsets.UTF_8);
		short[] out = new short[HEADER + beep.length + id.length * 8 * SLOT];
		ByteBuffer header = ByteBuffer.allocate(2 * HEADER).order(ByteOrder.LITTLE_ENDIAN);
		int data = 2 * (out.length - HEADER);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		header.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(RATE).putInt(2 * RATE).putShort((short) 2).putShort((short) 16);
		header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
		header.flip();
		header.asShortBuffer().get(out, 0, HEADER);
		System.arraycopy(beep, 0, out, HEADER, beep.length);
		int at = HEADER + beep.length;
		// the signal runs on through the silent slots, so each tone slot starts in phase
		for (int i = 0; i < id.length * 8; i++) {
			boolean one = (id[i / 8] >> (7 - i % 8) & 1) != 0;
			for (int j = 0; j < SLOT; j++, at++) {
				out[at] = one ? signal[(at - HEADER - beep.length) % signal.length] : 0;
			}
		}
		return out;
	}

	/**
	 * The samples of a 16-bit PCM WAV file (the first channel).
	 */
	private static short[] samples(String fileName) throws IOException {
		byte[] bytes = Files.readAllBytes(Paths.get(fileName));
		ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		int channels = 0, bits = 0;
		if (!new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") || !new String(bytes, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
			throw new IOException("not a WAV file: " + fileName);
		}
		for (int at = 12; at + 8 <= bytes.length; at += 8 + wav.getInt(at + 4) + (wav.getInt(at + 4) & 1)) {
			String chunk = new String(bytes, at, 4, StandardCharsets.US_ASCII);
			if (chunk.equals("fmt ")) {
				channels = wav.getShort(at + 10);
				bits = wav.getShort(at + 22);
			} else if (chunk.equals("data") && bits == 16 && channels > 0) {
				short[] out = new short[Math.min(wav.getInt(at + 4), bytes.length - at - 8) / 2 / channels];
				for (int i = 0; i < out.length; i++) {
					out[i] = wav.getShort(at + 8 + 2 * channels * i);
				}
				return out;
			}
		}
		throw new IOException("no 16-bit PCM data in " + fileName);
	}
}
