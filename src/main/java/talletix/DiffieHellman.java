package talletix;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * One side of a Diffie-Hellman key agreement over the prime p and
 * generator g, run by the JDK's DH provider.  The private value is drawn
 * from the given random bits source.
 */
public class DiffieHellman {
	protected DHParameterSpec params;
	protected KeyPair pair;

	public DiffieHellman(BigInteger p, BigInteger g, final RandomBitsSource rbs) {
		params = new DHParameterSpec(p, g);
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
			kpg.initialize(params, new SecureRandom() {
				public void nextBytes(byte[] b) { rbs.randomBytes(b); }
			});
			pair = kpg.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	/** @return the public value g^x mod p to send to the other side */
	public BigInteger myValue() {
		return ((DHPublicKey)pair.getPublic()).getY();
	}

	/** @return the shared secret g^xy mod p from the other side's value g^y */
	public BigInteger getKey(BigInteger other) {
		try {
			KeyAgreement ka = KeyAgreement.getInstance("DH");
			ka.init(pair.getPrivate());
			ka.doPhase(KeyFactory.getInstance("DH").generatePublic(
					new DHPublicKeySpec(other, params.getP(), params.getG())), true);
			return new BigInteger(1, ka.generateSecret());
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
}
