/*
 * Stand-in for the client entry of the outside single sign-on service. No sign-in service is
 * rebuilt: there is none to open a session with, so every call fails with SSOException and no
 * ticket is ever given.
 */
package com.fatwire.wem.sso;

public class SSO {

	public static SSOSession getSSOSession(String url) throws SSOException {
		throw new SSOException("No single sign-on service for " + url);
	}
}
