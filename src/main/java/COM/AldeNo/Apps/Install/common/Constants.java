/*
 * Gathers the installer's shared constants in one class with no methods: integer action codes,
 * integer engine-type codes, property and file names, "$" tokens, and message texts. Action codes
 * run from 1 to 39 and engine-type codes from 2 to 18, with each value used once within its group,
 * though neither group is declared in numeric order. Several names share a value with another
 * constant here or in BasicConfiguration, and each copy has to be changed on its own. Most fields
 * are final; the look-and-feel keys are not and can be reassigned at run time.
 */
package COM.AldeNo.Apps.Install.common;

/**
 * Installer constants 
 */
 public class Constants
{
    /**
     * Each action code from 1 to 39 appears exactly once, so a new action needs a value of 40 or
     * higher to avoid colliding with an existing one.
     */
    public static final int m_nActionCopyFile                       =  1;
    public static final int m_nActionCopyDirectory                  =  2;
    public static final int m_nActionCreateDirectory                =  3;
    public static final int m_nActionSetLogPath                     =  4;
    public static final int m_nActionStopAppServer                  =  5;
    public static final int m_nActionStartAppServer                 =  6;
    public static final int m_nActionRegisterApplogics              =  7;
    public static final int m_nActionInitSystem                     =  8;
    public static final int m_nActionImportCatalog                  =  9;
    public static final int m_nActionAppendClasspath                = 10;
    public static final int m_nActionImportCatalogPackage           = 11;
    public static final int m_nActionPopUpDialog                    = 12;
    public static final int m_nActionReadURL                        = 13;
    public static final int m_nActionRunScript                      = 14;
    public static final int m_nActionDeleteFile                     = 15;
    public static final int m_nActionDeleteDirectory                = 16;
    public static final int m_nActionDeploy                         = 17;
    public static final int m_nActionRegisterDatasource             = 18;
    public static final int m_nActionFinishDeploy			        = 19;
    public static final int m_nActionDependentAppDeploy             = 20;
    public static final int m_nActionFileReplaceVar                 = 21;
    public static final int m_nActionUpgradeProps                   = 22;
    public static final int m_nActionTestConnection                 = 23;

    public static final int m_nActionDeployPortlet                  = 24;
    public static final int m_nActionDeployFiles                    = 25;
    public static final int m_nActionDeployDir                      = 26;
    public static final int m_nActionDeInitSystem                   = 27;

    public static final int m_nActionIf                             = 28;
    public static final int m_nActionExecuteCommand                 = 29;
    /**
     * These two use the m_s prefix but are int codes; 30 is declared after them, so the list is
     * not in value order.
     */
    public static final int m_sActionGetPropValInline               = 31;
    public static final int m_sActionSetPropValInline               = 32;
    /**
     * Fills the gap between 29 and 31 above.
     */
    public static final int m_nUndeploy                             = 30;
	/**
	 * Codes continue here from 33 and end at 39 with m_nActionCleanDatabase.
	 */
	public static final int m_nCopyFilesFromWAR                     = 33;
	public static final int m_nActionDeleteFileList					= 34;
	public static final int m_nActionConfigureWARFile				= 35;
	public static final int m_nSiteSelectScreen						= 36;
	public static final int m_nExtractCASInfoFromXMLFile			= 37;
	public static final int m_nAddNodeToXML							= 38;
	public static final int m_nActionCleanDatabase                      = 39;
    /**
     * pwdReplace is display text; the four constants after it are separate key spellings, each its
     * own constant.
     */
    public static final String pwdReplace                           = "<hidden password value>";
    public static final String passwd                               = "passwd";
    public static final String pwd                                  = "password";
    public static final String sspwd                                = "SSPassword";
    public static final String pwd1                                 = "pwd";
    /**
     * Tokens beginning with "$"; "$OSType" and "$OSArch" are mixed case while the others are upper
     * case, and the exact text must be kept.
     */
    public static final String m_sJSKPath                           = "$JSKPATH";
    public static final String m_sInstallDirectory                  = "$INSTALLDIR";
	public static final String m_sPlatformProperty					= "$PLATFORM";
	public static final String m_sOSProperty						= "$OSType";
	public static final String m_sOSArchitecture					= "$OSArch";
    public static final String m_sCSInstallDirProp                  = "CSInstallDirectory";
    public static final String m_sCSInstallAppName                  = "CSInstallAppName";
    public static final String m_sCSInstallAppPassword              = "CSInstallAppPassword";
	/**
	 * These three share the "$$$" prefix, which sets them apart from the single-"$" tokens above.
	 */
	public static final String m_sInternalActionSetParam			= "$$$InternalActionSetParam";
	public static final String m_sThenActionSetParam				= "$$$ThenActionSetParam";	
	public static final String m_sElseActionSetParam				= "$$$ElseActionSetParam";	
	public static final String m_sDefaultSharedDirectory			= "CSDefaultSharedDirectory";
	public static final String m_sCSSparkFlag			= "CSInstallSpark";
	public static final String m_sCSSparkTitle			= "Fatwire Spark pCM";

