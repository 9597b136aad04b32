package talletix;

/** MD5 message digest (16 bytes). */
public class MD5 extends ProviderDigest {
	public String algName() { return "MD5"; }
}
