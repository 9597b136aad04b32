/*
 * Runs DES one 8-byte block at a time through the JDK's provider, which the CBC and padding layers
 * of SymmetricCipher and CipherCBC build on. Encryption and decryption each keep their own
 * provider cipher, made on first use from the current key bytes and dropped whenever the key is
 * set or erased. The next block operation then rebuilds it with the new key.
 */
package talletix;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES block cipher (8-byte blocks, 8-byte keys; longer keys are cut),
 * run by the JDK's provider.
 */
public class DES extends SymmetricCipher {
	/**
	 * Provider ciphers built lazily from encryptionKeyBytes; null means not yet built for the
	 * current key.
	 */
	private javax.crypto.Cipher enc, dec;

	/** @return the provider's name of the algorithm */
	public String algName() { return "DES"; }

	public int blockSize() { return 8; }

	/** @return the number of key bytes the algorithm takes */
	protected int keyLength() { return 8; }

	public void setKey(Key key) {
		super.setKey(key);
		// Without this reset the cached ciphers would keep coding with the previous key.
		enc = dec = null;
	}

	public void eraseKeys() {
		super.eraseKeys();
		enc = dec = null;
	}

	public void encryptOp(byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException
	{
		if (enc == null)
			enc = provider(javax.crypto.Cipher.ENCRYPT_MODE);
		op(enc, in, inOff, out, outOff);
	}

	public void decryptOp(byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException
	{
		if (dec == null)
			dec = provider(javax.crypto.Cipher.DECRYPT_MODE);
		op(dec, in, inOff, out, outOff);
	}

	private javax.crypto.Cipher provider(int mode) throws CipherException {
		try {
			// ECB without padding makes each update a single raw block; chaining comes from
			// CipherCBC and padding from SymmetricCipher.
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(algName() + "/ECB/NoPadding");
			// Only the first keyLength() bytes are used, e.g. 8 of a longer DES key, or 24 for
			// Cipher3EDE.
			c.init(mode, new SecretKeySpec(encryptionKeyBytes, 0, keyLength(), algName()));
			return c;
		} catch (GeneralSecurityException e) {
			throw new CipherException(e.toString());
		}
	}

	private void op(javax.crypto.Cipher c, byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException
	{
		try {
			// With NoPadding ECB, each call with exactly blockSize() bytes writes one whole output
			// block at outOff.
			c.update(in, inOff, blockSize(), out, outOff);
		} catch (ShortBufferException e) {
			throw new CipherException(e.toString());
		}
	}
}
