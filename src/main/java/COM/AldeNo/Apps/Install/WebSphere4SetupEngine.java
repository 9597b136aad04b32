/*
 * Adapts the generic J2EE setup engine to one application server family by overriding its hook
 * methods with fixed answers. It supplies the dialog text, header and height for the manual
 * install steps, and deploy and datasource actions that do nothing and report success. It also
 * switches off the resource-reference, load, login-config and tag-library steps. The descriptor
 * hooks name two XMI files under WEB-INF, give stub XML for them, or return XML already stored in
 * a table under inherited key names. java2SecurityIsEnabled and both DOCTYPE methods read
 * action-manager variables, while generatePolicyFile builds a policy text of three codebases for a
 * file under META-INF.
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
 * Setup engine for WebSphere 4 application servers.
 *
 */
public class WebSphere4SetupEngine extends J2EESetupEngine
{
	String m_sClasspath = "";
	String m_sTagLibRoot = "aldeno_cs";
	Vector m_fileNames = new Vector();
	boolean m_bExtractedEar = false;
	boolean m_bExtractedWar = false;
	
	public WebSphere4SetupEngine ( JFrame parentFrame )
	{
		super ( parentFrame );
	}

	public WebSphere4SetupEngine ()
	{
		super();
	}

	/////////////////////////////////////////////////////////////////////////
	// The following is customized by Appserver Engine
	/////////////////////////////////////////////////////////////////////////

