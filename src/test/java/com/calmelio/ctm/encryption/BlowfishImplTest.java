/*
 * Tests BlowfishImpl's instance and static forms. Encryption gives uppercase hex in whole 8-byte
 * Blowfish blocks, and decryption takes either case. A short key acts as its repetition. The
 * static forms return "" instead of throwing on bad input.
 */
package com.calmelio.ctm.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BlowfishImplTest {

	@Test
	public void roundTripGivesHexThatAnotherInstanceDecrypts() throws Exception {
		String encrypted = new BlowfishImpl("F6647AB27CA8E02D9309FE2AF8035FA4").encrypt("p&ss w=rd+");
		// Blowfish works in 8-byte blocks, which are 16 hex digits; the 10-byte text needs at
		// least two blocks.
		assertTrue(encrypted.matches("([0-9A-F]{16})+"));
		assertEquals("p&ss w=rd+", new BlowfishImpl("F6647AB27CA8E02D9309FE2AF8035FA4").decrypt(encrypted));
		assertEquals("p&ss w=rd+", new BlowfishImpl("F6647AB27CA8E02D9309FE2AF8035FA4").decrypt(encrypted.toLowerCase()));
		// A wrong key gives other text through the static form, not an exception.
		assertNotEquals("p&ss w=rd+", BlowfishImpl.decrypt("another key", encrypted));
	}

	@Test
	public void shortKeysActAsTheirRepetition() throws Exception {
		// A meeting ID of one to three bytes keys the meeting's PIN.
		String encrypted = new BlowfishImpl("7".getBytes(StandardCharsets.UTF_8)).encrypt("1234");
		// Blowfish's key schedule repeats the key cyclically, so the byte key "7" and the text
		// keys "7777" and "77" encrypt alike.
		assertEquals(encrypted, new BlowfishImpl("7777").encrypt("1234"));
		assertEquals("1234", BlowfishImpl.decrypt("77", encrypted));
	}

	@Test
	public void staticFormsNeverThrow() {
		// A user name left empty keys the stored password.
		String encrypted = BlowfishImpl.encrypt("", "secret");
		assertTrue(encrypted.length() > 0);
		assertEquals("secret", BlowfishImpl.decrypt("", encrypted));
		// Text that is not hex, and "0123", only 2 bytes, less than one block, both decrypt to "".
		assertEquals("", BlowfishImpl.decrypt("key", "not hex"));
		assertEquals("", BlowfishImpl.decrypt("key", "0123"));
		assertEquals("", BlowfishImpl.decrypt("key", null));
		// Encrypting null still gives text that decrypts to "".
		assertEquals("", BlowfishImpl.decrypt("key", BlowfishImpl.encrypt("key", null)));
	}
}
