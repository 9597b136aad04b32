/*
 * RSA public key: modulus and public exponent in RSAKey's two-integer encoding, reporting isPublic
 * as true.
 */
package talletix;

import java.math.BigInteger;
import java.security.PublicKey;

public class RSAPublicKey extends RSAKey implements PublicKey { 
	public RSAPublicKey(byte[] key) {
		super(key);
	}
	
	public RSAPublicKey(BigInteger mod, BigInteger exp) {
		super(mod, exp);
	}
	
	public RSAPublicKey() {}
	
	public boolean isPublic() { return true; }
}
