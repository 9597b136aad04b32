package talletix;

/**
 * Triple DES: encrypt with the first key, decrypt with the second,
 * encrypt with the third (24-byte key).  The three DES stages are run
 * in one pass by the JDK's DESede provider.
 */
public class Cipher3EDE extends DES {

	public Cipher3EDE(DES first, DES second, DES third) {
	}

	public String algName() { return "DESede"; }

	protected int keyLength() { return 24; }
}
