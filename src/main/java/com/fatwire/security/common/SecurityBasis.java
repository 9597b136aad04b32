package com.fatwire.security.common;

/**
 * The security basis of the server and its tools: the crypto, the key sets and the token maker.
 * The key sets are derived from fixed salts, so the desktop tools, XMLPost and the web app, which
 * share no key store, encrypt and decrypt property and login passwords alike.
 */
public class SecurityBasis {
	private static final String GENERAL_SALT = "general.security.keys";
	private static final String PASSWORD_SALT = "password.security.keys";

	private static SecurityBasis instance;

	private final SecurityCrypto crypto = new JavaSecurityCrypto();
	private final SecurityKeys generalKeys;
	private final SecurityKeys passwordKeys;
	private final SecurityToken token;

	private SecurityBasis() {
		try {
			generalKeys = crypto.generateSecretKey("AES", crypto.toHex(GENERAL_SALT));
			passwordKeys = crypto.generateSecretKey("AES", crypto.toHex(PASSWORD_SALT));
		} catch (Exception e) {
			throw new IllegalStateException("AES keys unavailable", e);
		}
		token = new SecurityToken(crypto, generalKeys);
	}

	public static synchronized SecurityBasis getInstance() {
		if (instance == null) {
			instance = new SecurityBasis();
		}
		return instance;
	}

	public SecurityCrypto getSecurityCrypto() {
		return crypto;
	}

	public SecurityKeys getGeneralSecurityKeys() {
		return generalKeys;
	}

	public SecurityKeys getPasswordSecurityKeys() {
		return passwordKeys;
	}

	public SecurityToken getSecurityToken() {
		return token;
	}

	/**
	 * Users and their passwords are kept in the catalogs; there is no separate credential store.
	 */
	public CredentialStorage getCredentialStorage() {
		return null;
	}

	/**
	 * @return true if the configuration (SecurityBeanFactory) defines the security context bean
	 */
	public boolean isSiteSecurityContext() {
		return SecurityBeanFactory.get("securityContext") != null;
	}

	/**
	 * Encrypts a password with the general keys; the input comes back if that fails.
	 */
	public String encryptAuthpassword(String password) {
		try {
			return crypto.encrypt(password, generalKeys.getPrivateKey());
		} catch (Exception e) {
			return password;
		}
	}

	/**
	 * Decrypts a value made by encryptAuthpassword. A value that is not encrypted, or that these
	 * keys do not decrypt, comes back unchanged.
	 */
	public String decryptAuthpassword(String value) {
		if (crypto.isEncrypted(value)) {
			try {
				return crypto.decrypt(value, generalKeys.getPrivateKey());
			} catch (Exception e) {
			}
		}
		return value;
	}
}
