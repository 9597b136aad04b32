/*
 * Gives a later server release the same hook set as the version 4 engine: a fixed manual-step
 * dialog, deploy and datasource actions that do nothing and succeed, descriptor file names with
 * stub XMI, and a generated policy file. It differs in several answers: doLoad is true,
 * getServletPrefix returns "/", and Java 2 security is reported as always on. The shared-folder
 * grant is left out when that variable is null or empty. Both DOCTYPE methods are fixed at the
 * newer spec level with no variable lookup.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.Security.CSCodeBase;
import COM.AldeNo.Apps.Install.Security.CSPermission;
import COM.AldeNo.Apps.Install.Security.CSPolicyFile;
import COM.AldeNo.Apps.Install.Security.CSSecMessages;
import COM.AldeNo.Apps.Install.Security.ICSPolicyWriter;
import COM.AldeNo.Apps.Install.Security.StrPolicyWriter;
import COM.AldeNo.Util.ftUtil;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Setup engine for WebSphere 5.1 application servers.
 *
 */
public class WebSphere51SetupEngine extends J2EESetupEngine
{
	String m_sClasspath = "";
	String m_sTagLibRoot = "aldeno_cs";
	Vector m_fileNames = new Vector();
	boolean m_bExtractedEar = false;
	boolean m_bExtractedWar = false;
	
	public WebSphere51SetupEngine ( JFrame parentFrame )
	{
		super ( parentFrame );
	}

	public WebSphere51SetupEngine ()
	{
		super();
	}

	/////////////////////////////////////////////////////////////////////////
	// The following is customized by Appserver Engine
	/////////////////////////////////////////////////////////////////////////

	protected String getStartAppServerMessage()
	{
		// Same six-step message as the version 4 engine; the user must finish every step before
		// clicking OK.
		return "Do not click OK until you have completed all of the following steps: \n\n" +
			"1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2." +
			"\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\n" +
			"click the Property Editor button.\n\n" +
			"3. Restart your application server.\n\n" +
			"4. Verify the values of file.encoding, user.timezone, java.version are\n" +
			"correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS" + "\n\n" +
			"5. Click Test to test your installation and make sure all tests\nare successful." +
			"\n\n6. If the tests are successful, click OK.";
	 }

	protected String getStartAppServerHeader()
	{
		return "WebSphere Install Actions";
	}

	protected boolean displayTextArea()
	{
		return false;
	}

	protected int getDialogHeight()
	{
		return 380;
	}
	
	/**
	 * No deploy work is done on either platform; returning true lets the install carry on as if
	 * deployment had succeeded.
	 */
	protected boolean runDeployNT(String sAppServerPath, String sEarFile){
		return true;
	}
	protected boolean runDeployUNIX(String sAppServerPath, String sEarFile){
		return true;
	}

	

	/**
	 * Ignores htParam and always reports a successful datasource registration.
	 */
	public boolean registerDatasourceAction(Hashtable htParam){
		return true;
	}
	protected boolean doResourceRef(){
		return false;
	}

	/**
	 * The only switch this engine turns on; resource refs, login config and tag libraries stay
	 * off.
	 */
	protected boolean doLoad(){
		return true;
	}
	
	protected boolean doLoginConfig(){
		return false;
	}
	
	protected boolean doTagLibs(){
		return false;
	}
	
	/**
	 * Both descriptors live under WEB-INF; the stub methods below give their default content.
	 */
	protected String getAppServerDescriptorFilename(){
		return "WEB-INF/ibm-web-bnd.xmi";
	}
	
	protected String getExtendedAppServerDescriptorFilename(){
		return "WEB-INF/ibm-web-ext.xmi";
	}
	
	/**
	 * Binding stub ties the web module to virtual host default_host and points at WebApp_1 in
	 * web.xml.
	 */
	protected String createStubAppWebXML(){
		return "<webappbnd:WebAppBinding xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:webappbnd=\"webappbnd.xmi\" xmlns:commonbnd=\"commonbnd.xmi\" xmlns:webapplication=\"webapplication.xmi\" xmlns:common=\"common.xmi\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmi:id=\"WebAppBinding_1\" virtualHostName=\"default_host\">\n" +
				"   <webapp href=\"WEB-INF/web.xml#WebApp_1\"/>\n" +
				"</webappbnd:WebAppBinding>";
	}
	
	/**
	 * Extension stub turns on reloading with interval 5, file serving and directory browsing, and
	 * sets error.jsp as the default error page.
	 */
	protected String createStubExtendedAppWebXML(){
		return "<webappext:WebAppExtension xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:webappext=\"webappext.xmi\" xmlns:webapplication=\"webapplication.xmi\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmi:id=\"WebAppExtension_2\" reloadInterval=\"5\" reloadingEnabled=\"true\" defaultErrorPage=\"error.jsp\" additionalClassPath=\"\" fileServingEnabled=\"true\" directoryBrowsingEnabled=\"true\" serveServletsByClassnameEnabled=\"false\">\n" +
			       "  <webApp href=\"WEB-INF/web.xml#WebApp_ID\"/>\n" +
			       "</webappext:WebAppExtension>";
	}
	
	/**
	 * Plain lookup under the inherited key: null when absent, ClassCastException when the value is
	 * not a String.
	 */
	protected String generateAppServerSpecificXML(Hashtable ht){
		return (String)ht.get(sAppXMLEntryName);
	}
	
	protected String generateExtendedAppServerSpecificXML(Hashtable ht){
		return (String)ht.get(sExtAppXMLEntryName);
	}
	
	protected String getAppXMLContextPrefix(){
		return "/";
	}
	
