package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class performs the configuration on a WebLogic application server.  It extends the
 * J2EESetupEngine class which extends the SetupEngine class which is actually responsible
 * for controlling the entire setup process.
 *
 */


public class WebLogic9SetupEngine extends J2EESetupEngine
{
	String m_sClasspath        = "";
	String m_sDomainDir        = "";
	String m_sWLApplicationDir = "";
	String m_sWLVersion        = "";
	String m_sWLContextRoot    = "";
	String m_sPoolName         = "";
	String m_sRunningDefault   = "";
	String m_sWebAppName       = "";
	String m_sDomainName       = "";
	String m_sServerName       = "";
	String m_sTagLibRoot       = "aldeno_cs";

	Vector m_fileNames = new Vector();

	String m_sWLDeploymentPath = "";
	String m_sWLManualDeployment = "";

    boolean m_bExtractedEar = false;
    boolean m_bExtractedWar = false;

    private static final String _jspDecriptor = "jsp-descriptor";
    private static final String _pageCheckSeconds = "page-check-seconds";
    private static final String _sessionDescriptor = "session-descriptor";
    private static final String _cookiePath = "cookie-path";
    private static final String _containerDescriptor = "container-descriptor";
    private static final String _preferApplication = "prefer-application-packages";
    private static final String _pckgName = "package-name";
    
    /**
	 * Create a new instance of WebLogic9SetupEngine.
	 *
	 * @param parentFrame	The JFrame from which the SetupEngine will display
	 *						its output.
	 */

	public WebLogic9SetupEngine(JFrame parentFrame)
        {
            super(parentFrame);
	}


    /*
     *	For building the bean outside of XMLBeans
     */

	public WebLogic9SetupEngine()
        {
            super();
    	}

    /*-------------------------------------------------------------------------
    Constants, code, and logic specific to this supported app server

    -------------------------------------------------------------------------*/

    /**
     * Overriding the J2EESetupEngine's method to return our customized
     * WebLogic specific version.
     *
     * @return	The text directing the user to start/restart the application
     * 		server.
     */
    protected String getStartAppServerMessage()
    {
		//	Override with a WebLogic version.

        String sMessage = "";
        sMessage =
            "Do not click OK until you have completed all of the following steps: \n\n" +
            "1. " + "If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy " +
            "Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n" +
            "2. " + "If you wish to customize your Oracle WebCenter Sites installation \n"+
            "and require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n" +
            "3. " + "Restart your application server.\n\n" + "4. Verify the values of file.encoding, user.timezone, java.version are\n" +
			"correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n" +
			"5. " + "Click Test to test your installation and make sure all tests\n" +
			"are successful.\n\n" +
			"6. " + "If the tests are successful, click OK.";
		return sMessage;
    }



    /**
     * Overriding the J2EESetupEngine's method to return the WebLogic specific
	 * header for the "start app server" dialog.
     *
     * @return	Text containing the name of the app server.
     */

    protected String getStartAppServerHeader()
    {
	return ("WebLogic - Next Steps");
    }



    /**
     * Overriding the J2EESetupEngine's method to NOT display a text area for
     * the Installer's output during deployment.
     *
     * @return	<code>true</code> if a text area should be displayed.
     */

    protected boolean displayTextArea()
    {
	return (false);
    }



	/**
	 * Overriding the J2EESetupEngine's method to deploy on WebLogic by
	 * unarchiving the .ear file into the application directory, or into
	 * the deployment path when manual deployment is configured.
	 *
	 * @param	sAppServerPath	The full path of the application server.
	 * @param	sEarFile		A fully-qualified String describing the path to
	 *							the .ear file.
	 * @return	<code>true</code> if the archive was extracted successfully.
	 */

	protected boolean runDeployNT(String sAppServerPath, String sEarFile)
	{
		boolean status = true;
		String sDocRootDir = "";

		// load these values in case we are re-deploying.

		boolean bProps = ensureWLProperties();

		sDocRootDir = m_sWLApplicationDir;

		// The flag matches "true" in any case. A null or any other value deploys into
		// WLApplicationDir. Example: DeploymentPath "/u01/deploy" and WebAppName "cs" give
		// "/u01/deploy/cs".
		if (m_sWLManualDeployment != null && m_sWLManualDeployment.equalsIgnoreCase("true")) {
			sDocRootDir = m_sWLDeploymentPath + "/" +m_sWebAppName;
		}

		if (!bProps || !ftUtil.goodString(sDocRootDir))
			return false;
		sDocRootDir = ftUtil.osSafeSpec(sDocRootDir);
		int nStat = ftUtil.unarchive(sEarFile, sDocRootDir);
		// Only a zero result from unarchive counts as success.
		if (nStat != 0) status = false;

		return status;
     }


