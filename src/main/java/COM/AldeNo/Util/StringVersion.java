package COM.AldeNo.Util;

/**
 * A StringVersion is a Version that is defined using a single String.
 * It requires out-of-band knowledge for correct interpretation,
 * but is "functionally" a Version. Using a label as a version would fit
 * here (like: 6.0E).
 */
public class StringVersion extends Version {
	protected String	m_sVersion;

	public StringVersion(String sVersion) {
		super();
		m_sVersion = sVersion;
	}

	public String toString() {
		return m_sVersion;
	}

	/**
	 * Plain string order, so "10" sorts before "9"; a null version throws.
	 */
	public int compareTo(Object o) {
		return m_sVersion.compareTo(o.toString());
	}
}
