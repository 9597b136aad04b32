/*
 * Pins the output of ftCryptoOldVersion to fixed hex strings, for the default key and for a given
 * key. It checks that decrypting with the same key returns the plain text, also for a character
 * beyond ASCII.
 */
package COM.AldeNo.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ftCryptoOldVersionTest {

	/** The stored form: DES-ECB of the chars as UTF-16, zero-padded, in hex (values checked with openssl) */
	@Test
	void encryptsAndDecryptsBackWithDefaultAndExternalKey() {
		String byDefault = ftCryptoOldVersion.encrypt("password1");
		String byKey = ftCryptoOldVersion.encrypt("password1", "k3y".getBytes());
		// The 48 hex digits are 24 bytes: "password1" is 9 chars, 18 bytes as UTF-16, zero-padded
		// to three 8-byte DES blocks.
		assertEquals("1bd6fb973469a74d088d08a3b743977a99bf8948fc990719", byDefault);
		assertEquals("f7617a81e976c4ddf5d7d63c572b8b6d21aa1c9e3f87d8b1", byKey);
		assertEquals("password1", ftCryptoOldVersion.decrypt(byDefault));
		assertEquals("password1", ftCryptoOldVersion.decrypt(byKey, "k3y".getBytes()));
	}

	@Test
	void decryptsTextBeyondAsciiBackAsEncrypted() {
		assertEquals("p\u00e4sswort", ftCryptoOldVersion.decrypt(ftCryptoOldVersion.encrypt("p\u00e4sswort")));
		assertEquals("p\u00e4sswort", ftCryptoOldVersion.decrypt(ftCryptoOldVersion.encryptPlatformStr("p\u00e4sswort", new byte[8])));
	}
}
