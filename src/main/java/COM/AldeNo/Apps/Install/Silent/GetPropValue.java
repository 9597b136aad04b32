/*
 * Holds one input question's property-lookup strings. The constructor copies its arguments into
 * public fields unchanged; note that sEncrypt precedes sInitValue.
 */
package COM.AldeNo.Apps.Install.Silent;

/**
 * Stores attribute values for input question handling
 */
class GetPropValue {
	public String m_sPropFile = null;
	public String m_sProperty = null;
	public String m_sName = null;
	public String m_sInitValue = null;
	public String m_sEncrypt = null;
	public String m_sOSPath = null;

	GetPropValue(String sPropFile, String sProperty, String sName,
			String sEncrypt, String sInitValue, String sOSPath) {
		m_sPropFile = sPropFile;
		m_sProperty = sProperty;
		m_sName = sName;
		m_sEncrypt = sEncrypt;
		m_sInitValue = sInitValue;
		m_sOSPath = sOSPath;
	}
}
