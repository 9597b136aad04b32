package talletix;

/**
 * Pads a message to a whole number of cipher blocks and takes the
 * padding off again after decryption.
 */
public abstract class Padding {
	public abstract String algName();

	public abstract byte[] pad(byte[] in, int blockSize) throws CipherException;

	public abstract byte[] unpad(byte[] in) throws CipherException;
}
