/*
 * Stand-in for a session of the outside single sign-on service, which gives tickets for a target
 * server. No implementation is shipped (SSO.getSSOSession fails).
 */
package com.fatwire.wem.sso;

public interface SSOSession {

	String getMultiTicket(String username, String password) throws SSOException;
}
