/*
 * Stand-in for the exception of the outside single sign-on service. No sign-in service is rebuilt
 * here: see DynamicInjector and SSO.
 */
package com.fatwire.wem.sso;

public class SSOException extends Exception {
	private static final long serialVersionUID = 1L;

	public SSOException(String message) {
		super(message);
	}
}
