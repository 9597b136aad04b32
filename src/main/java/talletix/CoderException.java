package talletix;

/** A failure to encode or decode data. */
public class CoderException extends Exception {
	public CoderException(String msg) {
		super(msg);
	}
}
