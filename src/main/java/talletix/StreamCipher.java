package talletix;

import java.security.Key;

/**
 * A cipher that codes one byte at a time from a running key stream;
 * every new key restarts the stream from the cipher's initial state.
 */
public abstract class StreamCipher extends SymmetricCipher {

	public int blockSize() { return 1; }

	/** Set up the initial state (and key generator) */
	public abstract void initialize(RandomBitsSource r, int keySize);

	public void setKey(Key key) {
		initialize(null, 0);
		super.setKey(key);
	}

	public abstract byte[] encrypt(byte[] bytes, int offset, int length, boolean padtype);

	public abstract byte[] decrypt(byte[] bytes, int offset, int length, boolean padtype);

	public byte[] encrypt(byte[] bytes) {
		return encrypt(bytes, 0, bytes.length, false);
	}

	public byte[] decrypt(byte[] bytes) {
		return decrypt(bytes, 0, bytes.length, false);
	}
}