	protected String getStartAppServerMessage()
	{
		// Six numbered steps joined into one string, with line breaks placed by hand through
		// embedded newlines; the user is told to finish them in order before clicking OK.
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

	/**
	 * Answers no to auto-deploying an external WAR; unlike the other hooks it has package access
	 * here.
	 */
	boolean doAutoDeployExternalWAR()
	{
		return false;
	}

	protected int getDialogHeight()
	{
		return 380;
	}
	
	/**
	 * Both deploy hooks skip any work and return true, so deployment is left to step 1 of the
	 * dialog message on either platform.
	 */
	protected boolean runDeployNT(String sAppServerPath, String sEarFile){
		return true;
	}
	protected boolean runDeployUNIX(String sAppServerPath, String sEarFile){
		return true;
	}
	

	/**
	 * Datasource registration reads nothing from htParam and always reports success.
	 */
	public boolean registerDatasourceAction(Hashtable htParam){
		return true;
	}
	/**
	 * This and the next three switches all answer false; the newer engine differs only by
	 * answering true for doLoad.
	 */
	protected boolean doResourceRef(){
		return false;
	}

	protected boolean doLoad(){
		return false;
	}
	
	protected boolean doLoginConfig(){
		return false;
	}
	
	protected boolean doTagLibs(){
		return false;
	}
	
	/**
	 * Paths relative to the WAR root for the binding and extension descriptors; the stub methods
	 * below give their default content.
	 */
	protected String getAppServerDescriptorFilename(){
		return "WEB-INF/ibm-web-bnd.xmi";
	}
	
	protected String getExtendedAppServerDescriptorFilename(){
		return "WEB-INF/ibm-web-ext.xmi";
	}
	
	/**
	 * Default binding: one WebAppBinding on virtual host default_host that points at the WebApp_1
	 * element of web.xml.
	 */
	protected String createStubAppWebXML(){
		return "<webappbnd:WebAppBinding xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:webappbnd=\"webappbnd.xmi\" xmlns:commonbnd=\"commonbnd.xmi\" xmlns:webapplication=\"webapplication.xmi\" xmlns:common=\"common.xmi\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmi:id=\"WebAppBinding_1\" virtualHostName=\"default_host\">\n" +
				"   <webapp href=\"WEB-INF/web.xml#WebApp_1\"/>\n" +
				"</webappbnd:WebAppBinding>";
	}
	
	/**
	 * Default extension: reloading enabled with reloadInterval 5, error.jsp as the default error
	 * page, an empty extra classpath, file serving and directory browsing on, and serving servlets
	 * by class name off.
	 */
	protected String createStubExtendedAppWebXML(){
		return "<webappext:WebAppExtension xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:webappext=\"webappext.xmi\" xmlns:webapplication=\"webapplication.xmi\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmi:id=\"WebAppExtension_2\" reloadInterval=\"5\" reloadingEnabled=\"true\" defaultErrorPage=\"error.jsp\" additionalClassPath=\"\" fileServingEnabled=\"true\" directoryBrowsingEnabled=\"true\" serveServletsByClassnameEnabled=\"false\">\n" +
			       "  <webApp href=\"WEB-INF/web.xml#WebApp_ID\"/>\n" +
			       "</webappext:WebAppExtension>";
	}
	
	/**
	 * Returns the String stored in ht under the inherited key sAppXMLEntryName, or null when that
	 * key is absent; a non-String value there throws ClassCastException.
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
	
// Java2 Security Related
	public boolean java2SecurityIsEnabled()
	{
		// The literal is the receiver, so a null, empty or any other value of the variable gives
		// false; "TRUE" or "True" gives true.
		return "true".equalsIgnoreCase(m_actionManager.getVariable("bJava2SecurityEnabled"));
	}
	
	/**
	 * Builds the policy in memory and adds codebases in a fixed order: connector, then
	 * application, then web component. It writes them once through a fresh string writer and
	 * returns that writer's text, so each call yields an independent result.
	 */
	public String generatePolicyFile(){

		ICSPolicyWriter cw = new StrPolicyWriter();
		CSPolicyFile pf = new CSPolicyFile(getPolicyFileName());

		// Connector components get AllPermission with neither target nor actions.
		CSCodeBase connectorcb = new CSCodeBase("file:${connectorComponent}", "Permissions apply to all components", null);
		CSPermission p = new CSPermission("java.security.AllPermission",null, null);
		connectorcb.addPermission(p);
		pf.addCodeBase(connectorcb);

		// The whole application gets only the getPasswordCredential runtime permission.
		CSCodeBase applicationcb = new CSCodeBase("file:${application}", "Permissions apply to all of the application", null);
		p = new CSPermission("com.ibm.websphere.security.WebSphereRuntimePermission",null,
			"getPasswordCredential");
		applicationcb.addPermission(p);
		pf.addCodeBase(applicationcb);
		
		// Web components may read every file but may write only under the user home, temp, install
		// and shared folders, plus the two wsdd files below.
		CSCodeBase webcomponentcb = new CSCodeBase("file:${webComponent}", "Permissions apply to this webcomponent", null);
		p = new CSPermission("java.awt.AWTPermission",null, "accessEventQueue", "AWT Permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.io.FilePermission", "<<ALL FILES>>", "read");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.io.FilePermission", "${user.home}${/}-", "read,write");
		webcomponentcb.addPermission(p);
		// generatePolicyPath with ALLSUBDIRS turns each folder into a recursive policy target; the
		// temp, install and shared folders each get read, write and delete.
		String tmpdir = CSSecMessages.generatePolicyPath(ftUtil.m_sTempFolder, CSSecMessages.ALLSUBDIRS); 
		p = new CSPermission("java.io.FilePermission", tmpdir, "read,write,delete");
		webcomponentcb.addPermission(p);
		// Java2Security for the CS Install Folder 
		String CSInstallDir = m_actionManager.getVariable("CSInstallDirectory");
		CSInstallDir = CSSecMessages.generatePolicyPath(CSInstallDir, CSSecMessages.ALLSUBDIRS);
		p = new CSPermission("java.io.FilePermission", CSInstallDir, "read,write,delete");
		webcomponentcb.addPermission(p);
		// Java2Security for the CS Shared Folder
		String CSSharedDir = m_actionManager.getVariable("CSInstallSharedDirectory");
		CSSharedDir = CSSecMessages.generatePolicyPath(CSSharedDir, CSSecMessages.ALLSUBDIRS);
		p = new CSPermission("java.io.FilePermission", CSSharedDir, "read,write,delete");
		webcomponentcb.addPermission(p);

		// Runtime grants covering class loaders, native libraries, thread changes, factories,
		// reflective member access and protection domains.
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

		// Any system property may be read or written, and any host may be accepted, resolved or
		// connected to.
		p = new CSPermission("java.util.PropertyPermission", "*", "read,write", "Property permissions");
		webcomponentcb.addPermission(p);		
		p = new CSPermission("java.net.SocketPermission", "*", "accept,resolve,connect", "Socket permissions");
		webcomponentcb.addPermission(p);		
		p = new CSPermission("java.net.NetPermission", null, "specifyStreamHandler");
		webcomponentcb.addPermission(p);
		// Relative file names, which FilePermission resolves against the server process's working
		// directory.
		p = new CSPermission("java.io.FilePermission", "client-config.wsdd", "read,write", "WebServices related permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.io.FilePermission", "server-config.wsdd", "read,write");
		webcomponentcb.addPermission(p);		
		p = new CSPermission("java.lang.RuntimePermission", null, "accessClassInPackage.sun.*");
		webcomponentcb.addPermission(p);

		pf.addCodeBase(webcomponentcb);
	   
		pf.write(cw);
		

		return cw.getContents();
	}
	    
	public String getPolicyFileName(){
		
		// Absolute path inside the archive: "/" + META-INF folder name from warBuilder +
		// "/was.policy".
		return "/" + warBuilder.METAINF_FOLDERNAME + "/was.policy";
	}
	
	public String getApplicationVersionString(){
		// Starts from the 1.2 application DOCTYPE; only a case-insensitive "true" in
		// bWebAppVersion13 switches it to 1.3, so a missing variable keeps 1.2.
		String sWebAppVersion13 = m_actionManager.getVariable("bWebAppVersion13");
		String sRC = "<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN\" \"http://java.sun.com/j2ee/dtds/application_1_2.dtd\">";
		if("true".equalsIgnoreCase(sWebAppVersion13)){
			sRC = "<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN\" \"http://java.sun.com/dtd/application_1_3.dtd\">";
		}
		return sRC;
	 }
	 
	public String getDoctypeString(){
		// Same variable test as above: "true" selects web-app 2.3, while anything else, null
		// included, selects 2.2.
		String sWebAppVersion13 = m_actionManager.getVariable("bWebAppVersion13");
		String sRC = "";
		if("true".equalsIgnoreCase(sWebAppVersion13)){
			sRC = "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">";
		}else{
			sRC = "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\" \"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd\">";
		} 
		return sRC;
	}
}
