package com.fatwire.security.common;

import java.security.Key;

/**
 * Encryption of text values. An encrypted value reads "{ALG}" followed by the hex of the cipher
 * text, where ALG is the algorithm of the key ("{AES}" for property and login passwords, "{RSA}"
 * for the parameters of the secure login).
 */
public interface SecurityCrypto {

	String encrypt(String input, Key key) throws Exception;

	String decrypt(String input, Key key) throws Exception;

	/**
	 * @return true if the value carries the "{AES}" or "{RSA}" mark of an encrypted value
	 */
	boolean isEncrypted(String value);

	/**
	 * Derives a secret key of the algorithm from the salt, so both ends that know the salt get the
	 * same key.
	 */
	SecurityKeys generateSecretKey(String algorithm, String hexSalt) throws Exception;

	/**
	 * @return the hex of the UTF-8 bytes of the text
	 */
	String toHex(String text);

	/**
	 * @return the hex of the digest (algorithm e.g. "SHA", "SHA-256") of the UTF-8 bytes of input
	 */
	String messageDigest(String algorithm, String input) throws Exception;
}