	/**
	 * Builds the WebLogic specific descriptor (weblogic.xml).
	 * If the existing descriptor does not contain <weblogic-web-app>, a stub
	 * descriptor is used instead. The JSP, virtual directory, context root,
	 * session and container settings are then (re)written.
	 *
	 * @param	ht		A hashtable holding the current descriptor text.
	 * @return	The resulting descriptor, or an empty string on error.
	 */
        
	protected String generateAppServerSpecificXML(Hashtable ht)
	{
		Log _log = LogFactory.getLog("com.fatwire.logging.cs.install");

		String sWebXML = (String)ht.get(sAppXMLEntryName);

		// create a new string writer
		StringWriter sw = new StringWriter();

		try{

			ensureWLProperties();
			String sLocalPath = "local-path";
			String sVirtualDirMap = "virtual-directory-mapping";

			// A descriptor without the weblogic-web-app root is replaced wholesale by the stub,
			// and its content is dropped. A missing hashtable entry throws here, and the method
			// returns an empty string.
			if ( sWebXML.indexOf("weblogic-web-app") < 0)
				sWebXML = createStubAppWebXML();

			// Use the factory to create a Document Builder from builder factory

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are not resolved while parsing the
			// descriptor.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			docFactory.setNamespaceAware(true);
			docFactory.setValidating(false);

	   		InputStream is = new ByteArrayInputStream(sWebXML.getBytes());

			Document _document = docBuilder.parse(is);

			Element _element = _document.getDocumentElement();

			// Any page-check-seconds whose text is "0" takes its parent with it, which is the
			// jsp-descriptor written by an earlier run, so a redeployment does not stack a second
			// one.
			removeNodeIfExists(_pageCheckSeconds,"0",_element,"parent");

			Element _jspDec = _document.createElement(_jspDecriptor);

			Element _pageSec = _document.createElement(_pageCheckSeconds);

			_pageSec.appendChild(_document.createTextNode("0"));
			_jspDec.appendChild(_pageSec);

			// New elements always go at the end of the root, so they follow the call order:
			// jsp-descriptor, virtual-directory-mapping, context-root, session-descriptor,
			// container-descriptor.
			_element.appendChild(_jspDec);

			_pageSec.normalize();
			_jspDec.normalize();

			// Slashes become spaces and trim drops the outer ones, so "/cs/" gives "cs". An inner
			// slash stays as a space, so "/a/b/" gives "a b".
			String filteredWLContextRoot = m_sWLContextRoot.replace('/', ' ');
			filteredWLContextRoot = filteredWLContextRoot.trim();

			// if this is not a redeployment, then this node will be empty anyway...
			removeNodeIfExists("url-pattern",(m_sWLContextRoot + "*"),_element,"parent");
			// The empty search string removes every old context-root element itself, so the one
			// appended below is the only one.
			removeNodeIfExists("context-root","",_element,"same");

			Element vdm = _document.createElement(sVirtualDirMap);
			Element lp = _document.createElement(sLocalPath);

			if (m_sWLManualDeployment != null && m_sWLManualDeployment.equalsIgnoreCase("true")) {
				String sManualPath = m_sWLDeploymentPath + "/" +m_sWebAppName;
				lp.appendChild(_document.createTextNode(sManualPath.replace('\\','/')));

			}
			else {
				String strAppDir = m_sWLApplicationDir;
				String strAppDirChanged = strAppDir.replace('\\', '/');
				lp.appendChild(_document.createTextNode(strAppDirChanged));
			}

			Element urlp = _document.createElement("url-pattern");
			urlp.appendChild(_document.createTextNode(m_sWLContextRoot+"*"));

			vdm.appendChild(lp);
			vdm.appendChild(urlp);

			removeNodeIfExists(sLocalPath, lp.getTextContent(), _element, "parent");
			_element.appendChild(vdm);

			Element ctx = _document.createElement("context-root");

			ctx.appendChild(_document.createTextNode(filteredWLContextRoot));

			_element.appendChild(ctx);

			// The empty search string removes every existing session-descriptor before a fresh one
			// is added.
			removeNodeIfExists(_sessionDescriptor,"",_element,"same");

			Element _sessionDesc = _document.createElement(_sessionDescriptor);

			Element cookiePathElement = _document.createElement(_cookiePath);

			// With ContextRoot "/cs/" the cookie path is "/cs".
			cookiePathElement.appendChild(_document.createTextNode("/"+filteredWLContextRoot));
			_sessionDesc.appendChild(cookiePathElement);
			_sessionDesc.normalize();

			_element.appendChild(_sessionDesc);

			// These packages are listed under prefer-application-packages, so the application's
			// own commons-lang and antlr classes are loaded ahead of the server's.
			String libname = "org.apache.commons.lang.*";

			removeNodeIfExists(_containerDescriptor,"",_element,"same");

			Element containerDesc = _document.createElement(_containerDescriptor);

			Element _preApp = _document.createElement(_preferApplication);
			Element _pkgName = _document.createElement(_pckgName);

			_pkgName.appendChild(_document.createTextNode(libname));
			_preApp.appendChild(_pkgName);

			Element _pkgName2 = _document.createElement(_pckgName);
			String libname2 = "antlr.*";
			_pkgName2.appendChild(_document.createTextNode(libname2));
			_preApp.appendChild(_pkgName2);

			containerDesc.appendChild(_preApp);

			_element.appendChild(containerDesc);
			containerDesc.normalize();
			_preApp.normalize();
			_pkgName.normalize();

			_element.normalize();

			_document.normalize();

			// Any exception is logged, and whatever the writer holds is returned. Before transform
			// runs, that is an empty string.
			sw = new StringWriter();

			Transformer transformer =
				   TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			transformer.transform(
				   new DOMSource(_document),
				   new StreamResult(sw));

		}
		catch (Exception exception) {
			_log.error( classID + "generateAppServerSpecificXML() Exception parsing integer ", exception);
		}

		return sw.toString();
	}

