package com.fatwire.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SecurityBasisTest {

	@Test
	void authpasswordNotDecryptableComesBackUnchanged() {
		// PropEditor and AccessEngine rely on it: plain text and foreign ciphertext stay as they are
		SecurityBasis basis = SecurityBasis.getInstance();
		assertEquals("plain", basis.decryptAuthpassword("plain"));
		assertEquals("{AES}00ff", basis.decryptAuthpassword("{AES}00ff"));
	}
}
