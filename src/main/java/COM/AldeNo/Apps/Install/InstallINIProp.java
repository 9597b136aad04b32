/*
 * Reads install.ini from the directory that config reports for "user.dir" and copies its settings
 * into the shared BasicConfiguration, which later install steps read from. Construct this class
 * with the config, then call initProperties once; it makes one pass over the file and reports
 * whether the file was found and loaded. Most keys move a setting only one way: some flags are
 * switched on only by "true", others are switched off only by "false", and text settings are
 * applied only when non-blank. Keys that are absent therefore leave the config's earlier values in
 * place.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The static fields below hold the key names looked up in install.ini, and classID is the prefix
 * on every log message.
 */
public class InstallINIProp {
    protected static String m_sInstallThreadProp = "threadcount";
    protected static String m_sInstallRowsPerPostProp = "rowsperpost";
    protected static String m_sInstallDebugProp = "debug";
    protected static String m_sInstallDoDeploymentProp = "dodeployments";
    protected static String m_sInstallDoImportProp = "doimports";
    protected static String m_sInstallDoInit = "dodbinitialization";
    protected static String m_sInstallDoPingDB = "dopingdb";
    protected static String m_sInstallOverWriteLog = "overwritelog";
    protected static String m_sDebugLevel = "debuglevel";
    /**
     * This is a value, not a key: it is the level used when debug is off and debuglevel is absent.
     */
    protected static String m_sInstallDefaultLogLevel = "info";
    protected static String m_sNoDisplayProp = "nodisplay";
    protected static String m_sWriteToStdOutProp = "writetostdout";
    protected static String m_sLoadFileProp = "loadfile";
    protected static String m_sAutoDeploy = "autodeploy";
    private static final String classID = "InstallINIProp.";
    protected static String m_sFileOrder = "fileorder";
	protected static String m_sjdkVersion = "jdkversion";
	
    public static String sProductAutoSelect = "productautoselect";
    protected static final String servletsupport = "servletsupport";
    protected static String m_sSecurityVariables = "securityvariables";
       

    public static final String redeploy = "redeploy";
    protected static final String supportedUpgradeFrom = "supportedupgradefrom";
    
    //Don't touch the config files during upgrades those have this property.
    private static final String DONTTOUCHCONFIGFILES = "dontTouchConfigFiles";

	/**
	 * initProperties writes into this shared configuration and builds the file path from it, so it
	 * must be non-null before that call.
	 */
	BasicConfiguration config =null;
	String[] args=null;

    public InstallINIProp(String[] args, BasicConfiguration config ){
		this.config = config;
		this.args=args;
	}
	
