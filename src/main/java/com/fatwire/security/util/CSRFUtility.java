package com.fatwire.security.util;

import com.fatwire.security.common.SecurityBasis;

/**
 * The X-CSRF-Token that the tools send with their posts: the token of the session id (JSESSIONID)
 * or of the sign-on ticket.
 */
public class CSRFUtility {

	public static String encrypt(String value) {
		return SecurityBasis.getInstance().getSecurityToken().create(value);
	}
}
