package com.fatwire.security.common;

import java.security.Key;

/**
 * A key set of the security basis. For a secret (AES) key the "private" key is the secret key.
 */
public class SecurityKeys {
	private final Key privateKey;

	public SecurityKeys(Key privateKey) {
		this.privateKey = privateKey;
	}

	public Key getPrivateKey() {
		return privateKey;
	}
}
