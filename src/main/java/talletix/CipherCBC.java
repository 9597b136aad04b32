package talletix;

import java.security.Key;

/**
 * Cipher block chaining over a block cipher: each plaintext block is
 * XORed with the previous ciphertext block (the IV for the first)
 * before it is encrypted.  The chain runs on across calls, as SSL
 * records need.
 */
public class CipherCBC extends SymmetricCipher {
	protected SymmetricCipher cipher;
	protected byte[] iv;

	public CipherCBC(SymmetricCipher c) {
		cipher = c;
		iv = new byte[c.blockSize()];
	}

	public CipherCBC(SymmetricCipher c, byte[] iv) throws CipherException {
		this(c);
		setIV(iv);
	}

	public void setIV(byte[] b) throws CipherException {
		if (b.length != blockSize())
			throw new CipherException("IV length " + b.length +
					" is not the block size " + blockSize());
		iv = b.clone();
	}

	public String algName() { return cipher.algName() + "-CBC"; }

	public int blockSize() { return cipher.blockSize(); }

	public void setKey(Key key) {
		cipher.setKey(key);
	}

	public void eraseKeys() {
		cipher.eraseKeys();
		Utils.setArray(iv, (byte)0);
	}

	public void encryptOp(byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException
	{
		byte[] x = new byte[iv.length];
		for (int i = 0; i < x.length; i++)
			x[i] = (byte)(in[inOff + i] ^ iv[i]);
		cipher.encryptOp(x, 0, out, outOff);
		System.arraycopy(out, outOff, iv, 0, iv.length);
	}

	public void decryptOp(byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException
	{
		byte[] c = new byte[iv.length];
		System.arraycopy(in, inOff, c, 0, c.length);
		cipher.decryptOp(c, 0, out, outOff);
		for (int i = 0; i < c.length; i++)
			out[outOff + i] ^= iv[i];
		iv = c;
	}
}
