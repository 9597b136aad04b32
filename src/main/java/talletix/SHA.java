package talletix;

/** SHA-1 message digest (20 bytes). */
public class SHA extends ProviderDigest {
	public String algName() { return "SHA-1"; }
}
