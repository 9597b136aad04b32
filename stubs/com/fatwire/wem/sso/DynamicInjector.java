/*
 * Stand-in for the component lookup of the outside single sign-on service (e.g. "ssoprovider").
 * No sign-in service is rebuilt: no component is configured, so every lookup fails with
 * SSOException and the callers fall back to the server's own login.
 */
package com.fatwire.wem.sso;

public class DynamicInjector {
	private static final DynamicInjector INSTANCE = new DynamicInjector();

	public static DynamicInjector instance() {
		return INSTANCE;
	}

	public Object get(String name) throws SSOException {
		throw new SSOException("No single sign-on component " + name);
	}
}
