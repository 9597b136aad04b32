package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * J2EE generic app server setup engine for Content Server installation
 */
public abstract class GenericPortalSetupEngine extends J2EESetupEngine 
{

	private static String classID = "GenericPortalSetupEngine.";
    protected static String m_sCSSparkWebFolder = "/CSSpark";
    protected static String CSSPARK = "CSSpark";
    /**
     * Stays null until ensureAllDescriptors runs; deployPortletAction dereferences it, and
     * finishDeployAction writes it only when set.
     */
    DocumentEditor portletXMLEditor;

    /**
     * Entry name inside the CS war, with "/" separators; backupPortletXML also appends it to a
     * file-system path.
     */
    protected static final String m_sPortletXMLEntryName = "WEB-INF/portlet.xml";
    protected static String m_sPortletXMLFile =  "portlet.xml";
    protected static String m_sDotPortlet =  ".portlet";
    protected static String m_sPortletAppSinglet =  "<portlet-app/>";
   	protected static String m_sPortalRootSinglet =  "<portal:root/>";
    protected static String m_sEndPortletAppTag =  "</portlet-app>";
    protected static String m_sEndPortalRootTag =  "</portal:root>";
    protected static String m_sCSJSPROOTFolder = "/jsp";
    protected static String jsproot = "cs.jsproot";    
 
   protected static String m_sStartPortalRootTag = "<portal:root xmlns:netuix=\"http://www.bea.com/servers/netuix/xsd/controls/netuix/1.0.0\" \n "+
    "xmlns:portal=\"http://www.bea.com/servers/netuix/xsd/portal/support/1.0.0\"  \n "+
    "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n "+
    "xsi:schemaLocation=\"http://www.bea.com/servers/netuix/xsd/portal/support/1.0.0 portal-support-1_0_0.xsd\"> \n";

   /**
    * Self-closing, so the stub from createStubPortletXML is already a complete, empty portlet-app
    * document.
    */
   protected static String m_sStartPortletAppTag = "<portlet-app version=\"1.0\" xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://java.sun.com/xml/ns/portlet\" />";


    protected abstract boolean runDeployNT(String sAppServerPath, String sEarFile);
    protected abstract boolean runDeployUNIX(String sAppServerPath, String sEarFile);
      
    public GenericPortalSetupEngine(JFrame parentFrame)
    {
        super(parentFrame);
    }

    public GenericPortalSetupEngine()
    {
       super();
    }


    /**
     * Both branches build identical text.
     */
    protected String getStartAppServerMessage()
    {
        String sMessage = "";
        if (m_bOSNT)
        {
            sMessage = "Do these steps before continuing:\n \n1. Add the jar files below and your JDBC driver to the\n" + "classpath of your application server. \n \n" +
                       "2. Register your datasource.\n \n" + "3. Register the servlets.\n \n" + "4. Start (Restart) your App. Server.";
        }
        else
        {
            sMessage = "Do these steps before continuing:\n \n1. Add the jar files below and your JDBC driver to the\n" +
                       "classpath of your application server. \n \n2. Register your datasource.\n \n" + "3. Register the servlets.\n \n" + "4. Start (Restart) your App. Server.";
        }

        return sMessage;
    }

    /***
     * return the header for the start app server dialog
     */
    protected String getStartAppServerHeader()
    {
        return "Generic Install Actions";
    }

    /***
     * return the DOCTYPE declaration for the web.xml descriptor
     */
    public String getDoctypeString()
    {
        return "\n\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\"> ";
    }

    /***
     * override this if we should not display additional steps in the window
     */
    protected boolean displayTextArea()
    {
        // false keeps the additional-steps text area hidden.
        return false;
    }