	/**
	 * Removes elements named sTagName under _eRoot whose first child's value equals sSearchString.
	 * With "parent" the element's parent is removed, and with any other level the element itself.
	 * An empty search string removes every such element whatever it holds. The removed node must
	 * be a direct child of _eRoot, otherwise removeChild throws a DOMException.
	 */
	public void removeNodeIfExists(String sTagName, String sSearchString, Element _eRoot, String sNodeLevel) {

		NodeList nlNodes = _eRoot.getElementsByTagName(sTagName);
		Node nChildNode;
		Node nCurrentNode;
		int nListSize = nlNodes.getLength();

		for (int i = nListSize - 1; i >= 0; i--) {

			// item may return null, and such entries are skipped.
			nCurrentNode = nlNodes.item(i);

			if (nCurrentNode != null) {

				nChildNode = nCurrentNode.getFirstChild();

				// An element with no child never matches a non-empty search string, but it is
				// still removed when the search string is empty.
				if (nChildNode != null && sSearchString.equals(nChildNode.getNodeValue())) {

					if (sNodeLevel.equals("parent"))
						_eRoot.removeChild(nCurrentNode.getParentNode());
					else
						_eRoot.removeChild(nCurrentNode);
				}
				else if (sSearchString.equals(""))
					_eRoot.removeChild(nCurrentNode);
			}
		}
    }

	/**
	 * Overriding the J2EESetupEngine's method to return a stub WebLogic
	 * descriptor for use when none exists yet.
	 *
	 * @return	The stub weblogic.xml content.
	 */
	protected String createStubAppWebXML()
	{
		String stubXML = "";

		ensureWLProperties();

		try
		{
			// Every integer version gets the same namespaced stub. A null or non-numeric version
			// makes parseInt throw, and the DTD-based stub is used instead.
			int nVersion = Integer.parseInt(m_sWLVersion);

			switch (nVersion)
			{
				case (8) :
				default:
				      stubXML =
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" +
                        "<weblogic-web-app xmlns=\"http://www.bea.com/ns/weblogic/90\"/>";
					break;
			}
		}

		catch (Exception exception)
		{
		      stubXML =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" +
			"<!DOCTYPE weblogic-web-app PUBLIC \"-//BEA Systems, Inc.//DTD Web Application 6.0//EN\" \"http://www.bea.com/servers/wls600/dtd/weblogic-web-jar.dtd\">" +
			"<weblogic-web-app/>";
		}

		return stubXML;
	}



    /**
     * Returns the web application DOCTYPE matching the WebLogic version.
     *
     * @return	The DOCTYPE string for the web.xml file.
     * @see SetupEngine#getDoctypeString()
     */


