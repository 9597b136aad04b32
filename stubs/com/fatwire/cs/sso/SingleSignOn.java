/*
 * Stand-in for the validator interface of an outside single sign-on service. The property
 * cs.ssovalidator names an implementing class; none is shipped, so no user is signed in by it.
 */
package com.fatwire.cs.sso;

import java.util.Map;

public interface SingleSignOn {

	/**
	 * @param out receives "username" and "currentUser" (the user id) of the signed-in user
	 * @return true if the request's user is signed in
	 */
	boolean validateLogin(Map<String, String> in, Map<String, String> out);
}
