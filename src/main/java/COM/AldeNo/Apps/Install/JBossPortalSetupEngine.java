package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/********
 * JBossPortalSetupEngine performs File copies, XML generation, and Deploys
 * actions needed for installing WebCenter Sites on JBoss Portal.
 * 
 * It backs up the portlet descriptors, generates jboss-web.xml with the
 * context root and a resource-ref to the DataSource, unarchives the ear file
 * to deploy/cs.war and writes portlet-instances.xml into the war.
 ********/
public class JBossPortalSetupEngine extends GenericPortalSetupEngine {

	/**
	 * Prefix for this class's log messages; it ends in "." so the method name follows directly.
	 */
	private static String classID = "JBossPortalSetupEngine.";
	private static final String m_sContextRootStart = "<context-root>";
	private static final String m_sContextRootEnd = "</context-root>";

	private static final String m_sPortletInstanceXMLFile = "portlet-instances.xml";
	protected static String m_sStartPortletAppTag = 
		"<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" version=\"1.0\" \n"
		+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"
		+ " xsi:schemaLocation=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd \n"
		+ " http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" />";

	private JbossPortletInstanceEditor _instanceEditor = null;

	/**
	 * Path inside the war where finishDeployAction writes the instance document built by
	 * _instanceEditor.
	 */
	private static final String _sPortletInstanceXMLEntryName ="WEB-INF/portlet-instances.xml";

	public JBossPortalSetupEngine(JFrame parentFrame) {
		super(parentFrame);
	}

	/********
	 * getStartAppServerMessage() display a message box to the user. This
	 * message explains what the user must do to restart their application
	 * server.
	 ********/
	public String getStartAppServerMessage() {
		return "Do not click OK until you have completed all of the following steps: \n\n"
			+ "1. If your platform requires you to manually deploy the Oracle\n"
			+ "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n"
			+ "continue with step 2.\n\n"
			+ "2. If you wish to customize your Oracle WebCenter Sites installation \n"
			+ "and require access to Oracle WebCenter Sites's property files,\n"
			+ "click the Property Editor button.\n\n"
			+ "3. Restart your application server.\n\n"
			+ "4. Verify the values of file.encoding, user.timezone, java.version are\n"
			+ "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n"
			+ "5. Click Test to test your installation and make sure all tests\n"
			+ "are successful.\n\n"
			+ "6. If the tests are successful, click OK.";
	}

	public JBossPortalSetupEngine() {
		super();
	}

	/********
	 * Unarchives the ear file to deploy/cs.war under the app server path.
	 ********/
	protected boolean runDeployNT(String sAppServerPath, String sEarFile) {
		boolean status = true;
		int nStat;

		// unarchive the earfile deploy directory
		sAppServerPath = ftUtil.osSafeSpec(sAppServerPath);

		// Adds a trailing separator before the deploy directory is appended, e.g. "/opt/jboss"
		// becomes "/opt/jboss/" and the target becomes "/opt/jboss/deploy/cs.war".
		if (!sAppServerPath.endsWith(File.separator)) {
			sAppServerPath += File.separator;
		}

		String sDocRootDir = sAppServerPath + "deploy/cs.war";

		// Any nonzero status from unarchive is reported as a failed deployment.
		nStat = ftUtil.unarchive(sEarFile, sDocRootDir);
		if (nStat != 0) {
			status = false;
		}
		return status;
	}

	/**
	 * UNIX deploys the same way as NT.
	 */
	protected boolean runDeployUNIX(String sAppServerPath, String sEarFile) {
		return runDeployNT(sAppServerPath, sEarFile);
	}

	String findWebXML() {
		return "";
	}

	/********
	 * If there is a version of portlet.xml that WebCenter Sites should use,
	 * copy it to the appropriate location for backup.
	 * 
	 ********/
	String findPortletXML() {
		return backupPortletXML();
	}

	String findAppServerSpecificXML() {
		return "";
	}

	String findExtendedAppServerXML() {
		return "";
	}

	String createDotPortletFile(String sName) {
		return null;
	}

