package talletix;

/**
 * Random bits from system timing: a counter spins through a short slice
 * of the clock, and the lowest bit of the count, which jitters with
 * scheduling and load, is taken.  Slow; meant for seeding other sources.
 */
public class SpinnerRandomBitsSource extends RandomBitsSource {

	/** The spinner takes no seed */
	public void seed(byte[] seed) { }

	public byte randomByte() {
		int b = 0;
		for (int i = 0; i < 8; i++)
			b = (b << 1) | (spin() & 1);
		return (byte)b;
	}

	private static int spin() {
		long end = System.nanoTime() + 20000;
		int count = 0;
		while (System.nanoTime() < end)
			count++;
		return count;
	}
}
