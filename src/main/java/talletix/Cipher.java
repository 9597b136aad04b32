package talletix;

import java.security.Key;

/**
 * A cipher: it encrypts with its encryption key and decrypts with its
 * decryption key, whole messages or one block at a time.
 */
public abstract class Cipher {
	protected Key encryptionKey;
	protected Key decryptionKey;

	public void setEncryptionKey(Key key) {
		encryptionKey = key;
	}

	public void setDecryptionKey(Key key) {
		decryptionKey = key;
	}

	/** @return the name of the algorithm */
	public abstract String algName();

	/** @return the size in bytes of the block that encryptOp and decryptOp work on */
	public abstract int blockSize();

	/** Encrypt the block of in at inOff into out at outOff */
	public abstract void encryptOp(byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException;

	/** Decrypt the block of in at inOff into out at outOff */
	public abstract void decryptOp(byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException;

	public abstract byte[] encrypt(byte[] bytes) throws CipherException;

	public abstract byte[] decrypt(byte[] bytes) throws CipherException;
}
