/*
 * Holds the settings of one installer run as mutable fields read and written through plain getters
 * and setters. Defaults include three threads, three rows per post, and deployment, import, init
 * and DB ping all switched on. Two public static flags, bSparkflag and bLicenseVerified, are
 * shared by every instance: setSparkInstall updates its instance field and bSparkflag together,
 * while setLicenseVerified writes only the static flag. Object-valued settings stay null until
 * their setters run. getUserDirectory is the one method that computes anything; it normalizes a
 * path read from a system property.
 */
package COM.AldeNo.Apps.Install.common;

import COM.AldeNo.Apps.Install.DependencyManager;

import java.util.HashMap;

public class BasicConfiguration {
	  //Spark-mode
	  public static boolean bSparkflag = false;
	  /**
	   * Starts true and has no getter; setLicenseVerified is its only writer in this class, so
	   * readers go to the static field directly.
	   */
	  public static boolean bLicenseVerified = true;
	  public static final String FWLICENSEXML = "FWLicense.xml";
	private boolean sparkInstall = false;
	private boolean silentInstall = false;


	private String lookAndFeel;

	/**
	 * These public fields hold key strings rather than settings. installLookandFeel has the same
	 * value as Constants.m_sInstallLookandFeel, but the two are separate fields, so changing one
	 * leaves the other unchanged.
	 */
	public String installDebugProp = "debug";
	public String installLookandFeel = "csinstalllookandfeel";
	public String sAutoDeploy = "autodeploy";
	/**
	 * A String holding "false", not a boolean, so any check on it is a string comparison.
	 */
	public String forwardToStdOut = "false";
	/**
	 * Same value as Constants.m_sUserCurrent; passing it to getUserDirectory yields the JVM
	 * working directory with forward slashes.
	 */
	public static final String m_sUserCurrent = "user.dir";

	/**
	 * Debugging is activated
	 * 
	 */
	private boolean debugOn = false;

	/**
	 * Set this to false to run jumpstart without attempting to redeploy
	 */
	private boolean redeploy = true;

	/**
	 * Set this if install should automatically select the product to install
	 * from a list provided in the configurations.
	 */
	private boolean productAutoSelect = false;

	/**
	 * Installer display is active
	 */
	private boolean display = true;

	/**
	 * The number of threads
	 */
	private int installThreads = 3;

	/**
	 * The number of rows per Post
	 */
	private int installRowsPerPost = 3;

	/**
	 * If true, will perform deployment
	 */
	private boolean doDeployment = true;

	/**
	 * If true, will perform Import
	 */
	private boolean doImport = true;

	/**
	 * If true, will perform Project Initializations and Site configurations
	 */
	private boolean doInit = true;

	/**
	 * If true, will attempt to ping the database
	 */
	private boolean doPingDB = true;

	/**
	 * Overwrite the logfile. If false the new messages will be appended
	 */
	private boolean overWriteLog = false;

	/**
	 * The maximum size of the log in bytes
	 */
	private String logSize = "10485760";

	/**
	 * roll this logfile.
	 */
	private String logRoll;
    /**
     * Independent of the sAutoDeploy key string above; only setAutoDeploy changes this switch.
     */
    private boolean autoDeploy = false;

	private boolean install = true;
	/**
	 * These XML and INI settings stay null until set, so each getter returns null on a
	 * configuration that was never filled in.
	 */
	private String xmlFiles = null; 
	private String xmlBaseFile = null;
	private String xmlFilesOrder = null; 
	private String iniVariables = null;
	/**
	 * A raw HashMap kept by reference: setINIHashVariables stores the caller's map as given, so
	 * later changes to that map show through getINIHashVariables.
	 */
	private HashMap iniHashVariables = null;
	private String csjdkVersion = null;
	private String csVersion = null;
	
