/*
 * Adapts the generic portal setup engine to one application server by answering its hook methods
 * with fixed values. portlet.xml comes from a backup, web.xml and both server descriptors come
 * back as empty strings, and the deploy hooks report success without doing anything.
 * generatePolicyFile builds a security policy in memory from three code bases, reading two install
 * directories from the shared action manager, and returns its text. finishDeployAction adjusts the
 * web.xml editor, when one exists, before the base class finishes the deployment.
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

import javax.swing.JFrame;

public class IBMPortalSetupEngine extends GenericPortalSetupEngine
{ 
 	private static final String classID = "IBMPortalSetupEngine";
	// WebSphere top-level tag of a Portlet App XML file
	protected static String m_sStartWebSpherePortletAppTag = 
		"<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" version=\"1.0\" \n" +
		" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
		" xsi:schemaLocation=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd \n"+
		" http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" />";
		
		
     public IBMPortalSetupEngine(JFrame parentFrame)
       {super(parentFrame);}
   public IBMPortalSetupEngine()
       {}

   protected boolean doCopyWar()
	{return true;}

	/**
	 * portlet.xml is whatever backupPortletXML returns, while the three finders below give empty
	 * text for web.xml and both server descriptors.
	 */
	protected String findPortletXML()
		{return backupPortletXML();}

	protected String findWebXML()
		{return "";}

	protected String findAppServerSpecificXML()
		{return "";}

	protected String findExtendedAppServerXML()
		{return "";}
		
      /**
       * Both paths are relative to the war root and name the binding and extension XMI descriptors
       * that the two stub builders below produce.
       */
      protected String getAppServerDescriptorFilename()
        {return "WEB-INF/ibm-web-bnd.xmi";}

   protected String getExtendedAppServerDescriptorFilename()
		{return "WEB-INF/ibm-web-ext.xmi";}

	/**
	 * The binding points its webapp at the WebApp_1 id inside web.xml and sets the virtual host to
	 * default_host.
	 */
	protected String createStubAppWebXML()
		{return "<webappbnd:WebAppBinding xmi:version=\"2.0\" " +
			"xmlns:xmi=\"http://www.omg.org/XMI\" "+
			"xmlns:webappbnd=\"webappbnd.xmi\" "+
			"xmlns:commonbnd=\"commonbnd.xmi\" "+
			"xmlns:webapplication=\"webapplication.xmi\" "+
			"xmlns:common=\"common.xmi\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
			"xmi:id=\"WebAppBinding_1\" virtualHostName=\"default_host\">\n" +
   		"   <webapp href=\"WEB-INF/web.xml#WebApp_1\"/>\n" +
   		"</webappbnd:WebAppBinding>";}

	/**
	 * Turns on reloading, with reloadInterval 5, file serving and directory browsing; turns off
	 * serving servlets by class name; sets error.jsp as the default error page.
	 */
	protected String createStubExtendedAppWebXML()
		{return "<webappext:WebAppExtension xmi:version=\"2.0\" " +
       		"xmlns:xmi=\"http://www.omg.org/XMI\" " +
       		"xmlns:webappext=\"webappext.xmi\" "+ 
       		"xmlns:webapplication=\"webapplication.xmi\" "+
       		"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
			"xmi:id=\"WebAppExtension_2\" reloadInterval=\"5\" reloadingEnabled=\"true\" "+
			"defaultErrorPage=\"error.jsp\" additionalClassPath=\"\" fileServingEnabled=\"true\" "+
			"directoryBrowsingEnabled=\"true\" serveServletsByClassnameEnabled=\"false\">\n"+
   		"  <webApp href=\"WEB-INF/web.xml#WebApp_ID\"/>\n"+
   		"</webappext:WebAppExtension>";}
   		
	/**
	 * Returns null for every name, so no .portlet content is produced.
	 */
	String createDotPortletFile(String sName)
		{return null;}

	/**
	 * Both generators read the descriptor text back out of the table under the base class's entry
	 * names; a missing key yields null, and a value that is not a String throws
	 * ClassCastException.
	 */
	protected String generateAppServerSpecificXML(Hashtable ht)
		{return (String)ht.get(sAppXMLEntryName);}

	protected String generateExtendedAppServerSpecificXML(Hashtable ht)
		{return (String)ht.get(sExtAppXMLEntryName);}

	public String getApplicationVersionString()
		{return "<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN\" "+
			"\"http://java.sun.com/dtd/application_1_3.dtd\">";}

	public String getDoctypeString()
		{return "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" "+
    		"\"http://java.sun.com/dtd/web-app_2_3.dtd\">";}

	/**
	 * Both platform hooks ignore their arguments and return true, so deployment counts as
	 * succeeded on either platform; step 1 of the start message covers any manual deployment.
	 */
	protected boolean runDeployNT(String sAppServerPath, String sEarFile)
		{return true;}

	protected boolean runDeployUNIX(String sAppServerPath, String sEarFile)
		{return true;}

	/**
	 * The servlet prefix and the context prefix below are a bare slash whatever install directory
	 * is passed.
	 */
	protected String getServletPrefix(String sInstallDir)
		{return "/";}

   protected boolean doResourceRef()
      {return false;}

	protected boolean doScope()
		{return true;}

	protected boolean doLoginConfig()
		{return false;}

	protected String getAppXMLContextPrefix()
		{return "/";}

	public boolean java2SecurityIsEnabled()
	{
		// Only a case-insensitive match of "true" counts as enabled; a null variable gives false,
		// because equalsIgnoreCase is called on the literal.
		return("true".equalsIgnoreCase(m_actionManager.getVariable("bJava2SecurityEnabled")));
	}
	
	public String generatePolicyFile()
	{
		// Nothing goes into this writer until pf.write near the end, and its contents become the
		// method's result.
		ICSPolicyWriter cw = new StrPolicyWriter(); 
		CSPolicyFile pf = new CSPolicyFile(getPolicyFileName());
		
		// The code-base URLs keep their ${...} placeholders unexpanded in the text; connector code
		// gets every permission.
		CSCodeBase connectorcb = new CSCodeBase("file:${connectorComponent}","Permissions apply to all components",null);
		CSPermission p = new CSPermission("java.security.AllPermission",null,null);
		connectorcb.addPermission(p);
		pf.addCodeBase(connectorcb);
		
		CSCodeBase applicationcb = new CSCodeBase("file:${application}","Permissions apply to all of the application",null);
		// Name-only permissions such as this one pass their name in the third argument with null
		// as the second; file permissions pass the path and then the actions.
		p = new CSPermission("com.ibm.websphere.security.WebSphereRuntimePermission",null,"getPasswordCredential");
		applicationcb.addPermission(p);
		pf.addCodeBase(applicationcb);	
				
		CSCodeBase webcomponentcb = new CSCodeBase("file:${webComponent}","Permissions apply to this webcomponent",null);

		// The fourth argument is given only on the first permission of each group and carries that
		// group's label.
		p = new CSPermission("java.awt.AWTPermission",null,"accessEventQueue", "AWT Permissions");
		webcomponentcb.addPermission(p);
		
		// In this code base any file may be read, but writes are limited to the home tree, the
		// temp folder, the two install directories and the two wsdd files.
		p = new CSPermission("java.io.FilePermission", "<<ALL FILES>>" ,"read");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.io.FilePermission", "${user.home}${/}-" ,"read,write");
		webcomponentcb.addPermission(p);

		String tmpdir = CSSecMessages.generatePolicyPath(ftUtil.m_sTempFolder,CSSecMessages.ALLSUBDIRS);
		p = new CSPermission("java.io.FilePermission", tmpdir ,"read,write,delete");
		webcomponentcb.addPermission(p);


		// Both install variables must be set before this runs, since their values go straight into
		// the granted paths.
		String CSInstallDir = m_actionManager.getVariable("CSInstallDirectory");		
		CSInstallDir = CSSecMessages.generatePolicyPath(CSInstallDir,CSSecMessages.ALLSUBDIRS);
		p = new CSPermission("java.io.FilePermission", CSInstallDir,"read,write,delete");
		webcomponentcb.addPermission(p);
		
		String CSSharedDir = m_actionManager.getVariable("CSInstallSharedDirectory");
		CSSharedDir = CSSecMessages.generatePolicyPath(CSSharedDir,CSSecMessages.ALLSUBDIRS);
		p = new CSPermission("java.io.FilePermission", CSSharedDir,"read,write,delete");
		webcomponentcb.addPermission(p);

		p = new CSPermission("java.lang.RuntimePermission",null,"getClassLoader", "Runtime permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission",null,"loadLibrary.*");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission",null,"modifyThread");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission",null,"setFactory");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission",null,"accessDeclaredMembers");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission",null,"createClassLoader");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission",null,"getProtectionDomain");
		webcomponentcb.addPermission(p);

		// The wildcard targets cover every system property for read and write and every host for
		// accept, resolve and connect.
		p = new CSPermission("java.util.PropertyPermission","*","read,write", "Property permissions");
		webcomponentcb.addPermission(p);
		
		p = new CSPermission("java.net.SocketPermission","*","accept,resolve,connect", "Socket permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.net.NetPermission",null,"specifyStreamHandler");
		webcomponentcb.addPermission(p);

		// The wsdd names are relative paths, so FilePermission resolves them against the server's
		// current working directory.
		p = new CSPermission("java.io.FilePermission","client-config.wsdd","read,write", "WebServices related permissions");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.io.FilePermission","server-config.wsdd","read,write");
		webcomponentcb.addPermission(p);
		p = new CSPermission("java.lang.RuntimePermission",null,"accessClassInPackage.sun.*");
		webcomponentcb.addPermission(p);
		
		pf.addCodeBase(webcomponentcb);

		// The policy must be written only after all three code bases are added; anything added
		// later would be missing from the returned text.
		pf.write(cw);
		return cw.getContents();
	}


	/**
	 * The root-relative path places the policy under META-INF inside the archive and is passed
	 * only to the CSPolicyFile constructor.
	 */
	public String getPolicyFileName()
	{return "/META-INF" + "/was.policy";}

   /**
    * The <prefix>, <hostname>, <port> and <servlet> placeholders stay literal for the operator to
    * fill in; the HelloCS page is where encoding, timezone and Java version are checked.
    */
   protected String getStartAppServerMessage()
		{return "Do not click OK until you have completed all of the following steps: \n\n" +
					"1. If your platform requires you to manually deploy the Oracle\n" +
					"WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n" +
					"continue with step 2.\n\n" + 
					"2. If you wish to customize your Oracle WebCenter Sites installation \n" +
					"and require access to Oracle WebCenter Sites's property files,\n" +
					"click the Property Editor button.\n\n" +
					"3. Restart your application server.\n\n" +
					"4. Verify the values of file.encoding, user.timezone, java.version are\n" +
					"correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n" +
					"5. Click Test to test your installation and make sure all tests\n" +
					"are successful.\n\n" +
					"6. If the tests are successful, click OK.";}

	protected String getStartAppServerHeader()
		{return "WebSphere Install Actions";}
	boolean doAutoDeployExternalWAR()
		{return false;}
		
	public boolean finishDeployAction(Hashtable htParams)
		{
		// Any existing taglib entry for the portlet URI is removed first, so running this step
		// again leaves exactly one mapping instead of a duplicate. Without the editor (only files
		// were staged) the war keeps its own web.xml.
		if (_WebXMLDocEditor != null)
			{
			_WebXMLDocEditor.removeNodeIfExists("taglib-uri","http://java.sun.com/portlet");
			_WebXMLDocEditor.addTagLibrary("http://java.sun.com/portlet","aldeno_cs/std-portlet.tld");
			}
		// The base class finishes the deployment afterwards, and its result is returned unchanged.
		return super.finishDeployAction(htParams);
		}

	protected String createStubPortletXML()
		{
		// Joins the base XML declaration, a newline and the self-closing root tag, giving a
		// portlet.xml that declares no portlets.
		return getXMLVersionString() + '\n' + m_sStartWebSpherePortletAppTag;
		}
}
