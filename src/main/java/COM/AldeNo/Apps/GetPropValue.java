/*
 * Plain holder of six strings for one property lookup, set once by the constructor; it has no
 * logic and checks none of its values.
 */
package COM.AldeNo.Apps;

class GetPropValue 
{
	public String m_sPropFile = null;
	public String m_sProperty = null;
	public String m_sName = null;
	public String m_sInitValue = null;
	public String m_sEncrypt = null;
	public String m_sOSPath = null;


	GetPropValue ( String sPropFile, String sProperty, String sName, String sEncrypt, String sInitValue, String sOSPath )
	{
		m_sPropFile = sPropFile;
		m_sProperty = sProperty;
		m_sName = sName;
		m_sEncrypt = sEncrypt;
		m_sInitValue = sInitValue;
		m_sOSPath = sOSPath;
	}

}
