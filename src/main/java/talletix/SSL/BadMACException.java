package talletix.SSL;

/** A record whose MAC does not match its content. */
public class BadMACException extends Exception {
	public BadMACException(String msg) {
		super(msg);
	}
}
