package talletix;

/** MD2 message digest (16 bytes). */
public class MD2 extends ProviderDigest {
	public String algName() { return "MD2"; }
}
