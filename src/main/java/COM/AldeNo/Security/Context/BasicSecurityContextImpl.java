package COM.AldeNo.Security.Context;

import COM.AldeNo.Util.ftCryptoOldVersion;

import com.fatwire.security.common.CredentialStorage;
import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityCrypto;
import com.fatwire.security.common.SecurityToken;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.ResourceLoader;

/**
 * Basic security context uses the legacy cryptography for encryption and
 * decryption, and a plain digest for passwords.
 * 
 */
public class BasicSecurityContextImpl implements SecurityContext, ResourceLoaderAware
{
    // security basis instance
    protected SecurityBasis securityBasis;

    // general logging
    protected static final Log logger = LogFactory.getLog("com.fatwire.logging.security.context");

    /**
     * getCrypto
     */
    public SecurityCrypto getCrypto() {
        return securityBasis.getSecurityCrypto();
    }

    public CredentialStorage getCredentialStorage()
    {
        return securityBasis.getCredentialStorage();
    }

    public SecurityToken getSecurityToken()
    {
        return securityBasis.getSecurityToken();
    }

    /**
     * getSecurityTokenImpl
     */
    public SecurityToken getSecurityTokenImpl()
    {
        return getSecurityToken();
    }

    public void setSecurityBasis(SecurityBasis security)
    {
        securityBasis = security;
    }

    public SecurityBasis getSecurityBasis()
    {
        return securityBasis;
    }

    /**
     * Legacy encryption; returns the input unchanged if encryption fails.
     */
    public String encrypt(String input)
    {
        String result = input;

        try
        {
            result = ftCryptoOldVersion.encrypt(input);
        }
        catch(Exception ex)
        {
        }
        return result;
    }

    // legacy encryption with the supplied key
    public String encrypt(String input, byte[] externalKey)
    {
        String result = input;

        try
        {
            result = ftCryptoOldVersion.encrypt(input, externalKey);
        }
        catch(Exception ex)
        {
        }
        return result;
    }

    public String decrypt(String input)
    {
        String result = input;

        try
        {
            result = ftCryptoOldVersion.decrypt(input);
        }
        catch(Exception ex)
        {
        }

        return result;
    }

    // legacy decryption with the supplied key
    public String decrypt(String input, byte[] externalKey)
    {
        String result = input;

        try
        {
            result = ftCryptoOldVersion.decrypt(input, externalKey);
        }
        catch(Exception ex)
        {
        }
        return result;
    }

    public String encryptPassword(String input)
    {
        try
        {
            return getCrypto().messageDigest("SHA", input);
        }
        catch(Exception ex)
        {
        }
        return input;
    }

    public String decryptPassword(String input)
    {
        return input;
    }

    /**
     * A basic implementation that validates passwords by comparing the SHA
     * digest of the incoming password with the reference password.
     */
    public PasswordValidation validatePassword(String incomingPassword, String referencePassword)
    {
        boolean result = encryptPassword(incomingPassword).equalsIgnoreCase(referencePassword);
        return new PasswordValidation(result, null);
    }

    /**
     * Default setResourceLoader announces it is the Basic implementation.
     */
    public void setResourceLoader(ResourceLoader resourceLoader)
    {
        logger.info("SitesSecurityContext: BasicSecurityContextImpl Legacy FatWire security is in effect.");
    }
}
