package talletix;

/** A failure of a cipher: bad key, bad data length or bad padding. */
public class CipherException extends CoderException {
	public CipherException(String msg) {
		super(msg);
	}
}
