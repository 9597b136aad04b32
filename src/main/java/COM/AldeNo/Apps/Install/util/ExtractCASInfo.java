package COM.AldeNo.Apps.Install.util;

import COM.AldeNo.Apps.Install.InstallActionManager;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.LogFactory;
import org.w3c.dom.NodeList;

/**
 * Reads one setting of the CAS single sign-on configuration into an install variable. For
 * elementName "property", nameAttribute "name", nameAttributeValue "casUrl" and valueAttribute
 * "value", the file's &lt;property name="casUrl" value="http://host/cas"/&gt; sets the variable
 * casUrl to "http://host/cas".
 */
public class ExtractCASInfo
{
	private final InstallActionManager m_actionManager;
	private final String sFile;
	private final String sElementName;
	private final String sNameAttribute;
	private final String sNameAttributeValue;
	private final String sValueAttribute;

	public ExtractCASInfo(InstallActionManager actionManager, String file, String elementName, String nameAttribute,
			String nameAttributeValue, String valueAttribute)
	{
		m_actionManager = actionManager;
		sFile = file;
		sElementName = elementName;
		sNameAttribute = nameAttribute;
		sNameAttributeValue = nameAttributeValue;
		sValueAttribute = valueAttribute;
	}

	/**
	 * Sets the variable from the first matching element at any depth. Returns false when the file
	 * cannot be read or no element matches.
	 */
	public boolean extractCASInfoFromXML()
	{
		try
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			NodeList nodes = docFactory.newDocumentBuilder().parse(sFile).getElementsByTagName(sElementName);
			for (int i = 0; i < nodes.getLength(); i++)
			{
				if (sNameAttributeValue.equals(XMLUtil.getAtt(nodes.item(i), sNameAttribute)))
				{
					m_actionManager.addVariable(sNameAttributeValue, XMLUtil.getAtt(nodes.item(i), sValueAttribute));
					return true;
				}
			}
			LogFactory.getLog("com.fatwire.logging.cs.install").error("ExtractCASInfo: no " + sElementName + " with "
					+ sNameAttribute + "=" + sNameAttributeValue + " in " + sFile);
		}
		catch (Exception e)
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error("ExtractCASInfo: Exception reading " + sFile, e);
		}
		return false;
	}
}
