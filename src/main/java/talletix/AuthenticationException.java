package talletix;

/** A signature or certificate that cannot be checked. */
public class AuthenticationException extends Exception {
	public AuthenticationException(String msg) {
		super(msg);
	}
}
