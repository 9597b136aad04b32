package talletix;

/** A key or certificate that cannot be read or saved. */
public class KeyManagementException extends Exception {
	public KeyManagementException(String msg) {
		super(msg);
	}
}
