/*
 * Adapts the generic portal setup engine to one application server layout. Deployment settings
 * come from a properties file in the log directory, and ensureWLPortalProperties derives the
 * application directory from the domain directory and web app name. The find methods call it first
 * and return a path under that directory's WEB-INF, or "" when the file is absent or an error
 * occurs. Deployment unpacks the archive into that directory on both NT and UNIX; other overrides
 * return fixed messages, a stub descriptor and switched-off options.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;

public class BEAPortal9SetupEngine extends GenericPortalSetupEngine {
	/**
	 * Prefix used in every log message from this class.
	 */
	private static final String classID = "BEAPortalSetupEngine";
	
	protected static final String m_sWeblogicXMLFile = "weblogic.xml";  

	protected String m_sWebAppName;
	protected String m_sDomainName;
	protected String m_sServerName;
	protected String m_sPoolName;
	protected String m_sRunningDefault;
	protected String m_sDomainDir;
	protected String m_sWLApplicationDir;
	protected String m_sWLVersion;
	protected String m_sWLContextRoot;
	
	public BEAPortal9SetupEngine(JFrame parentFrame) {
		super(parentFrame);
	} 
	
	public BEAPortal9SetupEngine() {
		super();
	}
	
	/**
	 * If the properties file was never loaded, the application directory is null and the built
	 * path begins with the text "null", which is not found, so "" is returned.
	 */
	protected String findPortletXML() {
		String sPortletXMLFileName = "";
		try {	
			ensureWLPortalProperties();
			sPortletXMLFileName = ftUtil.osSafeSpec(
				m_sWLApplicationDir +
				"/" +
				"WEB-INF" +
				"/" + 
				m_sPortletXMLFile);
			if( !ftUtil.fileExists(sPortletXMLFileName) ) {
				sPortletXMLFileName = "";
			}
		}
		catch (Exception e) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID+" Exception caught in findPortletXML(): "+e);
		}
		return sPortletXMLFileName;
	}
	
	protected String findWebXML() {
		String sWebXMLFileName = "";
		try {	
			ensureWLPortalProperties();
			sWebXMLFileName = ftUtil.osSafeSpec(
				m_sWLApplicationDir +
				"/" + 
				"WEB-INF" +
				"/" + 
				"web.xml");
			if( !ftUtil.fileExists(sWebXMLFileName) ) {
				sWebXMLFileName = "";
			}
		}
		catch (Exception e) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID+" Exception caught in findWebXML(): "+e);
		}
		return sWebXMLFileName;
	}
								
	
	protected String findAppServerSpecificXML() {
		String sWeblogicXMLFileName = "";
		try {	
			ensureWLPortalProperties();
			sWeblogicXMLFileName = ftUtil.osSafeSpec(
				m_sWLApplicationDir +
				"/" +
				"WEB-INF" +
				"/" + 
				m_sWeblogicXMLFile);
			if( !ftUtil.fileExists(sWeblogicXMLFileName) ) {
				sWeblogicXMLFileName = "";
			}
		}
		catch (Exception e) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID+" Exception caught in findWeblogicXML(): "+e);
		}
		return sWeblogicXMLFileName;
	}		
	
	protected String findExtendedAppServerXML() {
		return "";
	}		
	
	protected String writeJavaPortletTag (String sName) {
		// Example: writeJavaPortletTag("Foo") gives a newline, then <netuix:javaPortlet
		// definitionLabel="Foo" title="Foo" />, then two newlines; the name is inserted as given.
		StringBuffer sbf = new StringBuffer ("\n<netuix:javaPortlet ");
		sbf.append ("definitionLabel=\"");
		sbf.append (sName);
		sbf.append ("\" title=\"");
		sbf.append (sName);
		sbf.append ("\" />\n\n");
		return sbf.toString ();
	}
	
	protected String generateDotPortletXML (String sName) {
		// Joins the XML declaration, the root start tag, one portlet tag and the root end tag, the
		// other three pieces coming from the superclass.
		StringBuffer sbf = new StringBuffer (getXMLVersionString ());
		sbf.append (m_sStartPortalRootTag); 
		sbf.append (writeJavaPortletTag(sName));
		sbf.append (m_sEndPortalRootTag); 
		return sbf.toString ();	
	}	
	
	protected String createDotPortletFile (String sName) {
		return generateDotPortletXML (sName);
	}	
	
	protected boolean ensureWLPortalProperties() {
		boolean bRC = true;
		// The variable token is replaced by the action manager with the log directory before the
		// path is made OS-safe.
		String sPropFile = "Variables.$LOGDIR/WL6Props.ini";
		
		sPropFile = m_actionManager.replaceVariables(sPropFile);
		sPropFile = ftUtil.osSafeSpec(sPropFile);
		// A missing file leaves every field untouched and still returns true, so callers that need
		// the directory also check it for null.
		if( ftUtil.fileExists(sPropFile) ) {
			FileInputStream fisPF = null;
			try {
				fisPF = new FileInputStream(sPropFile);

				Properties props = new Properties();
				props.load(fisPF);
				
				m_sWebAppName 		= props.getProperty("WebAppName");
				m_sDomainName 		= props.getProperty("DomainName");
				m_sServerName 		= props.getProperty("ServerName");
				m_sPoolName 		= props.getProperty("PoolName");
				m_sRunningDefault	= props.getProperty("RunningDefaultWebApp");
				m_sDomainDir		= props.getProperty("WLDomainDir");
				// A missing WLDomainDir or WebAppName puts the text "null" into this path.
				m_sWLApplicationDir = m_sDomainDir + "/" + m_sWebAppName;
				m_sWLVersion		= props.getProperty("Version");
				m_sWLContextRoot	= props.getProperty("ContextRoot");

				// The stream is closed again in finally, where errors from close are ignored.
				fisPF.close();
			}
			catch(Exception e) {
				LogFactory.getLog("com.fatwire.logging.cs.install").error(classID+" ensureWLPortalProperties(): "+e);
				// On failure, fields not yet assigned keep their previous values.
				bRC = false;
			}
			finally {
				if( fisPF != null ) {
					try { fisPF.close(); } catch(Exception e) {}
				}
			}
		}
		return bRC;
	}								

	protected String getStartAppServerMessage() 
	{
		return 
		  "Do not click OK until you have completed all of the following steps: \n" +
		  "\n" +
		  "1. If your platform requires you to manually deploy the Oracle\n" +
		  "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n" +
		  "continue with step 2.\n" +
		  "\n" +
		  "2. If you wish to customize your Oracle WebCenter Sites installation \n" +
		  "and require access to Oracle WebCenter Sites's property files,\n" +
		  "click the Property Editor button.\n" +
		  "\n" +
		  "3. Restart your application server.\n" +
		  "\n" +
		  "4. Verify the values of file.encoding, user.timezone, java.version are\n" +
		  "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n" +
		  "\n" +
		  "5. Click Test to test your installation and make sure all tests\n" +
		  "are successful.\n" +
		  "\n" +
		  "6. If the tests are successful, click OK.";
	}
	protected String getStartAppServerHeader()
	{
		return "WebLogic - Next Steps";
	}
	
	/**
	 * Package-private switch that turns off automatic deployment of an external WAR.
	 */
	boolean doAutoDeployExternalWAR() { return false; }
	protected boolean runDeployNT(String sAppServerPath,String sEarFile) {
		boolean bStatus = true;
		// Fails when the properties could not be read or no application directory has ever been
		// derived.
		if( !ensureWLPortalProperties() || m_sWLApplicationDir == null ) {
			return false;
		}
		m_sWLApplicationDir = ftUtil.osSafeSpec(m_sWLApplicationDir);
		// Any non-zero result from unarchive counts as failure.
		if( ftUtil.unarchive(sEarFile,m_sWLApplicationDir) != 0 ) {
			bStatus = false;
		}
		return bStatus;
	}
	
	protected boolean runDeployUNIX(String sAppServerPath,String sEarFile) {
		// UNIX deployment uses the same unpacking as NT.
		return runDeployNT(sAppServerPath,sEarFile);
	}
	
	protected boolean doCopyWar() { return true; }
	
	protected String getAppServerDescriptorFilename() {
		// Path relative to the application root, matching where findAppServerSpecificXML looks.
		return ("WEB-INF/"+m_sWeblogicXMLFile);
	}
	

	protected String createStubAppWebXML()
	{
		// A minimal descriptor: an empty root element that declares only its namespaces and schema
		// locations.
		String stubXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wls:weblogic-web-app " +
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
						" xmlns:wls=\"http://www.bea.com/ns/weblogic/90\" " + 
						" xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd " + 
						"http://www.bea.com/ns/weblogic/90 http://www.bea.com/ns/weblogic/90/weblogic-web-app.xsd\"/>";
		return stubXML;
	}

	protected String generateAppServerSpecificXML(Hashtable ht)
	{
		// If the table has no entry under this name, indexOf throws, the exception is logged, and
		// null is returned.
		String sWebXML = (String)ht.get(sAppXMLEntryName);
		try {
			ensureWLPortalProperties();

			// create a stub if not present
			if (sWebXML.indexOf("weblogic-web-app") < 0)
			{
				sWebXML = createStubAppWebXML();
			}				
			
		}
		catch (Exception e) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "generateAppServerSpecificXML() Exception generating file "+getAppServerDescriptorFilename(),e);
		}
		return sWebXML;
		
	}
	
	protected String getServletPrefix (String sInstallDir)
	{
		// The servlet prefix is "/" whatever install directory is given.
		return ("/");
	}

	/**
	 * Resource-ref and login-config generation are both switched off here.
	 */
	protected boolean doResourceRef() {
		return false;
	}
	
	protected boolean doLoginConfig() {
		return false;
	}

}
