/*
 * Installer engine that supplies wizard header and message text and carries out deploy,
 * dependent-deploy and datasource actions from parameter tables. deployAction and
 * dependentAppDeployAction copy jars into the install directory, add them to the classpath and
 * copy tag-library files into the web root. deployAction then passes the servlet list to
 * registerServlets. registerDatasourceAction normalises paths and calls registerDatasource. Both
 * register methods back up weblogic.properties once, read it, keep or rebuild a marked block,
 * append only entries the file lacks, and rewrite the file only when something was added.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FileCopy;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


/**
 * Overrides the CSSetupEngine hooks for wizard text, external WAR deployment and the deploy and
 * datasource actions, and edits weblogic.properties under the application server directory.
 */
public class WebLogicSetupEngine extends CSSetupEngine
{
  public WebLogicSetupEngine(JFrame parentFrame)
  {
    super(parentFrame);
  }

  /**
   * No-argument form; unlike the other constructor it passes no parent frame to the superclass.
   */
  public WebLogicSetupEngine()
  {
  }

  /**
   * This returns the message for the Start Satellite Server step of the
   * InstallWizard.  It can be overriden by the subclasses.
   */
  @Override
  protected String getStartSatelliteServerMessage()
  {
    return "";
  }

  /**
   * This returns the message for the Start Application Server step of the
   * InstallWizard.  It can be overriden by the subclasses.
   */
  @Override
  protected String getStartAppServerMessage()
  {
    String sMessage = "";

    // The texts for the two m_bOSNT branches differ only by a space after HelloCS in step 4.
    if (m_bOSNT)
    {
      sMessage = "Do not click OK until you have completed all of the " +
                   "following steps: \n" +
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
    else
    {
      sMessage = "Do not click OK until you have completed all of the " +
                   "following steps: \n" +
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
                     "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS \n" +
                     "\n" +
                     "5. Click Test to test your installation and make sure all tests\n" +
                     "are successful.\n" +
                     "\n" +
                     "6. If the tests are successful, click OK.";
    }

    return sMessage;
  }

  /**
   * This returns the header for the Start Application Server step of the
   * InstallWizard.  It can be overriden by the subclasses.
   */
  @Override
  protected String getStartAppServerHeader()
  {
    return "WebLogic - Next Steps";
  }

  /**
   * This indicates if a text area should be displayed or not
   */
  @Override
  protected boolean displayTextArea()
  {
    return true;
  }

  /**
   * For a WebLogic server the external WAR files are not deployed
   * automatically.
   */
  @Override
  boolean doAutoDeployExternalWAR()
  {
    return false;
  }

  /**
   * This returns the header for the Application Server step of the
   * InstallWizard.  It's not a "Next Steps" header.  It can be overriden by
   * the subclasses.
   */
  @Override
  public String getAppServerHeaderTitle()
  {
    return "Installation Actions";
  }

  /**
   * Reads FILENAME, INSTALLDIR and the optional TAGLIB, WEBROOT and REGISTERSERVLETS keys. The
   * steps are copy, then tag libraries, then servlets, and each later step runs only if the
   * earlier ones succeeded, so the result is that of the last step that ran.
   */
  @Override
  public boolean deployAction(Hashtable ht)
  {
    String sDeployFile = (String)ht.get("FILENAME");
    String sServlets = (String)ht.get("REGISTERSERVLETS");
    String sAppServerPath = (String)ht.get("APPSERVERPATH");
    String sInstallDir = (String)ht.get("INSTALLDIR");
    String sTagLib = (String)ht.get("TAGLIB");
    String sWebRoot = (String)ht.get("WEBROOT");
    boolean bRC = false;

    // Normalising to forward slashes and dropping one trailing slash lets the file name, which
    // keeps its leading slash, be appended directly.
    sInstallDir = sInstallDir.replace('\\', '/');
    if (sInstallDir.endsWith("/"))
      sInstallDir = sInstallDir.substring(0, sInstallDir.lastIndexOf("/"));

    sDeployFile = sDeployFile.replace('\\', '/');
    // FILENAME must contain a slash after normalisation. For example, C:\kit\cs.jar gives /cs.jar,
    // and with INSTALLDIR /opt/cs/ the target is /opt/cs/cs.jar.
    int iTheFileLocal = sDeployFile.lastIndexOf("/");

    String sFileName = sDeployFile.substring(iTheFileLocal);
    // The target path goes onto the classpath before the copy runs and whatever the copy returns.
    appendToClasspath(sInstallDir + sFileName);

    bRC = copyFile(sDeployFile, sInstallDir + sFileName);

    if (ftUtil.goodString(sTagLib) && ftUtil.goodString(sWebRoot) && bRC)
    {
      String sInstallingFrom = "Variables.$INSTALLDIR";
      // Tag library entries are relative to the resolved value of the INSTALLDIR variable, not to
      // the INSTALLDIR parameter of this table.
      sInstallingFrom = m_actionManager.replaceVariables(sInstallingFrom);

      sInstallingFrom = sInstallingFrom.replace('\\', '/');

      Vector vTagLibs = ftUtil.arguments(sTagLib, ",");
      int iSize = vTagLibs.size();
      for (int i = 0; i < iSize; ++i)
      {
        String theTagLib = (String) vTagLibs.elementAt(i);
        int index = theTagLib.lastIndexOf("/");
        // The stub name keeps its leading slash, so WEBROOT is expected without a trailing slash;
        // lib/x.tld becomes WEBROOT/x.tld.
        String sStubTagName = theTagLib.substring(index, theTagLib.length());

        bRC = copyFile(sInstallingFrom + "/" + theTagLib, sWebRoot + sStubTagName);
        // The first failed tag library copy stops the loop and makes the whole action fail.
        if (!bRC)
          break;
      }
    }

    if (ftUtil.goodString(sServlets) && bRC)
    {
      bRC = registerServlets(sAppServerPath, sInstallDir, sServlets);
    }

    return bRC;
  }

  /**
   * Copies each jar in the comma-separated FILES list into INSTALLDIR and then the tag libraries.
   * BOOLEAN equal to false in any case skips all of it and reports success. A missing or other
   * value runs the deploy.
   */
  @Override
  public boolean dependentAppDeployAction(Hashtable ht)
  {
    String sDeployFiles = (String)ht.get("FILES");
    String sInstallDir = (String)ht.get("INSTALLDIR");
    String sTagLib = (String)ht.get("TAGLIB");
    String sWebRoot = (String)ht.get("WEBROOT");
    String sBoolean = (String)ht.get("BOOLEAN");


    boolean bDoDAD = true;
    boolean bRC = true;
    boolean bFileNotFound = false;

    if (ftUtil.goodString(sBoolean))
    {
      if (sBoolean.equalsIgnoreCase("false"))
      {
        bDoDAD = false;
      }
    }

    if (bDoDAD)
    {
      LogFactory.getLog("com.fatwire.logging.cs.install")
          .info(classID + "dependentAppDeployAction: Dependent App Deploy for " + sDeployFiles);

      // Slashes are normalised before splitting. INSTALLDIR is used as given here, so it should
      // have no trailing slash.
      sDeployFiles = sDeployFiles.replace('\\', '/');

      Vector vDeployFiles = ftUtil.arguments(sDeployFiles, ",");
      int iSize = vDeployFiles.size();
      for (int x = 0; x < iSize; ++x)
      {
        String theFile = (String) vDeployFiles.elementAt(x);
        int iTheFileLocal = theFile.lastIndexOf("/");
        String sFileName = theFile.substring(iTheFileLocal);
        // Each path is added to the classpath before its existence is checked, so even a missing
        // file that stops the loop has been appended.
        appendToClasspath(sInstallDir + sFileName);

        // A missing source file stops the loop at once and sets bFileNotFound so the error branch
        // below can log it.
        if (!ftUtil.fileExists(theFile))
        {
          bRC = false;
          bFileNotFound = true;
          break;
        }

         // Copy failures are combined with &= and the loop goes on, so every existing file is
         // still attempted and any single failure leaves bRC false.
         bRC &= copyFile(theFile,sInstallDir +  sFileName);
      }

      // Tag libraries are copied only when every jar was found and copied, using the same
      // relative-path and leading-slash rules as deployAction.
      if (bRC && ftUtil.goodString(sTagLib) && ftUtil.goodString(sWebRoot))
      {
        String sInstallingFrom = "Variables.$INSTALLDIR";
        sInstallingFrom = m_actionManager.replaceVariables(sInstallingFrom);

        sInstallingFrom = sInstallingFrom.replace('\\', '/');
        Vector vTagLibs = ftUtil.arguments(sTagLib, ",");
        int iSize2 = vTagLibs.size();
        for (int i = 0; i < iSize2; ++i)
        {
          String theTagLib = (String) vTagLibs.elementAt(i);
          int index = theTagLib.lastIndexOf("/");
          String sStubTagName = theTagLib.substring(index, theTagLib.length());
          bRC = copyFile(sInstallingFrom + "/" + theTagLib, sWebRoot + sStubTagName);
          if (!bRC)
            break;
        }
      }

      // On failure, IGNOREERRORS equal to true in any case turns the result into success. The
      // missing-file error is logged only when IGNOREERRORS is present and not true. With no
      // IGNOREERRORS key the method returns false without this log.
      if (!bRC)
      {
        String sIgnoreErrors = (String)ht.get("IGNOREERRORS");
        if (ftUtil.goodString(sIgnoreErrors))
        {
          if ("true".equalsIgnoreCase(sIgnoreErrors))
          {
            bRC = true;
          }
          else
          {
            if (bFileNotFound)
            {
              LogFactory.getLog("com.fatwire.logging.cs.install")
                  .error(classID + "depdendentAppDeployAction: Error:  " +
                         "Could not find one of the following " +
                         "files for deployment: " + sDeployFiles);
            }
          }
        }
      }
    }
    else // dependent app deploy is disabled
    {
      bRC = true;
    }

    return bRC;
  }


  /**
   * Reads the datasource parameters from the table and delegates to registerDatasource. PWORD is
   * passed on as received and is run through ftCrypto.decrypt inside registerDatasource.
   */
  @Override
  public boolean registerDatasourceAction(Hashtable htParams)
  {
    String sDatasourceName = (String)htParams.get("NAME");
    String sDSN = (String)htParams.get("DSN");
    String sDBHost =  (String)htParams.get("DBHOST");
    String sDBPort = (String)htParams.get("DBPORT");
    String sDatabaseType = (String)htParams.get("DBTYPE");
    String sDatabaseName = (String)htParams.get("DBNAME");
    String sUser = (String)htParams.get("USER");
    String sPword = (String)htParams.get("PWORD");
    String sAppServerPath = (String)htParams.get("APPSERVERPATH");
    String sDriverType = (String)htParams.get("DBDRIVERTYPE");
    String sInstallDir = (String)htParams.get("INSTALLDIR");
    boolean bRC = false;

    LogFactory.getLog("com.fatwire.logging.cs.install")
        .info(classID + "registerDataSourceAction: Registering datasource for " + sDatasourceName);

    // Paths are normalised only when non-empty. A single trailing slash is dropped, so C:\bea\
    // becomes C:/bea. This lets the property file path be built as APPSERVERPATH plus
    // /weblogic.properties.
    if (ftUtil.goodString(sInstallDir))
    {
      sInstallDir = sInstallDir.replace('\\', '/');
      if (sInstallDir.endsWith("/"))
      {
        sInstallDir = sInstallDir.substring(0, sInstallDir.lastIndexOf("/"));
      }
    }

    if (ftUtil.goodString(sAppServerPath))
    {
      sAppServerPath = sAppServerPath.replace('\\', '/');
      if (sAppServerPath.endsWith("/"))
      {
        sAppServerPath = sAppServerPath.substring(0, sAppServerPath.lastIndexOf("/"));
      }
    }

    bRC = registerDatasource(sDatasourceName, sDSN, sDBHost, sDBPort,
                             sUser, sPword, sDatabaseType, sDatabaseName,
                             sDriverType,
                             sAppServerPath, sInstallDir);

    return bRC;
  }

  /**
   * Adds a register key and an initArgs key for each ServletName:ServletClass entry in the
   * comma-separated list to weblogic.properties in sAppServerDir. It returns false only when the
   * backup copy throws, and true otherwise, whether or not the file was rewritten.
   */
  public boolean registerServlets(String sAppServerDir, String sInstallDir,
                                  String sServlets)
  {
    String propFile  = "";
    String propFileEdit = "";
    String ftProps = "";
    boolean bRC = false;
    boolean bChanged = false;
    String ftHome = sInstallDir;

    LogFactory.getLog("com.fatwire.logging.cs.install")
        .info(classID + "writeWebLogicPropFile. " +
              "\nCreating the WebLogicPropFile");

    propFile = sAppServerDir + "/weblogic.properties";

    File f = new File(propFile);
    File fbak = new File(propFile + ".ombak");

    try
    {
      // The .ombak copy is made only when the file exists and no backup exists yet, so later runs
      // never overwrite the first backup.
      if ((f.exists()) && (!fbak.exists()))
        FileCopy.copy(f, fbak);
    }
    catch (Exception e)
    {
      LogFactory.getLog("com.fatwire.logging.cs.install")
          .error(classID + "registerServlets: " +
                 "\nException caught: ", e);
      return false;
    }

    propFileEdit = Utilities.readFile(propFile);

    // The end marker closes the block and is appended again on every write, which lets the next
    // run find and cut the block.
    String sEndLine = "\n\n##\n# End of AldeNo properties #\n##\n";

    // Rule for the servlet block: if the install directory text appears nowhere in the file, the
    // old block from "\n# AldeNo CS" through the end marker is cut out and a fresh header is
    // started. Otherwise the block stays and only missing registrations are appended. If the start
    // marker is found without the end marker, everything from the start marker on is dropped.
    if (propFileEdit.indexOf(ftHome) == -1)
    {
      String line1 = "\n# AldeNo CS";
      int indexOfFTStuff = propFileEdit.indexOf(line1);
      int indexOfLastLine = propFileEdit.lastIndexOf(sEndLine);

      String sBegin = propFileEdit;
      String sEnd = "";

      if (indexOfFTStuff > 0)
      {
        sBegin = propFileEdit.substring(0, indexOfFTStuff);
      }

      if (indexOfLastLine > 0)
      {
        sEnd = propFileEdit.substring(indexOfLastLine + sEndLine.length(),
                                      propFileEdit.length());
      }

      propFileEdit = sBegin + sEnd;
      // When the install directory is already in the file, ftProps starts empty. New registrations
      // are then appended after the existing text with only a fresh end marker.
      ftProps = "\n" + line1 + "\n#";
    }


    // Servlet path prefix used in the registration keys
    String sCgiPathValue = getCgiPath(sInstallDir);

    StringBuffer propAppend = new StringBuffer(propFileEdit);

    Vector vServlets = ftUtil.arguments(sServlets, ",");
    int iSize = vServlets.size();
    for (int x = 0; x < iSize; ++x)
    {
      String theServlet = (String)vServlets.elementAt(x);
      String sServletClass = "";
      String sServletName = "";

      // The servlet is in the form ServletName:ServletClass.
      int nColon = theServlet.indexOf(":");
      int nLength = theServlet.length();
      // The colon must have at least one character on each side. Foo:a.B gives name Foo and class
      // a.B, while :a.B or Foo: is logged and skipped. The split is at the first colon.
      if ((nColon > 0) && (nColon < (nLength - 1)))
      {
        sServletName = theServlet.substring(0, nColon);
        sServletClass = theServlet.substring(nColon + 1, theServlet.length());
      }
      else
      {
        LogFactory.getLog("com.fatwire.logging.cs.install")
            .error(classID + "registerServlets: " +
                   "Malformed servlet to register:  " +
                   "The servlet that was passed in = " + theServlet);
        continue;
      }

      // If getCgiPath returned cs, servlet Foo would be checked and written under the key
      // weblogic.httpd.register.cs/Foo.
      String sRegisterServletString = "weblogic.httpd.register." + sCgiPathValue +
                                      "/" + sServletName;
      // Presence is checked against the file text after trimming, not against entries added
      // earlier in this loop.
      if (propFileEdit.indexOf(sRegisterServletString) < 0)
      {
        // Each new servlet gets two lines: the register key mapped to its class, and an initArgs
        // key whose inipath is the install directory.
        ftProps = ftProps +  "\n" + sRegisterServletString +
                 "=" + sServletClass +
                 "\nweblogic.httpd.initArgs." +
                 sCgiPathValue + "/" + sServletName + "=inipath=" + ftHome;

        bChanged = true;
      }
    }

    // When no servlet was added, the file is not written, so any trimming done above is discarded.
    if (bChanged)
    {
      ftProps = ftProps + sEndLine;
      propAppend.append(ftProps);

      String outString = propAppend.toString();

      Utilities.writeFile(propFile, outString);
      LogFactory.getLog("com.fatwire.logging.cs.install")
          .info(classID + "registerServlets: " +
                "Done creation of weblogic.properties file. ");
    }
    else
    {
      LogFactory.getLog("com.fatwire.logging.cs.install")
          .info(classID + "registerServlets: " +
                "AldeNo properties already exist inside" +
                " weblogic.properties file");
    }

    bRC = true;

    return bRC;
  }


  /**
   * Writes a connection pool block, a DataSource entry for sDSN and an allow-reserve entry into
   * weblogic.properties. It returns false only when the backup copy throws. DBTYPE must be
   * non-null because it is compared with equalsIgnoreCase without a guard.
   */
  public boolean registerDatasource(String sDatasourceName,
                                    String sDSN,
                                    String sDBHost,
                                    String sDBPort,
                                    String sUser,
                                    String sPword,
                                    String sDatabaseType,
                                    String sDatabaseName,
                                    String sDriverType,
                                    String sAppServerDir,
                                    String sInstallDir)
  {
    Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
    String propFile  = "";
    String propFileEdit = "";
    String ftProps = "";
    boolean bRC = false;
    boolean bChanged = false;

    log.info(classID + "writeWebLogicPropFile.  Creating the WebLogicPropFile");

    propFile = sAppServerDir + "/weblogic.properties";

    File f = new File(propFile);
    File fbak = new File(propFile + ".ombak");

    try
    {
      // Same one-time .ombak backup rule as registerServlets.
      if ((f.exists()) && (!fbak.exists()))
        FileCopy.copy(f, fbak);
    }
    catch (Exception e)
    {
      log.error(classID + "registerDatasource: " +
                "\nException caught: ", e);
      return false;
    }

    propFileEdit = Utilities.readFile(propFile);

    String sFirstLine = "\n# Open Market JNDI Properties";
    String sEndLine = "\n\n##\n# End of Open Market JNDI properties #\n##\n";
    String sUnencryptedPword = ftCrypto.decrypt(sPword);
    boolean bWriteJNDIInfo = true;

    // With the block marker present, the pool is kept only when the DSN, host, user and the
    // ftCrypto.decrypt result for PWORD all appear somewhere in the file. Otherwise the old marked
    // block is cut out and a fresh header is started.
    if (propFileEdit.indexOf(sFirstLine) != -1)
    {
      int indexOfDSN = propFileEdit.indexOf(sDSN);
      int indexOfDBHost = propFileEdit.indexOf(sDBHost);
      int indexOfUser = propFileEdit.indexOf(sUser);
      int indexOfPword = propFileEdit.indexOf(sUnencryptedPword);


      if ((indexOfDSN != -1 && indexOfDBHost != -1) &&
          (indexOfUser != -1 && indexOfPword != -1))
      {
        bWriteJNDIInfo = false;
      }
      else
      {
        int indexOfFTStuff = propFileEdit.indexOf(sFirstLine);
        int indexOfLastLine = propFileEdit.lastIndexOf(sEndLine);

        String sBegin = propFileEdit;
        String sEnd = "";

        if (indexOfFTStuff > 0)
        {
          sBegin = propFileEdit.substring(0, indexOfFTStuff);
        }

        if (indexOfLastLine > 0)
        {
          sEnd = propFileEdit.substring(indexOfLastLine + sEndLine.length(),
                                        propFileEdit.length());
        }

        propFileEdit = sBegin + sEnd;
        ftProps = "\n" + sFirstLine + "\n#";
      }
    }
    else
    {
      // With no marker in the file, nothing is cut and a new header begins the appended text.
      ftProps = "\n" + sFirstLine + "\n#";
    }

    StringBuffer propAppend = new StringBuffer(propFileEdit);

    if (bWriteJNDIInfo)
    {
      String sDBURL = "";
      String sDBDriver = "";

      // The OracleType2 value is handled as Oracle and takes the same driver and URL rules.
      if (ftUtil.goodString(sDatabaseType) &&
          sDatabaseType.equalsIgnoreCase("OracleType2"))
          sDatabaseType = "Oracle";

      if (sDatabaseType.equalsIgnoreCase("Oracle"))
      {
        sDBDriver = "oracle.jdbc.driver.OracleDriver";

        // Driver type type4 gives a thin URL such as jdbc:oracle:thin:@db1:1521:ORCL. Any other
        // non-empty value gives an oci8 URL with the host only. An empty or missing value falls
        // back to the thin form.
        if (ftUtil.goodString(sDriverType))
        {
          if (sDriverType.equalsIgnoreCase("type4"))
            sDBURL = "jdbc:oracle:thin:@" + sDBHost + ":" + sDBPort + ":" + sDatabaseName;
          else
            sDBURL = "jdbc:oracle:oci8:@" + sDBHost;
        }
        else
        {
          sDBURL = "jdbc:oracle:thin:@" + sDBHost + ":" + sDBPort + ":" + sDatabaseName;
        }
      }
      else if (sDatabaseType.equalsIgnoreCase("sybase"))
      {
        sDBURL = "jdbc:Sybase:Tds:" + sDBHost + "/" + sDatabaseName;
        sDBDriver = "com.sybase.jdbc2.jdbc.SybDriver";
      }
      else if (sDatabaseType.equalsIgnoreCase("db2"))
      {
      }
      else if (sDatabaseType.equalsIgnoreCase("SQL Server"))
      {
        sDBDriver = "com.jnetdirect.jsql.JSQLDriver";
        sDBURL = "jdbc:JSQLConnect://" + sDBHost + ":" + sDBPort +
                 "/database=" + sDatabaseName +
                 "&user=" + sUser + "&password=" + sUnencryptedPword +
                 "&logfile=OMKT_Data.txt";
      }

      //-------------------------------------
      // 1 - omktConnectionPool
      //-------------------------------------
      String sJNDIString1 =
             "weblogic.jdbc.connectionPool.omktConnectionPool=\\" +
             "\n     url=" + sDBURL + "," + "\\" +
             "\n     driver=" + sDBDriver + "," + "\\" +
             "\n     loginDelaySecs=1," + "\\" +
             "\n     initialCapacity=4," + "\\" +
             "\n     maxCapacity=10," + "\\" +
             "\n     capacityIncrement=2," + "\\" +
             "\n     allowShrinking=true," + "\\" +
             "\n     shrinkPeriodMins=15," + "\\" +
             "\n     props=user=" + sUser + ";password=" + sUnencryptedPword;

      ftProps = ftProps + "\n\n" + sJNDIString1;
      bChanged = true;
    }

    //-------------------------------------
    // 2 - DSN
    //-------------------------------------
    String sJNDIString2 =
           "\nweblogic.jdbc.DataSource.jdbc." + sDSN + "=omktConnectionPool";

    //-------------------------------------
    // 3 - allow everyone to reserve from omktConnectionPool
    //-------------------------------------
    String sJNDIString3 =
           "\nweblogic.allow.reserve.weblogic.jdbc.connectionPool.omktConnectionPool=everyone";

    // Both keys are searched with their leading newline, so a match must start a line. Each one is
    // appended only if absent, even when the pool block was kept.
    if (propFileEdit.indexOf(sJNDIString2) < 0)
    {
      ftProps = ftProps + "\n" + sJNDIString2;
      bChanged = true;
    }

    if (propFileEdit.indexOf(sJNDIString3) < 0)
    {
      ftProps = ftProps + "\n" + sJNDIString3;
      bChanged = true;
    }

    // When the pool was kept and both keys exist, nothing is written. Otherwise the appended text,
    // with an end marker, goes after the kept or trimmed file text.
    if (bChanged)
    {
      ftProps = ftProps + sEndLine;
      propAppend.append(ftProps);

      String outString = propAppend.toString();

      Utilities.writeFile(propFile, outString);
      log.info(classID + "registerDatasource: " +
               "Done creation of weblogic.properties file. ");
    }
    else
    {
      log.info(classID + "registerDatasource: " +
               "AldeNo properties already exist inside" +
               " weblogic.properties file");
    }

    bRC = true;

    return bRC;
  }
}