	// Updates jboss-web.xml with the context root and a resource-ref for the
	// datasource used by the installing engine.
	protected String generateAppServerSpecificXML(Hashtable ht) {
		// If ht has no entry under sAppXMLEntryName, the first indexOf below throws, the exception
		// is logged, and null is returned.
		String sWebXML = (String) ht.get(this.sAppXMLEntryName);

		try {
			String sDSN = (String) ht.get("DSN");

			// strip the closing tag (or open the empty stub element) so
			// entries can be appended
			String sStartLine = "<jboss-web>";
			String sEndLine = "</jboss-web>";
			String sNotModifiedBeforeLine = "<jboss-web/>";

			// The stub from createStubAppWebXML ends in "<jboss-web/>", which is cut off and
			// replaced by an open "<jboss-web>". Otherwise everything from "</jboss-web>" on is
			// cut, so new elements land inside the root.
			int nNotModified = sWebXML.indexOf(sNotModifiedBeforeLine);

			if (nNotModified > 0) {
				sWebXML = sWebXML.substring(0, nNotModified);

				sWebXML += "\n" + sStartLine;
			} else {
				int nEnd = sWebXML.indexOf(sEndLine);
				if (nEnd > 0) {
					sWebXML = sWebXML.substring(0, nEnd);
				}
			}

			// add a <context-root> if there is none yet
			if (sWebXML.indexOf(m_sContextRootStart) < 0) {
				// The context root is sCgiPath with one trailing slash removed, e.g. "cs/" gives
				// "<context-root>cs</context-root>".
				String sContextRoot = m_actionManager.replaceVariables("Variables.sCgiPath");
				if (sContextRoot.endsWith("/")) {
					sContextRoot = sContextRoot.substring(0, (sContextRoot.length() - 1));
				}

				sWebXML += "\n      " + m_sContextRootStart + sContextRoot
						+ m_sContextRootEnd;
			}

			String sResRefStr = "";
			String sResRefEndStr = "";

			// append a resource-ref for the DSN unless the existing one
			// already names it
			boolean bFoundCorrectResRef = false;

			sResRefStr = "<resource-ref>";
			sResRefEndStr = "</resource-ref>";

			// Only the text from the first "<resource-ref>" to the first "</resource-ref>" is
			// searched, and the DSN match is a plain substring test.
			int nResRef = sWebXML.indexOf(sResRefStr);

			if (sDSN != null) {
				if (nResRef > 0) {
					int nEndResRef = sWebXML.indexOf(sResRefEndStr);
					String sTheResRef = sWebXML.substring(nResRef, nEndResRef
							+ sResRefEndStr.length());
					int indexOfDSN = sTheResRef.indexOf(sDSN);

					if (indexOfDSN >= 0) {
						bFoundCorrectResRef = true;
					}
				}

				if (!bFoundCorrectResRef) {
					// The jndi-name takes the "java/" prefix, matching useJdbcSlash() returning
					// false.
					sWebXML += "\n  <resource-ref>" + "\n     <res-ref-name>"
							+ sDSN + "</res-ref-name>"
							+ "\n     <res-ref-type> javax.sql.DataSource "
							+ "</res-ref-type>" + "\n     <jndi-name>java/"
							+ sDSN + "</jndi-name>" + "\n  </resource-ref>";
				}
			}

			// Closes the root again, because it was cut off above.
			if (!sWebXML.endsWith(sEndLine)) {
				sWebXML += "\n" + sEndLine;
			}
		}

		catch (Exception e) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error
				("JBossPortalSetupEngine generateAppServerSpecificXML() Exception generating file " +
				 getAppServerDescriptorFilename(), e);
		}
		return sWebXML;
	}

	/** true: the war file must be copied */
	protected boolean doCopyWar() {
		return true;
	}

	/** false: use "java/" instead of "JDBC/" */
	public boolean useJdbcSlash() {
		return false;
	}

	/** return the file name for the portal app descriptor */
	protected String getAppServerDescriptorFilename() {
		return "WEB-INF/jboss-web.xml";
	}

	/**
	 * @see GenericPortalSetupEngine#doScope()
	 */
	protected boolean doScope() {
		return true;
	}

	protected boolean doLoginConfig() {
		return false;
	}

	/**
	 * Create basic xml stub: the jboss-specific jboss-web.xml stub
	 * 
	 * @return String stub xml string
	 */
	public String createStubAppWebXML() {
		String sStubWebXML = "<?xml version=\"1.0\"?>\n" + "<!DOCTYPE jboss-web PUBLIC \"-//JBoss//DTD Web Application 2.3V2//EN\" \"http://www.jboss.org/j2ee/dtd/jboss-web_3_2.dtd\">\n" +
		"<jboss-web/>";

		return sStubWebXML;
	}

	// backs up portlet-instances.xml, sets up the instance editor and then
	// backs up the other descriptors
	protected boolean backupDescriptors() {
		// When no instance file is found, the editor starts from an empty deployments document.
		String sPortletInstanceXMLFileName = findPortletInstanceXML();

		if (!ftUtil.goodString(sPortletInstanceXMLFileName)) {
			LogFactory.getLog("com.fatwire.logging.cs.install").info(classID
					+ "backupPortalDescriptors() found no "+m_sPortletInstanceXMLFile+" to back up.");
			_instanceEditor = new JbossPortletInstanceEditor(null);
		} else {
            // The found file is saved under sOMIIDirectory and also as web.xml in the temp
            // directory. The editor then parses the same text from memory.
            String bkpInstanceXML = this.sOMIIDirectory+m_sPortletInstanceXMLFile;
            String sXML = ftUtil.readFile(sPortletInstanceXMLFileName);

            ftUtil.writeFile(ftUtil.osSafeSpec(bkpInstanceXML), sXML);
            ftUtil.writeFile(ftUtil.osSafeSpec(sOMIITempDirectory + "/"
					+ "web.xml"), sXML);
			_instanceEditor = new JbossPortletInstanceEditor(
                new ByteArrayInputStream(sXML.getBytes()));
		}
		
		// The superclass backup runs whether or not an instance file was found.
		return super.backupDescriptors();
	}

	// overrides GenericPortalSetupEngine
	public boolean deployPortletAction(Hashtable ht) {
		 Log paneLog = LogFactory.getLog("com.fatwire.logging.cs.install");

		boolean bRC = true;
		String sTemp = "deploying portlet file : ";
		String sPortletName = "";
		try {
			// Only an init or descriptor failure returns false. Any exception later in the try is
			// logged, and true is still returned.
			if (!this.init()) {
				paneLog.error(classID + "Error initializing! Aborting... ");
				return false;
			}

			sPortletName = (String) ht.get("NAME");

			// With deployments disabled in the config, nothing is added to the descriptors.
			if (!this.m_actionManager.getConfig().isDoDeployment()) {
					sTemp = classID
							+ "deployAction: The file "
							+ sPortletName
							+ " was not deployed: "
							+ " Deployments were disabled via the install.ini file.";
					paneLog.info(sTemp);
				return true;
			}
			
				paneLog.info(classID + "deployPortletAction() deploying portlet file : "
							+ sPortletName);

			// Descriptors are ensured only for the first portlet deployed. Clearing the flag makes
			// later calls skip this step.
			if (this.m_bInitDescriptors) {
				if (!ensureAllDescriptors())
					return false;
				this.m_bInitDescriptors = false;
			}

			this.portletXMLEditor.addPortlet(ht);

			// _instanceEditor stays null until backupDescriptors has run.
			if (this._instanceEditor != null) {
				this._instanceEditor.addPortletInstance(ht);
			}

			// createDotPortletFile returns null here, so no .portlet file is written.
			String sDotPortletXML = createDotPortletFile(sPortletName);

			String rawPortletFile = sPortletName + this.m_sDotPortlet;
			if (ftUtil.goodString(sDotPortletXML)){
				this.warBuilder.writeFileBytesToCSWar("/" + rawPortletFile, sDotPortletXML.getBytes());
			}
		} catch (Exception exception) {
			paneLog.error(classID + sTemp + sPortletName + exception);
		}

		return bRC;
	}

	/********
	 * Returns the location of an existing portlet-instances.xml; none is
	 * looked up here.
	 ********/
	public String findPortletInstanceXML() {
		return null;
	}
	
	public boolean finishDeployAction(Hashtable htParams) {
		
		// write the instance document into the war file before the
		// deployment is finished
		this.warBuilder.writeFileBytesToCSWar(
				_sPortletInstanceXMLEntryName, this._instanceEditor
				.toString().getBytes());
		
		return super.finishDeployAction(htParams);
	}
	
} // JBossPortalSetupEngine