	/**
	 * The install directory argument is ignored; every install gets the root prefix.
	 */
	protected String getServletPrefix(String sInstallDir){
		return "/";
	}
//	 Java2 Security Related
	public boolean java2SecurityIsEnabled()
	{
		// Hard-wired to true, so the action manager's bJava2SecurityEnabled variable has no effect
		// in this engine.
		return true;
	}
	
	/**
	 * Builds the connector, application and web-component codebases in that order, writes them
	 * once to a new string writer, and returns its text.
	 */
	public String generatePolicyFile(){

		ICSPolicyWriter cw = new StrPolicyWriter();
		CSPolicyFile pf = new CSPolicyFile(getPolicyFileName());

		// Connectors get AllPermission; the application as a whole gets only
		// getPasswordCredential.
		CSCodeBase connectorcb = new CSCodeBase("file:${connectorComponent}", "Permissions apply to all components", null);
		CSPermission p = new CSPermission("java.security.AllPermission",null, null);
		connectorcb.addPermission(p);
		pf.addCodeBase(connectorcb);

		CSCodeBase applicationcb = new CSCodeBase("file:${application}", "Permissions apply to all of the application", null);
		p = new CSPermission("com.ibm.websphere.security.WebSphereRuntimePermission",null,
			"getPasswordCredential");
		applicationcb.addPermission(p);
		pf.addCodeBase(applicationcb);
		
		// Web components may read all files, but may write only in the user home, temp, install
		// and shared folders and in the two wsdd files.
		CSCodeBase webcomponentcb = new CSCodeBase("file:${webComponent}", "Permissions apply to this webcomponent", null);
		p = new CSPermission("java.awt.AWTPermission",null, "accessEventQueue", "AWT Permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.io.FilePermission", "<<ALL FILES>>", "read");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.io.FilePermission", "${user.home}${/}-", "read,write");
		webcomponentcb.addPermission(p);
		// ALLSUBDIRS makes each folder's grant recursive through generatePolicyPath; temp and
		// install folders get read, write and delete.
		String tmpdir = CSSecMessages.generatePolicyPath(ftUtil.m_sTempFolder, CSSecMessages.ALLSUBDIRS); 
		p = new CSPermission("java.io.FilePermission", tmpdir, "read,write,delete");
		webcomponentcb.addPermission(p);
		// Java2Security for the CS Install Folder 
		String CSInstallDir = m_actionManager.getVariable("CSInstallDirectory");
		// Unlike the shared folder below, the install directory is converted without a null or
		// empty check.
		CSInstallDir = CSSecMessages.generatePolicyPath(CSInstallDir, CSSecMessages.ALLSUBDIRS);
		p = new CSPermission("java.io.FilePermission", CSInstallDir, "read,write,delete");
		webcomponentcb.addPermission(p);
		// Java2Security for the CS Shared Folder
		String CSSharedDir = m_actionManager.getVariable("CSInstallSharedDirectory");
		// A null or empty shared-folder variable adds no grant at all. A set value, for example a
		// folder named shared, gets a recursive read, write and delete grant.
		if(CSSharedDir != null && !CSSharedDir.equals("")){
			CSSharedDir = CSSecMessages.generatePolicyPath(CSSharedDir, CSSecMessages.ALLSUBDIRS);
			p = new CSPermission("java.io.FilePermission", CSSharedDir, "read,write,delete");
			webcomponentcb.addPermission(p);
		}
		// Runtime grants for class loaders, native libraries, thread changes, factories,
		// reflection and protection domains.
		p = new CSPermission("java.lang.RuntimePermission", null, "getClassLoader", "Runtime permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission", null, "loadLibrary.*");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission", null, "modifyThread");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission", null, "setFactory");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission", null, "accessDeclaredMembers");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission", null, "createClassLoader");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission", null, "getProtectionDomain");
		webcomponentcb.addPermission(p);

		// Every system property is read-write, and sockets may accept, resolve and connect to any
		// host.
		p = new CSPermission("java.util.PropertyPermission", "*", "read,write", "Property permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.net.SocketPermission", "*", "accept,resolve,connect", "Socket permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.net.NetPermission", null, "specifyStreamHandler");
		webcomponentcb.addPermission(p);
		// Relative names, so FilePermission resolves them against the server's working directory.
		p = new CSPermission("java.io.FilePermission", "client-config.wsdd", "read,write", "WebServices related permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.io.FilePermission", "server-config.wsdd", "read,write");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission", null, "accessClassInPackage.sun.*");
		webcomponentcb.addPermission(p);

		pf.addCodeBase(webcomponentcb);
	   
		// One write after every codebase has been added; getContents then hands back the assembled
		// text.
		pf.write(cw);
		

		return cw.getContents();
	}
	    
	public String getPolicyFileName(){
		
		// The leading "/" makes the policy file's path absolute within the archive, inside the
		// META-INF folder named by warBuilder.
		return "/" + warBuilder.METAINF_FOLDERNAME + "/was.policy";
	}
	
	public String getApplicationVersionString(){
		// Always the 1.3 application DOCTYPE; bWebAppVersion13 is not consulted.
		return "<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN\" \"http://java.sun.com/dtd/application_1_3.dtd\">";
	 }
	 
	public String getDoctypeString(){
		// Always the web-app 2.3 DOCTYPE, with no fallback to 2.2.
		return "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">";
	}

	/**
	 * Unlike the version 4 engine, this override is public; it still answers no to auto-deploying
	 * an external WAR.
	 */
	public boolean doAutoDeployExternalWAR()
	{
		return false;
	}
}
