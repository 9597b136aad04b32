package COM.AldeNo.Util;

import talletix.DES;
import talletix.SymmetricKey;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ftCryptoOldVersion {
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs");

	public static boolean enabled() {
		boolean bRC = false;
		try {
			new DES();
			bRC = true;
		}
		catch ( NoClassDefFoundError err ) { }
		catch ( Exception e ) { }

		return bRC;
	}

	/**
	 * @param sInput	String to encrypt
	 * @param byKeyArray	Key to encrypt with
	 * @return	Hex string of the encrypted input, or the input if encryption fails
	 */
	public static String encryptPlatformStr ( String sInput, byte[] byKeyArray) {
		String sRC = sInput;

		if ( !enabled() )
			return sInput;

		try {
			// Add some padding to the key so that it is at
			// least 8 bytes (which is the length of a DES key).
			// If it is already greater than or equal to this
			// size then this method will have no effect.
			byKeyArray = ensureSize( byKeyArray );

			// Convert the input String into a byte array.
			byte[] byInputBytes = sInput.getBytes();

			// Encrypt the byte version.
			DES cipher = new DES();
			cipher.setPadding( new ftCryptoOldPadder() );
			cipher.setKey( new SymmetricKey( byKeyArray ) );
			byte[] byEnc = cipher.encrypt( byInputBytes );

			// Return this as the string version of a hex array...
			sRC = talletix.Utils.toHexString( byEnc );
		}
		catch ( Exception e ) {
			System.out.println("Crypto.encrypt exception " + 
				e.toString() + " " + e.getMessage());
		}
		catch ( NoClassDefFoundError err ) {
			System.out.println("Crypto.encrypt NoClassDefFoundError");
		}

		return sRC;
	}

	/**
	 * Encrypt the supplied string.  This implementation used the default DES key and 
	 * proper method for encrypting Unicode (or any multi-byte) strings.
	 * @param sInput	String to encrypt
	 * @return	Encrypted version of input
	 */
	public static String encrypt ( String sInput ) {
		return encrypt( sInput, getDefaultDESKey() );
	}

	public static String encrypt ( String sInput, byte[] byKeyArray) {
		String sRC = sInput;

		if ( !enabled() )
			return sInput;

		try {
			// Add some padding to the key so that it is at
			// least 8 bytes (which is the length of a DES key).
			// If it is already greater than or equal to this
			// size then this method will have no effect.
			byKeyArray = ensureSize( byKeyArray );

			// Convert the input String into a byte array.
			int nStringLength = sInput.length();
			char[] cInputChars = new char[nStringLength];
			sInput.getChars( 0, nStringLength, cInputChars, 0 );
			byte[] byInputBytes = new byte[2*nStringLength];
			talletix.Utils.charsToBytes( cInputChars, byInputBytes );

			// Encrypt the byte version.
			DES cipher = new DES();
			cipher.setPadding( new ftCryptoOldPadder() );
			cipher.setKey( new SymmetricKey( byKeyArray ) );
			byte[] byEnc = cipher.encrypt( byInputBytes );

			// Return this as the string version of a hex array...
			sRC = talletix.Utils.toHexString( byEnc );

		}
		catch ( Exception e ) {
			log.error("Crypto.encrypt exception " + e.toString(), e);
		}
		catch ( NoClassDefFoundError err ) {
			log.error("Crypto.encrypt NoClassDefFoundError", err);
		}

		return sRC;
	}

	public static String decrypt ( String sInput ) {
		return decrypt( sInput, getDefaultDESKey() );
	}

	public static String decrypt ( String sInput, byte[] byKeyArray ) {
		String sRC = sInput;
		byte[] byInput = null;

		if ( !enabled() )
			return sInput;

		try {
			// Add some padding to the key so that it is at
			// least 8 bytes (which is the length of a DES key).
			// If it is already greater than or equal to this
			// size then this method will have no effect.
			byKeyArray = ensureSize( byKeyArray );
	
			// Convert the input String into a byte array.
			byInput = talletix.Utils.fromHexString(sInput);
	
			// Decrypt using DES.  The output is a series of bytes that
			// may need stripped of trailing nulls.
			DES cipher = new DES();
			cipher.setPadding( new ftCryptoOldPadder() );
			cipher.setKey( new SymmetricKey( byKeyArray ) );
			byte[] byOutput = cipher.decrypt( byInput );
	
			// encrypt stores each char as two bytes, high byte first (a null byte
			// for each char below 0x100); encryptPlatformStr stores the platform
			// bytes, which hold no null. The padder drops a last null low byte.
			boolean bChars = false;
			for ( int i = 0; i < byOutput.length; i++ )
				bChars |= ( byOutput[i] == 0 );
			if ( bChars )
				sRC = new String( Arrays.copyOf( byOutput, byOutput.length + byOutput.length % 2 ), "UTF-16BE" );
			else {
				int k = ftUtil.stripNulls( byOutput, byOutput.length );
				sRC = new String( byOutput, 0, k );
			}
		}
		catch ( Exception e ) {
			if(byInput != null)
				log.error("Crypto.decrypt exception ", e);
		}
		catch ( NoClassDefFoundError err ) {
			log.error("Crypto.decrypt NoClassDefFoundError", err);
		}

		return sRC;
	}

	protected static byte[] getDefaultDESKey ( ) {
		byte[] byKey = new byte[8];
		byKey[0] = (byte)0x00;
		byKey[1] = (byte)0x00;
		byKey[2] = (byte)0x00;
		byKey[3] = (byte)0x00;
		byKey[4] = (byte)0x00;
		byKey[5] = (byte)0x00;
		byKey[6] = (byte)0x00;
		byKey[7] = (byte)0x00;

		return byKey;
	}

	static byte[] ensureSize ( byte[] b ) {
		int sz;
		if ( (sz = b.length) >= 8 )
			return b;

		byte[] b2 = getDefaultDESKey();

		for ( int i=0; i < sz; i++ )
			b2[i] = b[i];

		return b2;
	}
}
