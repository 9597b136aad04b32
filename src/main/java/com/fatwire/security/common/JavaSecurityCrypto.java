package com.fatwire.security.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SecurityCrypto on the JDK providers. The cipher is the key's algorithm with the JDK default mode:
 * AES/ECB/PKCS5Padding and RSA/ECB/PKCS1Padding. AES is deterministic on purpose: password
 * validation encrypts the typed password and compares it with the stored value.
 */
public class JavaSecurityCrypto implements SecurityCrypto {
	private static final HexFormat HEX = HexFormat.of();

	public String encrypt(String input, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return "{" + key.getAlgorithm() + "}" + HEX.formatHex(cipher.doFinal(input.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String input, Key key) throws Exception {
		if (!isEncrypted(input)) {
			throw new GeneralSecurityException("Not an encrypted value");
		}
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(HEX.parseHex(input.substring(5))), StandardCharsets.UTF_8);
	}

	public boolean isEncrypted(String value) {
		return value != null && (value.regionMatches(true, 0, "{AES}", 0, 5) || value.regionMatches(true, 0, "{RSA}", 0, 5));
	}

	public SecurityKeys generateSecretKey(String algorithm, String hexSalt) throws Exception {
		// 128 bits of the SHA-256 of the salt
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(HEX.parseHex(hexSalt));
		return new SecurityKeys(new SecretKeySpec(Arrays.copyOf(digest, 16), algorithm));
	}

	public String toHex(String text) {
		return HEX.formatHex(text.getBytes(StandardCharsets.UTF_8));
	}

	public String messageDigest(String algorithm, String input) throws Exception {
		return HEX.formatHex(MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8)));
	}
}
