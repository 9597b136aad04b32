/*
 * Adapts the generic portal setup engine to one application server: it finds the deployed
 * application's descriptors under its WEB-INF folder, builds portlet definition XML, deploys by
 * unpacking the EAR into the application folder, and merges JSP parameters into the
 * server-specific descriptor. The m_s fields hold settings that ensureWLPortalProperties reads
 * from a properties file under the log folder. The three file locators, runDeployNT and
 * generateAppServerSpecificXML reload that file before they use the fields. createStubAppWebXML
 * reads m_sWLVersion as an earlier load left it. The locators, the loader and the descriptor merge
 * catch and log exceptions instead of passing them on.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;

public class BEAPortalSetupEngine extends GenericPortalSetupEngine {

    private static final String classID = "BEAPortalSetupEngine";

    public BEAPortalSetupEngine(JFrame fMain)
    {
        super(fMain);
    }

    public BEAPortalSetupEngine() {
    }

    @Override
    protected String findPortletXML()
    {
        // Stays empty when the file is absent, so the caller gets an empty string both for a
        // missing file and for a caught exception.
        String sPortletXMLFileName = "";
        try
        {
            ensureWLPortalProperties();

            // The application folder is the domain folder plus the web app name from the
            // properties; WEB-INF and the base class's portlet file name are appended, and
            // osSafeSpec normalizes the whole path.
            sPortletXMLFileName = ftUtil.osSafeSpec(m_sWLApplicationDir + "/WEB-INF" + "/" + m_sPortletXMLFile);
            if (!ftUtil.fileExists(sPortletXMLFileName))
                sPortletXMLFileName = "";

        }
        catch (Exception e)
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").error("BEAPortalSetupEngine Exception caught in findPortletXML(): " + e);
        }

        return sPortletXMLFileName;
    }

    @Override
    protected String findWebXML()
    {
        String sWebXMLFileName = "";
        try
        {
            ensureWLPortalProperties();

            // Uses the same lookup as findPortletXML, but for the standard web.xml deployment
            // descriptor.
            sWebXMLFileName = ftUtil.osSafeSpec(m_sWLApplicationDir + "/WEB-INF" + "/" + "web.xml");
            if (!ftUtil.fileExists(sWebXMLFileName))
                sWebXMLFileName = "";

        }
        catch (Exception e)
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").error("BEAPortalSetupEngine Exception caught in findWebXML(): " + e);
        }

        return sWebXMLFileName;
    }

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


    @Override
    protected String findAppServerSpecificXML()
    {
        String sWeblogicXMLFileName = "";
        try
        {
            ensureWLPortalProperties();

            // Looks in the same WEB-INF folder for the server-specific descriptor named by
            // m_sWeblogicXMLFile; an absent file yields an empty string.
            sWeblogicXMLFileName = ftUtil.osSafeSpec(m_sWLApplicationDir + "/WEB-INF" + "/" + m_sWeblogicXMLFile);
            if (!ftUtil.fileExists(sWeblogicXMLFileName))
                sWeblogicXMLFileName = "";

        }
        catch (Exception e)
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").error("BEAPortalSetupEngine Exception caught in findWeblogicXML(): " + e);
        }
        return sWeblogicXMLFileName;

    }

    @Override
    protected String findExtendedAppServerXML()
    {
        // Always empty, and the properties are not loaded.
        return "";
    }

    /**
     * Builds one self-closing javaPortlet element that uses sName as both its definition label and
     * its title; for "Foo" it gives <netuix:javaPortlet definitionLabel="Foo" title="Foo" />
     * surrounded by newlines.
     */
    protected String writeJavaPortletTag(String sName)
    {
        StringBuffer sbf = new StringBuffer("\n<netuix:javaPortlet ");

        sbf.append("definitionLabel=\"");
        sbf.append(sName);
        sbf.append("\" title=\"");
        sbf.append(sName);
        sbf.append("\" />\n\n");
        return sbf.toString();
    }

    /**
     * Builds a whole .portlet document in this order: the base class's XML declaration, the portal
     * root start tag, the single portlet element, then the root end tag.
     */
    protected String generateDotPortletXML(String sName)
    {
        StringBuffer sbf = new StringBuffer(getXMLVersionString());
        sbf.append(m_sStartPortalRootTag);
        sbf.append(writeJavaPortletTag(sName));
        sbf.append(m_sEndPortalRootTag);
        return sbf.toString();
    }

    @Override
    protected String createDotPortletFile(String sName)
    {
        return generateDotPortletXML(sName);
    }

    /**
     * Reads the properties file and copies its keys into the m_s fields, building
     * m_sWLApplicationDir as WLDomainDir + "/" + WebAppName. Returns true when the file does not
     * exist, and in that case the fields keep their earlier values. Only an exception while
     * opening or loading gives false. A key that is missing sets its field to null.
     */
    protected boolean ensureWLPortalProperties()
    {
        boolean bRC = true;
        String sPropFile = "Variables.$LOGDIR/WL6Props.ini";

        // The action manager substitutes its variables into the path before the path is normalized
        // and checked for existence.
        sPropFile = m_actionManager.replaceVariables(sPropFile);
        sPropFile = ftUtil.osSafeSpec(sPropFile);
        if (ftUtil.fileExists(sPropFile))
        {
            FileInputStream fisPF = null;
            try
            {
                fisPF = new FileInputStream(sPropFile);
                    
                Properties props = new Properties();
                props.load(fisPF);

                m_sWebAppName = props.getProperty("WebAppName");
                m_sDomainName = props.getProperty("DomainName");
                m_sServerName = props.getProperty("ServerName");
                m_sPoolName = props.getProperty("PoolName");
                m_sRunningDefault = props.getProperty("RunningDefaultWebApp");
                m_sDomainDir = props.getProperty("WLDomainDir");
                m_sWLApplicationDir = m_sDomainDir  + "/" + m_sWebAppName;
                m_sWLVersion  = props.getProperty("Version");
                m_sWLContextRoot = props.getProperty("ContextRoot");
                fisPF.close();
            }
            catch (Exception e)
            {
                LogFactory.getLog("com.fatwire.logging.cs.install").error("BEAPortalSetupEngine ensureWLPortalProperties(): " + e);
                bRC = false;
            }
            finally
            {
                // Closes the stream on every path, including when load throws; FileInputStream
                // ignores a second close after the normal path, and any exception from close is
                // swallowed.
                if (fisPF != null)
                    try { fisPF.close(); } catch (Exception eClose) {}
            }
        }
        return bRC;
    }


    @Override
    protected String getStartAppServerMessage()
    {
        return "Do not click OK until you have completed all of the following steps: \n\n" +
            "1. If your platform requires you to manually deploy the Oracle\n" +
            "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n" +
            "continue with step 2.\n\n" +
            "2. If you wish to customize your Oracle WebCenter Sites installation \n" +
            "and require access to Oracle WebCenter Sites's property files,\n" +
            "click the Property Editor button.\n\n" +
            "3. Restart your application server.\n\n" +
            "4. Verify the values of file.encoding, "  +
            "user.timezone, java.version are\n" +
            "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n" +
            "5. Click Test to test your installation and make sure all tests\n" +
            "are successful.\n\n"  +       
            "6. If the tests are successful, click OK." ;

    }

    @Override
    protected String getStartAppServerHeader()
    {
        return "WebLogic - Next Steps";
    }

    @Override
    boolean doAutoDeployExternalWAR()
    {
        return false;
    }

    @Override
    protected boolean runDeployNT(String sAppServerPath, String sEarFile)
    {
        boolean bStatus = true;
        // Stops with false when loading fails or when no properties file has ever been loaded,
        // because m_sWLApplicationDir stays null until the first successful load.
        if (!ensureWLPortalProperties() || m_sWLApplicationDir == null)
            return false;
        // The normalized folder is stored back in the field, so later path building and the JSP
        // workingDir value use it.
        m_sWLApplicationDir = ftUtil.osSafeSpec(m_sWLApplicationDir);
        // Unpacks the EAR directly into the application folder; any nonzero return from unarchive
        // counts as failure.
        if (ftUtil.unarchive(sEarFile, m_sWLApplicationDir) != 0)
            bStatus = false;

        return bStatus;
    }

    @Override
    protected boolean runDeployUNIX(String sAppServerPath, String sEarFile)
    {
        // Both platforms use the same unpack-based deploy.
        return runDeployNT( sAppServerPath,  sEarFile);
    }

    @Override
    protected boolean doCopyWar()
    {
        return true;
    }

    @Override
    protected String getAppServerDescriptorFilename()
    {
        // The path is relative to the web application root and matches the WEB-INF location that
        // findAppServerSpecificXML checks.
        return "WEB-INF/weblogic.xml";
    }

    /**
     * Picks an empty descriptor whose DOCTYPE matches the major version from the properties: 7 and
     * 8 each get their own DTD, and 6 or any other number gets the version-6 one. A null or
     * non-numeric m_sWLVersion makes parseInt throw NumberFormatException, and the catch turns
     * that into the same version-6 stub.
     */
    @Override
    protected String createStubAppWebXML() 
    {
        String stubXML = "";
        try
        {
            int nVersion = Integer.parseInt(m_sWLVersion);
            switch (nVersion)
            {
            case 7:
                stubXML =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "\n" +
                "<!DOCTYPE weblogic-web-app PUBLIC" +
                " \"-//BEA Systems, Inc.//DTD Web Application 7.0//EN\" " +
                "\"http://www.bea.com/servers/wls700/dtd/weblogic700-web-jar.dtd\"><weblogic-web-app/>"; 
                break;
            case 8:
                stubXML =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "\n" +
                "<!DOCTYPE weblogic-web-app PUBLIC" +
                " \"-//BEA Systems, Inc.//DTD Web Application 8.1//EN\" " +
                "\"http://www.bea.com/servers/wls810/dtd/weblogic810-web-jar.dtd\"><weblogic-web-app/>"; 
                break;

            case 6:
            default:
                stubXML =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "\n" +
                "<!DOCTYPE weblogic-web-app PUBLIC" +
                " \"-//BEA Systems, Inc.//DTD Web Application 6.0//EN\" " +
                "\"http://www.bea.com/servers/wls600/dtd/weblogic-web-jar.dtd\"><weblogic-web-app/>"; 
                break;

            } // switch
                
        } // try
        catch (Exception exception)
        {
            stubXML =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "\n" +
                "<!DOCTYPE weblogic-web-app PUBLIC" +
                " \"-//BEA Systems, Inc.//DTD Web Application 6.0//EN\" " +
                "\"http://www.bea.com/servers/wls600/dtd/weblogic-web-jar.dtd\"><weblogic-web-app/>"; 
        }
        return stubXML;
    }


    /**
     * Merges JSP parameters into the descriptor text stored in ht under sAppXMLEntryName, reusing
     * an existing jsp-descriptor block when there is one. If an exception is caught, it returns
     * the text as far as it was built.
     */
    @Override
    protected String generateAppServerSpecificXML(Hashtable ht)
    {
        String sWebXML = (String) ht.get(sAppXMLEntryName);

        try
        {
            ensureWLPortalProperties();

            String sStartLine = "<weblogic-web-app>";
            String sEndLine = "</weblogic-web-app>";
            String sStartJSPLine = "<jsp-descriptor>";
            String sEndJSPLine = "</jsp-descriptor>";
            String sNotModifiedBeforeLine = "<weblogic-web-app/>";
            String sTail = null;

            if (sWebXML.indexOf("weblogic-web-app") < 0) 
            {
                // No weblogic-web-app descriptor yet, start from a stub
                sWebXML = createStubAppWebXML();
            }

            // Cut before the stub's empty root tag or before the first closing jsp-descriptor tag
            int nNotModified = sWebXML.indexOf(sNotModifiedBeforeLine);
            // The stub is cut just before its empty root tag and reopened with start tags, so the
            // version-6 stub becomes its XML declaration and DOCTYPE followed by
            // <weblogic-web-app> and <jsp-descriptor>. A match at index 0 is treated as not found.
            if (nNotModified > 0)
            {
                sWebXML = sWebXML.substring(0, nNotModified);
                sWebXML += "\n" + sStartLine;
                sWebXML += "\n " + sStartJSPLine;
            }
            else
            {
                // Everything from the first closing jsp-descriptor tag onward is held back and
                // appended again at the end.
                int nEnd = sWebXML.indexOf (sEndJSPLine);
                if (nEnd > 0)
                {
                    sTail = "\n " + sWebXML.substring(nEnd);
                    sWebXML = sWebXML.substring(0, nEnd);
                }
                else
                {
                    // With a root element but no jsp-descriptor, a new block opens before the last
                    // closing root tag. The tail closes that block and then restores the root end
                    // tag and anything after it.
                    int nRootEnd = sWebXML.lastIndexOf(sEndLine);
                    if (nRootEnd > 0)
                    {
                        sTail = "\n " + sEndJSPLine + "\n" + sWebXML.substring(nRootEnd);
                        sWebXML = sWebXML.substring(0, nRootEnd) + "\n " + sStartJSPLine;
                    }
                }
            }
    
            // A parameter is added only when its name appears nowhere in the text so far, so the
            // name found anywhere, even inside a comment or another value, suppresses it. The
            // compileCommand and workingDir entries are written inside XML comments.
            if (sWebXML.indexOf("compileCommand") < 0)
            {
                sWebXML = sWebXML + "\n<!--\n      <jsp-param>" +
                    "\n          <param-name>compileCommand</param-name>" +
                    "\n          <param-value>/jdk131/bin/javac</param-value>" +
                    "\n      </jsp-param>-->";
            }
            if (sWebXML.indexOf("keepgenerated") < 0)
            {
                sWebXML = sWebXML  + "\n      <jsp-param>" +
                    "\n          <param-name>keepgenerated</param-name>" +
                    "\n          <param-value>false</param-value>"  +
                    "\n      </jsp-param>";
            }
            if (sWebXML.indexOf("pageCheckSeconds") < 0)
            {
                sWebXML = sWebXML  + "\n      <jsp-param>" +
                    "\n          <param-name>pageCheckSeconds</param-name>"  +
                    "\n          <param-value>0</param-value>" +
                    "\n      </jsp-param>"; 
            }
            if (sWebXML.indexOf("verbose") < 0)
            {
                sWebXML  = sWebXML + "\n      <jsp-param>" +
                    "\n          <param-name>verbose</param-name>"  +
                    "\n          <param-value>true</param-value>" +
                    "\n      </jsp-param>";
            }
            if (sWebXML.indexOf("workingDir") < 0)
            {
                // The workingDir value embeds the application folder that ensureWLPortalProperties
                // loaded at the top of the try.
                sWebXML  = sWebXML + "\n<!--\n      <jsp-param>" +
                    "\n          <param-name>workingDir</param-name>" + 
                    "\n          <param-value>" + m_sWLApplicationDir + "/jspworkingdir</param-value>" +
                    "\n      </jsp-param>-->";

            }

            // A held-back tail already carries the closing tags. Otherwise the text does not end
            // with the closing jsp-descriptor tag, so both closing tags are added here.
            if (sTail != null)
                sWebXML += sTail;
            else if (!sWebXML.endsWith(sEndJSPLine))
            {
                sWebXML += "\n " + sEndJSPLine;

                sWebXML += "\n" +  sEndLine;
            }
        } // end try
        catch (Exception e)
        {
            // The exception is passed as the throwable argument, so Commons Logging records its
            // stack trace and not just its text.
            LogFactory.getLog("com.fatwire.logging.cs.install").error("BEAPortalSetupEnginegenerateAppServerSpecificXML() Exception generating file " + getAppServerDescriptorFilename(), e);
        }

        return sWebXML;

    }

    @Override
    protected String getServletPrefix(String sInstallDir)
    {
        // The prefix is "/" for any install folder.
        return "/";
    }
        
    @Override
    protected boolean doResourceRef()
    {
        return false;
    }

    @Override
    protected boolean doLoginConfig()
    {
        return false;
    }
}