    /**
     * this should be called before the first app is deployed: it backs up the standard descriptor files 
     */
    protected boolean init()
    {
        // Returns false when super.init() fails or the backup throws; an exception is logged, and
        // bInit then stays false, so the next call tries the whole step again.
        boolean bRC = true;
        try
        {
            // Runs once per engine, so the backups capture the descriptors as they were before the
            // first app or portlet is deployed.
            if (! bInit)
            {
                // perform any actions that must happen before the first app is deployed
                if (! super.init())
                    return false;
                backupDescriptors();
                bInit = true;
            }
        }
        catch (Exception e)
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + " init() error!");
            bRC = false;
        }

        return bRC;
    }

    /**
     * copy the portal/web descriptors from the app server into the OMII  directory
     */
    protected boolean backupDescriptors()
    {
        // Each descriptor found is written twice, to the log directory and to sOMIITempDirectory;
        // one that is not found is only logged. Always returns true, even when copying throws.
        Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");

        boolean bRC = true;
        try
        {
            String sPortletXMLFileName = "";
            String sWebXMLFileName = "";
            String sAppServerSpecificXMLFileName = "";
            String sExtendedAppServerXMLFileName = "";
            String sXML = "";

            // With deployments disabled nothing is backed up and the call still succeeds.
            if (! m_actionManager.getConfig().isDoDeployment())
            {
                paneLog.info(classID + "deployAction: The file " + sPortletXMLFileName + " was not backed up : " + " Deployments were disabled via the install.ini file.");

                return true;
            }

            String sOMIIDirectory = m_actionManager.replaceVariables("Variables.$LOGDIR");

            // Backup names are appended directly, so the directory must end in "/".
            if (! sOMIIDirectory.endsWith("/"))
            {
                sOMIIDirectory += "/";
            }

            sPortletXMLFileName = findPortletXML();

            if (! ftUtil.goodString(sPortletXMLFileName))
            {
                paneLog.info(classID + "backupPortalDescriptors() found no portlet.xml to back up.");
            }
            else
            {
                String bkpPortletXML = sOMIIDirectory + m_sPortletXMLFile;
                // read the contents of the original file into a string
                sXML = ftUtil.readFile(sPortletXMLFileName);

                // write the string out to the log directory
                ftUtil.writeFile(ftUtil.osSafeSpec(bkpPortletXML), sXML);
                
                ftUtil.writeFile(ftUtil.osSafeSpec(sOMIITempDirectory + "/" + m_sPortletXMLFile), sXML);
                
            }

            sWebXMLFileName = findWebXML();

            if (! ftUtil.goodString(sWebXMLFileName))
            {
                paneLog.info(classID + "backupPortalDescriptors() found no web.xml to back up.");
            }
            else
            {
                String bkpWebXML = sOMIIDirectory + "web.xml";
                // read the contents of the original file into a string
                sXML = ftUtil.readFile(sWebXMLFileName);

                // write the string out to the log directory
                ftUtil.writeFile(ftUtil.osSafeSpec(bkpWebXML), sXML);
                
                ftUtil.writeFile(ftUtil.osSafeSpec(sOMIITempDirectory + "/" + "web.xml"), sXML);
            }

            sAppServerSpecificXMLFileName = findAppServerSpecificXML();

            if (! ftUtil.goodString(sAppServerSpecificXMLFileName))
            {
                paneLog.info(classID + "backupPortalDescriptors() found no appserver specific xml descriptor to back up.");
            }
            else
            {
                // Keeps only the file name, so "/srv/cfg/app.xml" gives "app.xml". A path without
                // File.separator gives -1 here, and the whole path is kept.
                int nLastSlash = sAppServerSpecificXMLFileName.lastIndexOf(File.separator);
                String sFileName = sAppServerSpecificXMLFileName.substring(nLastSlash + 1);
                String bkpAppXML = sOMIIDirectory + sFileName;

                // read the contents of the original file into a string
                sXML = ftUtil.readFile(sAppServerSpecificXMLFileName);

                // write the string out to the log directory
                ftUtil.writeFile(ftUtil.osSafeSpec(bkpAppXML), sXML);
                
                ftUtil.writeFile(ftUtil.osSafeSpec(sOMIITempDirectory + "/" + sFileName), sXML);
            }
            
            sExtendedAppServerXMLFileName = findExtendedAppServerXML();

            if (! ftUtil.goodString(sExtendedAppServerXMLFileName))
            {
                paneLog.info(classID + "backupPortalDescriptors() found no extended appserver specific xml descriptor to back up.");
            }
            else
            {
                int nLastSlash = sExtendedAppServerXMLFileName.lastIndexOf(File.separator);
                String sFileName = sExtendedAppServerXMLFileName.substring(nLastSlash + 1);
                String bkpExtAppXML = sOMIIDirectory + sFileName;

                // read the contents of the original file into a string
                sXML = ftUtil.readFile(sExtendedAppServerXMLFileName);

                // write the string out to the log directory
                ftUtil.writeFile(ftUtil.osSafeSpec(bkpExtAppXML), sXML);
                
                ftUtil.writeFile(ftUtil.osSafeSpec(sOMIITempDirectory + "/" + sFileName), sXML);
            }

        }
        catch (Exception e)
        {
            paneLog.error(classID + "Error backing up Portal Descriptors: " );
        }

        return bRC;
    }


    /**
     * init() must run before delegating so the descriptors are backed up before anything new is
     * deployed.
     */
    public boolean dependentAppDeployAction(Hashtable ht)
    {
        // init() is called before anything else, so the web and appserver specific descriptor(s)
        //      are backed up before any new apps are deployed.
        if (!init())
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "Error initializing! Aborting... ");
            return false;
        }
        return super.dependentAppDeployAction(ht);
    }

    /**
     * deploy a file into this app server
     */
    public boolean deployAction(Hashtable ht)
    {
        //		init() backs up the web and appserver specific descriptor(s)
        //		before any new apps are deployed.
        if (!init())
        {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + "Error initializing! Aborting... ");
            return false;
        }
        return super.deployAction(ht);
    }
    
    
    /**
     * add a portlet to the portlet.xml and write its .portlet file into the CS war
     */
    public boolean deployPortletAction(Hashtable ht)
    {

        Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");

        boolean bRC = true;
        String sPortletName = "";

        try
        {
            // perform any actions that must happen before the first app is deployed
            if (!init())
            {
                paneLog.error(classID + "Error initializing! Aborting... ");
                return false;
            }
            // NAME also names the file written to the war root: "news" gives "/news.portlet".
            sPortletName = (String) ht.get("NAME");

            if (! m_actionManager.getConfig().isDoDeployment())
            {
                paneLog.info(classID + "deployAction: The file " + sPortletName + " was not deployed: " + " Deployments were disabled via the install.ini file.");
                return true;
            }

            paneLog.info(classID + "deployPortletAction() deploying portlet file : " + sPortletName);

            // if necessary, fill-in the J2EE and portlet descriptors
            if (m_bInitDescriptors)
            {
                if (!ensureAllDescriptors())
                    return false;
                m_bInitDescriptors = false;
            }
             
            // add the portlet definition to the portlet.xml
            portletXMLEditor.addPortlet(ht);
            String sDotPortletXML = createDotPortletFile(sPortletName);

            // When createDotPortletFile returns an empty or bad string, no .portlet file is
            // written.
            String rawPortletFile = sPortletName + m_sDotPortlet;
           
            // write the string to the CS web application
            if (ftUtil.goodString(sDotPortletXML))
                warBuilder.writeFileBytesToCSWar("/" + rawPortletFile, sDotPortletXML.getBytes());

        }
        catch (Exception exception)
        {
            paneLog.error(classID + "deploying portlet file : " + sPortletName + exception);
        }
        // a failed portlet returns true to allow installation to continue
        return true;
    }
    
    
    public boolean finishDeployAction(Hashtable htParams)
    {
        // Stores the accumulated portlet.xml under WEB-INF/portlet.xml before the base class
        // finishes; getBytes() encodes with the platform default charset. Without the editor
        // (only files were staged) the war keeps its own portlet.xml.
        if (portletXMLEditor != null)
            warBuilder.writeFileBytesToCSWar(m_sPortletXMLEntryName, portletXMLEditor.toString().getBytes());
        return super.finishDeployAction(htParams);
    }
    
    protected boolean ensureAllDescriptors()
    {
        Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");

        boolean bRC = true;
        try
        {
            // The J2EE descriptors must be in place before the portlet descriptor is handled; a
            // failure there stops here.
            if (! super.ensureAllDescriptors())
            {
                paneLog.error(classID + "ensureAllDescriptors() Error fetching stub J2EE descriptors.");

                return false;
            }
            // verify that the portlet descriptor has an entry in the CS war file;
            //  we have to create it if it doesn't.
            String sPortletXMLFileName = findPortletXML();
            String sPortletXML;
            // Without an existing portlet.xml, a stub document is used instead.
            if (!ftUtil.goodString(sPortletXMLFileName))
            {
                sPortletXML =createStubPortletXML();

            } else 
            {
                sPortletXML = ftUtil.readFile(sPortletXMLFileName);
            }
            
            // The staged copy is inserted only when the war has no such entry yet. sOMIIDirectory
            // here is the field, not the local of backupDescriptors, so it needs its own "/"
            // separator.
            if (!warBuilder.isFileInCSWar(m_sPortletXMLEntryName))
            {
                // stage the descriptor in the OMII directory
                sPortletXMLFileName = sOMIIDirectory + "/" + m_sPortletXMLFile;
                ftUtil.writeFile(sPortletXMLFileName, sPortletXML);

                warBuilder.insertFileInCSWar(m_sPortletXMLEntryName, sPortletXMLFileName);
            }
             
            // The editor is seeded from the text found or stubbed above, not from the war entry;
            // finishDeployAction writes its result back into the war.
            portletXMLEditor = new DocumentEditor(new ByteArrayInputStream(sPortletXML.getBytes()), m_actionManager, this);
             
       
        }
        catch (Exception e)
        {
            paneLog.error(classID + "ensureAllDescriptors(): Exception generating stub portlet descriptors", e);

            bRC = false;
        }

        return bRC;
    }

    protected String createStubPortletXML()
    {
       	// The result is the XML version string, a newline, then the self-closing portlet-app
       	// element.
       	return getXMLVersionString() + "\n" + m_sStartPortletAppTag  ;
    }

    protected String createStubDotPortletFile()
    {
    	 // Unlike the portlet.xml stub, no newline separates the version string from the element.
    	 return getXMLVersionString() + m_sPortalRootSinglet  ;
              
    }
    
    
    
    /*
     * find the path to the portlet.xml file, or "" if there is none
     */
    protected String backupPortletXML()
    {
        // We can get a hint if we look through the aldeno.ini and find the jsproot value
        String pathToportletXML = "";
        // Locates the web app's portlet.xml from the cs.jsproot entry in aldeno.ini. Returns
        // "" when the ini is missing, the derived file does not exist, or reading fails.
        String sPropFile = "Variables.CSInstallDirectory/aldeno.ini";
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
                pathToportletXML = props.getProperty(jsproot);
                // build the path name of the portlet XML file from the JSPROOT
                pathToportletXML = pathToportletXML.replace('\\', '/');
                // Cuts the jsproot at the first "/jsp" to reach the web app root. For example
                // "C:\cs\jsp\cs_deployed" becomes "C:/cs/jsp/cs_deployed", then "C:/cs", then
                // "C:/cs/WEB-INF/portlet.xml".
                if (pathToportletXML.indexOf(m_sCSJSPROOTFolder)>=0)
                {
                    pathToportletXML = pathToportletXML.substring(0,pathToportletXML.indexOf(m_sCSJSPROOTFolder));
                }
                // add in /WEB-INF/portlet.xml
                pathToportletXML += "/" + m_sPortletXMLEntryName;
                
                File testFile = new File(pathToportletXML);
                if (! testFile.isFile())
                    pathToportletXML ="";
                
                                LogFactory.getLog("com.fatwire.logging.cs.install").debug(classID + " findPortletXML(): " + pathToportletXML);
            } catch (Exception e)
            {
                pathToportletXML ="";
                LogFactory.getLog("com.fatwire.logging.cs.install").error(classID + " findPortletXML(): " + e);

            }
            finally
            {
                try
                {
                    if (fisPF != null)
                        fisPF.close();
                }
                catch (Exception e)
                {
                }
            }
        }
       return pathToportletXML;
    }

   
    /**
     * A finder result that fails ftUtil.goodString means "not found" to the callers above.
     */
    abstract String findWebXML();
   
    abstract String findPortletXML();
    abstract String findAppServerSpecificXML();
    abstract String findExtendedAppServerXML();
    abstract String createDotPortletFile(String sPortletName);
}
