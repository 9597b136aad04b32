/*
 * Sets up WebLogic on top of J2EESetupEngine: it deploys by unzipping the application archive into
 * the WebLogic application directory and builds the weblogic.xml descriptor. Server settings such
 * as application dir, version, context root and names come from a properties file in the log
 * directory; ensureWLProperties rereads it at the start of each method that uses them.
 * generateAppServerSpecificXML starts from the descriptor text in the hashtable, or from a stub
 * chosen by version in createStubAppWebXML. It then splices in a jsp-descriptor section with any
 * missing params, a context root and closing tags. getDoctypeString picks the web-app DTD by
 * version, and the Unix deploy delegates to the Windows one.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;

public class WebLogic6SetupEngine
    extends J2EESetupEngine
{

    /**
     * All but m_sClasspath and m_sTagLibRoot are overwritten by ensureWLProperties when the
     * properties file exists; a key missing from that file leaves its field null rather than
     * empty.
     */
    String m_sClasspath     = "";
    String m_sDomainDir     = "";
    String m_sWLApplicationDir = "";
    /**
     * Kept as text and parsed to an int wherever a version decision is made; each such method
     * catches the failure for a non-numeric or null value.
     */
    String m_sWLVersion = "";
	String m_sWLContextRoot = "";
    String m_sPoolName      = "";
    String m_sRunningDefault= "";
    String m_sWebAppName    = "";
    String m_sDomainName    = "";
    String m_sServerName    = "";
    String m_sTagLibRoot    = "aldeno_cs";
    Vector m_fileNames      = new Vector();

    boolean             m_bExtractedEar  = false;
    boolean             m_bExtractedWar  = false;
	/**
	 * Marker tags used both to strip an existing context-root from the preserved tail and to write
	 * the new one.
	 */
	private static final String m_sContextRootStart = "<context-root>";
	private static final String m_sContextRootEnd = "</context-root>";

    public WebLogic6SetupEngine(JFrame parentFrame)
    {
        super(parentFrame);
    }

    public WebLogic6SetupEngine()
    {
    }

    protected String getStartAppServerMessage()
    {
        String msg = "Do not click OK until you have completed all of the following steps: \n\n"
                +
                "1. If your platform requires you to manually deploy the Oracle\n"
                +
                                        "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n"+
                "continue with step 2.\n\n" +
                "2. If you wish to customize your Oracle WebCenter Sites installation \n"+
                "and require access to Oracle WebCenter Sites's property files,\n"+
                "click the Property Editor button.\n\n" +
                "3. Restart your application server.\n\n" +
                                        "4. Verify the values of file.encoding, user.timezone, java.version are\n"+
                                        "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n"+
                "5. Click Test to test your installation and make sure all tests\n"+
                "are successful.\n\n" +
                "6. If the tests are successful, click OK.";

        return msg;
    }

    protected String getStartAppServerHeader()
    {
        return "WebLogic - Next Steps";
    }

    protected boolean displayTextArea()
    {
        return false;
    }

     boolean doAutoDeployExternalWAR()
	{
		return false;
	}

    /**
     * Deploy Oracle WebCenter Sites Application (.ear file) on Windows:
     * unzip the EAR file to the WebLogic application directory
     */
    protected boolean runDeployNT(String sAppServerPath,String sEarFile)
    {
        // Fails at once, without unzipping, if loading the properties file fails or the
        // application directory fails ftUtil.goodString. The sAppServerPath argument is not used;
        // the target comes only from the properties file.
        boolean status = true;
        String sDocRootDir = "";

		if ( !ensureWLProperties() || !ftUtil.goodString(m_sWLApplicationDir) )
			return false;

        // Get the application directory from the WebLogic properties
        sDocRootDir = m_sWLApplicationDir;

        // make sure <sDocRootDir> is compatible with operating system
        sDocRootDir = ftUtil.osSafeSpec(sDocRootDir);

        // unzip Web Application directly to the application directory
        int nStat = ftUtil.unzip(sEarFile,sDocRootDir);
        // Any non-zero result from ftUtil.unzip counts as failure.
        if ( nStat != 0 )
        {
            status = false;
        }

        return status;
    }



    protected String generateAppServerSpecificXML(Hashtable ht)
    {
		// Current descriptor text, keyed by sAppXMLEntryName; text that never mentions
		// weblogic-web-app is replaced below by a version stub.
		String sWebXML = (String) ht.get(sAppXMLEntryName);

        // add weblogic values to web xml
        try
        {                                        
			// Reloads the settings so that the version, context root and application dir used
			// below match the properties file; the boolean result is not checked here.
			ensureWLProperties();
            // figure out where to do the inserts
            String      sStartLine = "<weblogic-web-app>";
            String      sEndLine   = "</weblogic-web-app>";
            
            String      sStartJSPLine = "<jsp-descriptor>";
            String      sEndJSPLine   = "</jsp-descriptor>";
            String      sNotModifiedBeforeLine = "<weblogic-web-app/>";
            // Default closing text, used unless a customised descriptor supplies its own tail.
            String      sJSPTail = "\n " + sEndJSPLine;

			if ( sWebXML.indexOf("weblogic-web-app") < 0)
			{
                sWebXML = createStubAppWebXML();
			}

            // insert the jsp-descriptor section
            int nNotModified = sWebXML.indexOf(sNotModifiedBeforeLine);
            // A position above 0 means the root is still the empty self-closing tag, as in the
            // stub. Everything from that tag on is dropped, and opening root and jsp-descriptor
            // tags are appended in its place.
            if ( nNotModified > 0 )
            {
                // it is still the default, just change that and only
                //  insert JSP content
                sWebXML = sWebXML.substring(0,nNotModified);
                sWebXML += "\n" + sStartLine;
                sWebXML += "\n " + sStartJSPLine;
            }
            else
            {
                // it has been modified, only add what we need
                int nEnd   = sWebXML.indexOf(sEndJSPLine);
                int nRootEnd = sWebXML.lastIndexOf(sEndLine);
                // A customised descriptor is cut just before its closing jsp-descriptor tag, so
                // the new params land inside it. The rest up to the root end tag is appended below.
                if ( nEnd > 0 )
                {
                    // Example: for
                    // "...<jsp-descriptor>P</jsp-descriptor><context-root>/a</context-root></weblogic-web-app>",
                    // the tail becomes "\n </jsp-descriptor><context-root>/a</context-root>", its
                    // context-root is cut, and the body then ends after P. If the root end tag is
                    // missing or comes before the jsp end tag, the tail runs to the end of the
                    // text.
                    sJSPTail = "\n " + (nRootEnd > nEnd ? sWebXML.substring(nEnd, nRootEnd) : sWebXML.substring(nEnd));
                    // the context-root is written again below from the current settings
                    int nCR = sJSPTail.indexOf(m_sContextRootStart);
                    int nCREnd = sJSPTail.indexOf(m_sContextRootEnd, nCR);
                    // Only the first context-root in the tail is removed, and only when its end
                    // tag follows its start; a start index of -1 is excluded by the first test.
                    if ( nCR >= 0 && nCREnd > nCR )
                        sJSPTail = sJSPTail.substring(0, nCR) + sJSPTail.substring(nCREnd + m_sContextRootEnd.length());
                    sWebXML = sWebXML.substring(0,nEnd);
                }
                else if ( nRootEnd > 0 )
                {
                    // There is no jsp-descriptor yet: the body is cut at the root end tag and a
                    // jsp-descriptor is opened, which the default tail closes later.
                    sWebXML = sWebXML.substring(0,nRootEnd) + "\n " + sStartJSPLine;
                }
            }

            // Each param block is appended only if its name appears nowhere in the text, so
            // running this again on a generated descriptor adds none. A match anywhere, even
            // inside a comment or another element, also suppresses the block.
            if (sWebXML.indexOf("compileCommand") < 0)
            {
                
                // compileCommand is added only as a commented-out example.
                sWebXML += "\n<!--\n      <jsp-param>" +
                       "\n          <param-name>compileCommand</param-name>" +
                       "\n          <param-value>/jdk131/bin/javac</param-value>" +
                       "\n      </jsp-param>-->";
                       
            }
            
            if (sWebXML.indexOf("keepgenerated") < 0)
            {
                sWebXML += "\n      <jsp-param>" +
                "\n          <param-name>keepgenerated</param-name>" +
                "\n          <param-value>false</param-value>" +
                "\n      </jsp-param>";
            }        
            if (sWebXML.indexOf("pageCheckSeconds") < 0)
            {
                sWebXML += "\n      <jsp-param>" +
                "\n          <param-name>pageCheckSeconds</param-name>" +
                "\n          <param-value>0</param-value>" +
                "\n      </jsp-param>";
            }
            if (sWebXML.indexOf("verbose") < 0)
            {
                sWebXML += "\n      <jsp-param>" +
                "\n          <param-name>verbose</param-name>" +
                "\n          <param-value>true</param-value>" +
                "\n      </jsp-param>";
            }
            
			// workingDir is likewise commented out; its value is built from the application dir
			// read from the properties file.
			if (sWebXML.indexOf("workingDir") < 0)
	            sWebXML += "\n<!--\n      <jsp-param>" +
    	                   "\n          <param-name>workingDir</param-name>" +
        	               "\n          <param-value>" + m_sWLApplicationDir + "/jspworkingdir</param-value>" +
            	           "\n      </jsp-param>-->";
            
            // The closing section is added only when the text does not already end with the jsp
            // end tag: first the tail, then the context-root, then the root end tag.
            if ( (! sWebXML.endsWith(sEndJSPLine)) )
            {
                sWebXML += sJSPTail;

				try 
				{
					// A non-numeric or null version throws here. The catch logs it and skips only
					// the context-root; the root end tag is still appended.
					int nVersion = Integer.parseInt(m_sWLVersion);
					// The <context-root> element is only added for WebLogic 6 and higher
					if ( nVersion >= 6 && (sWebXML.indexOf(m_sContextRootStart) < 0) )
					{
						// Example: ContextRoot "/cs" yields "<context-root>/cs</context-root>"
						// just before the root end tag. A context-root anywhere else in the text
						// stops this insert.
						sWebXML += "\n      " + m_sContextRootStart + m_sWLContextRoot + m_sContextRootEnd;
					}

				}
				catch (Exception e)
				{
					LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "generateAppServerSpecificXML() Exception parsing integer ", e);
				}
                sWebXML += "\n" + sEndLine;

            }

        }
        catch ( Exception e )
        {
            // Any other exception is logged, and the text built so far is returned as it stands.
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "generateAppServerSpecificXML() Exception generating file " + getAppServerDescriptorFilename(), e);
        }

        return sWebXML;
    }

    /**
     * Returns a minimal descriptor whose DOCTYPE matches the version: 7 and 8 each get their own,
     * while any other number, or a version that fails to parse, gets the 6.0 form. Each stub ends
     * with the self-closing root that generateAppServerSpecificXML looks for.
     */
    protected String createStubAppWebXML()
    {
		String stubXML = "";

		ensureWLProperties();

		try 
		{
			int nVersion = Integer.parseInt(m_sWLVersion);

			switch (nVersion)
			{
				case 7: stubXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" +
                                "<!DOCTYPE weblogic-web-app PUBLIC \"-//BEA Systems, Inc.//DTD Web Application 7.0//EN\" \"http://www.bea.com/servers/wls700/dtd/weblogic700-web-jar.dtd\"><weblogic-web-app/>";
								break;

				case 8: stubXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" +
                                "<!DOCTYPE weblogic-web-app PUBLIC \"-//BEA Systems, Inc.//DTD Web Application 8.1//EN\" \"http://www.bea.com/servers/wls810/dtd/weblogic810-web-jar.dtd\"><weblogic-web-app/>";
								break;

				default: stubXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" +
                                "<!DOCTYPE weblogic-web-app PUBLIC \"-//BEA Systems, Inc.//DTD Web Application 6.0//EN\" \"http://www.bea.com/servers/wls600/dtd/weblogic-web-jar.dtd\"><weblogic-web-app/>";

			}
		}
		catch (Exception e)
		{
			stubXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" +
                                "<!DOCTYPE weblogic-web-app PUBLIC \"-//BEA Systems, Inc.//DTD Web Application 6.0//EN\" \"http://www.bea.com/servers/wls600/dtd/weblogic-web-jar.dtd\"><weblogic-web-app/>";
		}

		return stubXML;
	}


    /**
     * Picks the web-app DOCTYPE by version: 8 or higher gives DTD 2.3, and anything lower gives
     * 2.2. If the version fails to parse, the error is logged and an empty string is returned.
     */
    public String getDoctypeString()
    {

	 	String sDocType = "";

		ensureWLProperties();

		try 
		{
			int nVersion = Integer.parseInt(m_sWLVersion);
			if (nVersion >= 8)
			{
        		sDocType = "\n\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\"> ";
			}
			else
			{
        		sDocType = "\n\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\" \"http://java.sun.com/dtd/web-app_2_2.dtd\"> ";
			}
		}
		catch (Exception e)
		{
		  LogFactory.getLog("com.fatwire.logging.cs.install").error("Error parsing Weblogic Version. Weblogic6SetupEngine.getDoctypeString(): - Exception caught:  ", e);
		}

		return sDocType;
    }


    /**
     * The Unix deploy is the Windows deploy, unzipping into the application directory from the
     * properties file.
     */
    protected boolean runDeployUNIX(String sAppServerPath,String sEarFile)
    {
        return runDeployNT(sAppServerPath,sEarFile);
    }

    /**
     * Reports success without storing anything.
     */
    public boolean registerDatasourceAction(Hashtable htParams)
    {
         return true;
    }
    
    /**
     * Resource references, login config and tag libraries are all answered false for this server.
     */
    protected boolean   doResourceRef()
    {
        return false;
    }

    protected boolean   doLoginConfig()
    {
        return false;
    }

    protected boolean   doTagLibs()
    {
        return false;
    }

	/**
	 * Path of the descriptor inside the archive; it is also named in the error log of
	 * generateAppServerSpecificXML.
	 */
	protected String getAppServerDescriptorFilename()
	{
		return "WEB-INF/weblogic.xml";
	}


	/* Loads the WebLogic settings entered by the user from WL6Props.ini in the log directory,
	 * if that file exists.
	 */
	protected boolean ensureWLProperties()
	{
        // Returns true when the file is absent, leaving the fields unchanged, and false only when
        // opening or loading throws. Properties.getProperty returns null for absent keys, so each
        // key missing from the file sets its field to null.
        boolean bRC = true;

        // The action manager expands the Variables.$LOGDIR token before the path is converted for
        // the operating system.
        String sPropFile = "Variables.$LOGDIR/WL6Props.ini";

        sPropFile = m_actionManager.replaceVariables(sPropFile);
        sPropFile = ftUtil.osSafeSpec(sPropFile);
        if ( ftUtil.fileExists(sPropFile) )
        {
            try
            {
                FileInputStream fisPF = new FileInputStream(sPropFile);
                Properties props = new Properties();
                    // The finally block closes the stream even when load throws; that exception
                    // then reaches the catch below, and the method returns false.
                    try { props.load(fisPF); } finally { fisPF.close(); }
                    m_sWebAppName       = props.getProperty("WebAppName");
                    m_sDomainName       = props.getProperty("DomainName");
                    m_sServerName       = props.getProperty("ServerName");
                    m_sPoolName         = props.getProperty("PoolName");
                    m_sRunningDefault   = props.getProperty("RunningDefaultWebApp");
                    m_sDomainDir        = props.getProperty("WLDomainDir");
                    m_sWLApplicationDir = props.getProperty("WLApplicationDir");
					m_sWLVersion = props.getProperty("Version");
					m_sWLContextRoot = props.getProperty("ContextRoot");
                fisPF.close();
            }
            catch(Exception e)
            {
                bRC = false;
            }
        }

		return bRC;
	}

	/**
	 * The war copy step answers true; the servlet prefix below is always "/", and the DSN context
	 * is empty.
	 */
	protected boolean doCopyWar()
	{
		return true;
	}

	protected String getServletPrefix(String sInstallDir)
	{
		return "/";
	}
        
        public String getDsnContext()
	{
		return "";
	}

}
