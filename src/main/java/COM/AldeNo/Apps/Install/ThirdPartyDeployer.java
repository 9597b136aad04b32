/*
 * Deploys a named third-party web archive by unpacking it into the web-application directory of
 * the chosen app server, or empties that directory. deployThirdPartyFile checks its three string
 * inputs and normalizes the server and source paths with tuneFileSystemPaths. It then asks
 * getWebApplicationPath for the target and hands source and target to ftUtil.unarchive through
 * _runAutoDeploy. The target comes from the prefix of the server type string; for the WebLogic
 * prefix it also reads deployment settings from the WebLogic9SetupEngine held in engine. The
 * archive name set at construction, or by the setter, names both the target folder and the source
 * file.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ThirdPartyDeployer
{

	/**
	 * Base name of the archive without extension: it is the target folder name, and with ".war"
	 * added it is the source file name.
	 */
	private String thirdpartyFileName;
	private final static String WARFILEEXT = ".war";
	private final static String TOMCAT = "tomcat";
	private final static String JBOSS = "JBoss";
	private final static String JBOSSPORTAL = "JBOSSPORTAL";
	private final static String WEBLOGICAPPSERVER = "wls92";

	/**
	 * Setup engine for the current install; it is consulted only when it is a
	 * WebLogic9SetupEngine, for its manual-deployment flag and its paths.
	 */
	J2EESetupEngine engine;

	ThirdPartyDeployer(String thirdpartyFileName, J2EESetupEngine engine)
	{
		this.thirdpartyFileName = thirdpartyFileName;
		this.engine = engine;
	}

	String getThirdPartyFileName()
	{
		return thirdpartyFileName;
	}

	void setThirdPartyFileName(String thirdpartyFileName)
	{
		this.thirdpartyFileName = thirdpartyFileName;
	}

	/**
	 * Empties the folder the archive would be deployed to, computed the same way as in
	 * deployThirdPartyFile, and returns true whatever emptyfolder does.
	 */
	boolean cleanIfExist(String csAppServerPath, String sAppServerType)
	{
		csAppServerPath = tuneFileSystemPaths(csAppServerPath);
		String tppWebAppPath = getWebApplicationPath(sAppServerType, csAppServerPath);
		ftUtil.emptyfolder(tppWebAppPath, false);
		return true;
	}

	public boolean deployThirdPartyFile(String csAppServerPath, String tppSourceFilePath, String sAppServerType, boolean isOS_NT) {
		boolean status = false; 

		install_log.info("Deploying " +  getThirdPartyFileName());

		// 1. verify input parameters
		status = _verifyInputParameters(csAppServerPath, tppSourceFilePath, sAppServerType);

		if (status)
		{
			// The path must end with a separator because getWebApplicationPath appends "webapps"
			// or "deploy" directly to it.
			csAppServerPath = tuneFileSystemPaths(csAppServerPath);

			// 2. get Web Application root path
			String tppWebAppPath = getWebApplicationPath(sAppServerType,csAppServerPath);

			// The target path is null when the server type matched no branch of
			// getWebApplicationPath.
			if (ftUtil.goodString(tppWebAppPath))
			{
				tppSourceFilePath = tuneFileSystemPaths(tppSourceFilePath);
				// Example: source "/src" becomes "/src/" on a system whose separator is "/", and
				// with name "xyz" it becomes "/src/xyz.war".
				tppSourceFilePath += getThirdPartyFileName() + WARFILEEXT;
				// Both branches end in the same unarchive call; the flag only picks which method
				// gets there.
				if (isOS_NT)
				{
					// windows deploy
					status = _runDeployNT(tppWebAppPath, tppSourceFilePath);
				}
				else
				{
					// unix deploy
					status = _runDeployUNIX(tppWebAppPath, tppSourceFilePath);
				}
			}
			else
			{
				status = false;

				install_log.error("Unable to deploy " + getThirdPartyFileName()
						+ ". " + sAppServerType
						+ " not supported with autodeploy option");
			}
		}
		else
		{
			install_log.debug("Unable to verify parameters during "
					+  getThirdPartyFileName() + " deployment.");
		}

		return status;
	}

	private boolean _runDeployNT(String tppWebAppPath, String tppSourceFilePath)
	{
		// Now to unzip the 3rd party war file
		return _runAutoDeploy(tppWebAppPath, tppSourceFilePath);

	}

	private boolean _runDeployUNIX(String tppWebAppPath, String tppSourceFilePath)
	{
	
		// Now to unzip the 3rd party war file

		return _runAutoDeploy(tppWebAppPath, tppSourceFilePath);
	}
	
	/**
	 * Unpacks the archive into the target; any non-zero result from ftUtil.unarchive is reported
	 * as failure.
	 */
	private boolean _runAutoDeploy(String appserverPath, String deployFilePath)
	{
		boolean status = true;

		int nstatus = ftUtil.unarchive(deployFilePath,
				ftUtil.osSafeSpec(appserverPath));

		if (nstatus != 0)
			status = false;

		return status;
	}

	/**
	 * Maps the server type prefix to a deploy directory and returns null for any other type. The
	 * prefix checks are case-sensitive. Example with path "/opt/srv/" and name "xyz": "tomcat5"
	 * gives "/opt/srv/webapps/xyz", and "JBoss4" gives "/opt/srv/deploy/xyz.war", a folder named
	 * like the archive.
	 */
	private String getWebApplicationPath(final String sAppServerType, String csAppServerPath)
	{
		String tppWebAppPath = null;

		// 1. tomcat appserver: <appserver path>/webapps
		if (sAppServerType.startsWith(TOMCAT))
		{
			tppWebAppPath = csAppServerPath + "webapps" + File.separator
					+ getThirdPartyFileName();
		}

		// 2. JBoss appserver: <appserver path>/deploy
		else if (sAppServerType.startsWith(JBOSS))
		{
				tppWebAppPath = csAppServerPath + "deploy" + File.separator +
		                        						getThirdPartyFileName() + ".war";
		}

		// 3. JBossportal appserver: <appserver path>/deploy
		else if (sAppServerType.startsWith(JBOSSPORTAL))
		{
			tppWebAppPath = csAppServerPath + "deploy" + File.separator +
									getThirdPartyFileName() + ".war";
		}

		else if (sAppServerType.startsWith(WEBLOGICAPPSERVER)
				&& engine instanceof WebLogic9SetupEngine)
		{

			// This branch is taken only when the engine really is a WebLogic9SetupEngine; with any
			// other engine a "wls92" type falls through to null.
			WebLogic9SetupEngine wlsEngine = (WebLogic9SetupEngine) engine;

			// A manual-deployment flag of "true", in any letter case, sends the archive to the
			// configured deployment path; any other value, including null, uses the domain's
			// autodeploy folder. Neither path goes through tuneFileSystemPaths.
			if ((wlsEngine.m_sWLManualDeployment != null)
					&& (wlsEngine.m_sWLManualDeployment.equalsIgnoreCase("true")))
				tppWebAppPath = wlsEngine.m_sWLDeploymentPath + File.separator
						+ getThirdPartyFileName();
			else
				tppWebAppPath = wlsEngine.m_sDomainDir + File.separator
						+ "autodeploy" + File.separator
						+ getThirdPartyFileName();
		}
		return tppWebAppPath;
	}
	
	/**
	 * Runs the path through ftUtil.osSafeSpec and guarantees a trailing separator, so callers can
	 * append names directly. For example, if osSafeSpec yields "/opt/tomcat", the result is
	 * "/opt/tomcat/" where the separator is "/".
	 */
	public String tuneFileSystemPaths(final String filesystemPath)
	{
		// Make sure the filesystemPath valid for operating system.
		String tunedfilesystemPath = ftUtil.osSafeSpec(filesystemPath);

		// ensure that the tuned filesystemPath ends with a File.separator.
		if (!tunedfilesystemPath.endsWith(File.separator))
			tunedfilesystemPath += File.separator;

		return tunedfilesystemPath;
	}

	/*
	 * The method checks for runtime parameters. If all the parameters are
	 * available, then returns true.
	 */
	private boolean _verifyInputParameters(final String csAppServerPath,
			final String tppSourceFilePath, final String AppServerType)
	{
		// When this ends up false, deployThirdPartyFile skips path tuning and deployment and logs
		// only at debug level.
		boolean valid = false; // will return true if all valid

		if (ftUtil.goodString(csAppServerPath)
				&& ftUtil.goodString(tppSourceFilePath)
				&& ftUtil.goodString(AppServerType))
		{
			valid = true;
		}

		return valid;
	}
	/**
	 * Shared static logger for the progress and error messages of deployThirdPartyFile.
	 */
	private static Log install_log = LogFactory.getLog( "com.fatwire.logging.cs.install" );
}