	/**
	 * Returns true only when install.ini exists and every step down to the last property has run.
	 * It returns false when the file is absent, and then nothing in config changes. It also
	 * returns false on an IOException, which can only come from opening, loading or closing the
	 * file, so no setting has been applied by then.
	 */
	public boolean initProperties(){
		Log installLog = LogFactory.getLog("com.fatwire.logging.cs.install");
		boolean bRC = false;
		String sPropFile = ftUtil.osSafeSpec(config.getUserDirectory("user.dir") + "/install.ini");
        if( ftUtil.fileExists(sPropFile) ){
            try{
                FileInputStream fis = new FileInputStream(sPropFile);
                Properties props = new Properties();
                try{
                    props.load(fis);
                }finally{
                    fis.close();
                }
				
                //set the config object for rest of the processing.
				config.setCsjdkVersion(props.getProperty(m_sjdkVersion));;
				config.setXmlFilesOrder(props.getProperty(m_sFileOrder));
                config.setINIVariables(props.getProperty(m_sSecurityVariables));
				
                // The look-and-feel key name comes from the config object itself rather than from
                // this class's constants.
                String sLookAndFeel = props.getProperty(config.installLookandFeel);
                if( ftUtil.goodString(sLookAndFeel) ){
                    config.setLookAndFeel(sLookAndFeel);
                }

                String autoDeployStr = props.getProperty(m_sAutoDeploy);
                // Only a case-insensitive "true" turns these flags on. Any other value or a
                // missing key leaves the current setting, so the file cannot switch them off.
                if( "true".equalsIgnoreCase(autoDeployStr) ){
                    config.setAutoDeploy(true);
                }

                String sDebug = props.getProperty(m_sInstallDebugProp);
                if( "true".equalsIgnoreCase(sDebug) ){
                    config.setDebugOn(true);
                }
                String sProductCheckboxAutoEnabled = props.getProperty(sProductAutoSelect);
                if( "true".equalsIgnoreCase(sProductCheckboxAutoEnabled) ){
                    config.setProductAutoSelect(true);
                }
		
                String sSupport =  props.getProperty(servletsupport);
                try{
                    // A missing key gives Double.parseDouble(null), which throws, and so does text
                    // such as "2.x". Either way the message is printed and the config keeps its
                    // previous servlet level.
                    config.setServletSpeficationSupport(Double.parseDouble(sSupport));
                }catch (Exception ex){
                    System.out.println("servletsupport is not found so going to support 2.4 servlet specification");
                }

                // This must run after the debug flag is read, because debuglevel is consulted only
                // while debug is still off. Example: with debug absent, debuglevel=DEBUG turns
                // debug on, and with both absent the level is "info".
                String sDebugLevel  = "";
                if(config.isDebugOn()) {
                    sDebugLevel = m_sInstallDebugProp;
                }else {
                    //if debugmode is off then check for the log level here..
                    sDebugLevel = props.getProperty(m_sDebugLevel);

                    if(ftUtil.goodString(sDebugLevel)) {
                        if(m_sInstallDebugProp.equalsIgnoreCase(sDebugLevel)) {
                            config.setDebugOn(true);
                        }
                    }else {
                        sDebugLevel = m_sInstallDefaultLogLevel;
                    }
                }

                String sNoDisplay = "";
                // nodisplay is honoured only while the display is on; "true" then turns the
                // display off and marks output to be forwarded to standard output.
                if(config.isDisplay() == true){
                    sNoDisplay = props.getProperty(m_sNoDisplayProp);
                    if( "true".equalsIgnoreCase(sNoDisplay) ){
                        //if nodisplay option is given that means we will forward
                        //some details to standard output.
                        config.setDisplay(!config.isDisplay());
                        config.forwardToStdOut = "true";
                    }
                }

                // When the display is off and forwarding is marked "true", the writetostdout value
                // replaces the marker. That value is null when the key is absent. Example:
                // nodisplay=true with no writetostdout leaves forwardToStdOut null.
                if( config.isDisplay() != true && "true".equalsIgnoreCase(config.forwardToStdOut) ){
                    config.forwardToStdOut = props.getProperty(m_sWriteToStdOutProp);
                }

                // This comes after the debuglevel step so that debuglevel=debug also produces the
                // message.
                if(config.isDebugOn()){
                    installLog.debug(classID + "main: - Installation is now running in debug mode.");
                }

                // A load file already in config takes precedence. The file's loadfile is used only
                // when none is set and the named file exists on disk; otherwise it is ignored
                // without a message.
                if(!ftUtil.goodString(config.getLoadFile())){
                    String sLoadFile = props.getProperty(m_sLoadFileProp);
                    if(ftUtil.goodString(sLoadFile)){
                        if( ftUtil.fileExists(ftUtil.osSafeSpec(sLoadFile)) ){
                            config.setLoadFile(sLoadFile);
                            installLog.debug(classID + 
                                "initProperties: " + " Using the file: " + 
                                config.getLoadFile() + " to run this silent install.");
                        }
                    }
                }


                String sInstallThreads = props.getProperty(m_sInstallThreadProp);
                String sInstallRowsPerPost = props.getProperty(m_sInstallRowsPerPostProp);

                // A missing or non-numeric value makes parseInt throw, so the error is logged and
                // the config keeps its previous thread count. rowsperpost below is handled the
                // same way and does not depend on this step.
                try{
                    config.setInstallThreads(Integer.parseInt(sInstallThreads));
                    } catch (Exception e) {
                        installLog.error(classID + "initProperties: Exception caught getting threads: ", e);
                } //catch

                try {
                    config.setInstallRowsPerPost(Integer.parseInt(sInstallRowsPerPost));
                } catch (Exception e) {
                    installLog.error(classID + "initProperties: "
                        + " Exception caught getting rowsperpost: ", e);
                } //catch

                String sDoDeploy = props.getProperty(m_sInstallDoDeploymentProp);
                // These switches work the other way: only "false" turns a step off, so a missing
                // key leaves it at the config's current value.
                if( "false".equalsIgnoreCase(sDoDeploy) ){
                    config.setDoDeployment(false);
                    installLog.info(classID + "initProperties: Install: " + " Deployments have been disabled via the install.ini file.");
                }

                String sDoImport = props.getProperty(m_sInstallDoImportProp);
                if( "false".equalsIgnoreCase(sDoImport) ){
                    config.setDoImport(false);
                    installLog.info(classID + "initProperties: Install: " + " Catalog Imports have been disabled via the install.ini file.");
                }

                String sDoInit = props.getProperty(m_sInstallDoInit);
                if( "false".equalsIgnoreCase(sDoInit) ){
                    config.setDoInit(false);
                    installLog.info(classID + "initProperties: Install: " + " The database initialization has been disabled via the install.ini file.");
                }

                String sDontTouchConfigFiles = props.getProperty(DONTTOUCHCONFIGFILES);
                // As with the other one-way flags, only "true" has an effect here.
                if( "true".equalsIgnoreCase(sDontTouchConfigFiles) ){
                    config.setDontTouchConfigFiles(true);
                    installLog.info(classID + "initProperties: Install:" 
						+ " Server specific configuration files won't be touched by the installer.");
                }
				// These text and product keys are written out literally rather than held in
				// constants, and each is applied only when non-blank.
				String midPointText=props.getProperty("midPointText");
				if( ftUtil.goodString(midPointText)) {
					config.setMidPointText(midPointText);
					installLog.info(classID + "initProperties: Setting Installer MidPoint text.");
				}
				String exitMessageText=props.getProperty("exitMessageText");
				if( ftUtil.goodString(exitMessageText)) {
					config.setExitMessageText(exitMessageText);
					installLog.info(classID + "initProperties: Setting Installer exitMessage Text.");
				}

                String productType=props.getProperty("csProductTypeToBeInstalled");
				if( ftUtil.goodString(productType)) {
					config.setCsProductTypeToBeInstalled(productType);
					installLog.info(classID + "initProperties: Setting csProductTypeToBeInstalled");
				}

                String sDoPing = props.getProperty(m_sInstallDoPingDB);
                if( "false".equalsIgnoreCase(sDoPing) ){
                    config.setDoPingDB(false);
                    installLog.info(classID + "initProperties: Install: " + " The database ping utility has been disabled via the install.ini file.");
                }

                String sOverWriteLog = props.getProperty(m_sInstallOverWriteLog);

                if( "true".equalsIgnoreCase(sOverWriteLog) ){
                    config.setOverWriteLog(true);
                }
                //FT_Specific Properties.
                String sLogSize = props.getProperty("ft.logsize");
                if(ftUtil.goodString(sLogSize)){
                    config.setLogSize(sLogSize);
                    installLog.info(classID + "initProperties: Install:  The log size has been set to: " + config.getLogSize());
                }

                String sLogRoll = props.getProperty("logging.roll");
                if(ftUtil.goodString(sLogRoll)){
                    config.setLogRoll(sLogRoll);
                    installLog.info(classID + "initProperties: Install:  The log roll property has been set to: " + config.getLogRoll());
                }

                String redply = props.getProperty(redeploy);
                if(ftUtil.goodString(redply)){
                    // new Boolean(String) gives true only for "true" ignoring case, so any other
                    // non-blank value, such as "yes", sets redeploy to false.
                    config.setRedeploy(new Boolean(redply));
                    installLog.info(classID + "initProperties: Install:  redeploy property has been set to: " + config.isRedeploy());
                }

                String upgradefrom=props.getProperty(supportedUpgradeFrom);
                if(ftUtil.goodString(upgradefrom)){
                    config.setSupportedUpgradeFrom(upgradefrom);
                    installLog.info(classID + "initProperties: Install:  " + supportedUpgradeFrom  +" property has been set to: " + upgradefrom);
                }
                // This is reached only when every step above has completed without an IOException.
                bRC = true;
        }catch( java.io.IOException ie ){
            bRC = false;
            installLog.error(classID + "initProperties: IOException caught:  ", ie);
        } //catch
    }
    return bRC;
}
}
