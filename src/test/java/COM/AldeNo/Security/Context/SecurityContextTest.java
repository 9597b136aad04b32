/*
 * Checks that stored passwords validate the right password and refuse another, both with the
 * configured context and with an AdvancedSecurityContextImpl set to encrypted passwords.
 */
package COM.AldeNo.Security.Context;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SecurityContextTest {

	@Test
	void storedPasswordsValidateOnlyTheirPassword() {
		// the configured context (SecurityContext.xml) that user login validates with
		SecurityContext context = SitesSecurity.Context();
		String digest = context.encryptPassword("pw");
		// The configured context stores digests tagged "{sha}".
		assertTrue(digest.startsWith("{sha}"));
		assertTrue(context.validatePassword("pw", digest).isSuccess());
		assertFalse(context.validatePassword("px", digest).isSuccess());

		AdvancedSecurityContextImpl encrypting = new AdvancedSecurityContextImpl();
		// With encrypted passwords turned on, the round trip must still accept only pw.
		encrypting.setEncryptedPasswords(true);
		String encrypted = encrypting.encryptPassword("pw");
		assertTrue(encrypting.validatePassword("pw", encrypted).isSuccess());
		assertFalse(encrypting.validatePassword("px", encrypted).isSuccess());
	}
}
