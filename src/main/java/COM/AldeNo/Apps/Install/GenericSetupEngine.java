/*
 * Generic J2EE setup engine that does no server-specific deployment: its deploy, datasource, WAR
 * and jar-copy hooks just report success, and the text area is turned on so the manual steps from
 * getStartAppServerMessage are shown. copyJars is its only real work. It copies one jar into the
 * server's install directory, adds that jar to the classpath, and then copies any listed tag
 * libraries into the web root.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * J2EE generic app server setup engine for Content Server installation 
 */
public class GenericSetupEngine extends J2EESetupEngine
{

    Vector m_fileNames = new Vector();

    public GenericSetupEngine(JFrame parentFrame)
    {
        super(parentFrame);
    }

    public GenericSetupEngine()
    {
    }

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
     * override this if we should not display additional steps in the window
     */
    protected boolean displayTextArea()
    {
        // Returns true so the start-server dialog shows the additional-steps text area;
        // GenericPortalSetupEngine returns false here.
        return true;
    }

    boolean doAutoDeployExternalWAR()
    {
        return false;
    }

    /**
     * Both deploy runners report success without running anything, so the install goes on and the
     * user deploys by hand.
     */
    protected boolean runDeployNT(String sAppServerPath, String sEarFile)
    {
        return true;
    }

    protected boolean runDeployUNIX(String sAppServerPath, String sEarFile)
    {
        return true;
    }

    /**
     * An empty string means no appserver-specific descriptor is generated for this server.
     */
    protected String generateAppServerSpecificXML(Hashtable ht)
    {
        return "";
    }

    /**
     * Reads FILENAME, INSTALLDIR, TAGLIB and WEBROOT from ht. INSTALLDIR is dereferenced before
     * any check, so it must be present. Tag libraries are copied only after the jar copy succeeds.
     */
    public boolean copyJars(Hashtable ht)
    {

        Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
        String sDeployFile = (String) ht.get("FILENAME");
        String sInstallDir = (String) ht.get("INSTALLDIR");
        String sTagLib = (String) ht.get("TAGLIB");
        String sWebRoot = (String) ht.get("WEBROOT");

        boolean bRC = false;

        if (ftUtil.goodString(sDeployFile))
        {
            sDeployFile = m_actionManager.replaceVariables(sDeployFile);

            // The component-jars marker nulls the file name, so the early return below reports
            // success without copying or changing the classpath.
            if (sDeployFile.equalsIgnoreCase(m_sComponentJars))
            {
                // set to null when it names the component jars
                sDeployFile = null;
            }
        }

        if (ftUtil.goodString(sTagLib))
        {
            sTagLib = m_actionManager.replaceVariables(sTagLib);

            if (sTagLib.equalsIgnoreCase(m_sComponentTlds))
            {
                sTagLib = null;
            }
        }

        // replace all backward slashed from the program and file names
        sInstallDir = sInstallDir.replace('\\', '/');

        // remove the trailing "/"
        if (sInstallDir.endsWith("/"))
        {
            // Removes one trailing slash, e.g. "C:\app\lib\" becomes "C:/app/lib/" and then
            // "C:/app/lib", so it joins cleanly with the slash-prefixed file name.
            sInstallDir = sInstallDir.substring(0, sInstallDir.lastIndexOf("/"));
        }

        if (sDeployFile == null)
        {
            return true;
        }

        sDeployFile = sDeployFile.replace('\\', '/');

        // get the file name
        int iTheFileLocal = sDeployFile.lastIndexOf("/");
        // Keeps the leading slash: "/src/lib/foo.jar" gives "/foo.jar", and the target becomes
        // "C:/app/lib/foo.jar".
        String sFileName = sDeployFile.substring(iTheFileLocal);

        // The classpath entry is added before the copy, so it stays even when copyFile fails.
        appendToClasspath(sInstallDir + sFileName);

        paneLog.info(classID + "copyJars: Copying " + sDeployFile + " to " + sInstallDir + sFileName);
        bRC = copyFile(sDeployFile, sInstallDir + sFileName);

        if (bRC)
        {
            if (ftUtil.goodString(sTagLib) && ftUtil.goodString(sWebRoot))
            {
                // copy the tag lib entries into the webroot
                String sInstallingFrom = "Variables.$INSTALLDIR";
                sInstallingFrom = m_actionManager.replaceVariables(sInstallingFrom);
                sInstallingFrom = sInstallingFrom.replace('\\', '/');

                // TAGLIB is a comma list of paths relative to $INSTALLDIR. Each one is copied to
                // WEBROOT under its file name, and the first failure returns false while earlier
                // copies remain.
                Vector vTagLibs = ftUtil.arguments(sTagLib, ",");
                int iSize = vTagLibs.size();
                for (int i = 0; i < iSize; i++)
                {
                    String theTagLib = (String) vTagLibs.elementAt(i);
                    int index = theTagLib.lastIndexOf("/");
                    String sStubTagName = theTagLib.substring(index, theTagLib.length());

                    paneLog.info(classID + "copyJars: Copying " + theTagLib + " to " + sWebRoot + sStubTagName);
                    bRC = copyFile(sInstallingFrom + "/" + theTagLib, sWebRoot + sStubTagName);
                    if (!bRC)
                    {
                        paneLog.error(classID + "copyJars: An Error occured copying " + theTagLib + " to " + sWebRoot + sStubTagName);
                        return bRC;
                    }

                }
            }
        }
        else
        {
            paneLog.error(classID + "copyJars: An error occured copying " + sDeployFile + " to " + sInstallDir + sFileName);
        }

        return bRC;
    }

    /**
     * Datasource registration is left to the user, as step 2 of the start message says.
     */
    public boolean registerDatasourceAction(Hashtable htParams)
    {
        // We just return true here
        return true;
    }

    /**
     * we always just return true 
     */
    public boolean doJarCopies()
    {
        return true;
    }

    /**
     * copy/extract a WAR file into this app server
     * in the case of this app server, we just return true
     */
    protected boolean doCopyWar()
    {
        // The WAR is neither copied nor extracted here; this only reports success.
        return true;
    }

}