	public boolean isAutoDeploy() {
		return autoDeploy;
	}
	public void setAutoDeploy(boolean autoDeploy) {
		this.autoDeploy = autoDeploy;
	}
	public String getCsjdkVersion() {
		return csjdkVersion;
	}
	public void setCsjdkVersion(String csjdkVersion) {
		this.csjdkVersion = csjdkVersion;
	}
	/**
	 * Reads dontTouchConfigFiles, which is declared further down and defaults to false.
	 */
	public boolean getDontTouchConfigFiles() {
		return dontTouchConfigFiles;
	}
	public void setDontTouchConfigFiles(boolean dontTouchConfigFiles) {
		this.dontTouchConfigFiles = dontTouchConfigFiles;
	}
	private String inputDir = null;

	/**
	 * The base directory to install
	 */
	private String installDir = null;

	/**
	 * The directory in which the JumpStart's own config lives
	 */
	private String jumpStartDir = null;

	/**
	 * The filename of the jumpStart load file
	 */
	private String loadFile = null;
	private String supportedUpgradeFrom = null;
	/**
	 * Defaults to 2.4 when setServletSpeficationSupport is never called, and is held as a double
	 * rather than text.
	 */
	private double servletSpeficationSupport = 2.4;
	/**
	 * Null until setDepandancyMgr runs, so getDepandancyMgr returns null before that.
	 */
	private DependencyManager _depandancyMgr = null;
	private String midPointText = null;
	private String exitMessageText = null;
	private String csProductTypeToBeInstalled = null;
	private boolean dontTouchConfigFiles = false;

	/**
	 * @return True if debug is on false otherwise
	 */
	public boolean isDebugOn() {
		return debugOn;
	}

