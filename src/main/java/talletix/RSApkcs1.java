/*
 * Applies RSA to whole messages with PKCS #1 block formatting. Encrypt builds a k-byte block,
 * 0x00, type, padding, 0x00, data, where k is the modulus length in bytes. It picks type 1 (0xFF
 * padding) for a private key and type 2 (random nonzero padding) for a public key. Decrypt
 * reverses this and requires the opposite key kind for each type. The single-block encryptOp and
 * decryptOp are refused.
 */
package talletix;

import java.math.BigInteger;

/**
 *  A generic RSA cipher with PKCS #1 padding. Sometimes refered to as
 * RSA/ECB/PKCS1Padding in javax.crypto implementations.
 */
public class RSApkcs1 extends Cipher {
	/**
	 * Supplies the nonzero random padding bytes for type 2 blocks; it is set through initialize.
	 */
	protected RandomBitsSource rbs;

	public RSApkcs1() throws CoderException 
	{
	}

	public int blockSize() { return 0; }

	public void generateKeys(RandomBitsSource rbs, int modulusLength) {
	}

	public void encryptOp(byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException 
	{
		throw new CipherException("encryptOp illegally used with RSApkcs1");
	}
	
	public void decryptOp(byte[] in, int inOff, byte[] out, int outOff)
			throws CipherException 
	{
		throw new CipherException("decryptOp illegally used with RSApkcs1");
	}

	public void initialize(RandomBitsSource r, int gka) 
	{
		rbs = r;
	}
	
	/**
	 *  Encrypt a message
	 *
	 * @param  bytes the message to encrypt
	 */
	public byte[] encrypt(byte[] bytes) throws CipherException 
	{
		RSAKey key = (RSAKey)encryptionKey;
		int k = Utils.length(key.modulus); 
		// Eleven bytes are reserved: two leading bytes, the zero separator and at least eight
		// padding bytes.
		if (bytes.length > k-11)
			throw new CipherException("Data too long");
		
		byte[] eb = new byte[k];
		eb[0] = 0;
		eb[1] = (byte)(key.isPublic() ? 2 : 1);
		// Example: with k = 128 and 20 data bytes, padding fills indices 2..106, eb[107] is the
		// zero separator and the data occupies 108..127.
		for (int i = 2; i < k-1-bytes.length; i++) {
			if (eb[1] == 1) 
			{
				eb[i] = (byte)(-1);
			} 
			else 
			{
				// Zero bytes are redrawn because a zero inside the padding would be read as the
				// separator on decryption.
				byte b = rbs.randomByte(); // can get 0
				while (b == 0) 
					b = rbs.randomByte();
				eb[i] = b;
			}
		}
		eb[k-1-bytes.length] = 0;
		System.arraycopy(bytes, 0, eb, k-bytes.length, bytes.length);
		BigInteger x = BigInteger.valueOf(0);
		try {
			x = new BigInteger(1, eb);
		} catch (NumberFormatException nfe) {}
		RSA rsa = new RSA(key);
		BigInteger y = rsa.performOp(x); 
		byte[] out = Utils.toByteArray(y);
		// The RSA result may have fewer bytes than k, so it is right-aligned in a zeroed k-byte
		// buffer to keep a fixed output length.
		byte[] outbuf = new byte[k];
		for (int i = 0; i < k-out.length; i++) outbuf[i] = 0;
		System.arraycopy(out, 0, outbuf, k-out.length, out.length);
		return outbuf;
	}

	/**
	 *  Decrypts a message.
	 *
	 * @param  bytes the message to decrypt
	 */
	public byte[] decrypt(byte[] bytes) 
			throws CipherException 
	{
		RSAKey key = (RSAKey)decryptionKey;
		int k = Utils.length(key.modulus); 
		// Ciphertext must be exactly k bytes, matching what encrypt produces.
		if (bytes.length != k)
			throw new CipherException("Incorrect block length "+bytes.length+
																" (modulus length "+k+")");

		BigInteger y = new BigInteger(1, bytes);
		// Values at or above the modulus cannot come from a valid encryption, so they are rejected
		// before the RSA operation.
		if (y.compareTo(key.modulus) >= 0)
			throw new CipherException("Encrypted data is greater than the "+
																"modulus");
		RSA rsa = new RSA(key);
		BigInteger x = rsa.performOp(y); 

		byte[] out = Utils.toByteArray(x);
		byte[] eb = new byte[k];
		// The leading zero bytes that BigInteger drops are restored so that block positions line
		// up with encrypt's layout.
		for (int i = 0; i < k-out.length; i++) eb[i] = 0;
		System.arraycopy(out, 0, eb, k-out.length, out.length);

		if (eb[0] != 0) throw new CipherException("Incorrect encrypted block");
		int dataInd = 2;
		switch (eb[1]) {
			// Type 1 blocks come from private-key encryption, so they are accepted only when
			// decrypting with a public key; type 2 is the reverse.
			case 1: // require public key
				if (!key.isPublic()) 
					throw new CipherException("Incorrect encrypted block");
				while (dataInd < k && (eb[dataInd] & 0xff) == 255) dataInd++;
				// The dataInd - 2 < 8 test demands at least eight padding bytes before the zero
				// separator, the same minimum encrypt guarantees.
				if (dataInd >= k || dataInd - 2 < 8 || eb[dataInd] != 0)
					throw new CipherException("Incorrect encrypted block");
				dataInd++;
				break;
			case 2: // require private key
				if (key.isPublic()) 
					throw new CipherException("Incorrect encrypted block");
				while (dataInd < k && eb[dataInd] != 0) dataInd++;
				if (dataInd >= k || dataInd - 2 < 8 || eb[dataInd] != 0)
					throw new CipherException("Incorrect encrypted block");
				dataInd++;
				break;
			default:
				throw new CipherException("Incorrect encrypted block");
		}
		// Everything after the separator is the message. For example, a separator at index 107
		// with k = 128 leaves 20 data bytes.
		byte[] data = new byte[k-dataInd];
		System.arraycopy(eb, dataInd, data, 0, data.length);
		return data;
	}

	/**
	 * Returns the name of this algorithm, i.e. "RSA PKCS1".
	 */
	public String algName()
	{
		return "RSA PKCS1";
	}
}
