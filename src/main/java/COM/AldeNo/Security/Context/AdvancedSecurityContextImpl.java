package COM.AldeNo.Security.Context;

import com.fatwire.security.common.SecurityBasis;
import com.fatwire.security.common.SecurityCrypto;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ResourceLoader;

/**
 * AdvancedSecurityContextImpl is a SecurityContext implementation that uses the
 * SecurityBasis cryptography and keys, falling back to the basic context for
 * legacy values.
 *
 */
public class AdvancedSecurityContextImpl extends BasicSecurityContextImpl
{
	private boolean convertCredentials = false;
	private boolean encryptedPasswords = false;

	// default decoded user name
	private String defaultDecoded = "SomeReader";
	
	// hashed default user name (calculated at runtime)
	// - used during password validation comparison
	private String hashEncoded = null;
	
	// security basis instance
	private SecurityBasis securityBasis;
	private SecurityCrypto securityCrypto;
	
	private static final Log logger = LogFactory.getLog( "com.fatwire.logging.security.context" );
	
	/**
	 * setConvertCredentials configures if legacy credentials are converted to new credentials on login
	 * 
	 * @param value
	 */
	public void setConvertCredentials(boolean value)
	{
		convertCredentials = value;
	}
	
	public boolean isConvertCredentials()
	{
		return convertCredentials;
	}
	
	public void setEncryptedPasswords(boolean value)
	{
		encryptedPasswords = value;
	}
	
	public boolean isEncryptedPasswords()
	{
		return encryptedPasswords;
	}
	
	public String getDefaultDecoded()
	{
		return defaultDecoded;
	}
	
	public void setDefaultDecoded(String payload)
	{
		defaultDecoded = payload;
	}

	/**
	 * initializeContext acquires the SecurityBasis instance and injects it into
	 * the super class.
	 * - any of the cryptography methods will access this reference
	 */
	private void initializeContext()
	{
		securityBasis = SecurityBasis.getInstance();
		securityCrypto = securityBasis.getSecurityCrypto();
		super.setSecurityBasis( securityBasis );
	}

	/**
	 * encrypt
	 */
	public String encrypt(String input)
	{
		initializeContext();

		String result = input;
		try
		{
			result = securityCrypto.encrypt( input, securityBasis.getGeneralSecurityKeys().getPrivateKey() );
		}
		catch(Exception ex)
		{
			if ( logger.isTraceEnabled() ) logger.trace( "encrypt exception: " + ex );
		}
		return result;
	}

	public String encrypt(String input, byte[] externalKey)
	{
		initializeContext();
		
		String result = input;
		try
		{
			result = securityCrypto.encrypt( input, securityBasis.getGeneralSecurityKeys().getPrivateKey() );
		}
		catch(Exception ex)
		{
			if ( logger.isTraceEnabled() ) logger.trace( "encrypt w/key exception: " + ex );
		}
		return result;
	}

	public String decrypt(String input)
	{
		initializeContext();
		return decrypt( input, new byte[0] );
	}

	/**
	 * decrypt
	 */
	public String decrypt(String input, byte[] externalKey)
	{
		initializeContext();
		String result = input;
		
		if ( securityCrypto.isEncrypted( input ) )
		{
			try
			{
				result = securityCrypto.decrypt( input, securityBasis.getGeneralSecurityKeys().getPrivateKey() );
			}
			catch(Exception ex)
			{
				if ( logger.isTraceEnabled() ) logger.trace( "decrypt exception: " + ex );
				result = super.decrypt( input, externalKey );
				if ( securityCrypto.isEncrypted( result ) )
				{
					String errorDetail = "decryption failed on " + result
						+ ", make sure cryptography keys are coming from the proper stores.";
					logger.error( errorDetail );
					throw new RuntimeException( errorDetail );
				}
			}
		}
		else
			result = super.decrypt( input, externalKey );

		return result;
	}
	
	/**
	 * encryptPassword
	 */
	public String encryptPassword(String input)
	{
		initializeContext();
		String result = input;
		try
		{
			if ( encryptedPasswords )
				result = securityCrypto.encrypt( input, securityBasis.getPasswordSecurityKeys().getPrivateKey() );
			else
				result = "{sha}" + getCrypto().messageDigest( "SHA-256",input );
		}
		catch(Exception ex)
		{
			if ( logger.isTraceEnabled() ) logger.trace( "encryptPassword exception: " + ex );
		}
		
		return result;
	}

	/**
	 * decryptPassword
	 */
	public String decryptPassword(String input)
	{
		initializeContext();
		String result = input;
		if ( securityCrypto.isEncrypted( input ) && encryptedPasswords )
		{
			try
			{
				result = securityCrypto.decrypt( input, securityBasis.getPasswordSecurityKeys().getPrivateKey() );
			}
			catch(Exception ex) { }
		}
		return result;
	}

	/**
	 * validatePassword validates passwords based on the settings. A successful
	 * validation of a legacy stored password returns the new encoding as an
	 * override when credential conversion is enabled.
	 * 
	 * Parameters are:
	 *  - inComingPassword - the password submitted with the form post
	 *  - referencePassword - the password from the credential storage (its currently stored equivalent)
	 */
	public PasswordValidation validatePassword(String incomingPassword, String referencePassword)
	{
		initializeContext();
		
	    String passKey = null;
	    
	    // initialize generator for default password
	    if ( incomingPassword.equals( defaultDecoded ) )
	    {
	        if ( hashEncoded == null )
	            hashEncoded = encryptPassword( incomingPassword ); 

	        // use a prior encoded value for validation
	        passKey = hashEncoded;  
	    }
	    // encrypt the password and validate against proper scheme
	    else passKey = encryptPassword( incomingPassword );
	    
	    boolean result = ( passKey.equalsIgnoreCase( referencePassword ) );
	    if ( !result )
	    {
	        // try the SHA-256 digest when the stored password is a {sha} entry
	        if ( referencePassword.startsWith( "{sha}" ) &&
	               passKey.toLowerCase().startsWith( "{aes}" ) )
	        {
	            try
	            {
	                String hashKey = "{sha}" + getCrypto().messageDigest( "SHA-256", incomingPassword );
	                result = ( hashKey.equalsIgnoreCase( referencePassword ) );
	                
	                // if authentication successful and we're capable of changing, send back 
	                // a new encoding of the thing in AES
	                if ( result && convertCredentials )
	                    return new PasswordValidation( result, passKey );
	            }
	            catch( Exception ex ) { }
	                
	            return new PasswordValidation( result, null );
	        }
	        
	        // remaining path is a reference password in the legacy digest form
	        else if ( !referencePassword.startsWith( "{sha}" ) && 
	                !referencePassword.toLowerCase().startsWith( "{aes}" ) )
	                
	            // compare against the digest of the basic context
	            result = ( super.encryptPassword( incomingPassword ).equalsIgnoreCase( referencePassword ) );
	            
	            // return validation object with the override if changing credential storage is enabled
	            // and authentication is successful
	            if ( result && convertCredentials )
	                return new PasswordValidation( result, passKey );
	    }

	    return new PasswordValidation( result, null );
	}

	/**
	 * setResourceLoader does nothing for this context, announces it's advanced
	 */
	public void setResourceLoader( ResourceLoader resourceLoader )
	{
		logger.info( "SitesSecurityContext: AdvancedSecurityContextImpl: Advanced Oracle security is in effect." );
	}
}