	/**
	 * @param debugIsOn
	 *            set debugging
	 */
	public void setDebugOn(boolean debugIsOn) {
		debugOn = debugIsOn;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isDoDeployment() {
		return doDeployment;
	}

	public void setDoDeployment(boolean doDeployment) {
		this.doDeployment = doDeployment;
	}

	public boolean isDoImport() {
		return doImport;
	}

	public void setDoImport(boolean doImport) {
		this.doImport = doImport;
	}

	public boolean isDoInit() {
		return doInit;
	}

	public void setDoInit(boolean doInit) {
		this.doInit = doInit;
	}

	public boolean isDoPingDB() {
		return doPingDB;
	}

	public void setDoPingDB(boolean doPingDB) {
		this.doPingDB = doPingDB;
	}

	public String getInputDir() {
		return inputDir;
	}

	public void setInputDir(String inputDir) {
		this.inputDir = inputDir;
	}

	public String getInstallDir() {
		return installDir;
	}

	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	public int getInstallRowsPerPost() {
		return installRowsPerPost;
	}

	public void setInstallRowsPerPost(int installRowsPerPost) {
		this.installRowsPerPost = installRowsPerPost;
	}

	public int getInstallThreads() {
		return installThreads;
	}

	public void setInstallThreads(int installThreads) {
		this.installThreads = installThreads;
	}

	public String getJumpStartDir() {
		return jumpStartDir;
	}

	public void setJumpStartDir(String jumpStartDir) {
		this.jumpStartDir = jumpStartDir;
	}

	public String getLoadFile() {
		return loadFile;
	}

	public void setLoadFile(String loadFile) {
		this.loadFile = loadFile;
	}

	public String getLogRoll() {
		return logRoll;
	}

	public void setLogRoll(String logRoll) {
		this.logRoll = logRoll;
	}

	public String getLogSize() {
		return logSize;
	}

	public void setLogSize(String logSize) {
		this.logSize = logSize;
	}

	public boolean isOverWriteLog() {
		return overWriteLog;
	}

	public void setOverWriteLog(boolean overWriteLog) {
		this.overWriteLog = overWriteLog;
	}

	public boolean isProductAutoSelect() {
		return productAutoSelect;
	}

	public void setProductAutoSelect(boolean productAutoSelect) {
		this.productAutoSelect = productAutoSelect;
	}

    public boolean isSparkInstall() {
		return sparkInstall;
	}

	public void setSparkInstall(boolean sparkInstall) {
		this.sparkInstall = sparkInstall;
	    // Also copies the value into the static bSparkflag, so the flag set through this instance
	    // becomes visible to all others.
	    bSparkflag = sparkInstall;
	}
	
	public void setLicenseVerified(boolean verified){
	    // Writes only the static flag; with no instance field behind it, every configuration
	    // reports the same license state.
	    bLicenseVerified = verified;
	}
	
	public String getXmlFiles() {
		return xmlFiles;
	}

	public void setXmlFiles(String xmlFiles) {
		this.xmlFiles = xmlFiles;
	}
	public String getXmlBaseFile() {
		return xmlBaseFile;
	}

	public void setXmlBaseFile(String xmlBaseFile) {
		this.xmlBaseFile = xmlBaseFile;
	}

	
	public String getXmlFilesOrder() {
		return xmlFilesOrder;
	}

	public void setXmlFilesOrder(String xmlFilesOrder) {
		this.xmlFilesOrder = xmlFilesOrder;
	}
	public void setINIVariables(String iniVariables) {
		this.iniVariables = iniVariables;
	}

	public String getINIVariables() {
		return this.iniVariables;
	}

	public void setINIHashVariables(HashMap iniHashVariables) {
		// The map is stored without copying, so the caller and this configuration share one map.
		this.iniHashVariables = iniHashVariables;
	}

	public HashMap getINIHashVariables() {
		return this.iniHashVariables;
	}
	
	public boolean isSilentInstall() {
		return silentInstall;
	}
	
	public void setSilentInstall(boolean silentInstall) {
		this.silentInstall = silentInstall;
	}
	
	/**
	 * Looks up the named system property, turns every backslash into a forward slash, then drops
	 * one trailing slash unless the whole path is "/". For example, "C:\inst\" becomes "C:/inst/"
	 * and then "C:/inst", and "C:\" ends as "C:". Only one slash is removed, so "a//" gives "a/".
	 * If the property is not set, the lookup returns null and the replace call throws
	 * NullPointerException.
	 */
	public String getUserDirectory(String sPathToGet) {
		String sDir = System.getProperty(sPathToGet);
		sDir = sDir.replace('\\', '/');
		// The root "/" is kept whole, since stripping its slash would leave an empty string.
		if (!sDir.equals("/")) {
			if (sDir.endsWith("/")) {
				sDir = sDir.substring(0, sDir.length() - 1);
			}
		}
		return sDir;
	}
	
	public String getLookAndFeel() {
		return this.lookAndFeel;
	}
	
	public void setLookAndFeel(String lookAndFeel) {
		this.lookAndFeel = lookAndFeel;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}
	public DependencyManager getDepandancyMgr() {
		return this._depandancyMgr;
	}
	public void setDepandancyMgr(DependencyManager mgr) {
		this._depandancyMgr = mgr;
	}
	public double getServletSpeficationSupport() {
		return servletSpeficationSupport;
	}
	public void setServletSpeficationSupport(double servletSpeficationSupport) {
		this.servletSpeficationSupport = servletSpeficationSupport;
	}
	public boolean isRedeploy() {
		return redeploy;
	}
	public void setRedeploy(boolean redeploy) {
		this.redeploy = redeploy;
	}
	public String getSupportedUpgradeFrom() {
		return supportedUpgradeFrom;
	}
	public void setSupportedUpgradeFrom(String supportedUpgradeFrom) {
		this.supportedUpgradeFrom = supportedUpgradeFrom;
	}
	/**
	 * @return Returns the midPointText.
	 */
	public String getMidPointText() {
		return midPointText;
	}
	/**
	 * @param midPointText The midPointText to set.
	 */
	public void setMidPointText(String midPointText) {
		this.midPointText = midPointText;
	}
	/**
	 * @return Returns the exit message text.
	 */
	public String getExitMessageText() {
		return exitMessageText;
	}

	/**
	 * @param exitMessageText The exit message text to set.
	 */
	public void setExitMessageText(String exitMessageText) {
		this.exitMessageText = exitMessageText;
	}

	public String getCsProductTypeToBeInstalled() {
		return this.csProductTypeToBeInstalled;
	}

	public void setCsProductTypeToBeInstalled(String type) {
		this.csProductTypeToBeInstalled = type;
	}
}