	/**
	 * "user.home" is the standard Java system property for the user's home directory, so it can be
	 * passed to BasicConfiguration.getUserDirectory.
	 */
	public static final String m_sUserHome 							= "user.home";	
	/**
	 * Same value as OMII_FOLDER below, but the two are separate constants.
	 */
	public static final String m_sLogDirRaw 						= "ominstallinfo";	
   
    /**
     * Engine-type codes cover each value from 2 to 18 once and are declared out of order, with 15
     * and 17 before 11. The value 1 is not used in this group, so a new engine needs 19 or higher
     * to stay unique.
     */
    public static final int SETUPENGINEWEBLOGIC                     = 2;
    public static final int SETUPENGINEIAS6                         = 3;
    public static final int SETUPENGINEGENERIC                      = 4;
    public static final int SETUPENGINEWLS60                        = 5;
    public static final int SETUPENGINEWEBSPHERE4                   = 6;
    public static final int SETUPENGINESAS7                         = 7;
    public static final int SETUPENGINERESIN                        = 8;
    public static final int SETUPENGINEORACLE                       = 9;
    public static final int SETUPENGINETOMCAT4                      = 10;
    public static final int SETUPENGINEWEBSPHERE51 					= 15;
    public static final int SETUPENGINESAS8                  = 17 ;
    public static final int SETUPENGINEWLP8							= 11;
    public static final int SETUPENGINESUNP6						= 12;
    public static final int SETUPENGINEIBMP5						= 13;
    public static final int SETUPENGINESUNPJES3					= 16;
    public static final int SETUPENGINEJBOSS =  14;
    public static final int SETUPENGINEWLS90 = 18;
    public static final int TIMEOUT                                 = 30000; //30 seconds
    public static final String m_sDBUser							= "User";
    public static final String m_sDBPword							= "Password";
    /**
     * "UTF-8" is a charset name every Java platform must support, so passing it to String and
     * stream APIs cannot fail the charset lookup.
     */
    public static final String m_defaultEncoding						= "UTF-8";
    public static final String m_sOracleDB							= "Oracle";
    public static final String m_sOracleType2DB						= "OracleType2";
    public static final String m_sDBUrl								= "DBConnectURL";
    public static final String m_sCgiPath                          = "sCgiPath";
    public static final String m_sDBDriverClass						= "DBDriverClass";
/**
 * The plain words "success" and "failure", separate from m_sSuccessSuffix and m_sFailureSuffix
 * further down.
 */
public static final String successStr                           = "success";
public static final String failureStr                          	= "failure";
    public static final String Itworked                            	= "It worked";
	public static final String equals							 	= "=";
	public static final String question							 	= "?";
	public static final String ampersand							 	= "&";
	/**
	 * backslash holds "/" and forwardslash holds a single backslash; INPUTDATASUBDIR below is
	 * built with backslash, so it reads "ldap/data".
	 */
	public static final String backslash							 	= "/";
	public static final String forwardslash							= "\\";
	public static final String jsp           						= "jsp";
	public static final String test           					= "test";
	public static final String installerSrvGuid           			= "InstallerServlet";
	public static final String installerServlet           			= "Install";
public static final String propCSDSN                            = "cs.dsn";
public static final String DSN                                  = "DSN";
public static final String ftPath                               = "FTPath";
public static final String JSPRootPath                          = "JSPRootPath";
/**
 * The standard Java EE JNDI environment prefix; it ends in "/", so a name can be appended to it
 * directly.
 */
public static final String defaultDsnContext                    = "java:comp/env/";
public static final String dsnVar                               = "$dsn";
public static final String propCSdbconnpicture                  = "cs.dbconnpicture";
public static final String ReInit								= "ReInit";
public static final String bLDAPIntegration						= "bLDAPIntegration";


