package com.calmelio.ctm.encryption;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in ECB mode with PKCS5 padding. The key is repeated to at least 4 bytes; the
 * ciphertext is written as upper-case hex and read in either case.
 */
public class BlowfishImpl {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private final SecretKeySpec key;

	public BlowfishImpl(String key) {
		this(key.getBytes(UTF8));
	}

	/**
	 * Example: a 2-byte key [a, b] becomes [a, b, a, b]; a 6-byte key is kept as it is.
	 */
	public BlowfishImpl(byte[] key) {
		// An empty key stands for a single zero byte; shorter keys are used cyclically by Blowfish.
		byte[] bytes = (key.length == 0) ? new byte[1] : key;
		byte[] repeated = new byte[Math.max(4, bytes.length)];
		for (int i = 0; i < repeated.length; i++) {
			repeated[i] = bytes[i % bytes.length];
		}
		this.key = new SecretKeySpec(repeated, "Blowfish");
	}

	public String encrypt(String text) throws Exception {
		// Each call makes its own Cipher, so an instance keeps no cipher state between calls.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = cipher.doFinal(text.getBytes(UTF8));
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The & 0xF masks the sign bits that >> copies, so byte -89 (0xA7) gives "A" then "7".
			out[2 * i] = HEX[(data[i] >> 4) & 0xF];
			out[2 * i + 1] = HEX[data[i] & 0xF];
		}
		return new String(out);
	}

	public String decrypt(String text) throws Exception {
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd length of hex text");
		}
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Radix 16 takes both cases; values up to 255 wrap into the signed byte.
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(data), UTF8);
	}

	/**
	 * @return the encrypted text, or "" if it can't be encrypted
	 */
	public static String encrypt(String key, String text) {
		try {
			// Null key or text count as ""; encrypting "" still gives 16 hex characters of
			// padding, so "" here only means failure.
			return new BlowfishImpl(key == null ? "" : key).encrypt(text == null ? "" : text);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @return the decrypted text, or "" if it can't be decrypted
	 */
	public static String decrypt(String key, String text) {
		try {
			// Null or malformed text, or a wrong key, all end as "", the same result as decrypting
			// an encrypted "".
			return new BlowfishImpl(key == null ? "" : key).decrypt(text);
		} catch (Exception e) {
			return "";
		}
	}
}
