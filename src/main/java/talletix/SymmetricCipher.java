package talletix;

import java.security.Key;

/**
 * A cipher with one secret key for both directions.  Messages are
 * padded (if a Padding is set) and coded block by block (ECB); a
 * message that is not a whole number of blocks is refused.
 */
public abstract class SymmetricCipher extends Cipher {
	protected byte[] encryptionKeyBytes;
	protected Padding padding;

	public void setKey(Key key) {
		encryptionKeyBytes = key.getEncoded();
	}

	public void setPadding(Padding p) {
		padding = p;
	}

	/** Wipe the key */
	public void eraseKeys() {
		Utils.setArray(encryptionKeyBytes, (byte)0);
	}

	public byte[] encrypt(byte[] in) throws CipherException {
		if (padding != null)
			in = padding.pad(in, blockSize());
		byte[] out = blocks(in);
		for (int i = 0; i < in.length; i += blockSize())
			encryptOp(in, i, out, i);
		return out;
	}

	public byte[] decrypt(byte[] in) throws CipherException {
		byte[] out = blocks(in);
		for (int i = 0; i < in.length; i += blockSize())
			decryptOp(in, i, out, i);
		return padding != null ? padding.unpad(out) : out;
	}

	private byte[] blocks(byte[] in) throws CipherException {
		if (in.length % blockSize() != 0)
			throw new CipherException("Data length " + in.length +
					" is not a multiple of " + blockSize());
		return new byte[in.length];
	}
}
