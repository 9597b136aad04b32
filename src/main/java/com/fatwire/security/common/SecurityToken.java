package com.fatwire.security.common;

/**
 * The token generator of the security basis: makes the X-CSRF-Token of a session (CSRFUtility).
 * A token is the encryption of the session id with the general keys; encryption is deterministic,
 * so the server checks a token by making it again from the request's session id.
 */
public class SecurityToken {
	private final SecurityCrypto crypto;
	private final SecurityKeys keys;

	SecurityToken(SecurityCrypto crypto, SecurityKeys keys) {
		this.crypto = crypto;
		this.keys = keys;
	}

	public String create(String value) {
		try {
			return crypto.encrypt(value, keys.getPrivateKey());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot make a token", e);
		}
	}
}