	public static final String CSInstallType                         = "CSInstallType";
	//Constants for LDAPIntegrator
	public static final String COMMAND_NAME = "COMMANDNAME";
	public static final String INSTALL_DIR = "INSTALLDIR";
	public static final String COMMAND_CONFIG_XML = "configcommands.xml";
	public static final String CONFIGURATOR = "configurator";
	public static final String ICS_OBJECT = "ics";
	public static final String EXECUTECOMMAND = "EXECUTECOMMAND";
	/**
	 * OMII_FILE equals m_sOMIIPropertyFileName and OMII_FOLDER equals m_sLogDirRaw; updating one
	 * of a pair does not update the other.
	 */
	public static final String OMII_FILE = "omii.ini";
	public static final String OMPRODUCT_FILE = "omproduct.ini";
	public static final String OMII_FOLDER = "ominstallinfo";
	public static final String COMMAND_READURL = "READURL";
public static final String CUSTOM_COMMAND 		= "CUSTOMCOMMAND";
	public static final String COMMAND_EXPORTTOLDIF = "EXPORTTOLDAP";
	public static final String COMMANDHELPER = "helper";
	public static final String CSInstallXMLOrder = "CSInstallXMLOrder";
	/**
	 * The same single comma that EngineConfigurator holds as its parameter separator.
	 */
	public static final String COMMA = ",";
	public static final String COMMAND_INITSYSTEM = "InitSystem";
	public static final String COMMAND_SETUPDATABASE = "SETUPDATABASE";
	public static final String COMMAND_TESTLDAP = "TESTLDAP";
	public static final String COMMAND_SETJSPROOT = "SETJSPROOT";
	public static final String COMMAND_LDAPSETUP = "LDAPSETUP";
	public static final String COMMAND_FLUSHPROPERTY = "FLUSHPROPERTY";
	public static final String COMMAND_UPGRADE = "UPGRADE";
	public static final String COMMAND_IMPORTCATALOG = "IMPORTCATALOG";
	public static final String ENABLELDAP = "enableldap";
	public static final String ACCESSENGINE = "accessengine";
	public static final String TRUESTR = "true";
	public static final String USERNAME = "authusername";
	public static final String PASSWORD = "authpassword";
	public static final String RESOLVEVARIABLE = "RESOLVEVARIABLES";
	/**
	 * A constant expression of two constants, so it is fixed at compile time as "ldap/data".
	 */
	public static final String INPUTDATASUBDIR = "ldap" + Constants.backslash + "data";
	public static final String SYSTEMTABLE = "SystemACL";
	public static final String strTrackingBackUp = "TrackingBackUp";
	public static final String LDAPINSTALLFILE = "ldapintegration.xml";

	public static final String LANGUAGEPACKINSTALLFILE = "LanguagePack.xml";
	public static final String SATELLITEINSTALLFILE = "SatelliteServer.xml";


	public static final String LDAPINTEGRATORMESSAGE = "Do you want to launch LDAP integrator?";




	/**
	 * Same value as BasicConfiguration.m_sUserCurrent; "user.dir" is the standard Java system
	 * property for the working directory.
	 */
	public static final String m_sUserCurrent = "user.dir";



