package talletix;

import javax.crypto.SecretKey;

/**
 * The raw bytes of a secret key (possibly empty, for the null cipher).
 */
public class SymmetricKey implements SecretKey {
	protected byte[] key;
	protected String algorithm;

	public SymmetricKey(byte[] key) {
		this(key, null);
	}

	public SymmetricKey(byte[] key, String algorithm) {
		this.key = key.clone();
		this.algorithm = algorithm;
	}

	public String getAlgorithm() { return algorithm; }

	public String getFormat() { return "RAW"; }

	public byte[] getEncoded() { return key.clone(); }
}