	public String getDoctypeString()
	{
		String sDocType = "";

		ensureWLProperties();

		try
		{
			// Version 8 and up gets the 2.3 DOCTYPE and lower versions get 2.2. A null or
			// non-numeric version is logged, and an empty string is returned.
			int nVersion = Integer.parseInt(m_sWLVersion);

			if (nVersion >= 8)
			{
				// The leading blank lines keep the DOCTYPE apart from whatever it is placed after.
				sDocType =	"\n\n<!DOCTYPE web-app " +
							"PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" " +
							"\"http://java.sun.com/dtd/web-app_2_3.dtd\"> ";
			}

			else
			{
				sDocType =	"\n\n<!DOCTYPE web-app " +
							"PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\" " +
							"\"http://java.sun.com/dtd/web-app_2_2.dtd\"> ";
			}
		}

		catch (Exception exception)
		{

            LogFactory.getLog("com.fatwire.logging.cs.install").error("Error parsing Weblogic Version. Weblogic9SetupEngine.getDoctypeString(): - Exception caught:  ", exception);

		}

		return sDocType;
	}







	/**
	 * Overriding the J2EESetupEngine's method; deployment on UNIX is
	 * the same as on NT.
	 *
	 * @param	sAppServerPath	The full path of the application server.
	 * @param	sEarFile		A fully-qualified String describing the path to
	 *							the .ear file.
	 */

	protected boolean runDeployUNIX(String sAppServerPath, String sEarFile)
	{
                // UNIX and NT share one extraction path.
                return runDeployNT(sAppServerPath, sEarFile);
	}



    /**
     * Overriding the SetupEngine's method; no datasource is registered
     * in the app server.
     *
     * @param	htParams		A hashtable of parameters from the editor's
     *							database connection data.
     */

    public boolean registerDatasourceAction(Hashtable htParams)
    {
        // Always succeeds without doing anything, since no datasource is registered in the server.
        return true;

	}

      /**
       * Loads the WebLogic settings from WL6Props.ini in the log directory, if present.
       */
      protected boolean ensureWLProperties()
      {
         boolean bRC = true;

         // The placeholder is resolved by the action manager, then made OS-specific.
         String sPropFile = "Variables.$LOGDIR/WL6Props.ini";
         sPropFile = m_actionManager.replaceVariables(sPropFile);
         sPropFile = ftUtil.osSafeSpec(sPropFile);

         // When the file is absent, the fields keep their current values and true is returned.
         if (ftUtil.fileExists(sPropFile))
         {
            try
            {
               FileInputStream fisPF = new FileInputStream(sPropFile);
               Properties props = new Properties();
               try { props.load(fisPF); } finally { fisPF.close(); }

               // A key missing from the file sets its field to null, not "".
               m_sWebAppName       = props.getProperty("WebAppName");
               m_sDomainName       = props.getProperty("DomainName");
               m_sServerName       = props.getProperty("ServerName");
               m_sPoolName         = props.getProperty("PoolName");
               m_sRunningDefault   = props.getProperty("RunningDefaultWebApp");
               m_sDomainDir        = props.getProperty("WLDomainDir");
               m_sWLApplicationDir = props.getProperty("WLApplicationDir");
               m_sWLVersion	   	   = props.getProperty("Version");
               m_sWLContextRoot    = props.getProperty("ContextRoot");
               m_sWLDeploymentPath    = props.getProperty("DeploymentPath");
					m_sWLManualDeployment	= props.getProperty("IsManualDeployment");
               fisPF.close();
            }

            catch (Exception e)
            {
               // A failed load returns false and leaves the fields unchanged.
               bRC = false;
            }
         }

         return bRC;
      }

     /**
	 * Return the status of handling resource-ref tag.
	 */
	protected boolean doResourceRef() {
		return false;
	}

	/**
	 * Return the status of handling login-config tag.
	 */
	protected boolean doLoginConfig() {
		return false;
	}

	/**
	 * Return true if the application uses tag libraries
	 */
	protected boolean doTagLibs() {
		return false;
	}

	protected String getAppServerDescriptorFilename() {
		// The path is relative to the web application root.
		return "WEB-INF/weblogic.xml";
	}

	protected boolean doCopyWar() {
		return true;
	}

     public String getDsnContext() {
         return "";
     }

     protected String getServletPrefix(String sInstallDir) {
		// The prefix is "/" whatever the install directory.
		return "/";
     }
}