	/**
	 * Not final, so any code can reassign these keys and the change is seen everywhere in the JVM.
	 * Each variant below is the base key plus a suffix such as "_xp".
	 */
	public static String m_sInstallLookandFeel          		= "csinstalllookandfeel";

	public static String m_sInstallLookandFeel_xp          		= "csinstalllookandfeel_xp";
	public static String m_sInstallLookandFeel_nt          		= "csinstalllookandfeel_nt";
	public static String m_sInstallLookandFeel_w2000          	= "csinstalllookandfeel_w2000";
	public static String m_sInstallLookandFeel_w2003          	= "csinstalllookandfeel_w2003";
	public static String m_sInstallLookandFeel_mac          	= "csinstalllookandfeel_mac";


	public static final String m_sAldeNoDir        		= "aldeno";
    public static final String m_sRawPropertyFileName   		= "InstallProperties.ini";
    public static final String m_sOMIIPropertyFileName   	= "omii.ini";
public static final String m_sLogName               			= "install_log.log";
public static final String CSINSTALLBASEXML                  	= "csinstallbase.xml";
public static final String CSINSTALLENDXML                      = "csinstallend.xml";
public static final String CSCOREINSTALLXML = "cscore.xml";
public static final String DROPSCHEMA = "Drop cs tables";

/**
 * Begins with a newline, so it starts a fresh line when appended to earlier text.
 */
public static final String m_sStatus                            = "\nThe status is as follows :";
/**
 * The suffixes begin with a space, so they read correctly after a step name: m_sPingDB +
 * m_sSuccessSuffix gives "Ping DB is successful."
 */
public static final String m_sSuccessSuffix                     = " is successful.";
public static final String m_sFailureSuffix                     = " has failed.";
public static final String m_sHelloCS	                     	= "HelloCS";
public static final String m_sPingDB                            = "Ping DB";
public static final String logFileName 	               		= "aldeno.txt";
public static final String SITES_LOG               		= "sites.log";

public static final String logFileLocation                      = "LOGFILE_FULLPATH";

public static final String upgrade                              = "upgrade";
public static final String m_sSettingStatus						= "Test Sites Configuration";
/**
 * Preformatted with "\n" breaks and numbered steps. Its "<hostname:port>/<context>" part is
 * literal angle-bracket text, unlike the "$" tokens above.
 */
public static final String  silentInstallMidPointText 			= "1. If your platform requires you to manually deploy the Sites \napplication, deploy Sites now. Otherwise, continue\n with step 2 \n\n2. Restart your application server.\n\n3. Test the URL http:// <hostname:port>/<context>/HelloCS to see if\n application is deployed successfully\n\n4. If the test is successful, press ENTER.";
public static final String SCHEMA_DROP_FAIL 					= "Error dropping the Sites schema, check log for more details";
public static final String SCHEMA_DROP_SUCCESS 					= "Sites tables are successfully dropped";
public static final String SCHEMA_DROP_ALERT 					= "Are you sure you want to drop all Sites tables?";
public static final String SCHEMA_DROP_TITLE 					= "Drop Sites Tables";


public static final String PROPERTYBACKUP                         = "propertybackup";
// CAS Installation constants
public static final String CAS								= "cas";
/**
 * Written out in full rather than built from CAS, so changing CAS leaves these two unchanged.
 */
public static final String CAS_WAR                          = "cas.war";
public static final String CAS_EAR                          = "cas.ear";

public static final String WEM 						    ="WEM";
/**
 * Kept as the String "1.0", not as a number.
 */
public static final String WEMVERSION = "1.0";

public static final String wrongPassword = "Password entered does not match your existing password";

/**
 * Its value spells the name of the csProductTypeToBeInstalled field in BasicConfiguration.
 */
public static final String CSPRODUCTTYPETOBEINSTALLED = "csProductTypeToBeInstalled";

public static final String CSROLLUP="CSRollup";
public static final String CSMAIN="CSMain";
}
