package com.fatwire.security.common;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

/**
 * The client side of the secure login (the SecureLoginFilter at <context>/cssl): the names and
 * values of the parameters "username" and "password" are RSA encrypted with the server's public
 * key and sent as hex, without the "{RSA}" mark, which the filter puts back. The password is
 * first encrypted as an authpassword (SecurityBasis), which the filter decrypts after the RSA.
 */
public class SecurityLogin {
	private final SecurityCrypto crypto = new JavaSecurityCrypto();

	/**
	 * Every caller passes false for aesSalt and post and posts the parameters itself; other forms
	 * are refused.
	 *
	 * @param url the login address the caller posts the parameters to
	 * @param publicKeyPEM the PEM file (or class path resource) of the server's public key
	 * @return the parameters to post
	 */
	public Map<String, Object> secureLogin(String url, String publicKeyPEM, char[] username, char[] password,
			boolean aesSalt, boolean post) throws Exception {
		if (aesSalt || post) {
			throw new UnsupportedOperationException("Secure login to " + url + " supports neither a shared AES key nor posting");
		}
		PublicKey key = new SecurityFiles().getPublicKeyFromPEM("RSA", publicKeyPEM);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(rsa("username", key), rsa(new String(username), key));
		parameters.put(rsa("password", key), rsa(SecurityBasis.getInstance().encryptAuthpassword(new String(password)), key));
		return parameters;
	}

	private String rsa(String text, PublicKey key) throws Exception {
		return crypto.encrypt(text, key).substring("{RSA}".length());
	}
}
