package COM.AldeNo.Util;

import COM.AldeNo.Security.Context.AdvancedSecurityContextImpl;
import COM.AldeNo.Security.Context.SecurityContext;
import COM.AldeNo.Security.Context.SitesSecurity;

import com.fatwire.security.common.SecurityBasis;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ftCrypto {
	private final static Log logger = 
			LogFactory.getLog("com.fatwire.logging.security.context");
	
	public static boolean enabled() { return true; }

	private static SecurityContext	securityContext;
	
	private static SecurityContext getContext() {
		if (securityContext == null)
			securityContext = SecurityBasis.getInstance().isSiteSecurityContext() 
								? SitesSecurity.Context() : new AdvancedSecurityContextImpl();
		return securityContext;
	}
	
	/**
	 * @param sInput	String to encrypt
	 * @param byKeyArray	Key to encrypt with
	 * @return	Encrypted version of input, or the input if encryption fails
	 */
	public static String encryptPlatformStr ( String sInput, byte[] byKeyArray) {
		String sRC = sInput;
		try {
			sRC = getContext().encrypt(sInput, byKeyArray);
		} catch (Exception ex) {
			if (logger.isTraceEnabled()){
				logger.trace("ftCrypto.encryptPlatformString exception: " + ex);
			}
		}
		return sRC;
	}
	
	/**
	 * Encrypt the supplied string using the current security context.
	 * @param sInput	String to encrypt
	 * @return	Encrypted version of input, or the input if encryption fails
	 */
	public static String encrypt ( String sInput ) {
		String sRC = sInput;
		try {
			sRC = getContext().encrypt(sInput);
		} catch (Exception ex) {
			if (logger.isTraceEnabled()){
				logger.trace("ftCrypto.encrypt exception: " + ex);
			}
		}
		
		return sRC;
	}

	public static String encrypt ( String sInput, byte[] byKeyArray) {
		return encryptPlatformStr( sInput, byKeyArray );
	}
	
	public static String decrypt ( String sInput ) {
		String result = sInput;
		try {
			result = getContext().decrypt(sInput);
		} catch (Exception ex) {
			if (logger.isTraceEnabled()){
				logger.trace("ftCrypto.decrypt exception: " + ex);
			}
		}
		return result;
	}

	public static String decrypt ( String sInput, byte[] byKeyArray ) {
		String sRC = sInput;
		try {
			sRC = getContext().decrypt(sInput, byKeyArray);
		} catch (Exception ex) {
			if (logger.isTraceEnabled()){
				logger.trace("ftCrypto.decrypt w/key exception: " + ex);
			}
		}
		return sRC;
	}
}
