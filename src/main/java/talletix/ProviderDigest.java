package talletix;

import java.security.NoSuchAlgorithmException;

/**
 * A MessageDigest computed by the JDK's provider of the algorithm that
 * algName() names.  computeCurrent() digests the message so far and
 * leaves the running digest open for more input.
 */
abstract class ProviderDigest extends MessageDigest {
	private java.security.MessageDigest md;

	public void init() {
		try {
			md = java.security.MessageDigest.getInstance(algName());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
		digestValid = false;
	}

	public void update(byte b) {
		md.update(b);
	}

	/** The whole run in one call, rather than MessageDigest's byte by byte. */
	public synchronized void update(byte[] input, int off, int len) {
		md.update(input, off, len);
	}

	public void computeCurrent() {
		try {
			digestBits = ((java.security.MessageDigest)md.clone()).digest();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
		digestValid = true;
	}

	public Object clone() {
		try {
			ProviderDigest c = getClass().getDeclaredConstructor().newInstance();
			c.md = (java.security.MessageDigest)md.clone();
			c.digestBits = digestBits;
			c.digestValid = digestValid;
			return c;
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
