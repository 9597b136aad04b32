/*
 * Stand-in for the provider interface of the outside single sign-on service: it issues and ends
 * the tickets of signed-in users. No implementation is shipped (DynamicInjector has none).
 */
package com.fatwire.wem.sso;

public interface SSOProvider {

	String getProviderType();

	String getTicket(String service, String username, String password) throws SSOException;

	void invalidate(String ticket, String service) throws SSOException;
}
