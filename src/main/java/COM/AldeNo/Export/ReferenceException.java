package COM.AldeNo.Export;

/**
 * Reference Exception class.
 */
public class ReferenceException extends Exception {

	/**
	 * Constructor.
	 * @param s message
	 */
	public ReferenceException(String s) {
		// Carries only a message; createReference puts its error code in it.
		super(s);
	}

}
