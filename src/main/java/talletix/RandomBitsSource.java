package talletix;

import java.util.Random;

/**
 *  A source of random bits.
 *
 *
 */
public abstract class RandomBitsSource extends Random {
	/**
	 *  Seed the generator.
	 *
	 * @param  seed  the seed
	 */
	public abstract void seed(byte[] seed);

	/**
	 *  Produce a random byte.
	 */
	public abstract byte randomByte();

	/**
	 *  Produce an array of random bytes.
	 *
	 * @param  bytes  the array to use
	 * @return        the filled array
	 */
	public synchronized byte[] randomBytes(byte[] bytes) 
	{
		for (int i = 0; i < bytes.length; i++) bytes[i] = randomByte();
		return bytes;
	}

	/**
	 *  Return an estimate of the entropy of the generator.
	 *
	 * @return    the bits of entropy
	 */
	public int entropy() { return 0; }

	public synchronized int next(int bits) 
	{
		byte[] b = new byte[4];
		randomBytes(b);

		int value = Utils.bytesToWord(b[0], b[1], b[2], b[3]);

		return (value >>> (32 - bits));
	}
}
