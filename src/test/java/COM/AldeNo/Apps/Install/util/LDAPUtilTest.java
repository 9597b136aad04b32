/*
 * Checks that getBaseDN, given null and ou=People,dc=example,dc=com, returns the parent DN
 * dc=example,dc=com.
 */
package COM.AldeNo.Apps.Install.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LDAPUtilTest {

	@Test
	void baseDNFromPeopleParentIsItsParentDN() {
		assertEquals("dc=example,dc=com", LDAPUtil.getBaseDN(null, "ou=People,dc=example,dc=com"));
	}
}
