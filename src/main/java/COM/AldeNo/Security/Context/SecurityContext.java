/*
 * Contract for the security operations: access to the crypto, credential storage and token
 * objects, reversible encryption with an optional caller key, one-way password encoding, and
 * password checks.
 */
package COM.AldeNo.Security.Context;

import com.fatwire.security.common.CredentialStorage;
import com.fatwire.security.common.SecurityCrypto;
import com.fatwire.security.common.SecurityToken;

/**
 * SecurityContext provides the cryptography, credential storage, token and
 * password validation operations of the security implementation.
 * 
 */
public interface SecurityContext
{
    static final String _PRODUCT = "sites";

    SecurityCrypto getCrypto();

    CredentialStorage getCredentialStorage();

    SecurityToken getSecurityTokenImpl();

    String encrypt(String input);

    String decrypt(String input);

    String encrypt(String input, byte[] externalKey);

    String decrypt(String input, byte[] externalKey);

    String encryptPassword(String input);

    String decryptPassword(String input);

    /**
     * Returns success plus an optional replacement encoding that the caller may store in place of
     * the reference.
     */
    PasswordValidation validatePassword(String incomingPassword, String referencePassword);
}
