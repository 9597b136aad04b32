/*
 * Adapts the J2EESetupEngine installer to one application server: it rewrites that server's web
 * descriptor, registers a JDBC datasource and deploys an archive. Descriptor text starts from the
 * stub made by createStubAppWebXML, and generateAppServerSpecificXML reopens its root element,
 * appends servlet, resource-ref and session-info entries, and closes it again. Servlets with no
 * fixed GUID get one from generateGuid, which runs a tool from the server's bin directory.
 * Datasource setup goes from registerDatasourceAction to registerDatasource, which builds a
 * resource XML, writes it under the install's temp directory and runs a registration command. The
 * inherited m_bOSNT flag picks the Windows or the shell form of each command, and m_csiu runs
 * every command and waits for it.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IAS6SetupEngine extends J2EESetupEngine {
  String m_sClasspath = "";
  String m_sTagLibRoot = "aldeno_cs";
  /**
   * Path relative to the app server root where the server's command-line tools live; it is
   * appended after a slash, e.g. "/opt/srv" gives "/opt/srv/ias/bin".
   */
  String m_sIASBin = "ias/bin";
  Vector m_fileNames = new Vector();
  /**
   * Fixed GUIDs for known servlet names, shared by all instances; a servlet whose name is not a
   * key here gets a GUID from generateGuid.
   */
  protected static final HashMap m_hmGuids = new HashMap();
  /**
   * Runs external commands and waits for them; it is created in the frame-taking constructor and
   * used by every method here that launches a process.
   */
  CSInstallUtil m_csiu = null;

  static {
    // Filled once when the class loads, before any instance can read the map.
    m_hmGuids.put("ContentServer", "{29434AD0-8DE2-11D1-8599-0080C7D07E91}");
    m_hmGuids.put("CatalogManager", "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}");
    m_hmGuids.put("TreeManager", "{1903F070-96C9-11D2-B5E2-0010A4FD534E}");
    m_hmGuids.put("BlobServer", "{4C1D9A90-AC86-11D1-8699-0080C77014DF}");
    m_hmGuids.put("CacheServer", "{4351F190-D52F-11D1-B292-0080C7991E4D}");
    m_hmGuids.put("DebugServer", "{618920A1-27D9-1A35-B1F8-080020A7BA78}");
    m_hmGuids.put("CookieServer", "{204DC880-0F32-11D4-AADF-0000863F1FF8}");    
    m_hmGuids.put("HelloCS", "{B5E3AAC6-A39E-11D4-8F1B-00D0B79D8F29}");
  }

  public IAS6SetupEngine(JFrame parentFrame) {
    super(parentFrame);
    m_csiu = new CSInstallUtil(this, parentFrame);
  }

  public IAS6SetupEngine() {
  }

  @Override
  protected String getStartAppServerMessage() {
    String sMessage = "";
    if (m_bOSNT) {
      sMessage = "Do not click OK until you have completed all of the following steps: \n\n" + 
                 "1. If your platform requires you to manually deploy the Oracle\n" +
                 "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n" + 
                 "continue with step 2.\n\n" + 
                 "2. If you wish to customize your installation and require access\n" +
                 "to Oracle WebCenter Sites's property files, click the Property Editor button.\n\n" + 
                 "3. Restart your application server or portal server.\n\n" +
                 "4. Verify the values of file.encoding, user.timezone, java.version are\n" +
                 "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n" +
                 "5. Click Test to test your installation and make sure all tests\n" + 
                 "are successful.\n\n" + 
                 "6. If the tests are successful, click OK.";
    } else {
      sMessage = "Do not click OK until you have completed all of the following steps: \n\n" + 
                 "1. If your platform requires you to manually deploy the Oracle\n" +
                 "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n" + 
                 "continue with step 2.\n\n" + 
                 "2. If you wish to customize your installation and require access\n" +
                 "to Oracle WebCenter Sites's property files, click the Property Editor button.\n\n" + 
                 "3. Restart your application server or portal server.\n\n" +
                 "4. Verify the values of file.encoding, user.timezone, java.version are\n" +
                 "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n" +
                 "5. Click Test to test your installation and make sure all tests\n" + 
                 "are successful.\n\n" + 
                 "6. If the tests are successful, click OK.";
    }
    return sMessage;
  }

  @Override
  protected String getStartAppServerHeader() {
    return "IAS Install Actions";
  }

  @Override
  protected boolean displayTextArea() {
    return false;
  }

  @Override
  boolean doAutoDeployExternalWAR() {
    return false;
  }

  @Override
  protected int getDialogHeight() {
	  return 275;
  }

  @Override
  protected int getDialogWidth() {
	  return 475;
  }

  @Override
  protected String generateAppServerSpecificXML(Hashtable ht) {
      Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
      String sWebXML = (String)ht.get(sAppXMLEntryName);
      
      try {
    		String sDeployFile = (String)ht.get("FILENAME");
    		String sServlets = (String)ht.get("REGISTERSERVLETS");
    		String sDSN = (String)ht.get("DSN");
    		String sDirectory = (String)ht.get("DIRECTORY");
    		String sAppServerPath = (String)ht.get("APPSERVERPATH");
    		boolean bRC = true;
    		String sAppServerBinPath = ""; 
    
    		// Makes sure the bin path join has exactly one slash between the server root and
    		// m_sIASBin.
    		if (!sAppServerPath.endsWith("/"))
    			sAppServerPath += "/";
        
    		sAppServerBinPath = sAppServerPath + m_sIASBin;
    
    		boolean bChanged = false;
        
    		String sStartLine = "<ias-web-app>";
    		String sEndLine = "</ias-web-app>";
    
    		// We need to get rid of non closed tags, so where necessary
    		String sNotModifiedBeforeLine = "<ias-web-app/>";
    		// The stub from createStubAppWebXML ends in a self-closing root. Everything from that
    		// tag on is cut and replaced by an opening tag, so the entries below land inside the
    		// root.
    		int nNotModified = sWebXML.indexOf(sNotModifiedBeforeLine);
    		if(nNotModified > 0) {
    		  sWebXML = sWebXML.substring(0,nNotModified);
    		  sWebXML += "\n" + sStartLine;
    		} else {
    		  // It was modified before, so just find the end index and sub to that.
    		  int nEnd = sWebXML.indexOf(sEndLine);
    		  if(nEnd > 0) {
    			sWebXML = sWebXML.substring(0,nEnd);
    		  }
    		}
    		// REGISTERSERVLETS is a comma-separated list of name:class pairs. For example
    		// "HelloCS:x.Hello" splits at the colon into name "HelloCS" and class "x.Hello".
    		Vector vServletList = ftUtil.arguments(sServlets, ",");
    		int nServlets = vServletList.size();
    		for (int x = 0; x < nServlets; x++) {
    		  String theServlet = (String) vServletList.elementAt(x);
    		  String sGuid = "";
    		  String sServletClass = "";
    		  String sServletName = "";
    		  int nColon = theServlet.indexOf(":");
    		  int nLength = theServlet.length();
    		  // The colon must be neither the first nor the last character; otherwise the entry is
    		  // logged as malformed and the name and class stay empty.
    		  if (nColon > 0 && nColon < (nLength - 1)) {
    			sServletName = theServlet.substring(0, nColon);
    			sServletClass = theServlet.substring(nColon + 1, theServlet.length());
    		  } else {
    			paneLog.error(classID + "Malformed servlet to register:  The servlet that was passed in = " + theServlet);
    		  }
    		  // Names in m_hmGuids use their fixed GUID. Any other name runs the external
    		  // generator, which takes a process launch per servlet.
    		  if (m_hmGuids.containsKey(sServletName)) {
    			sGuid = (String) m_hmGuids.get(sServletName);
    		  } else {
    			sGuid = generateGuid(sAppServerBinPath, sDirectory);
    		  }
    		  // Make sure this servlet is not already in here
    		  if (sWebXML.indexOf(sServletName) < 0) {
    			 // Results always in an added servlet at end of this xml
    			 sWebXML = sWebXML +
    						 "\n<servlet>" +
    						 "\n<servlet-name>" + sServletName + "</servlet-name>" +
    						 "\n<guid>" + sGuid + "</guid>" + 
    						 "\n<validation-required>false</validation-required>" +
    						 "\n<servlet-info>" +
    						 "\n<sticky>false</sticky>" +
    						 "\n<encrypt>false</encrypt>" +
    						 "\n<number-of-singles>10</number-of-singles>" +
    						 "\n<disable-reload>false</disable-reload>" +
    						 "\n</servlet-info>" +
    						 "\n</servlet>";
    			 bChanged = true;
    		  }
    		}
    		boolean bFoundCorrectResRef = false;
    		String sResRefStr = "<resource-ref>";
    		String sResRefEndStr = "</resource-ref>";
    		// Only the first resource-ref block is examined. If its text contains the DSN
    		// anywhere, no new reference is added; otherwise one naming jdbc/DSN is appended, e.g.
    		// DSN "csDS" gives jdbc/csDS.
    		int nResRef = sWebXML.indexOf(sResRefStr);
    		if(nResRef > 0){
    		  int nEndResRef = sWebXML.indexOf(sResRefEndStr);
    		  String sTheResRef = sWebXML.substring(nResRef, nEndResRef+sResRefEndStr.length());
    		  int indexOfDSN = sTheResRef.indexOf(sDSN);
    		  if( indexOfDSN >= 0) {
    			bFoundCorrectResRef = true;
    		  } 
    		}  		
    		if( !bFoundCorrectResRef ){
    		  sWebXML = sWebXML +
    						  "\n<resource-ref>" +
    						  "\n<res-ref-name>jdbc/" + sDSN + "</res-ref-name>" +
    						  "\n<jndi-name>jdbc/" + sDSN + "</jndi-name>" +
    						  "\n</resource-ref>";
    		}
    		String sSessionInfo = "<session-info>";
    		String sEndSessionInfo = "</session-info>";
    		
    		// A session-info block with fixed distributed settings is added only when the
    		// descriptor has none, so any existing block is left as it is.
    		int nSI = sWebXML.indexOf(sSessionInfo);
    		if (nSI < 0){
    		  sWebXML = sWebXML + "\n" + sSessionInfo + 
    						   "\n<impl>distributed</impl>"+
    						   "\n<dsync-type>dsync-distributed</dsync-type>"+
    						   "\n<timeout-type>last-access</timeout-type>"+
    						   "\n<secure>false</secure>"+
    						   "\n<domain></domain>"+
    						   "\n<path></path>"+
    						   "\n<scope></scope>"+
    						   "\n" + sEndSessionInfo;
    		}
    		// Because both earlier branches removed the closing root tag, this appends it once; a
    		// descriptor already ending with it is not closed twice.
    		if (!sWebXML.endsWith(sEndLine))
    		  sWebXML += "\n" + sEndLine;
      } catch (Exception e) {
    		paneLog.error(classID + "generateAppServerSpecificXML() Exception generating file " + getAppServerDescriptorFilename(), e);
      }
      return sWebXML;
  }

  @Override
  public String createStubAppWebXML() {
      // The self-closing root element here is the marker that generateAppServerSpecificXML looks
      // for to tell an unedited descriptor from one it has expanded before.
      String sStubWebXML =    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + 
                              "<!DOCTYPE web-app>\n" + 
                              "<ias-web-app/>";
      return sStubWebXML;
  }

  /**
   * Writes a small script that runs the bin directory's kguidgen with its output sent to
   * DIRECTORY/temp/guid.txt, runs the script, then reads that file. It returns an empty string if
   * the command reports failure, throws, or leaves no output file.
   */
  public String generateGuid(String sAppServerBinPath, String sDirectory) {
    Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
    boolean status = true;
    String sGuid = "";
    String command = "";
    paneLog.info(classID + "generateGuid: Generating Guid For New Servlet.");
    String sGuidGenCommand = sAppServerBinPath + "/kguidgen";
    String sTempGuidFile = sDirectory + "/temp/guid.txt";    
    sTempGuidFile = ftUtil.osSafeSpec(sTempGuidFile);
    sGuidGenCommand = ftUtil.osSafeSpec(sGuidGenCommand);
    // The output path is quoted so that spaces in the install directory survive. The trailing exit
    // ends the shell that runs the script, so a waiting caller gets control back.
    String sInternalScript = sGuidGenCommand + " > \"" + sTempGuidFile + "\" \nexit";
    String sRunScript = "";
    if(m_bOSNT){
      sRunScript                   = sDirectory + "/temp/runGenGuid.bat";
      sRunScript = ftUtil.osSafeSpec(sRunScript);
      Utilities.writeFile(sRunScript, sInternalScript);
      // The first quoted argument to start is the window title, which lets the quoted script path
      // follow it. /wait holds the call until the script ends, so guid.txt is complete before it
      // is read.
      command                      = "cmd.exe /x /c start /min /wait \"GUID Generation\" \"" + sRunScript + "\"";                    
    }else{
      sRunScript                   = sDirectory + "/temp/runGenGuid.bat";
      sRunScript = ftUtil.osSafeSpec(sRunScript);
      Utilities.writeFile(sRunScript, sInternalScript);
      // On non-Windows systems the same script file is passed to sh, so the .bat name makes no
      // difference there.
      command                      = "sh " + sRunScript;                    
    }
    try {
      if(!m_csiu.runProcessWait(command))
        status = false;
    } catch (Exception e) {
      paneLog.error(classID + "generateGuid: Error Generating Guid using  " + sGuidGenCommand, e);
      status = false;
    }
    if(status && ftUtil.fileExists(sTempGuidFile))
      sGuid = Utilities.readFile(sTempGuidFile);  
    return sGuid;
  }
  
  /**
   * Runs the bin directory's kreg with -load on the given file in a minimized, waited-for window.
   * It returns false when the process runner reports failure.
   */
  protected boolean runModifyRegistryNT(String sAppServerBinPath, String sFile) {
	String command = "";
	boolean status = true;
	String sKregPath = sAppServerBinPath + "/kreg";
    sKregPath = ftUtil.osSafeSpec(sKregPath);
	command = "cmd.exe /x /c start /min /wait " + sKregPath  + " -load " + "\"" + sFile + "\"";
    if(!m_csiu.runProcessWait(command))
         status = false;
    return status;
  }


  /**
   * Shell form of the registry load; an exception is logged and turned into a false result.
   */
  protected boolean runModifyRegistryUNIX(String sAppServerBinPath, String sFile) {
    Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
    boolean status = true;
    String command = "";
    String sKregPath = sAppServerBinPath + "/kreg";
    sKregPath = ftUtil.osSafeSpec(sKregPath);
    try {
      command = sKregPath + " -load " + sFile;
      if(!m_csiu.runProcessWait(command))
        status = false;
    } catch (Exception e) {
      paneLog.error(classID + "runModifyRegistryUNIX: Error Modifying Registry ", e);
      status = false;
    }
    // Logged whether or not the command succeeded; only the return value tells the two apart.
    paneLog.info(classID + "runModifyRegistryUNIX: Registry Modification Complete ");
    return status;
  }

  @Override
  protected boolean runDeployNT(String sAppServerPath, String sEarFile) {
	String command = "";
	boolean status = true;
	LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + "runDeployNT: Running deployment for " + sEarFile);
    sAppServerPath = ftUtil.osSafeSpec(sAppServerPath);
	command = "cmd.exe /x /c start /min /wait appreg.bat " + sAppServerPath  + " " + "\"" + sEarFile + "\"";
    if(!m_csiu.runProcessWait(command))
         status = false;
    return status;
  }


  @Override
  protected boolean runDeployUNIX(String sAppServerPath, String sEarFile) {
    Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
    boolean status = true;
    String command = "";
    try {
        command = sAppServerPath + "/" + m_sIASBin + "/iasdeploy deployapp " + sEarFile;
        paneLog.info(classID + "runDeployUNIX: Running deployment for " + sEarFile);
        if(!m_csiu.runProcessWait(command))
          status = false;
      } catch (Exception e) {
        paneLog.error(classID + "runDeployUNIX: Error running deployment for " + sEarFile, e);
        status = false;
      }
      paneLog.info(classID + "Deployment complete for " + sEarFile);
    return status;
  }

  @Override
  public boolean registerDatasourceAction(Hashtable htParams) {
	String sDatasourceName          = (String) htParams.get("NAME");
	String sDSN                     = (String) htParams.get("DSN");
	String sDBHost                  = (String) htParams.get("DBHOST");
	String sDBPort                  = (String) htParams.get("DBPORT");
	String sDirectory               = (String) htParams.get("DIRECTORY");
	String sDatabaseType            = (String) htParams.get("DBTYPE");
	String sDatabaseName            = (String) htParams.get("DBNAME");
	String sUser                    = (String) htParams.get("USER");
	String sPword                   = (String) htParams.get("PWORD");
	String sPrivUser                = (String) htParams.get("PRIVUSER");
	String sPrivPword               = (String) htParams.get("PRIVPWORD");
	String sAppServerPath           = (String) htParams.get("APPSERVERPATH");
	String sDriverName              = (String) htParams.get("DBDRIVERNAME");
	String sDriverType              = (String) htParams.get("DBDRIVERTYPE");
	LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + "registerDataSource: Registering datasource for " + sDatasourceName);
    Hashtable htAppServerParams = new Hashtable(); 
    if(ftUtil.goodString(sDatasourceName))
        htAppServerParams.put("ht_DatasourceName", sDatasourceName);
	if(ftUtil.goodString(sDirectory)){
		// Backslashes become forward slashes, e.g. "C:\cs" becomes "C:/cs", so that the paths
		// later built with "/" stay consistent.
		sDirectory                    = sDirectory.replace('\\','/');
        htAppServerParams.put("ht_Directory", sDirectory);
	}
	if(ftUtil.goodString(sAppServerPath)){
		sAppServerPath                = sAppServerPath.replace('\\','/');
        htAppServerParams.put("ht_AppServerPath", sAppServerPath);
	}
    if(ftUtil.goodString(sDSN))
        htAppServerParams.put("ht_DSN", sDSN);
    if(ftUtil.goodString(sDatabaseType))
        htAppServerParams.put("ht_DatabaseType", sDatabaseType);
    if(ftUtil.goodString(sDatabaseName))
        htAppServerParams.put("ht_DatabaseName", sDatabaseName);
    if(ftUtil.goodString(sDriverType))
        htAppServerParams.put("ht_DriverType", sDriverType);
    if(ftUtil.goodString(sUser))
        htAppServerParams.put("ht_User", sUser);
    if(ftUtil.goodString(sPword))
        htAppServerParams.put("ht_Pword", sPword);
    if(ftUtil.goodString(sPrivUser))
        htAppServerParams.put("ht_PrivUser", sPrivUser);
    if(ftUtil.goodString(sPrivPword))
        htAppServerParams.put("ht_PrivPword", sPrivPword);
    if(ftUtil.goodString(sDBHost))
        htAppServerParams.put("ht_DBHost", sDBHost);
    if(ftUtil.goodString(sDBPort))
        htAppServerParams.put("ht_DBPort", sDBPort);
    if(ftUtil.goodString(sDriverName)){
      // A driver name equal to the literal text "Variables.CSInstallDBDriverName" is not stored,
      // so ht_DriverName stays unset in that case.
      if(sDriverName.compareTo("Variables.CSInstallDBDriverName") != 0)
        htAppServerParams.put("ht_DriverName", sDriverName);
	}
      return registerDatasource(htAppServerParams);
  }	
  
  /**
   * Builds a JDBC URL for the database type, wraps it in a resource XML with fixed pool settings,
   * and registers it with the OS-specific runner. On success it then clears the temp directory.
   */
  public boolean registerDatasource(Hashtable ht) {
    String sDatasourceName = (String)ht.get("ht_DatasourceName");
	String sDSN = (String)ht.get("ht_DSN");
	String sDBHost = (String)ht.get("ht_DBHost");
	String sDBPort = (String)ht.get("ht_DBPort");
	String sDirectory = (String)ht.get("ht_Directory");
	String sDatabaseType = (String)ht.get("ht_DatabaseType");
	String sDatabaseName = (String)ht.get("ht_DatabaseName");
	String sUser = (String)ht.get("ht_User");
	String sPword = (String)ht.get("ht_Pword");
	String sAppServerPath = (String)ht.get("ht_AppServerPath");
	String sDriverName = (String)ht.get("ht_DriverName");
	String sDriverClass = (String) ht.get("ht_DriverType");
    String sDBSpecificURL = "";
	boolean bRC = false;
    LogFactory.getLog("com.fatwire.logging.cs.install").info(classID + "registerDataSource: Registering datasource for " + sDatasourceName);
    // The driver-name element takes ht_DriverName, while ht_DriverType only chooses the Oracle URL
    // form below.
    String sDriverType = sDriverName;
	String sDirSlash = sDirectory + "/";
	
    // Type 2 Oracle drivers are registered as plain Oracle
    if ((ftUtil.goodString(sDatabaseType)) && (sDatabaseType.equalsIgnoreCase("OracleType2")))
    	sDatabaseType = "Oracle";
	
	
	// Oracle defaults the port to 1521. With no driver type or with "type4", host db1 and database
	// ORCL give jdbc:oracle:thin:@db1:1521:ORCL. Any other driver type gives the oci8 form, which
	// uses the host only.
	if (sDatabaseType.compareToIgnoreCase("Oracle") == 0) {
		if(!ftUtil.goodString(sDBPort)) {
			sDBPort = "1521";
		}
		if(ftUtil.goodString(sDriverClass))
		{
		    if (sDriverClass.equalsIgnoreCase("type4"))
		        sDBSpecificURL = "jdbc:oracle:thin:@" + sDBHost + ":" + sDBPort + ":" + sDatabaseName;
		    else 
		        sDBSpecificURL = "jdbc:oracle:oci8:@" + sDBHost;
		}
                else
                {
		    sDBSpecificURL = "jdbc:oracle:thin:@" + sDBHost + ":" + sDBPort +":"+ sDatabaseName;
                }
	} else if (sDatabaseType.compareToIgnoreCase("Sybase") == 0){
		if(!ftUtil.goodString(sDBPort))
			sDBSpecificURL = "jdbc:Sybase:Tds:" + sDBHost + "/" + sDatabaseName;
		else
			sDBSpecificURL = "jdbc:Sybase:Tds:" + sDBHost + ":" + sDBPort + "/" + sDatabaseName;
	}
	// The JNDI name jdbc/DSN matches the resource-ref that generateAppServerSpecificXML adds to
	// the descriptor for the same DSN.
	String xmlString = "<ias-resource>\n<resource>\n" +
                         "<jndi-name>jdbc/" + sDSN + "</jndi-name>" +
                         "\n<jdbc>" + "\n<datasourceName>" + sDSN + "</datasourceName>" +
                         "\n<user>" + sUser + "</user>" +
                         "\n<password>" + sPword + "</password>" +
                         "\n<driver-name>" + sDriverType + "</driver-name>" +
                         "\n<databaseName>" + sDatabaseName + "</databaseName>" +
                         "\n<URL>" + sDBSpecificURL + "</URL>" +
                         "\n<conn-pooling>" +
                         "\n<initialPoolSize>1</initialPoolSize>" +
                         "\n<waitQueueEnabled>true</waitQueueEnabled>" +
                         "\n<reclaimTime>64000</reclaimTime>" +
                         "\n<maxPoolSize>100</maxPoolSize>" +
                         "\n<maxIdleTime>120</maxIdleTime>" +
                         "\n<queueLength>30</queueLength>" +
                         "\n<trace>disable</trace>" +
                         "\n<stat>disable</stat>" +
                         "\n<waitTimeInQueue>120</waitTimeInQueue>" +
                         "\n<tableBasedSanity>false</tableBasedSanity>" +
                         "\n<isSanityRequired>true</isSanityRequired>" +
                         "\n<incrementPoolSize>1</incrementPoolSize>" +
                         "\n<minPoolSize>1</minPoolSize>" +
                         "\n</conn-pooling>"+
                         "\n</jdbc>" +
                         "\n</resource>" + 
                         "\n</ias-resource>";
    if(m_bOSNT)
      bRC = runResRegNT(xmlString, sDirSlash, sDSN, sAppServerPath);
    else
      bRC = runResRegUnix(xmlString, sDirSlash, sDSN, sAppServerPath);
    // The temp directory is cleaned only after a successful registration and when debug is off,
    // and the cleanup result then becomes the return value.
    if (bRC && !m_actionManager.getConfig().isDebugOn())
			bRC = postCleanup(sDirSlash + "temp");
	return bRC;
  }

  /**
   * Writes the XML to DIR/temp/DSN.xml using the platform default charset. A write error is only
   * logged, and dreg.bat still runs against the path, with the server path unquoted and the file
   * path quoted.
   */
  public boolean runResRegNT(String xmlString, String sDir, String sDSN, String sAppServerPath) {
     Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
     boolean status = true;
     String xmlLocal = sDir + "temp/" + sDSN + ".xml";
     String command = "";
     FileOutputStream fos = null;
     try {
         fos = new FileOutputStream(xmlLocal);
         fos.write(xmlString.getBytes());
         fos.close();
      } catch (IOException ie) {
         paneLog.error(classID + "runResRegNT: IOException encountered while registering the datasource for " + sDSN, ie);
      }
      paneLog.info(classID + "runResRegNT: Running res reg for " + sDSN);
      sAppServerPath = ftUtil.osSafeSpec(sAppServerPath);
      command = "cmd.exe /x /c start /min /wait dreg.bat " + sAppServerPath  + " " + "\"" + xmlLocal + "\"";
      if(!m_csiu.runProcessWait(command))
        status = false;
      return status;
  }

  /**
   * Writes the same temp file as the Windows form, then runs the server's iasdeploy regdatasource
   * on it. Exceptions from the command give false, and the completion message is logged either
   * way.
   */
  public boolean runResRegUnix(String xmlString, String sDir, String sDSN, String sAppServerPath) {
     Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");
     boolean status = true;
     String xmlLocal = sDir + "temp/" + sDSN + ".xml";
     String command = "";
     FileOutputStream fos = null;
     try {
         fos = new FileOutputStream(xmlLocal);
         fos.write(xmlString.getBytes());
         fos.close();
      } catch (IOException ie) {
         paneLog.error(classID + "runResRegNT: IOException encountered while creating the xml file for the datasource for " + sDSN, ie);
      }
      try {
        command = sAppServerPath + "/" + m_sIASBin + "/iasdeploy regdatasource " + xmlLocal;
        paneLog.info(classID + "runResRegUNIX: Running res reg for " + sDSN);
        if(!m_csiu.runProcessWait(command))
          status = false;
      } catch (Exception e) {
        paneLog.error(classID + "runResRegUNIX: Error running res reg for " + sDSN, e);
        status = false;
      }
      paneLog.info(classID + "Datasource Registration complete for " + sDSN);
    return status;
  }
  
  @Override
  protected String getServletPrefix (String sInstallDir) {
      // The prefix is "/" whatever install directory is passed in.
      return "/";
  }
  
  @Override
  protected String getAppServerDescriptorFilename () {
      // Relative path of the descriptor that generateAppServerSpecificXML edits; it also names the
      // file in that method's error log.
      return "WEB-INF/ias-web.xml";
  }

}
