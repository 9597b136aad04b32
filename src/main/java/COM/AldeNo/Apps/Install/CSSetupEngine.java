package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.CatalogMoverEngine;
import COM.AldeNo.Apps.Install.common.ActionHandler;
import COM.AldeNo.Apps.Install.common.Constants;
import COM.AldeNo.Apps.Install.util.ExtractCASInfo;
import COM.AldeNo.Apps.Install.util.XMLUtil;
import COM.AldeNo.Apps.Util.FTError;
import COM.AldeNo.Interfaces.ICSInstallActionHandler;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Populate.CSPopEngine;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.TableParser;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for the application-specific setup engines. It maps install-XML action names to codes,
 * validates and dispatches those actions, and supplies the shared steps: catalog import, system
 * initialization, connection tests and datasource URL derivation. Subclasses supply the abstract
 * messages and override the placeholder deploy actions, which here simply return true.
 */
public abstract class CSSetupEngine
    implements ActionListener, ICSInstallActionHandler
  {
    /**
     * Login status holder that doPing passes to FormPoster.login for the re-initialization login
     * and logout.
     */
    ftStatusCode ftStatus = new ftStatusCode();

    InstallActionManager m_actionManager = null;
    /**
     * Created on the first doAction call from the action manager's variable resolver.
     * createDirectory, copyFile, deleteFile, deleteDir and the other direct delegates use it
     * without a check, so they need doAction to have run once on this instance.
     */
    private ActionHandler handler = null;

    /**
     * Action name to code table, filled in the static block and shared by all instances.
     */
    protected static Hashtable m_htActions;
    /**
     * Datasource name to attribute table, written by storeDatasource and read by
     * getDatasourceAttr. It is static, so all engines share the entries, and a later store under
     * the same name replaces the earlier table.
     */
    protected static HashMap m_hmDatasources;
    /**
     * Static. Any non-silent dialog, getInstallerURL and the site selection window dereference it,
     * so setInstallDialog must have run first.
     */
    protected static ftInstallDialog m_installDialog;
    /**
     * Built up by appendToClasspath; every entry ends with File.pathSeparator.
     */
    protected String m_sClasspath = "";
    /**
     * Refreshed by every constructor call; runScript compares it against the PLATFORM parameter.
     */
    protected static boolean m_bOSNT = false;
    /**
     * Both flags are copied from the config in setActionManager. startAppServer,
     * selectInstalledSites and popUpDialog ask the config directly instead.
     */
    protected static boolean isSilent = false;
    protected static boolean isDisplay = false;
    protected int m_nProductsToBeInstalled;
    /**
     * Appended to questions in silent mode, where no answer can be asked for.
     */
    private static final String SilentResponse = " Please correct the error condition and restart the silent install.";

    protected JFrame parentFrame;

    // this method needs to be called before the setupengine can be
    // used
    public void setParameters(JFrame parentFrame)
      {
    	this.parentFrame = parentFrame;
    	csUtil = new CSInstallUtil(this, this.parentFrame);
      }

    /**
     * Default constructor
     */
    public CSSetupEngine()
      {
        // Leaves parentFrame and csUtil unset; setParameters fills them.
        m_bOSNT = isNT();
      }

    /**
     * Constructor that passes in the parent frame for the free-standing
     * installer.
     */
    public CSSetupEngine(JFrame parentFrame)
      {
    	this.parentFrame = parentFrame;
    	csUtil = new CSInstallUtil(this, this.parentFrame);
        m_bOSNT = isNT();
      }

    /**
     * This function acts as a contract between the actual application specific
     * installers and the generic methods below. Applications must
     * implement their own specialized methods in each respective 'setup engine'.
     */
    // abstract methods:
    abstract String getStartAppServerMessage();

    abstract String getStartSatelliteServerMessage();

    abstract String getStartAppServerHeader();

    abstract String getAppServerHeaderTitle();

    abstract boolean displayTextArea();

    abstract boolean doAutoDeployExternalWAR();

    // concrete methods:
    protected boolean startAppServer(Hashtable ht)
      {
        String title = "W a r n i n g ";
        String header = getAppServerHeaderTitle();
        String labelText = getStartAppServerMessage();

        // satellite/non-satellite server case
        String fileName = null;
        String serverType = null;
        boolean disableButton = false;
        // The dialog button is disabled when the configured XML file list mentions
        // SatelliteServer.xml. Further down, it is also disabled whenever any server type is
        // supplied, not only "SATELLITE".
        fileName = m_actionManager.getConfig().getXmlFiles();

        if (fileName != null)
          if (fileName.indexOf("SatelliteServer.xml") >= 0)
            {
              disableButton = true;
            }

        // allows the customer's XML file to override the ACTUAL
        // message that's displayed at a given point.....
        
        String customLabelText = m_actionManager.getConfig().getMidPointText();

        // Config midpoint text replaces the default message, but a "SATELLITE" server type below
        // overrides both.
        if (ftUtil.goodString(customLabelText))
            labelText = customLabelText;

        // satellite server support
        if (ht.get("ht_ServerType") != null)
          {
            serverType = (String) ht.get("ht_ServerType");
            disableButton = true; // don't want to allow user the ability
            // to press the button in this case..
            if (serverType.equals("SATELLITE"))
              labelText = getStartSatelliteServerMessage();
          }

        boolean bDisplayTA = displayTextArea();

        // The text area shows the accumulated classpath prefixed with one path separator, then
        // passed through Utilities.osSafeSpec. For example, a classpath of "a.jar:" on Unix yields
        // ":a.jar:".
        String taText = "" + File.pathSeparator + getClasspath();
        taText = Utilities.osSafeSpec(taText);

        // Set in both display and silent mode, before the wait for the user.
        m_actionManager.addVariable("midpoint", "true");
        
        /**
         * Non-silent mode
         */
        if (m_actionManager.getConfig().isDisplay())
          {
            int width = getDialogWidth();
            int height = getDialogHeight();
            InstallCopyPasteDlg icp_dlg = new InstallCopyPasteDlg(
                    m_installDialog, width, height, title, header, labelText,
                    taText, bDisplayTA, disableButton);

            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension scrnSize = toolkit.getScreenSize();
            // Centres the dialog on the screen. With the default 400x425 size on a 1920x1080
            // screen it lands at (760, 328), because integer division gives 960-200 and 540-212.
            icp_dlg.setLocation(scrnSize.width / 2 - width / 2,
                    scrnSize.height / 2 - height / 2);
            icp_dlg.setVisible(true);
            m_installDialog.getJFrame().toFront();
          }
        /**
         * Silent Mode
         */
        else
          {
            // In silent mode the manual deployment steps are logged, then the method blocks on
            // standard input until a line arrives. The line is discarded and a read failure is
            // ignored, so the install continues either way.
            LogFactory.getLog("com.fatwire.logging.cs.install")
                    .info("1. If your platform requires you to manually deploy the Sites \n"
                            + "application, deploy Sites now. Otherwise, continue\n"
                            + " with step 2 \n\n"
                            + "2. Restart your application server.\n\n"
                            + "3. Test the URL http:// <hostname:port>/<context>/HelloCS to see if\n"
                            + " application is deployed successfully\n\n"
                            + "4. If the test is successful, press ENTER.");

            String str = null;
            BufferedReader dis = new BufferedReader(new InputStreamReader(
                    System.in));
            try
              {
                str = dis.readLine();
              }
            catch (IOException ioe)
              {
              }
          }// END - else

        // Always true; the user has no way to make this step fail.
        return true;
      }

    /**
     * Shows the site chooser and returns the site list it collects. In silent mode nothing is
     * collected and null is returned, so the SITESELECTSCREEN action fails through the goodString
     * check in doAction.
     */
    protected String selectInstalledSites(Hashtable ht)
      {
        String labelText = "Select Sites:";

        String title;
        String header;
        String list;
        String siteList = null;

        title = (String) ht.get("TITLE");
        header = (String) ht.get("HEADER");
        list = (String) ht.get("SITELIST");

        /**
         * Non-silent mode
         */
        if (m_actionManager.getConfig().isDisplay())
          {
            int width = getDialogWidth();
            int height = getDialogHeight();

            InstallerWindow i = new InstallerWindow(m_installDialog
                    .getJFrame(), m_actionManager, width, height, title,
                    header, labelText, list);

            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension scrnSize = toolkit.getScreenSize();
            i.setLocation(scrnSize.width / 2 - width / 2, scrnSize.height / 2
                    - height / 2);

            i.setVisible(true);
            m_installDialog.getJFrame().toFront();
            siteList = i.getSiteList();
          }//end if
        else
          {
            /*
             * Silent mode: do nothing for now
             */
            LogFactory
                    .getLog("com.fatwire.logging.cs.install")
                    .info("Running in silent mode. Make sure SelectedSiteName and SelectedSiteId are set.");

            // Waits for one line on standard input before continuing; the line itself is
            // discarded.
            String str = null;
            BufferedReader dis = new BufferedReader(new InputStreamReader(
                    System.in));
            try
              {
                str = dis.readLine();
              }
            catch (IOException ioe)
              {
              }// END - catch
          }// END - else Silent Mode
        return (siteList);
      }// END - selectInstalledSites

    /**
     * Used for both the start-server and site-selection dialogs, which are centred from these
     * values; subclasses may override either size.
     */
    protected int getDialogHeight()
      {
        return 425;
      }

    protected int getDialogWidth()
      {
        return 400;
      }

    /**
     * Only shows a warning (or logs it when silent) and logs that STOPAPPSERVER is unsupported.
     * Nothing is stopped, and the result is always true.
     */
    protected boolean stopAppServer(Hashtable ht)
      {
        // we're going to pop up a message telling the user to stop their
        // appserver..
        displayPopupDialog("Stop AppServer Warning!", "Please stop your "
                + "appserver at this time!", JOptionPane.WARNING_MESSAGE);
        LogFactory.getLog("com.fatwire.logging.cs.install").warn(
                classID + "stopAppServer: The tag: " + "STOPAPPSERVER"
                        + " is no longer supported.  Please update your xml.");
        return true;
      }

    public boolean appendToClasspath(String sJarFile)
      {
        // The check is plain substring containment, so a name already present anywhere in the
        // accumulated string is not appended again. Example on Unix: "" then "a.jar" then "b.jar"
        // gives "a.jar:b.jar:". The result is always true.
        if (m_sClasspath.indexOf(sJarFile) < 0)
            m_sClasspath += sJarFile + File.pathSeparator;
        return true;
      }// END - appendToClasspath

    /**
     * Return The Classpath
     */
    public String getClasspath()
      {
        return (m_sClasspath);
      }

    /**
     * Checks OS Name
     */
    public static String getOSName()
      {
        return (ActionHandler.getOSName());
      }// END - getOSName

    public static boolean runMethodForPlatform(String sPlatform)
      {
        return (ActionHandler.runMethodForPlatform(sPlatform));
      }// END - runMethodForPlatform

    public static boolean runForPlatform(String sPlatform)
      {
        // isNT's result is discarded; the decision comes only from runMethodForPlatform.
        isNT();
        return runMethodForPlatform(sPlatform);
      }

    /**
     * Is on Windows platform
     */

    public static boolean isNT()
      {
        return ActionHandler.isNT();
      }

    public String getAppServerURL(String sHost)
      {
    	String url = m_actionManager.getVariable("CSConnectString")
                + "CatalogManager";
        return url;
      }// END - getAppServerURL

    /**
     * The host argument is not used; the URL is also printed to standard output.
     */
    public String getTestURL(String sHost)
      {
        String url = m_actionManager.getVariable("CSConnectString") + "HelloCS";
        System.out.println(" URL " + url);
        return url;
      }// END - getTestURL

    public String getDsnContext()
      {
        // subclass should override
        return ("java:comp/env/");
      }// END - getDsnContext

    public String getTestURL()
      {
        String url = m_actionManager.getVariable("CSConnectString") + "HelloCS";
        System.out.println(" URL " + url);
        return url;
      }
    
    /**
     * Builds the Install servlet URL used to test database permissions. Returns null when
     * aldeno.ini is absent from CSInstallDirectory, or when its cc.security property is
     * "true" in any case; callers treat a null URL as a test to skip. Any exception is logged and
     * the URL built up to that point is returned.
     */
    public String getInstallerURL(boolean bPingDB)
      {
        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        String url = "";
        String strDBurl = "";
        String strDsn = "";
        String strFinalDsn = "";
        String strDBconnpicture = "";
        String strReInitVal = "false";
        String strInstallType = "";

        try
          {
            // m_installDialog must have been set through setInstallDialog; otherwise this throws,
            // the catch logs it, and "" is returned.
            String sIniPath = (String) m_installDialog.m_htProperties
                    .get("CSInstallDirectory");

            strReInitVal = m_actionManager.getVariable("ReInit");
            strInstallType = m_actionManager.getVariable("CSInstallType");

            String sCSUsername = m_actionManager.getVariable("CSInstallAccountName");
            String sCSPassword = m_actionManager.getVariable("CSInstallAccountPassword");
            String fwUsername = m_actionManager.getVariable("CSInstallAppName");
            String fwPassword = m_actionManager.getVariable("CSInstallAppPassword");

            url = m_actionManager.getVariable("CSConnectString") + "Install";
            url += "?" + URLEncoder.encode("test", "UTF-8") + "="
                    + URLEncoder.encode("test", "UTF-8");
           
            url += "&" + URLEncoder.encode("ReInit", "UTF-8") + "="
                    + URLEncoder.encode(strReInitVal, "UTF-8");
            url += "&" + URLEncoder.encode("CSInstallType", "UTF-8") + "="
                    + URLEncoder.encode(strInstallType, "UTF-8");
            url += "&CSInstallAccountName=" + sCSUsername;
            url += "&CSInstallAccountPassword="
                    + URLEncoder.encode(sCSPassword, "UTF-8");
            url += "&CSInstallDirectory=" + URLEncoder.encode(sIniPath, "UTF-8");
            url += "&CSInstallAppName=" + fwUsername;
            url += "&CSInstallAppPassword="
                    + URLEncoder.encode(fwPassword, "UTF-8");

            // we need to check whether aldeno.ini exists in their directory.
            String sIniFile = sIniPath + "/" + "aldeno.ini";

            // resolve any variables that may appear in this string.
            sIniFile = m_actionManager.replaceVariables(sIniFile);

            // convert any back-slashes to forward-slashes...
            sIniFile = ftUtil.osSafeSpec(sIniFile);

            // see if aldeno.ini exists first..
            if (ftUtil.fileExists(sIniFile))
              {
                File FileObj = new File(sIniFile);
                if (FileObj.exists())
                  {

                    // load the file.
                    FileInputStream fis = new FileInputStream(sIniFile);
                    Properties props = new Properties();
                    try
                      {
                        props.load(fis);
                      }
                    finally
                      {
                        fis.close();
                      }

                    strDsn = props.getProperty("cs.dsn");
                    /*
                     * This is for pulling out the dsn from dbconnpicture
                     */
                    strDBconnpicture = props.getProperty("cs.dbconnpicture");

                    // check to see if the "cc.security" value is true..
                    String doWeNeedToTest = props.getProperty("cc.security");

                    if (ftUtil.goodString(doWeNeedToTest)
                            && "true".equalsIgnoreCase(doWeNeedToTest))
                      {
                        // return from this method with a null url.
                        return (null);
                      }
                    fis.close();

                    // The DSN value is the part of cs.dbconnpicture before "$dsn" followed by
                    // cs.dsn; any text after "$dsn" is dropped. For example, picture
                    // "jdbc:odbc:$dsn" and dsn "csDB" give "DSN=jdbc%3Aodbc%3AcsDB" once encoded.
                    // A picture without "$dsn" makes substring throw, and the catch returns the
                    // URL without a DSN argument.
                    int ndx = strDBconnpicture.indexOf("$dsn");
                    strFinalDsn = strDBconnpicture.substring(0, ndx) + strDsn;
                    strDBurl = URLEncoder.encode("DSN", "UTF-8");
                    strDBurl += "=";
                    strDBurl += URLEncoder.encode(strFinalDsn, "UTF-8");

                  } // END - if
                // The DSN argument is added only on request; testcs asks for it only when the
                // database ping succeeded.
                if (bPingDB)
                    url += "&" + strDBurl;
              }
            else
              {
                // indicate this failure by returning a null url;
                url = null;

              }// END - else
          }
        catch (Exception e)
          {
            log.error(classID + "getInstallerURL()"
                    + "Exception caught: ", e);
          }
        return (url);
      }// END - getInstallerURL

    public static void setInstallDialog(ftInstallDialog installDialog)
      {
        m_installDialog = installDialog;
      }

    public static boolean debug()
      {
        return (false);
      }

    /**
     * isSilent and isDisplay are static, so the configuration of the most recently set action
     * manager governs the static dialog helpers for every engine instance. This must run before
     * doAction, which reads the manager to build the handler.
     */
    public void setActionManager(InstallActionManager iam)
      {
        m_actionManager = iam;
        isSilent = m_actionManager.getConfig().isSilentInstall();
        isDisplay = m_actionManager.getConfig().isDisplay();
      }

    /********************************************************************
     * ICSInstallActionHandler methods to support new build-in actions
     ********************************************************************/

    /**
     * Creates a directory if it does not exist
     * 
     * @param sPath
     * @return true if successful, else false
     */
    protected boolean createDirectory(String sPath)
    {

      return handler.createDirectory(sPath);
      
    }//END - createDirectory

    /**
     * Copies Files
     * 
     * @param sSrc
     *            File name as source
     * @param sDest
     *            Destination filename
     * @return true if successful, else false
     */
    public boolean copyFile(String sSrc, String sDest)
      {
    	return copyFile(sSrc, sDest, true);
      }
    
    /**
	 * Copies Files
	 * 
	 * @param sSrc
	 *            File name as source
	 * @param sDest
	 *            Destination filename
	 * @return true if successful, else false
	 */
	public boolean copyFile(String sSrc, String sDest, boolean bLog) {
		return handler.copyFile(sSrc, sDest, bLog);
	}//END - copyFile

    /**
     * Deletes File
     * 
     * @param sSrc
     *            Name of the file to be deleted.
     * @return true if successful, else false
     */
    protected boolean deleteFile(String sSrc)
      {
        return handler.deleteFile(sSrc);

      }

    /**
     * Delete Directory
     * 
     * @param sSrc
     *            Name of the directory to be deleted.
     * @return true if successful, else false
     */
    protected boolean deleteDir(String sSrc, boolean bLog)
      {
        return handler.deleteDir(sSrc, bLog);
      }//END - deleteDir

    /**
     * The names come back in Hashtable enumeration order, not in registration order.
     */
    public String[] fetchSupportedActions()
      {
        // count the keys first, then copy them into an array
        int nKeyCount = 0;
        Enumeration e = m_htActions.keys();
        while (e.hasMoreElements())
          {
            nKeyCount++;
            e.nextElement();
          }

        String[] sRC = new String[nKeyCount];

        int ni = 0;
        e = m_htActions.keys();
        while (e.hasMoreElements())
          {
            String sKey = (String) e.nextElement();
            sRC[ni++] = sKey;
          }
        return (sRC);
      }

    /**
     * Returns true for an unknown action name and for codes with no required list, such as 28, 30
     * to 33 and 39. Otherwise the result comes from ActionHandler.validateParamsForAction for the
     * listed names.
     */
    public boolean validateParameters(String sAction, Hashtable htParams)
      {
        boolean bRC = true;
        String[] sRequired = null;
        Integer i;

        i = (Integer) m_htActions.get(sAction);
        if (i != null)
          {
            switch (i.intValue())
              {// replace with name->index mapping
                case Constants.m_nActionCopyFile : // COPY FILE
                case Constants.m_nActionCopyDirectory : // COPY DIR
                    sRequired = new String[2];
                    sRequired[0] = "SOURCE";
                    sRequired[1] = "DESTINATION";
                    break;
                case Constants.m_nActionCreateDirectory : // CREATE DIR
                    sRequired = new String[1];
                    sRequired[0] = "DIRECTORY";
                    break;
                case Constants.m_nActionSetLogPath : // SET LOG FILE
                    sRequired = new String[1];
                    sRequired[0] = "FILENAME";
                    break;
                case Constants.m_nActionStopAppServer : // STOP APP SERVER
                case Constants.m_nActionStartAppServer : // START APP SERVER
                    sRequired = new String[2];
                    sRequired[0] = "HOST";
                    sRequired[1] = "APPSERVERPATH";
                    // TODO APPSERVERPATH is this right?
                    break;
                case Constants.m_nActionRegisterApplogics : // REGISTER APP LOGICS (I believe this is
                // obsolete)
                    sRequired = new String[1];
                    sRequired[0] = "FILENAME";
                    break;
                case Constants.m_nActionInitSystem : // INIT/REINIT SYSTEM
                    sRequired = new String[2];
                    sRequired[0] = "HOST";
                    sRequired[1] = "ELEMENTPATH";
                    break;
                case Constants.m_nActionImportCatalog : // IMPORT CATALOG
                	sRequired = new String[2];
                	sRequired[0] = "HOST";
                	sRequired[1] = "CATALOGFILE";
                    break;
                case Constants.m_nActionAppendClasspath :// APPEND TO CLASSPATH Probably no longer
                // used
                    sRequired = new String[2];
                    sRequired[0] = "CLASSPATH";
                    sRequired[1] = "APPSERVERPATH";
                    break;
                case Constants.m_nActionImportCatalogPackage :// IMPORT CATALOG PACKAGE
                	sRequired = new String[2];
                	sRequired[0] = "HOST";
                	sRequired[1] = "CATALOGFILE";
                	break;
                case Constants.m_nActionPopUpDialog :// POP UP DIALOG
                    sRequired = new String[1];
                    sRequired[0] = "TEXT";
                    break;
                case Constants.m_nActionReadURL :
                    // TODO write DOC/Example
                    // READURL
                    sRequired = new String[1];
                    sRequired[0] = "URL";
                    break;
                case Constants.m_nActionRunScript :// RUN SCRIPT
                    sRequired = new String[2];
                    sRequired[0] = "FILENAME";
                    sRequired[1] = "PLATFORM";
                    // TODO are command line args required?
                    break;
                case Constants.m_nActionDeleteFile :// DELETEFILE
                case Constants.m_nActionDeleteDirectory :// DELETEDIR
                case Constants.m_nActionDeleteFileList :// DELETEFILELIST
                    sRequired = new String[1];
                    sRequired[0] = "SOURCE";
                    break;
                case Constants.m_nActionDeploy :// DEPLOY
                    sRequired = new String[4];
                    sRequired[0] = "FILENAME";
                    sRequired[1] = "NAME";
                    sRequired[2] = "DIRECTORY";
                    sRequired[3] = "APPSERVERPATH"; // TODO is this right?
                    break;
                case Constants.m_nActionRegisterDatasource :// REGISTERDATASOURCE
                    sRequired = new String[10];
                    sRequired[0] = "NAME";
                    sRequired[1] = "DSN";
                    sRequired[2] = "DBTYPE";
                    sRequired[3] = "DBNAME";
                    sRequired[4] = "USER";
                    sRequired[5] = "PWORD";
                    sRequired[6] = "PRIVUSER";
                    sRequired[7] = "PRIVPWORD";
                    sRequired[8] = "DIRECTORY";
                    sRequired[9] = "APPSERVERPATH"; // TODO confirm
                    break;
                case Constants.m_nActionFinishDeploy :// Finish Deploy
                    sRequired = new String[3];
                    sRequired[0] = "DIRECTORY";
                    // TODO is app server path needed?
                    sRequired[1] = "APPSERVERPATH";
                    sRequired[2] = "NAME";
                    break;
                case Constants.m_nActionDependentAppDeploy :// dependentAppDeploy
                    sRequired = new String[4];
                    sRequired[0] = "FILES";
                    sRequired[1] = "DIRECTORY";
                    sRequired[2] = "APPSERVERPATH"; // TODO need?
                    sRequired[3] = "NAME";
                    break;
                case Constants.m_nActionFileReplaceVar :// fileReplace
                    sRequired = new String[3];
                    sRequired[0] = "FILENAME";
                    sRequired[1] = "VAR";
                    sRequired[2] = "VALUE";
                    break;
                case Constants.m_nActionUpgradeProps :// UPGRADEPROPS
                    sRequired = new String[3];
                    sRequired[0] = "FILENAME";
                    sRequired[1] = "DBTYPE";
                    sRequired[2] = "APPSERVERTYPE";
                    break;
                case Constants.m_nActionTestConnection :// test connection
                    sRequired = new String[1];
                    sRequired[0] = "HOST";
                    // TODO will this need more?
                    break;
                case Constants.m_nActionDeployPortlet : // DEPLOYPORTLET
                    sRequired = new String[4];
                    sRequired[0] = "NAME";
                    sRequired[1] = "TITLE";
                    sRequired[2] = "CLASS";
                    sRequired[3] = "DESCRIPTION";
                    break;
                case Constants.m_nActionDeployFiles :// DEPLOYFILES
                    sRequired = new String[3];
                    sRequired[0] = "SOURCE";
                    sRequired[1] = "NAME";
                    sRequired[2] = "FILES";
                    break;
                case Constants.m_nActionDeployDir :// DEPLOYDIR
                    sRequired = new String[2];
                    sRequired[0] = "SOURCE";
                    sRequired[1] = "NAME";
                    break;
                case Constants.m_nActionDeInitSystem :// DEINITSYSTEM
                    sRequired = new String[3];
                    sRequired[0] = "URL";
                    sRequired[1] = "USERNAME";
                    sRequired[2] = "PASSWORD";
                    break;
                case Constants.m_nActionExecuteCommand :// EXECUTECOMMAND
                    sRequired = new String[1];
                    sRequired[0] = "NAME";
                    break;
                case Constants.m_nActionConfigureWARFile :// CONFIGUREWARFILE
                    sRequired = new String[2];
                    sRequired[0] = "NAME";
                    sRequired[1] = "ACTION";
                    break;
                case Constants.m_nSiteSelectScreen : // SITESELECTSCREEN
                    sRequired = new String[1];
                    sRequired[0] = "TITLE";
                    break;
                case Constants.m_nExtractCASInfoFromXMLFile :
                    sRequired = new String[5];
                    sRequired[0] = "FILE";
                    sRequired[1] = "ELEMENTNAME";
                    sRequired[2] = "ELEMENTNAMEATTRIBUTE";
                    sRequired[3] = "ELEMENTNAMEATTRIBUTEVALUE";
                    sRequired[4] = "ELEMENTVALUEATTRIBUTE";
                    /**
                     * EXTRACTCASINFO
                     */
                    break;
                case Constants.m_nAddNodeToXML :
                    /**
                     * ADDNODETOXML
                     */
                    sRequired = new String[3];
                    sRequired[0] = "SOURCE";
                    sRequired[1] = "DESTINATION";
                    sRequired[2] = "NEWNODE";
                    break;
                case Constants.m_nUndeploy : // UNDEPLOY
                case Constants.m_sActionGetPropValInline :
                case Constants.m_sActionSetPropValInline :
                case Constants.m_nCopyFilesFromWAR : // COPYFILESFROMWAR
                case Constants.m_nActionCleanDatabase : // cleanup the database.
                case 28 :
                default :

              }

          }// END - if (i != null)
        // if required paramaters have been identified...
        if (sRequired != null)
            bRC = ActionHandler.validateParamsForAction(sAction, htParams,
                    sRequired);

        return (bRC);
      }

    /**
     * Returns false for an unknown action name and for codes without a case (28, 31, 32, 40).
     * htInstallVariables is not read, so null is accepted.
     */
    public boolean doAction(String sAction, Hashtable htParams,
            Hashtable htInstallVariables)
      {
        boolean bRC = false;
        if (handler == null)
            handler = new ActionHandler(m_actionManager
                    .getResolveVariablesUtil());
        Integer i;
        i = (Integer) m_htActions.get(sAction);

        if (i != null)
          { // do we know the action?
            int nAction = i.intValue();
            switch (nAction)
              {
                case Constants.m_nActionCopyFile :
                case Constants.m_nActionCopyDirectory :
                    bRC = handler.copyFileAction(nAction, htParams);
                    break;
                case Constants.m_nActionCreateDirectory :
                    bRC = handler.createDirectoryAction(htParams);
                    break;
                case Constants.m_nActionSetLogPath :
                    bRC = setLogPathAction(htParams);
                    break;
                case Constants.m_nActionStopAppServer :
                    bRC = stopAppServerAction(htParams);
                    break;
                case Constants.m_nActionStartAppServer :
                    bRC = startAppServerAction(htParams);
                    break;
                case Constants.m_nActionRegisterApplogics :
                    bRC = registerAppLogicsAction(htParams);
                    break;
                case Constants.m_nActionCleanDatabase :
                    // for cleaning the database.
                    bRC = cleandatabase();
                    break;
                case Constants.m_nActionInitSystem :
                    bRC = initReinitAction(htParams);
                    break;
                case Constants.m_nActionImportCatalog :
                    bRC = importCatalogAction(htParams);
                    break;
                case Constants.m_nActionImportCatalogPackage :
                    bRC = importCatalogPackageAction(htParams);
                    break;
                case Constants.m_nActionAppendClasspath :
                    bRC = appendToClasspathAction(htParams);
                    break;
                case Constants.m_nActionPopUpDialog :
                    bRC = popUpDialog(htParams);
                    break;
                case Constants.m_nActionReadURL :
                	bRC = handler.readURL(htParams);
                	break;
                case Constants.m_nActionExecuteCommand :
                    bRC = handler.executeCommand(htParams);
                    break;
                case Constants.m_nActionRunScript :
                    bRC = runScript(htParams);
                    break;
                case Constants.m_nActionDeleteFile : // DeleteFile
                case Constants.m_nActionDeleteDirectory : // DeleteDir
                    bRC = handler.deleteFileAction(nAction, htParams);
                    break;
                case Constants.m_nActionDeleteFileList : // for deleting the list of files.
                    bRC = handler.deleteFileListAction(nAction, htParams);
                    break;

                case Constants.m_nActionDeploy :
                    bRC = deployAction(htParams);
                    break;
                case Constants.m_nActionFinishDeploy :
                    bRC = finishDeployAction(htParams);
                    break;
                case Constants.m_nActionDependentAppDeploy :
                    bRC = dependentAppDeployAction(htParams);
                    break;
                case Constants.m_nActionRegisterDatasource :
                    bRC = registerDatasourceAction(htParams);
                    break;
                case Constants.m_nActionFileReplaceVar :
                	bRC = handler.fileReplaceVarAction(htParams);
                    break;
                case Constants.m_nActionUpgradeProps : // upgradeProps
                    bRC = handler.upgradePropsAction(htParams);
                    break;
                case Constants.m_nActionTestConnection : // test connection
                    bRC = testConnectionAction(htParams);
                    break;
                case Constants.m_nActionDeployPortlet : // deployportlet
                    bRC = deployPortletAction(htParams);
                    break;
                case Constants.m_nActionDeployFiles : // deployfiles
                    bRC = deployFilesAction(htParams);
                    break;
                case Constants.m_nActionDeployDir : // deploydir
                    bRC = deployDirAction(htParams);
                    break;
                case Constants.m_nActionDeInitSystem : // deinitsystem
                    bRC = deInitSystemAction(htParams);
                    break;
                case Constants.m_nActionConfigureWARFile : // CONFIGUREWARFILE
                    bRC = handler.configureWARFileAction(nAction, htParams);
                    break;
                case Constants.m_nSiteSelectScreen :// SITESELECTSCREEN
                    String sites = selectInstalledSitesWindowAction(htParams);
                    // The site step succeeds only when a non-empty site list came back, so it
                    // fails in silent mode.
                    bRC = ftUtil.goodString(sites);
                    break;
                case Constants.m_nExtractCASInfoFromXMLFile : // EXTRACTCASINFOFROMXMLFILE
                    bRC = extractCASInfoFromXMLFile(htParams);
                    break;
                case Constants.m_nAddNodeToXML : // ADDNODETOXML
                    bRC = addNodeToXML(htParams);
                    break;
                case Constants.m_nUndeploy : // undeploy
                    bRC = undeployAction(htParams);
                    break;
                case Constants.m_nCopyFilesFromWAR :
                    bRC = copyFilesFromWARAction(htParams);
                    break;

                case 28 : // deleteapplogic
                case Constants.m_sActionGetPropValInline :
                case Constants.m_sActionSetPropValInline :
                case 40 :
                default :

              }// END - switch(nAction)
          }// END - if (i != null)
        return (bRC);
      }// END - doAction

    // for upgrade purposes
    public boolean copyFilesFromWARAction(Hashtable htParams)
      {
        boolean bRC = false;
        List<String> filterFileTypeList = null;
        String upgrade = (String) htParams.get("UPGRADE");
        String warPath = (String) htParams.get("FILE");
        String destinationFolder = (String) htParams.get("DIRECTORY");
        String folderFilter = (String) htParams.get("FOLDERFILTER");
        String typeFilter = (String) htParams.get("TYPEFILTER");

        // UPGRADE must be "yes" in any case, FILE, FOLDERFILTER and TYPEFILTER must be non-empty,
        // and the WAR file must exist. DIRECTORY is passed on unchecked.
        if (_validateParams_copyFilesFromWAR(warPath, folderFilter, typeFilter, upgrade))
          {
            // TYPEFILTER is comma separated, so "jsp,xml" becomes ["jsp", "xml"]. StringTokenizer
            // drops empty tokens such as those from ",,", but it does not trim spaces, so " xml"
            // keeps its leading blank.
            StringTokenizer fileTypes = new StringTokenizer(typeFilter, ",");
            filterFileTypeList = new ArrayList<String>();
            while (fileTypes.hasMoreTokens())
              {
                filterFileTypeList.add(fileTypes.nextToken());
              }
            bRC = ftUtil.copyFromWAR(warPath, destinationFolder, folderFilter, filterFileTypeList);
          }
        else
          {
            bRC = false;
          }
        return bRC;
      }// END - copyFilesFromWARAction

    /**
     * This method validates the parameters
     * 
     * @param warPath
     * @param folderFilter
     * @param typeFilter
     * @param upgrade
     * @return true if the parameters are valid and the war file exists
     */
    private boolean _validateParams_copyFilesFromWAR(String warPath,
            String folderFilter, String typeFilter, String upgrade)
      {
        boolean valid = false;
        String YES = "yes";
        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        if (ftUtil.goodString(warPath) 
        		&& ftUtil.goodString(folderFilter)
                && ftUtil.goodString(typeFilter) 
                && ftUtil.goodString(upgrade)
                && YES.equalsIgnoreCase(upgrade)) 
          {
            valid = ftUtil.fileExists(warPath);
            if (!valid)
              {
                log.info(classID + "copyFilesFromWARAction()  cs.war doesn't exist.");
              }
          }
        else
          {
            log.info(classID + "copyFilesFromWARAction()  Invalid Arguments ");
          }
        return valid;
      }// END - _validateParams_copyFilesFromWAR

    public boolean deInitSystemAction(Hashtable htParams)
      {
        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        boolean bRC = false;
        String sURL = (String) htParams.get("URL");
        String sUsername = (String) htParams.get("USERNAME");
        String sPassword = (String) htParams.get("PASSWORD");

        // unused
        String sText = (String) htParams.get("TEXT");
        String sErrMsg = (String) htParams.get("ERRORMESSAGE");
        try
          {
            // deinstall system catalogs if this is not an install
            String sInstall = m_actionManager.getVariable("bCSInstall");
            // Deinstallation runs only when bCSInstall is set and does not read as true.
            // Boolean.valueOf treats anything other than "true" in any case as false, so "false"
            // or "no" both trigger it. An unset or "true" value returns false without contacting
            // the server.
            if (ftUtil.goodString(sInstall) && !Boolean.valueOf(sInstall))
              {
                log.info(classID + "deInitSystem()  Deinstalling system catalogs.");
                StringBuffer sbf = new StringBuffer(sURL);
                sbf.append("ftcmd"); 
                sbf.append("="); 
                sbf.append("deInitSystem"); 
                sbf.append("&"); 
                sbf.append("username"); 
                sbf.append("="); 
                sbf.append(sUsername); 
                sbf.append("&"); 
                sbf.append("password"); 
                sbf.append("="); 
                sbf.append(sPassword); 
                sbf.append("&"); 
                sbf.append("deinitkey"); 
                sbf.append("="); 
                sbf.append("CSUNINSTALLER");
                String resp = Utilities.readURL(sbf.toString());
                if (m_actionManager.getConfig().isDebugOn())
                    log.info(classID + "deInitSystem()  Deinstalling system catalogs response: \n" + resp);
                // check to see if successful
                if (resp.indexOf("ERROR") != -1)
                  {
                    // Any occurrence of "ERROR" anywhere in the response text counts as failure.
                    bRC = false;
                  }
                else
                  {
                    bRC = true;
                  }
              }// end if
          }// end try
        catch (Exception e)
          {
            // Any exception, including the one a null URL causes in the StringBuffer constructor,
            // reports false.
            log.info(classID + "deInitSystem()  Exception Deinstalling system catalogs: \n" + e);
            bRC = false;
          }
        return bRC;
      }// end deinitSystemAction

    /**
     * Uses the DISPLAYTEXT parameter after variable resolution. The default text for the code
     * applies only when that resolved value is null. When htParams is null, sRC stays "" and no
     * default is used.
     */
    public String getActionDisplayName(String sAction, Hashtable htParams)
      {
        String sRC = "";
        Integer i;

        i = (Integer) m_htActions.get(sAction);
        if (htParams != null)
          { // resolve passed in value
            sRC = (String) htParams.get("DISPLAYTEXT");
            sRC = m_actionManager.replaceVariables(sRC);

            // log as trace if displaytext was found..
            if (ftUtil.goodString(sRC))
                LogFactory.getLog("com.fatwire.logging.cs.install").trace(
                        classID + "getActionDisplayName: Start: " + sRC);
          }// END - if (htParams != null)
        if (i != null && sRC == null)
          {
            switch (i.intValue())
              {
                case Constants.m_nActionCopyFile :
                case Constants.m_nActionCopyDirectory :
                    sRC = "Copying files...";
                    break;
                case Constants.m_nActionCreateDirectory :
                    sRC = "";
                    break;
                case Constants.m_nActionStopAppServer :
                    sRC = "";
                    break;
                case Constants.m_nActionStartAppServer :
                    sRC = "";
                    break;
                case Constants.m_nActionRegisterApplogics :
                    sRC = "Registering applogic...";
                    break;
                case Constants.m_nActionInitSystem :
                    sRC = "Initializing system catalog...";
                    break;
                case Constants.m_nActionImportCatalog :
                	sRC = "Importing catalog";
                    break;
                case Constants.m_nActionImportCatalogPackage :
                	sRC = "Importing catalog";
                    break;
                case Constants.m_nActionAppendClasspath :
                    sRC = "";
                    break;
                case Constants.m_nActionReadURL :
                    sRC = "Processing URL";
                    break;
                case Constants.m_nActionDeleteFile :
                    sRC = "Deleting Files";
                    break;
                case Constants.m_nActionDeleteFileList :
                    sRC = "Deleting Files";
                    break;
                case Constants.m_nActionDeleteDirectory :
                    sRC = "Deleting Files";
                    break;
                case Constants.m_nActionDeploy :
                case Constants.m_nActionFinishDeploy :
                case Constants.m_nActionDependentAppDeploy :
                    sRC = "Performing deployment now...";
                    break;
                case Constants.m_nActionRegisterDatasource :
                	sRC = "Register datasource now...";
                    break;
                case Constants.m_nActionFileReplaceVar :
                	sRC = "Setting up files...";
                    break;
                case Constants.m_nActionUpgradeProps :
                	sRC = "Upgrading ContentServer Properties...";
                    break;
                case Constants.m_nActionTestConnection :
                	sRC = "Testing connections...";
                    break;
                case Constants.m_nActionExecuteCommand :
                	sRC = "Executing command";
                    break;
                case Constants.m_nActionConfigureWARFile :
                    sRC = "Configuring third party war file...";
                    break;
                case Constants.m_nSiteSelectScreen :
                    sRC = "Choose a site from the Site Select Screen ...";
                    break;
                case Constants.m_nExtractCASInfoFromXMLFile :
                    sRC = "Extracting CAS information from SSOConfig ...";
                    break;
                case Constants.m_nAddNodeToXML :
                	sRC = "Adding node to xml file";
                    break;
                default :
                    sRC = "";
              }
          }
        return (sRC);
      }// END - getActionDisplayName

    /**
     * Always false; nothing is executed.
     */
    public boolean executeActionImmediately(String sAction, Hashtable htParams)
      {
        boolean bRC = false;
        // TODO implement this mechanism into the CS install GUI, which will
        // be the
        // execution foundation of the custom XML file (requires GUI mod for
        // reversability
        // code)

        return bRC;
      }

    public boolean copyFileAction(int nAction, Hashtable htParams)
      {
        return handler.copyFileAction(nAction, htParams);
      }
    
    public boolean deleteFileAction(int nAction, Hashtable htParams)
      {
    	return handler.deleteFileAction(nAction, htParams);
      }
    
    protected boolean createDirectoryAction(Hashtable htParams)
	    {
	      return createDirectory((String) htParams.get("DIRECTORY"));
	    }
    
    protected boolean fileReplaceVarAction(Hashtable htParams)
    {
    	return handler.fileReplaceVarAction(htParams);
    }
    
    protected boolean upgradePropsAction(Hashtable htParams)
    {
    	return handler.upgradePropsAction(htParams);        
    }

    /**
     * Logs that SETLOGFILE is unsupported and always returns true, so scripts that still use the
     * tag proceed.
     */
    protected boolean setLogPathAction(Hashtable htParams)
      {
        LogFactory.getLog("com.fatwire.logging.cs.install").warn(
                classID + "setLogPathAction: The tag: " + "SETLOGFILE"
                        + " is no longer supported.  Please update your xml.");
        return true;
      }// END - setLogPathAction

    /**
     * Only non-empty parameters are copied into the ht_* keys. The result is always true, because
     * stopAppServer only warns.
     */
    protected boolean stopAppServerAction(Hashtable htParams)
      {
        String sHost = (String) htParams.get("HOST");
        String sAppServerPath = (String) htParams.get("APPSERVERPATH");
        String sInstallDir = (String) htParams.get("INSTALLDIR");

        // send them off to "stopAppServer"
        Hashtable htAppServerParams = new Hashtable();

        // set the necessary keys/values in the hashtable.
        if (Utilities.goodString(sAppServerPath))
            htAppServerParams.put("ht_AppServerPath", sAppServerPath);

        if (Utilities.goodString(sHost))
            htAppServerParams.put("ht_Host", sHost);

        if (Utilities.goodString(sInstallDir))
            htAppServerParams.put("ht_InstallDir", sInstallDir);

        return stopAppServer(htAppServerParams);
      }// END - stopAppServerAction

    /*
     * In this method we're responsible for doing two things:
     * 1) pulling the data out of the hash table. 2) calling startAppServer with a hashtable....
     */

    protected boolean startAppServerAction(Hashtable htParams)
      {
        // prepare to retrieve data from a hashtable..
        String sHost = (String) htParams.get("HOST");
        String sAppServerPath = (String) htParams.get("APPSERVERPATH");
        String sWaitForRestart = (String) htParams.get("WAITFORRESTART");
        String sClasspath = (String) htParams.get("CLASSPATH");
        String sInstallDir = (String) htParams.get("INSTALLDIR");
        String sJavaHome = (String) htParams.get("JAVAHOME");
        // The parameter key is "DBHome", not upper case like the others.
        String sDBHome = (String) htParams.get("DBHome");

        String sServerType = (String) htParams.get("SERVERTYPE");

        // send them off to "startAppServer"
        Hashtable htAppServerParams = new Hashtable();

        // set the necessary keys/values in the hashtable.
        if (Utilities.goodString(sAppServerPath))
            htAppServerParams.put("ht_AppServerPath", sAppServerPath);

        if (Utilities.goodString(sHost))
            htAppServerParams.put("ht_Host", sHost);

        if (Utilities.goodString(sClasspath))
            htAppServerParams.put("ht_Classpath", sClasspath);

        if (Utilities.goodString(sWaitForRestart))
            htAppServerParams.put("ht_WaitForRestart", sWaitForRestart);

        if (Utilities.goodString(sInstallDir))
            htAppServerParams.put("ht_InstallDir", sInstallDir);

        if (Utilities.goodString(sDBHome))
            htAppServerParams.put("ht_DBHome", sDBHome);

        if (Utilities.goodString(sJavaHome))
            htAppServerParams.put("ht_JavaHome", sJavaHome);

        // satellite/non-satellite server case
        if (Utilities.goodString(sServerType))
            htAppServerParams.put("ht_ServerType", sServerType);

        // startAppServer reads only ht_ServerType from this table; the other keys travel along
        // unused there.
        return startAppServer(htAppServerParams);
      }// END - startAppServerAction

    protected String selectInstalledSitesWindowAction(Hashtable htParams)
      {
    	return selectInstalledSites(htParams);
      }//END - selectInstalledsitesWindowAction

    /**
     * The parameter names must match those required for code 37 in validateParameters. The result
     * is whatever extractCASInfoFromXML returns.
     */
    boolean extractCASInfoFromXMLFile(Hashtable htParams)
      {
        String filename = (String) htParams.get("FILE");
        String elementName = (String) htParams.get("ELEMENTNAME");
        String elementNameAttributeValue = (String) htParams.get("ELEMENTNAMEATTRIBUTEVALUE");
        String elementNameAttribute = (String) htParams.get("ELEMENTNAMEATTRIBUTE");
        String elementValueAttribute = (String) htParams.get("ELEMENTVALUEATTRIBUTE");

        /**
         * Create an instance of ExtractCASInfo Class and pass the required
         * parameters
         */
        ExtractCASInfo cas = new ExtractCASInfo(m_actionManager, filename, elementName, elementNameAttribute,
                elementNameAttributeValue, elementValueAttribute);

        /**
         * Call the method extractCASInfoFromXML() on the instance
         * "cas" of ExtractCASInfo Class
         */
        return cas.extractCASInfoFromXML();
      }//End - ExtractCASinfo

    boolean addNodeToXML(Hashtable htParams)
      {
        boolean bRC = false;
        String sourceFile = (String) htParams.get("SOURCE");
        String outputFile = (String) htParams.get("DESTINATION");
        String newNode = (String) htParams.get("NEWNODE");
        // A node is added only when SOURCE is an existing file and DESTINATION and NEWNODE are
        // non-empty; otherwise false is returned and no file is touched.
        if (ftUtil.isFile(sourceFile) && ftUtil.goodString(outputFile) && ftUtil.goodString(newNode))
            bRC = XMLUtil.addEntriesToXML(sourceFile, outputFile, newNode);

        return bRC;
      }//END - addNodeToXML

    protected boolean testConnectionAction(Hashtable htParams)
      {
        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        boolean bRC = false;
        String sHost = (String) htParams.get("HOST");
        String sUsername = (String) htParams.get("USERNAME");
        String sPassword = (String) htParams.get("PASSWORD");
        String sPort = (String) htParams.get("PORT");

        // When the ping is disabled in the config, the step passes without any network call.
        if (m_actionManager.getConfig().isDoPingDB())
          {
            String sTestURL = getTestURL(sHost); // TODO make configurable
            String sCatManURL = getAppServerURL(sHost); // TODO make
            // configurable
            log
                    .info(classID
                            + "testConnectionAction:  Testing user configuration and database connectivity.");

            // HOSTURL is set only when HOST is non-empty. postURL reads only URL, USERNAME,
            // PASSWORD and TEXT.
            Hashtable ht = new Hashtable();
            if (Utilities.goodString(sHost))
                ht.put("HOSTURL", sCatManURL);
            if (Utilities.goodString(sTestURL))
                ht.put("URL", sTestURL);
            if (Utilities.goodString(sUsername))
                ht.put("USERNAME", sUsername);
            if (Utilities.goodString(sPassword))
                ht.put("PASSWORD", sPassword);
            // The HelloCS page passes only if it contains this exact text.
            ht.put("TEXT", "It worked");
            // the "result" of the post is a boolean.
            // false = error
            // true = success
            boolean bTestConnect = postURL(ht);
            if (!bTestConnect)
              {
                log.error(classID + "testConnectionAction:  "
                        + "\nInstall was unable to run the HelloCS servlet."
                        + "\nInstallation has halted.");
              }
            else
              {
                log
                        .info(classID
                                + "testConnectionAction:  \nWeb Server and Application Server Configuration test finished successfully.");
                // do the db ping here now..

                log.info(classID + "testConnectionAction:  Attempting to Ping the Database.");
                // The database ping runs only after HelloCS answered correctly, and its result
                // becomes the step result.
                bRC = doPing(htParams);

                // build a detailed error string.
                if (!bRC)
                  {
                    String sDatabaseType = (String) htParams.get("DBTYPE");
                    String sDatabaseName = (String) htParams.get("DBNAME");
                    String sDSN = (String) htParams.get("DSN");
                    String sSource = (String) htParams.get("SOURCE");

                    // A DBNAME containing "Variables" is taken as an unresolved variable
                    // reference. The message then reports the DSN instead of host and port, and
                    // leaves out the database details.
                    boolean bGoodDBName = true;
                    String sDBInitError = "";

                    // change any type2 values to just "Oracle".

                    if (ftUtil.goodString(sDatabaseType)
                            && sDatabaseType.equalsIgnoreCase("OracleType2"))
                        sDatabaseType = "Oracle";

                    // make sure we're pulling variables.
                    if (sDatabaseName != null && sDatabaseName.indexOf("Variables") >= 0)
                      {
                        sDBInitError = "Database Ping was attempted with "
                                + sDSN + " as the DSN." + "\nThe URL that was"
                                + " passed in = " + sCatManURL + ".";
                        bGoodDBName = false;
                      }
                    else
                      {
                        sDBInitError = "Database Ping was attempted on "
                                + sHost + ":" + sPort
                                + ".\nThe URL that was" + " passed in = "
                                + sCatManURL + ".";
                      }

                    // make sure they aren't empty..
                    if (Utilities.goodString(sDatabaseType)
                            && Utilities.goodString(sDatabaseName)
                            && Utilities.goodString(sDSN) && bGoodDBName)
                      {
                        sDBInitError += "\nThe Database = "
                                + sDatabaseType + ". The DB Name = "
                                + sDatabaseName + " and the DB Hostname = "
                                + sSource + ".";
                      }

                    sDBInitError += "\nPlease Check your connection and property files settings.\n";
                    log.error(classID + "testConnectionAction: \n" + sDBInitError);

                    log.error(classID + "testConnectionAction:  "
                                    + "Install was unable to ping the database."
                                    + "\nInstallation has halted.");
                  }// END - if (!bRC) doPing
              }// END - else of (!bTestConnect)
          }
        else {
        
	        bRC = true;
	        log.info(classID + "testConnectionAction: The database was not pinged:  The Database Ping Utility was disabled via the install.ini file.");
        }
        return (bRC);
      }// END - testConnectionAction

    protected boolean initReinitAction(Hashtable htParams)
      {
        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        boolean bRC = false;
        String sHost = (String) htParams.get("HOST");
        String sUsername = (String) htParams.get("USERNAME");
        String sPassword = (String) htParams.get("PASSWORD");
        String sPort = (String) htParams.get("PORT");
        // TODO check usage of "ElementPath" may not be exact name...
        String sSharedDirectory = (String) htParams.get("ELEMENTPATH");
        String sReinit = (String) htParams.get("REINITIALIZE");
        log
            .info(classID
                    + "Initialization:  Testing user configuration and creating/verifying user tables.");
        // With initialization disabled in the config, bRC stays false and that is the value
        // returned.
        if (m_actionManager.getConfig().isDoInit())
          {
            log .info(classID + "initReinitAction:  \nContentServer Database Initialization beginning...");
            // For example, if getCgiPath returns "cs", sAssetDir is "/cs/aldeno_cs".
            String cgipath = "/" + getCgiPath(m_actionManager.getVariable("CSInstallDirectory"));
            String sAssetDir = cgipath + "/aldeno_cs";
            // System initialization passes no file directory, upload directory or ACL list. Rows
            // per post and thread count come from the config, the same as for catalog imports.
            CSPopEngine engine = new CSPopEngine(sHost, sUsername, sPassword);
            engine.setFileDirectory(null);
            engine.setUploadDirectory(null);
            engine.setACLList(null);
            engine.setRowsPerPost(m_actionManager.getConfig().getInstallRowsPerPost());
            engine.setThreadCount(m_actionManager.getConfig().getInstallThreads());
            StringBuffer sbError = new StringBuffer();
            StringBuffer sbOut = new StringBuffer();
            engine.setOutputBuffer(sbOut, sbError);
            String sURL = getAppServerURL(sHost);
            if (Utilities.goodString(sURL))
                engine.setURL(sURL);
            // TODO ask host for port. May be better or permissable to use
            // default
            int nPort = 80;
            // A missing or non-numeric PORT is logged and port 80 is used.
            try
              {
                nPort = Integer.parseInt(sPort);
              }
            catch (Exception exception)
              {
                log.error(classID + "initReinitAction: Exception caught: ", exception);
              }

            engine.setPort(nPort);
            // REINITIALIZE "true" in any case requests re-initialization; any other value,
            // including absent, requests a first-time init.
            bRC = engine.initReinitSystem(sAssetDir, sSharedDirectory,
                    "true".equalsIgnoreCase(sReinit));

            // if false was returned, an error occurred and the database
            // initilization failed.
            if (!bRC)
              {
                String sDatabaseType = (String) htParams.get("DBTYPE");
                String sDatabaseName = (String) htParams.get("DBNAME");
                String sDSN = (String) htParams.get("DSN");
                String sSource = (String) htParams.get("SOURCE");

                // The error message follows the same "Variables" rule as in testConnectionAction.
                boolean bGoodDBName = true;
                String sDBInitError = "";

                // change any type2 values to just "Oracle".
                if (ftUtil.goodString(sDatabaseType)
                        && sDatabaseType.equalsIgnoreCase("OracleType2"))
                    sDatabaseType = "Oracle";

                // make sure we're pulling variables.
                if (sDatabaseName != null && sDatabaseName.indexOf("Variables") >= 0)
                  {
                    sDBInitError = "Database Initialization Failed.\n"
                            + " Initialization was attempted with " + sDSN
                            + " as the DSN." + "\nThe URL that was"
                            + " passed in = " + sURL + ".";
                    bGoodDBName = false;
                  }
                else
                  {
                    sDBInitError = "Database Initialization Failed.\n"
                            + " Initialization was attempted on " + sHost
                            + ":" + sPort + ".\nThe URL that was"
                            + " passed in = " + sURL + ".";
                  }

                // make sure they aren't empty..
                if (Utilities.goodString(sDatabaseType)
                        && Utilities.goodString(sDatabaseName)
                        && Utilities.goodString(sDSN) && bGoodDBName)
                  {
                    sDBInitError += "\nThe Database = " + sDatabaseType
                            + ". The DB Name = " + sDatabaseName
                            + " and the DB Hostname = " + sSource + ".";
                  }

                sDBInitError += "\nPlease Check your connection and property files settings.\n";
                log.error(classID + "initReInitAction: " + sDBInitError);

                // get the stringbuffer from the "popengine"
                sbError = engine.getErrorOutputBuffer();

                // The pop engine's error buffer is read only on failure and logged after the
                // summary.
                log.error(classID + "initReInitAction:  Error received = " + sbError.toString());
              } // END - if bRC evaluates to false.
            else
                log.info(classID + "initReinitAction: ContentServer Database Initialization Completed Successfully.");
          } // END - if (m_actionManager.getConfig().isDoInit())
        else {	   
	        log.info(classID + "initReinitAction: The database was not initialized:  The Database Initialization was disabled via the install.ini file.");
        }
        return (bRC);
      } // END - initReinitAction

    protected boolean registerAppLogicsAction(Hashtable htParams)
      {
        LogFactory.getLog("com.fatwire.logging.cs.install").warn(
                classID + "registerAppLogicsAction: The tag: "
                        + "REGISTERAPPLOGICS"
                        + " is no longer supported.  Please update your xml.");
        return true;
      }

    /**
     * Reads and parses the catalog file, then posts its rows through CSPopEngine. With imports
     * disabled in the config it returns true without reading anything.
     */
    protected boolean importCatalogAction(Hashtable htParams)
      {

        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        String sHost = (String) htParams.get("HOST");
        String sUsername = (String) htParams.get("USERNAME");
        String sPassword = (String) htParams.get("PASSWORD");
        String sPort = (String) htParams.get("PORT");
        String sCatalog = (String) htParams.get("CATALOGFILE");
        String sLocalFileDirectory = (String) htParams
                .get("LOCALDATADIRECTORY");
        String sElementDirectory = (String) htParams.get("ELEMENTDIRECTORY");
        String sCreateOption = (String) htParams.get("CREATETABLE");
        String sMergePropertyFile = (String) htParams
                .get("MERGEPROPERTYFILE");
        String sACL = (String) htParams.get("ACL");

        String sEncoding = (String) htParams.get("ENCODING");

        boolean bRC = true;
        boolean bLocalDirOK = true;
        boolean bIgnoreErrors = false;

        log.info(classID + "importCatalogAction: Importing Catalog " + sCatalog);

        if (m_actionManager.getConfig().isDoImport())
          {
            // A LOCALDATADIRECTORY that is not an existing directory skips the import and is
            // logged as a warning.
            if (Utilities.goodString(sLocalFileDirectory))
              {
                File fileDir = new File(sLocalFileDirectory);
                if (!fileDir.isDirectory())
                  {
                    bLocalDirOK = false;
                    log.warn(classID + "importCatalogAction: Import Catalog Error: The upload directory: "
                                    + sLocalFileDirectory + " could not be found.");
                  }
                fileDir = null;
              }
            if (bLocalDirOK)
              {

                // The catalog is read with the ENCODING parameter. A null result fails the step
                // before any parsing.
                String sTableData = Utilities.readFile(sCatalog, sEncoding);

                if (sTableData == null)
                  {
                    log.error(classID + "importCatalogAction: problem reading catalog file. " + sCatalog);
                    bRC = false;
                  }
                if (bRC)
                  {
                    TableParser parser = new TableParser();
                    TableData tableData = parser.Parse(sTableData);
                    if (tableData == null)
                      {
                        log.error(classID + "importCatalogAction: problem parsing catalog file. " + sCatalog);
                        bRC = false;
                      }
                    if (bRC)
                      {

                        CSPopEngine engine = new CSPopEngine(sHost,
                                sUsername, sPassword);
                        engine.setFileDirectory(sLocalFileDirectory);
                        engine.setUploadDirectory(sElementDirectory);
                        engine.setCharacterEncoding(sEncoding);
                        engine .setRowsPerPost(m_actionManager.getConfig().getInstallRowsPerPost());
                        engine.setThreadCount(m_actionManager .getConfig().getInstallThreads());
                        // TODO if macros ${prefix} are used and no ACL,
                        // will the
                        // resolution still work?
                        // TODO should all variables be resolved?
                        if (Utilities.goodString(sACL))
                            engine.setACLList(sACL);
                        else
                            engine.setACLList(null);
                        // CREATETABLE "true" creates tables and reports creation errors, and
                        // "false" leaves creation off. Any other value, including an absent tag,
                        // creates tables and ignores creation errors.
                        if ("true".equalsIgnoreCase(sCreateOption))
                            engine.setCreateTable(true);
                        else if (!"false".equalsIgnoreCase(sCreateOption))
                          {
                            // only create table and
                            // ignore errors when using omitted tag in
                            // xml file...
                            // (otherwise user should receive error)
                            engine.setCreateTable(true);
                            engine.setIgnoreTableCreateErrors(true);

                          }

                        String sURL = getAppServerURL(sHost);
                        // TODO ask host for port. May be better to use
                        // default
                        int nPort = 80;
                        // Same port rule as initialization: a missing or non-numeric PORT is
                        // logged and 80 is used.
                        try
                          {
                            nPort = Integer.parseInt(sPort);
                          }
                        catch (Exception exception)
                          {
                            log.error(classID + "initReinitAction: Exception caught: ", exception);
                          }
                        if (Utilities.goodString(sURL))
                            engine.setURL(sURL);
                        engine.setPort(nPort);

                        // check for merge property file
                        if (Utilities.goodString(sMergePropertyFile))
                            engine
                                    .setMergePropertyFile(sMergePropertyFile);
                        // The engine writes its progress here, and it is logged after doIt
                        // whatever the outcome.
                        StringBuffer sbPopOutput = new StringBuffer();
                        engine.setOutputBuffer(sbPopOutput);
                        // import the catalog
                        bRC = engine.doIt(tableData);

                        // log the output we received if any.
                        String sReturnedOutput = sbPopOutput.toString();
                        log.info(classID + "importCatalogAction: Importing... " + "\n" + sReturnedOutput);
                      }
                  }
              } // END - if bLocalDirOK
            // log any error encountered during the import.
            if (!bRC)
              {
                String sErrorMessage = (String) htParams.get("ERRORMESSAGE");
                if (Utilities.goodString(sErrorMessage))
                  {
                    if (sErrorMessage.indexOf("Variables") >= 0)
                        sErrorMessage = m_actionManager.replaceVariables(sErrorMessage);
                    log.error(classID + "importCatalogAction: Error encountered: " + sErrorMessage);
                  }

                // check to see if they're allowing us to ignore errors..
                // if so, set bRC back to "true".

                if ("true".equalsIgnoreCase((String) htParams
                        .get("IGNOREERRORS")))
                    bIgnoreErrors = true;
                // IGNOREERRORS "true" in any case turns a failed import into success after
                // logging, so later steps still run.
                if (bIgnoreErrors)
                  {
                    log.error(classID + "importCatalogAction: Ignoring importcatalog error...");
                    bRC = true;
                  }
              }// END - if !bRC)
          } // END: if (m_actionManager.getConfig().isDoImport())
        else
          {
        	log.info(classID + "importCatalogAction: The catalog " + sCatalog + " was not imported:  Imports were disabled via the install.ini file.");
          }

        return bRC;
      }

    /**
     * Builds CatalogMoverEngine command-line arguments. For example, HOST "h", CATALOGFILE "p.zip"
     * and USERNAME "u" give ["-x","import_all","-s","h","-f","p.zip","-u","u"]. Each optional flag
     * follows only for a non-empty value.
     */
    protected boolean importCatalogPackageAction(Hashtable htParams)
      {
        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        // command line arguments for import catalog package
        // -x = mode (import/export)
        // -s = host
        // -u = username
        // -p = password
        // -f = fileName/packageName/package.zip
        // -c = elementDirectory (maps to upload directory)

        // Optional args
        // -i = MergePropertyFile
        // -b = hostURL

        // get required arguments
        String sHost = (String) htParams.get("HOST");
        String sUsername = (String) htParams.get("USERNAME");
        String sPassword = (String) htParams.get("PASSWORD");
        String sCatalog = (String) htParams.get("CATALOGFILE");
        String sElementDirectory = (String) htParams.get("ELEMENTDIRECTORY");

        // get optional parameters
        String sMergePropertyFile = (String) htParams.get("MERGEPROPERTYFILE");
        String sHostURL = (String) htParams.get("HOSTURL");
        String sEncoding = (String) htParams.get("ENCODING");

        // define return code and error flag
        boolean bRC = true;
        boolean bIgnoreErrors = false;

        log.info(classID + "importCatalogPackage.  " + "Importing Package: " + sCatalog);

        // check for imports disabled
        if (m_actionManager.getConfig().isDoImport())
          {
            // build command line arguments
            ArrayList oCommands = new ArrayList();

            // static mode
            oCommands.add("-x");
            oCommands.add("import_all");

            // host parameter
            oCommands.add("-s");
            oCommands.add(sHost);

            // file parameter
            oCommands.add("-f");
            oCommands.add(sCatalog);

            if (Utilities.goodString(sUsername))
              {
                oCommands.add("-u");
                oCommands.add(sUsername);
              }
            if (Utilities.goodString(sPassword))
              {
                oCommands.add("-p");
                oCommands.add(sPassword);
              }
            if (Utilities.goodString(sElementDirectory))
              {
                oCommands.add("-c");
                oCommands.add(sElementDirectory);
              }

            // optional parameters
            if (Utilities.goodString(sMergePropertyFile))
              {
                oCommands.add("-i");
                oCommands.add(sMergePropertyFile);
              }
            if (Utilities.goodString(sHostURL))
              {
                oCommands.add("-b");
                oCommands.add(sHostURL);
              }

            // convert commands to string array
            String[] sArgs = (String[]) oCommands
                    .toArray(new String[oCommands.size()]);

            // define initial error object
            FTError ftErr = null;

            try
              {
                // process command
                CatalogMoverEngine eng = new CatalogMoverEngine(sArgs);

                // do import
                ftErr = eng.processCommand();
              }
            catch (Exception e)
              {
                log.error(classID + "importCatalogPackage.  " + "Import Package Exception: ", e);
                bRC = false;
              }

            // check status of imports
            if (bRC && (ftErr.GetBoolError() && ftErr.GetIntError() == 0))
              {
                // Reached only when no exception occurred and the returned FTError has
                // GetBoolError() true with GetIntError() zero. Every other combination is a
                // failure.
                log .info(classID + "importCatalogPackage.  " + "Import Package Success for: " + sCatalog);
                bRC = true;
              }
            else
              {
                bRC = false;
              }

            // log any errors from imports
            if (!bRC)
              {
                // ftErr is null after an exception; in that case only the ERRORMESSAGE text, if
                // any, is logged.
                String sError = ftErr != null ? ftErr.GetStringError() : null;

                if (Utilities.goodString(sError))
                    log.error(classID + "importCatalogPackageAction: Error encountered: " + sError);

                // get error message
                String sErrorMessage = (String) htParams.get("ERRORMESSAGE");

                // log error
                if (Utilities.goodString(sErrorMessage))
                  {
                    if (sErrorMessage.indexOf("Variables") >= 0)
                        sErrorMessage = m_actionManager.replaceVariables(sErrorMessage);
                    log.error(classID + "ImportCatalogPackage: Error encountered:  " + sErrorMessage);
                  }

                // check to see if they're allowing us to ignore errors..
                // if so, set bRC back to "true".
                if ("true".equalsIgnoreCase((String) htParams.get("IGNOREERRORS")))
                  {
                    bIgnoreErrors = true;
                  }

                // IGNOREERRORS works the same as in importCatalogAction.
                if (bIgnoreErrors)
                  {
                    log.error(classID + "importCatalogPackageAction: Ignoring Error in ImportCatalogPackage....");
                    bRC = true;
                  }
              }
          } // END: if (m_actionManager.getConfig().isDoImport())
        else
          {
        	log.info(classID + "importCatalogPackageAction: The catalog " + sCatalog + " was not imported:  Imports were disabled via the install.ini file.");
          }

        return bRC;
      }//END - importCatalogPackage

    protected boolean appendToClasspathAction(Hashtable htParams)
      {
        LogFactory.getLog("com.fatwire.logging.cs.install").warn(
                classID + "appendToClasspathAction: The tag: "
                        + "APPENDTOCLASSPATH"
                        + " is no longer supported.  Please update your xml.");
        return true;
      }

    /**
     * Silent mode shows nothing and returns NO_OPTION, so callers see a "no" answer. The question
     * plus SilentResponse is logged and also printed.
     */
    public static int displayConfirmDialog(Component parent, String sQuestion,
            String sHeading)
      {

        int nRC = JOptionPane.NO_OPTION;
        if (!isSilent)
          {
            nRC = JOptionPane.showConfirmDialog(parent, sQuestion, sHeading,
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null);
          }// END - if(!isSilent)
        else
          {

            LogFactory.getLog("com.fatwire.logging.cs.install").info(
                    sQuestion + SilentResponse);
            // in case logger is not printing
            System.out.println(sQuestion + SilentResponse);
          }// END - else Silent Mode

        return nRC;
      }// END - displayConfirmDialog

    /**
     * Uses the static install dialog frame as parent, so setInstallDialog must have run before any
     * non-silent call.
     */
    public static void displayPopupDialog(String sTitle, String sText, int nType)
      {
        if (!isSilent)
          {
            new JOptionPane();
            JOptionPane.showMessageDialog(m_installDialog.getJFrame(), sText,
                    sTitle, nType);
          }
        else
          {
            // in case logger is not printing
            System.out.println(sText);
            LogFactory.getLog("com.fatwire.logging.cs.install").info(sText);
          }// END - log if Silent Mode
      }// END - displayPopupDialog

    protected boolean popUpDialog(Hashtable htParams)
      {
        String sText = (String) htParams.get("TEXT");
        String sTitle = (String) htParams.get("TITLE");
        String sPlatform = (String) htParams.get("PLATFORM");
        // Does nothing unless PLATFORM matches the running platform as ActionHandler decides. The
        // result is always true, so a popup never fails a step.
        if (runMethodForPlatform(sPlatform))
          {
            sText = Utilities.osSafeSpec(sText);
            // Two checks apply: the config's display flag here, and the static isSilent flag
            // inside displayPopupDialog.
            if (m_actionManager.getConfig().isDisplay())
              {
                displayPopupDialog(sTitle, sText, JOptionPane.WARNING_MESSAGE);
              }
            else
              {
                LogFactory.getLog("com.fatwire.logging.cs.install").info(
                        sText);
              }// END - if isDisplay
          }// END - if(runMethodForPlatform(sPlatform))

        return true;
      }// END - popUpDialog

    protected String suppressPasswords(String url)
      {
        return (ActionHandler.suppressPasswords(url));
      }// END - suppressPasswords

    /**
     * Sends a GET to URL with a 30-second timeout. It succeeds only when FormPoster reports error
     * 0, the HTTP status is 200, and, if TEXT is given, the response contains it. HOSTURL in the
     * table is ignored. The outcome text passes through suppressPasswords before it is logged.
     */
    protected boolean postURL(Hashtable htParams)
      {
    	String sText = (String) htParams.get("TEXT");
        String sURL = (String) htParams.get("URL");
        String sUsername = (String) htParams.get("USERNAME");
        String sPassword = (String) htParams.get("PASSWORD");
        String response = null;
        int index = -1;
        boolean bRC = false;
        String sReturnString = "";

        // get a formposter object.
        FormPoster myFormPoster = new FormPoster();
        myFormPoster.reset();

        // set the timeout to 30 seconds (30,000 milliseconds)
        myFormPoster.setTimeout(30000);

        // set the url.
        myFormPoster.setURL(sURL);

        try
          {
            // setAction can throw. A failure here returns false before any request is sent.
            myFormPoster.setAction("GET");
          }//END try
        catch (Exception e)
          {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(
                    classID + "postURL: Invalid action set.  Exception caught: ",
                    e);
            return (false);
          }//END catch

        // do the post.
        myFormPoster.post();

        // get the response from the formposter.
        response = myFormPoster.getResponse();

        // if nothing comes back in the response string, then we have
        // bigger problems so flag it as a failure.
        if (!Utilities.goodString(response))
          {
            sReturnString = "postURL:  PostURL failed"
                    + " for " + sURL + " \n"
                    + ":: ERROR = No response was received from the server";
          }//END if
        else
          { // a response was received.. evaluate it & log any errors.
            // if there were any errors (0 means success)...
            int iFPError = myFormPoster.getLastError();
            // get the error string from the formposter object.
            String fpError = myFormPoster.getLastErrorStr();

            // Error and status codes are examined only when a non-empty response body arrived. An
            // empty body fails with "No response" whatever the status.
            if (iFPError == 0)
              {

                // if success, most likely the number we get back will be a 200.
                int iHTTPSC = myFormPoster.getHTTPStatusCode();

                if (iHTTPSC == HttpURLConnection.HTTP_OK)
                  {
                    // make sure the correct text came back in the web page...

                    if (sText != null)
                      {
                        // looking for a string...
                        index = response.indexOf(sText);
                        if (index == -1)
                          {
                            // this means we were expecting a success
                            // string but we didn't get it back in the
                            // response.
                            sReturnString = "postURL:  PostURL failed"
                                    + " for " + sURL + " \n\n"
                                    + ":: ERROR = The page was posted, but the success string was not found in the response."
                                    + "\n\nThe response that was received = \n"
                                    + response;
                          }//END if
                        else
                          { // this is perfect..
                            sReturnString = "postURL:  PostURL success"
                                    + " for " + sURL;
                            bRC = true;
                          }// END -else
                      }// END - if (sText != null)
                    else
                      { // we didn't expect a string in the page so
                        // simply return "true"..
                        sReturnString = "postURL:  PostURL success"
                                + " for " + sURL;
                        bRC = true;
                      }//END else
                  }//END - if (iHTTPSC == 200)
                else
                  { // this is an "error" state.
                    // Codes 404, 504 and 500 get specific hints. Every other non-200 code,
                    // redirects included, falls to the generic HelloCS message.
                    switch (iHTTPSC)
                      {
                        case HttpURLConnection.HTTP_NOT_FOUND :// Page not found.
                            sReturnString = "postURL:  PostURL failed"
                                    + " for " + sURL + " \n\n"
                                    + ":: ERROR = Could not connect find the page specified. "
                                    + "\nPlease verify the following:"
                                    + "\n1) The application server is running."
                                    + "\n2) The servlets have been registered/deployed properly. "
                                    + "\n3)The web server plugin is configured properly."
                                    + "\n\nThe response that was received = \n"
                                    + response;
                            break;
                        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT :// gateway timeout.
                            sReturnString = "postURL:  PostURL failed"
                                    + " for " + sURL + " \n\n"
                                    + ":: ERROR = Could not connect to Application Server"
                                    + "\nPlease verify the following:"
                                    + "\n1) The application server is running."
                                    + "\n2) The servlets have been registered/deployed properly. "
                                    + "\n3)The web server plugin is configured properly."
                                    + "\n\nThe response that was received = \n"
                                    + response;
                            break;
                        case HttpURLConnection.HTTP_INTERNAL_ERROR :// internal server error.
                            sReturnString = "postURL:  PostURL failed"
                                    + " for " + sURL + " \n\n"
                                    + ":: ERROR = Server Error."
                                    + "\nPlease verify the following:"
                                    + "\n1) The application server is running."
                                    + "\n2) The servlets have been registered/deployed properly. "
                                    + "\n3)The web server plugin is configured properly."
                                    + "\n\nThe response that was received = \n"
                                    + response;
                            break;
                        default :
                            sReturnString = "postURL:  PostURL failed"
                                    + " for " + sURL + " \n\n"
                                    + ":: ERROR = \n"
                                    + "Install was unable to run the HelloCS servlet."
                                    + "\n\n"
                                    + "Possible reasons for this failure are: "
                                    + " \n1) The web server is not running."
                                    + "\n2) The application server is not running."
                                    + "\n3) The web server plugin is not configured properly."
                                    + "\n4) The servlets have not been properly registered."
                                    + "\n\nThe response that was received = \n"
                                    + response;
                            break;
                      }//END switch
                  }//END else inner
              }//END if
            // else in case there was any reported error
            else
              {
                // Codes -1 and -4 get connection messages that include the FormPoster error
                // string. Other codes use the generic message with the response body.
                switch (iFPError)
                  {
                    case -1 : // host could not be connected to..
                        sReturnString = "postURL:  PostURL failed"
                                + " for " + sURL + "\n\n"
                                + ":: ERROR = Could not connect to the Web Server."
                                + "\n\nThe response received = " + fpError;
                        break;
                    case -4 :

                        sReturnString = "postURL:  PostURL failed"
                                + " for " + sURL + "\n\n"
                                + ":: ERROR = Could not connect to Web Server or Application Server."
                                + "\n\nThe response received = " + fpError;
                        break;
                    default :
                        sReturnString = "postURL:  PostURL failed"
                                + " for " + sURL + " \n\n"
                                + ":: ERROR = \n"
                                + "Install was unable to run the HelloCS servlet."
                                + "\n\n"
                                + "Possible reasons for this failure are: "
                                + " \n1) The web server is not running."
                                + "\n2) The application server is not running."
                                + "\n3) The web server plugin is not configured properly."
                                + "\n4) The servlets have not been properly registered."
                                + "\n\nThe response that was received = \n"
                                + response;
                        break;
                  }// END switch
              } // END else outer
          }// END outmost else

        // log the error (or success) encountered.
        LogFactory.getLog("com.fatwire.logging.cs.install").info(
                classID + suppressPasswords(sReturnString));

        // cleanup the formposter
        myFormPoster.reset();

        // return the found/not found result.
        return (bRC);
      }

    /**
     * Runs the EXECUTECOMMAND action with NAME "CLEANDATABASE" and returns doAction's result; that
     * call also creates the handler if needed.
     */
    public boolean cleandatabase()
      {
        Hashtable htArgs = null; // argument hash
        htArgs = new Hashtable();
        htArgs.put("NAME", "CLEANDATABASE");
        Map hmReadURLArgs = new HashMap(); 
        // url argument hash
        hmReadURLArgs.put("USERNAME", "Variables.CSInstallAccountName");
        // These values are variable names such as "Variables.CSConnectStringInstall", not resolved
        // values.
        hmReadURLArgs.put("PASSWORD", "Variables.CSInstallAccountPassword");
        hmReadURLArgs.put("DISPLAYTEXT", "Dropping all the database tables");
        hmReadURLArgs.put("URL", "Variables.CSConnectStringInstall");
        htArgs.put("ARGUMENT", hmReadURLArgs);
        return this.doAction("EXECUTECOMMAND", htArgs, null);
      }// END - cleandatabase

    public String testcs()
      { // it does not have anything to do with install only returns a string
        // to the test button, tests the connections of the servers.
        String strMessage = "";
        String strDBPermissionURL = "";
        boolean bHelloCS = false;
        boolean bPingDB = false;
        boolean bDBPermission = false;
        boolean bSetJSPRoot = false;

        // An exception is logged and whatever strMessage holds is returned. That is "" when the
        // exception comes before the status text is built.
        try
          {
            // HelloCS test
            String sTestURL = getTestURL();
            // Order matters here. The database ping runs only after HelloCS passed, and
            // getInstallerURL adds the DSN argument only when the ping passed. A null permission
            // URL (no aldeno.ini, or cc.security true) makes configTestURL count the
            // permission test as passed. A failed HelloCS then forces the permission result to
            // failed below.
            bHelloCS = configTestURL(m_htActions, sTestURL);
            // Ping DB test
            if (bHelloCS)
                bPingDB = doPing(m_htActions);
            // DB permissions test
            String strURL = getInstallerURL(bPingDB);

            // if strURL returns null then it will skip
            // the test
            bDBPermission = configTestURL(m_htActions, strURL);
            if (!bHelloCS)
              {
                // we failed before the check,
                // so we shouldn't see that this test passed..
                bDBPermission = false;
              }// END - if (!bHelloCS)

            // build the status message
            String sinstalltype = m_actionManager.getVariable("CSInstallType");
            // For an install type equal to "upgrade" in any case, the third line is labelled "DB
            // Permissions , CS Login". A typical result reads "\nThe status is as follows
            // :\nHelloCS is successful.\nPing DB has failed.\nDB Permissions has failed."
            String sDBPermissions = "DB Permissions";
            String sCSLogin = " , CS Login";
            if (sinstalltype != null
                    && sinstalltype.compareToIgnoreCase("upgrade") == 0)
            
                sDBPermissions += sCSLogin;
            strMessage = "\nThe status is as follows :";
            strMessage = addStringStatus(bHelloCS, strMessage, "HelloCS");

            strMessage = addStringStatus(bPingDB, strMessage, "Ping DB");

            strMessage = addStringStatus(bDBPermission, strMessage,
                    sDBPermissions);

            // The hint pointing at the log directory is appended only when at least one of the
            // three checks failed.
            if (!bHelloCS || !bPingDB || !bDBPermission)
              { // Atleast one of the tests Failed.
                String CSInstallDir = m_actionManager
                        .getVariable("CSInstallDirectory");
                strMessage = strMessage + "\n"
                        + "Please Check the log file located under "
                        + CSInstallDir + " for details.";
              }
          }// END - try
        catch (Exception e)
          {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(
                    classID + "Exception caught :  ", e);
          }// END - catch
        return strMessage;
      }// END - testcs

    private String addStringStatus(boolean bStatus, String strMessage,
            String strElement)
      {
        strMessage = strMessage + "\n" + strElement;
        if (bStatus)
          {
            strMessage = strMessage + " is successful.";
          }
        else
          {
            strMessage = strMessage + " has failed.";
          }
        return strMessage;
      }// END - addStringStatus

    /**
     * Posts to a "simple url" without need for CS install pages.
     * 
     * the "server", "username" and "password" values are used as parameters and are not expected for this...
     * 
     * "It worked" is used as the text to check against in the doc.
     * 
     * TODO strings need testing error handling
     */
    protected boolean configTestURL(Hashtable htParams, String sURL)
      {
        // A non-empty URL is posted and must return a page containing "It worked". An empty or
        // null URL counts as passed, which is how testcs skips the permission test. An exception
        // from postURL returns false.
        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        
        String sHost = (String) htParams.get("HOST");
        String sUsername = (String) htParams.get("USERNAME");
        String sPassword = (String) htParams.get("PASSWORD");
        // TODO is the following a "port" or an "IP"?
        String sPort = (String) htParams.get("PORT");

        // HOSTURL is computed and stored, but postURL does not read it.
        String sCatManURL = getAppServerURL(sHost); // TODO make configurable
        Hashtable ht = new Hashtable();
        if (Utilities.goodString(sHost))
            ht.put("HOSTURL", sCatManURL);
        if (Utilities.goodString(sURL))
          {
            ht.put("URL", sURL);
            if (Utilities.goodString(sUsername))
                ht.put("USERNAME", sUsername);
            if (Utilities.goodString(sPassword))
                ht.put("PASSWORD", sPassword);
            ht.put("TEXT", "It worked");
            // the "result" of the post is a boolean.
            // false = error
            // true = success
            try
              {
                return postURL(ht);
              }
            catch (Exception e)
              {
                log.error(classID + "ConfigTestURL: Exception caught: ", e);
              }// END - catch
          }// END - if (Utilities.goodString(sURL))
        else
          {
            // no url was given, so this test
            // is treated as passed..
            return true;
          }// END - else
        return false;
      }// END - configTestURL

    protected boolean doPing(Hashtable htParams)
      {

        Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
        boolean bRC = false;
        boolean bFoundIt = false;
        FormPoster fp = new FormPoster();
        String sErrorString = "";

        String sHost = (String) htParams.get("HOST");
        String sUsername = (String) htParams.get("USERNAME");
        String sPassword = (String) htParams.get("PASSWORD");
        // TODO is the following a "port" or an "IP"?
        String sPort = (String) htParams.get("PORT");

        String sReinit = (String) htParams.get("REINITIALIZE");

        String sCatManURL = getAppServerURL(sHost); // TODO make configurable

        // With REINITIALIZE "true" in any case, the poster logs in with the given credentials
        // before the ping, using the shared ftStatus field. reset clears that request so the ping
        // below is posted on its own.
        if ("true".equalsIgnoreCase(sReinit))
          {
            fp.setURL(sCatManURL);
            fp.login(true, ftStatus, sUsername, sPassword);
            fp.reset();
          }

        // Posts ftcmd=pingdb to CatalogManager with assetDir, for example "/cs/aldeno_cs"
        // when getCgiPath gives "cs".
        fp.setURL(sCatManURL);
        fp.addTextValue("ftcmd", "pingdb");
        String cgipath = "/" + getCgiPath(m_actionManager.getVariable("CSInstallDirectory"));
        fp.addTextValue("assetDir", cgipath + "/aldeno_cs");

        // TODO ask host for port. May be better to use default
        int nPort = 80;
        try
          {
            // if the port is null then the port is taken from the url
            if (sPort != null)
              {
                nPort = Integer.parseInt(sPort);
              }// END -if (sPort != null)
            else
              {
                URL url = new URL(sCatManURL);
                // No need to set the port if it is -1.
                if (url.getPort() != -1)
                {
                    nPort = url.getPort();
                }
              }//END - else
          }//END try
        catch (Exception exception)
          {
            log.error(classID + "doPing: Exception caught: ", exception);
          }//END catch

        fp.setPort(nPort);
        // A failed post logs and returns false at once.
        if (!fp.post())
          {
            sErrorString = "doPing:  Database Ping Failed."
                    + " (Post Error)"
                    + "\nMake sure your application server and web server are running.";
            log.error(classID + sErrorString);
            if ("true".equalsIgnoreCase(sReinit))
              { // Reset the logged in status in case of re-initialization of the system
                fp.setURL(sCatManURL);
                fp.login(false, ftStatus, null, null);
                fp.reset();
              }
            return (false);
          }//END if
        else
          {
            String sResponse = fp.getResponse();
            ftStatusCode sc = new ftStatusCode();
            sc.setFromData(sResponse);
            boolean bContinue = true;
            while (bContinue)
              {
                // Walks the status entries parsed from the pingdb response until one has error ID
                // 13 or setNextError reports no more entries. Only that entry decides the outcome;
                // entries with any other ID are skipped.
                if (sc.getErrorID() == ftErrors.pingDBAck)
                  {
                    bContinue = false;
                    bFoundIt = true;
                    // On success the method returns at once. Otherwise the extended code and text
                    // in the status parameters select the message.
                    if (sc.getResult())
                      { // ftcmd=pingdb returns true on success
                        sErrorString = "doPing:  Database Ping Successful."
                                + "   ";
                        log.info(classID + sErrorString);
                        if ("true".equalsIgnoreCase(sReinit))
                          { // Reset the logged in status in case of re-initialization of the system
                            fp.setURL(sCatManURL);
                            fp.login(false, ftStatus, null, null);
                            fp.reset();
                          }
                        return true;
                      }//END if
                    else
                      {
                        Hashtable ht = sc.getParamHash();
                        if (ht == null)
                            continue; // TODO is this right?

                        String sXErrorCode = (String) ht.get("extendederrorcode");
                        String sXErrorText = (String) ht.get("extendederrortext");

                        // Stays -3407 when the extended code is missing or not numeric. That value
                        // matches none of the cases, so the switch falls to the unknown-error
                        // message.
                        int nXErrorCode = -3407;
                        try
                          {
                            nXErrorCode = Integer.parseInt(sXErrorCode);
                          }//END try
                        catch (Exception exception)
                          {
                            log.error(classID + "doPing: Exception caught: ", exception);
                          }//END catch
                        switch (nXErrorCode)
                          {
                            case ftErrors.errDBInstant :
                            case ftErrors.errDBNoClass : // error maybe from a jdbc driver/class
                            case ftErrors.errDBIAccess :
                                sErrorString = "doPing:  Database Ping Failed: "
                                        + " Problem initializing database driver."
                                        + "\n"
                                        + " Check that the cs.dsn property is correct and that your database drivers are in the classpath.";
                                break;
                            case ftErrors.errDBFetchConn : // connection error
                                sErrorString = "doPing:  Database Ping Failed: "
                                        + " Problem establishing a connection to the database."
                                        + "\n\n"
                                        + "1) Check that the cs.dsn, "
                                        + "cs.privuser and cs.privpassword properties are correct. "
                                        + "\n"
                                        + "2) Verify the JNDI data source.";
                                break;
                            case ftErrors.errDBLookup : // JNDI lookup failure
                                sErrorString = "doPing:  Database Ping Failed: "
                                        + " JDNI lookup failed.\n"
                                        + " Check that cs.dsn is properly specified"
                                        + " and verify that your datasource has been"
                                        + " created properly.\n";
                                break;

                            default : // bad db
                                sErrorString = "doPing:  Database Ping Failed"
                                        + " due to an unknown error.\n";
                                break;
                          }//END switch

                        // include the extendederrortext if it was received.
                        if (Utilities.goodString(sXErrorText))
                          {
                            sErrorString += "\n\n"
                                    + "The extended error returned = "
                                    + "\n" + sXErrorText;
                          }//END if

                      }//END else
                  }//END outermost if
                else
                  {       
                    bContinue = sc.setNextError();
                  }//END else
              }//END while

            // No entry with ID 13 means the response held no pingdb status, so the raw response is
            // logged.
            if (!bFoundIt)
              {
                sErrorString = "doPing:  Database Ping Failed"
                        + ".\nMake sure your application server and web server are running.\n"
                        + " Response received = " + sResponse;
                log.error(classID + sErrorString);
              }//END if
            log.error(classID + sErrorString);
          }//END else
        if ("true".equalsIgnoreCase(sReinit))
          { // Reset the logged in status in case of re-initialization of the system
            fp.setURL(sCatManURL);
            fp.login(false, ftStatus, null, null);
            fp.reset();
          }
        // bRC is never set to true in this method. The only true result is the early return on a
        // successful ping, so every other path, including a found but failed status, reports
        // false.
        return (bRC);
      }//END - doPing

    /**
     * Only logs that the method is unimplemented and returns true whatever the platform; FILENAME
     * is not used.
     */
    protected boolean runScript(Hashtable htParams)
      {
        String sFilename = (String) htParams.get("FILENAME");
        String sPlatform = (String) htParams.get("PLATFORM");

        LogFactory.getLog("com.fatwire.logging.cs.install").warn(
                classID + "runScript: Method not yet implemented.");
        // TODO RUNSCRIPT USE RUNMETHOD...TEST CALL
        // ?? must make sure updates to parameters are noted to the action
        // manager
        if ("NT".equalsIgnoreCase(sPlatform) && !m_bOSNT)
            return true;
        if ("UNIX".equalsIgnoreCase(sPlatform) && m_bOSNT)
            return true;

        return true;
      }

    /**
     * Events delivered to this engine are ignored; listeners registered below receive the
     * notifyListeners events instead.
     */
    public void actionPerformed(ActionEvent event)
      {
        // default behavior is to do nothing
      }

    /**
     * AWTEventMulticaster chain; it is null while no listener is registered.
     */
    protected ActionListener listeners = null;

    /**
     * Synchronized so that a concurrent add and remove cannot lose an update to the chain.
     */
    public synchronized void addActionListener(ActionListener actionListener)
      {
        listeners = AWTEventMulticaster.add(listeners, actionListener);
      }

    public synchronized void removeActionListener(ActionListener actionListener)
      {
        listeners = AWTEventMulticaster.remove(listeners, actionListener);
      }


    /**
     * Delivers the command synchronously on the calling thread. With no listener, the null chain
     * throws and the catch logs it, so callers never see an exception from here.
     */
    protected void notifyListeners(String actionCommand)
      {

        try
          {
            // The event source is a blank AWT Event, not this engine, so listeners get nothing
            // useful from getSource.
            ActionEvent e = new ActionEvent(new Event("", 0,
                    ""), ActionEvent.ACTION_PERFORMED, actionCommand);
            listeners.actionPerformed(e);
          }// END - try
        catch (Exception e)
          {
            LogFactory.getLog("com.fatwire.logging.cs.install").error(
                    classID + "notifyListeners.  " + "Exception caught: ", e);
          }// END - catch

      }// END - notifyListeners
    
    private void setInstallSteps(int steps)
      {
        installSteps = steps;

      }// END - set Install Steps

    public int getInstallStepCount()
      {
        return installSteps;
      }// END get Install Steps

    /**
     * The task is stored before notifying, so a listener calling getInstallTask during
     * STEP_COMPLETED sees the new value.
     */
    protected void setInstallTask(String task)
      {
        installTask = task;
        notifyListeners("STEP_COMPLETED");
      }// END -- setInstallTask

    public String getInstallTask()
      {

        return installTask;
      }// END - getInstallTask

    // Empty folder whose path is passed as argument
    public boolean postCleanup(String sDir)
      {
        // Any non-zero code from Utilities.emptyFolder counts as failure.
        boolean status = true;
        int myErr = Utilities.emptyFolder(sDir, false);
        if (myErr != 0)
            status = false;
        return status;
      }

    /**
     * This is a place holder for DeploySystem so that we call the method without fear
     * of implementation in this class. Every action handler should implement this action.
     * 
     * @param ht
     * @return boolean
     */
    public boolean deployPortletAction(Hashtable ht)
      {
        return true;
      }// End of deployPortlet

    /**
     * This is a place holder for DeploySystemFiles so that we call the method without fear
     * of implementation in this class. Every action handler should implement this action.
     * 
     * @param ht
     * @return boolean
     */
    public boolean deployFilesAction(Hashtable ht)
      {
        return true;
      }// End of deployFiles

    /**
     * This is a place holder for DeployDirectory so that we call the method without fear of
     * implementation in this class. Every action handler should implement this action.
     * 
     * @param ht
     * @return boolean
     */

    public boolean deployDirAction(Hashtable ht)
      {
        return true;
      }// End of deployDir Action

    /**
     * This is a place holder for Deploy so that we call the method without fear of
     * implementation in this class. Every action handler should implement this action.
     * 
     * @param ht
     * @return boolean
     */

    public boolean deployAction(Hashtable ht)
      {
        return true;
      }// End of deployAction

    /**
     * This is a place holder for Undeploy so that we call the method without fear of
     * implementation in this class. Every action handler should implement this action.
     * 
     * @param ht
     * @return boolean
     */

    public boolean undeployAction(Hashtable ht)
      {
        return true;
      }

    /**
     * This is a place holder for Finishdeploy so that we call the method without fear of
     * implementation in this class. Every action handler should implement this action.
     * 
     * @param ht
     * @return boolean
     */

    public boolean finishDeployAction(Hashtable ht)
      {
        return true;
      }
    /**
     * This is a place holder for DependentAppDeploy so that we call the method without fear
     * of implementation in this class. Every action handler should implement this action.
     * 
     * @param ht
     * @return boolean
     */

    public boolean dependentAppDeployAction(Hashtable ht)
      {
        return true;
      }
    /**
     * This is a place holder for RegisterDataSource so that we call the method without fear
     * of implementation in this class. Every action handler should implement this action.
     * 
     * @param ht
     * @return boolean
     */

    public boolean registerDatasourceAction(Hashtable ht)
      {
        return true;
      }// End of dSource register

    /**
     * This method is used get the datasource attributes by passing the datasourcename and datasource
     * attribute type whcih are to be stored in the hashtable
     */

    public String getDatasourceAttr(String sDatasourceName,
            String sDatasourceAttr)
      {
        // Returns the attribute from the table stored under that name, passed through
        // ftUtil.safeString. An unknown name or an empty attribute name leaves the "" start value.
        String sReturn = "";

        Hashtable ht = (Hashtable) m_hmDatasources.get(sDatasourceName);

        if (ht != null && ftUtil.goodString(sDatasourceAttr))
            sReturn = (String) ht.get(sDatasourceAttr);
        return (ftUtil.safeString(sReturn));
      }

    /**
     * This method accepts a hashtable containing datasource information The key details of the hashtable are
     * mapped as described below: NAME : The name of the datasource being created PRIVUSER : The Database User
     * PRIVPWORD: The database user password DBHOST: The Database host name DBPORT: The database port name
     * DBTYPE: The type of database (example: Oracle , Sybase...etc) DBNAME: The name of the database. The
     * above set of values are mainly pulled from the *.xml file and from install.ini file and are supposed to
     * be set while calling the function This method intern calculates other required attributes when the
     * datasourcename and its attributes are added to the hashtable and stored in the hashmap. This method can
     * also be used to get details of the different datasources by passing the right keys
     */

    public void storeDatasource(Hashtable ht)
      {
        // Adds derived connection details to the caller's own table and stores that same table
        // under NAME. The keys written are DBConnectURL, DBDriverClass, User and Password.
        String sDatasourceName = (String) ht.get("NAME");
        String sUser = (String) ht.get("PRIVUSER");
        String sPassword = (String) ht.get("PRIVPWORD");
        String sDBHost = (String) ht.get("DBHOST");
        String sDBPort = (String) ht.get("DBPORT");
        String sDatabaseType = (String) ht.get("DBTYPE");
        String sDatabaseName = (String) ht.get("DBNAME");
        String sDriverType = (String) ht.get("DBDRIVERTYPE");
        String sCustomDBDriverURL = m_actionManager
                .replaceVariables((String) ht.get("URL"));
        String sCustomDBDriverClass = m_actionManager
                .replaceVariables((String) ht.get("CLASS"));
        String sDBSpecificURL = "";
        String sDBDriverClass = "";

        // Custom URL and CLASS values are used only when set and not starting with "Variables",
        // which marks an unresolved reference.
        if (ftUtil.goodString(sCustomDBDriverURL)
                && !sCustomDBDriverURL.startsWith("Variables"))
            sDBSpecificURL = sCustomDBDriverURL;
        if (ftUtil.goodString(sCustomDBDriverClass)
                && !sCustomDBDriverClass.startsWith("Variables"))
            sDBDriverClass = sCustomDBDriverClass;
        // default value
        if (!ftUtil.goodString(sDatabaseType))
            sDatabaseType = "Oracle";
        // The built-in URL and driver are derived only when neither a custom URL nor a custom
        // class was given. A custom class alone also suppresses the URL derivation. An empty
        // DBTYPE has already defaulted to "Oracle" above.
        if (!ftUtil.goodString(sDBSpecificURL)
                && !ftUtil.goodString(sDBDriverClass)
                && ftUtil.goodString(sDatabaseType))
          {
            // oracle uses OracleType2 for DBtype
            if (sDatabaseType.equalsIgnoreCase("OracleType2")
                    || sDatabaseType.equalsIgnoreCase("Oracle"))
              {
                // Both aliases are folded into "Oracle" so that the URL branch below handles them.
                sDBDriverClass = "oracle.jdbc.driver.OracleDriver";
                sDatabaseType = "Oracle";

              }

            else if (sDatabaseType.equalsIgnoreCase("Oracle9")
                    || sDatabaseType.equalsIgnoreCase("Oracle9Type2"))
              {
                sDBDriverClass = "oracle.jdbc.OracleDriver";
                sDatabaseType = "Oracle";

              }

            // Port 1521 is assumed only in this branch. For example, host "db1", no port, DBNAME
            // "cs" and no driver type give "jdbc:oracle:thin:@db1:1521:cs". Driver type "type4"
            // gives the same thin URL. Any other driver type gives "jdbc:oracle:oci8:@db1", with
            // neither port nor database name.
            if (sDatabaseType.equalsIgnoreCase("Oracle"))
              {
                if (!ftUtil.goodString(sDBPort))
                    sDBPort = "1521";

                if (ftUtil.goodString(sDriverType))
                  { // TODO change type4 to a constant

                    if (sDriverType.equalsIgnoreCase("type4"))
                        sDBSpecificURL = "jdbc:oracle:thin:@" + sDBHost
                                + ":" + sDBPort + ":" + sDatabaseName;
                    else
                        sDBSpecificURL = "jdbc:oracle:oci8:@" + sDBHost; // thick
                    // jdbc
                    // driver

                  }
                else
                    sDBSpecificURL = "jdbc:oracle:thin:@" + sDBHost + ":"
                            + sDBPort + ":" + sDatabaseName;
              }// if (sDatabaseType.equalsIgnoreCase("Oracle"))
            else if (sDatabaseType.equalsIgnoreCase("Sybase"))
              {
                // Without a port the URL is "jdbc:Sybase:Tds:h/db"; with port 5000 it is
                // "jdbc:Sybase:Tds:h:5000/db". This branch writes "Sybase" with a capital S, while
                // the sqlanywhere branch uses lower case.
                sDBDriverClass = "com.sybase.jdbc2.jdbc.SybDriver";
                if (!ftUtil.goodString(sDBPort))
                    sDBSpecificURL = "jdbc:Sybase:Tds:" + sDBHost + "/"
                            + sDatabaseName;
                else
                    sDBSpecificURL = "jdbc:Sybase:Tds:" + sDBHost + ":"
                            + sDBPort + "/" + sDatabaseName;
              }// else if (sDatabaseType.equalsIgnoreCase("Sybase"))
            else if (sDatabaseType.equalsIgnoreCase("SQL Server"))
              {
                sDBDriverClass = "com.jnetdirect.jsql.JSQLDriver";
                // No default port applies here; DBPORT is concatenated as given.
                sDBSpecificURL = "jdbc:JSQLConnect://" + sDBHost + ":"
                        + sDBPort + "/database=" + sDatabaseName
                        + "&logfile=OMKT_Data.txt";
              }// else if (sDatabaseType.equalsIgnoreCase("SQL Server"))
            else if (sDatabaseType.equalsIgnoreCase("sqlanywhere"))
              {
                sDBDriverClass = "com.sybase.jdbc2.jdbc.SybDriver";
                if (!ftUtil.goodString(sDBPort))
                    sDBSpecificURL = "jdbc:sybase:Tds:" + sDBHost + "/"
                            + sDatabaseName;
                else
                    sDBSpecificURL = "jdbc:sybase:Tds:" + sDBHost + ":"
                            + sDBPort + "/" + sDatabaseName;

              }
            else if (sDatabaseType.equalsIgnoreCase("HSQLDB"))
              {
                sDBDriverClass = "org.hsqldb.jdbcDriver";
                if (!ftUtil.goodString(sDBPort))
                    sDBSpecificURL = "jdbc:hsqldb:hsql://" + sDBHost;
                else
                    sDBSpecificURL = "jdbc:hsqldb:hsql://" + sDBHost + ":"
                            + sDBPort;
              }
            else if (sDatabaseType.equalsIgnoreCase("MySQL"))
              {
                sDBDriverClass = "com.mysql.jdbc.jdbc2.optional.MysqlConnectionPoolDataSource";
                if (!ftUtil.goodString(sDBPort))
                    sDBSpecificURL = "jdbc:mysql://" + sDBHost + "/"
                            + sDatabaseName;
                else
                    sDBSpecificURL = "jdbc:mysql://" + sDBHost + ":"
                            + sDBPort + "/" + sDatabaseName;
              }
          }// END - if (!ftUtil.goodString(sDBSpecificURL)...
        

        if (ftUtil.goodString(sDBSpecificURL))
            ht.put("DBConnectURL", sDBSpecificURL);
        if (ftUtil.goodString(sDBDriverClass))
            ht.put("DBDriverClass", sDBDriverClass);
        // Credentials are copied only as a pair; if either is missing, both are left out.
        if (ftUtil.goodString(sUser) && ftUtil.goodString(sPassword))
          {
            ht.put("User", sUser);
            ht.put("Password", sPassword);

          }
        // Without NAME the table still receives the derived keys but is not stored.
        if (ftUtil.goodString(sDatasourceName))
            m_hmDatasources.put(sDatasourceName, ht);
      } // END - storeDatasource

    protected String getCgiPath(String sInstallDir)
      {
        return (ActionHandler.getCgiPath(sInstallDir));
      }// END - getCgiPath

    public int getNoOfProductToBeInstalled()
      {
        return this.m_nProductsToBeInstalled;
      }// END - getNoOfProductToBeInstalled

    public void setNoOfProductToBeInstalled(int numberOfProduct)
      {
        this.m_nProductsToBeInstalled = numberOfProduct;
      }// END - setNoOfProductToBeInstalled

    /**
     * Set by setParameters or by the frame constructor; it stays null after the default
     * constructor.
     */
    protected CSInstallUtil csUtil = null;

    /**
     * Returned by getInstallStepCount and written through setInstallSteps.
     */
    protected int installSteps = 0;

    protected String installTask = null;

    /**
     * Prefix for every log message from this class.
     */
    protected static String classID = "CSSetupEngine.";

    private static final String m_sHelloCS = "HelloCS";

    /**
     * Maps each action tag name from the install XML to the numeric code that validateParameters,
     * doAction and getActionDisplayName switch on. A new action needs its name here and a matching
     * case in each of those switches. A name missing from this table makes doAction return false
     * and validateParameters return true. Keys are matched exactly as stored, in upper case. The
     * table is static, so every engine instance shares it.
     */
    static
      {

        m_htActions = new Hashtable();
        m_htActions.put("COPYFILE", new Integer(Constants.m_nActionCopyFile));
        m_htActions.put("COPYDIRECTORY", new Integer(Constants.m_nActionCopyDirectory));
        m_htActions.put("CREATEDIRECTORY", new Integer(Constants.m_nActionCreateDirectory));
        m_htActions.put("SETLOGFILE", new Integer(Constants.m_nActionSetLogPath));
        m_htActions.put("STOPAPPSERVER", new Integer(Constants.m_nActionStopAppServer));
        m_htActions.put("STARTAPPSERVER", new Integer(Constants.m_nActionStartAppServer));
        m_htActions.put("REGISTERAPPLOGICS", new Integer(Constants.m_nActionRegisterApplogics));
        m_htActions.put("CLEANDATABASE", new Integer(Constants.m_nActionCleanDatabase));

        m_htActions.put("INITSYSTEM", new Integer(Constants.m_nActionInitSystem));
        m_htActions.put("IMPORTCATALOG", new Integer(Constants.m_nActionImportCatalog));
        m_htActions.put("IMPORTCATALOGPACKAGE", new Integer(Constants.m_nActionImportCatalogPackage));
        m_htActions.put("APPENDTOCLASSPATH", new Integer(Constants.m_nActionAppendClasspath));
        m_htActions.put("POPUPDIALOG", new Integer(Constants.m_nActionPopUpDialog));
        m_htActions.put("READURL", new Integer(Constants.m_nActionReadURL));
        m_htActions.put("EXECUTECOMMAND", new Integer(Constants.m_nActionExecuteCommand));
        m_htActions.put("RUNSCRIPT", new Integer(Constants.m_nActionRunScript));
        m_htActions.put("DELETEFILE", new Integer(Constants.m_nActionDeleteFile));
        m_htActions.put("DELETEFILELIST", new Integer(Constants.m_nActionDeleteFileList));
        m_htActions.put("DELETEDIRECTORY", new Integer(Constants.m_nActionDeleteDirectory));
        m_htActions.put("DEPLOY", new Integer(Constants.m_nActionDeploy));
        m_htActions.put("UNDEPLOY", new Integer(Constants.m_nUndeploy));
        m_htActions.put("REGISTERDATASOURCE", new Integer(Constants.m_nActionRegisterDatasource));
        m_htActions.put("FINISHDEPLOY", new Integer(Constants.m_nActionFinishDeploy));
        m_htActions.put("DEPENDENTAPPDEPLOY", new Integer(Constants.m_nActionDependentAppDeploy));

        m_htActions.put("FILEREPLACEVAR", new Integer(Constants.m_nActionFileReplaceVar));
        m_htActions.put("UPGRADEPROPS", new Integer(Constants.m_nActionUpgradeProps));

        m_htActions.put("TESTCONNECTION", new Integer(Constants.m_nActionTestConnection));
        m_htActions.put("DEPLOYPORTLET", new Integer(Constants.m_nActionDeployPortlet));
        m_htActions.put("DEPLOYFILES", new Integer(Constants.m_nActionDeployFiles));
        m_htActions.put("DEPLOYDIR", new Integer(Constants.m_nActionDeployDir));
        m_htActions.put("DEINITSYSTEM", new Integer(Constants.m_nActionDeInitSystem));

        m_htActions.put("COPYFILESFROMWAR", new Integer(Constants.m_nCopyFilesFromWAR));

        // new actions
        m_htActions.put("CONFIGUREWARFILE", new Integer(Constants.m_nActionConfigureWARFile));

        m_htActions.put("SITESELECTSCREEN", new Integer(Constants.m_nSiteSelectScreen));
        m_htActions.put("EXTRACTCASINFOFROMXMLFILE", new Integer(Constants.m_nExtractCASInfoFromXMLFile));
        m_htActions.put("ADDNODETOXML", new Integer(Constants.m_nAddNodeToXML));

        m_hmDatasources = new HashMap();
      }// END static initialization

  }// END -
