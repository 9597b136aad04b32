package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;

/**
 * Setup engine for JBoss: unarchives the ear into a war directory named after the CGI path, and
 * builds jboss-web.xml with a context root and a datasource resource-ref.
 */
public class JBossSetupEngine extends J2EESetupEngine {

    private static final String JBossDescriptor  = "WEB-INF/jboss-web.xml";
    private static final String m_sContextRootStart = "<context-root>";
    private static final String m_sContextRootEnd = "</context-root>";
    private static final String WAR_FILE_EXT = ".war";

    public JBossSetupEngine(JFrame parentFrame) {
        super(parentFrame);
    }

    public JBossSetupEngine() {
       super();
    }
  
    protected String getStartAppServerMessage() {
        return  "Do not click OK until you have completed all of the following steps: \n\n"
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

    protected String getStartAppServerHeader() {
        return "JBoss Install Actions";
    }

    // make this panes text area not visible, and use java to deploy the EAR file
    protected boolean displayTextArea() {
        return false;
    }

    /** Return Servlet Url Prefix to use, in this case "/" instead of "?" */
    protected String getServletPrefix(String sInstallDir) {
        return "/";
    }

    /********
     * Unarchives the ear file to deploy/<cgi path>.war under the app server path.
     ********/
    protected boolean runDeployNT(String sAppServerPath, String sEarFile) {
        boolean status = true;
        int     nStat;

        // unarchive the earfile deploy directory
        sAppServerPath = ftUtil.osSafeSpec(sAppServerPath);

        if (!sAppServerPath.endsWith(File.separator) )
        {
            sAppServerPath += File.separator;
        }

        // The war directory is named after the CGI path, e.g. a value of "cs" gives deploy/cs.war.
        String sCgiPathValue = getCgiPath(m_actionManager.getVariable("CSInstallDirectory"));
        
        // The full path goes through osSafeSpec again because it joins the app server path with
        // File.separator pieces.
        nStat = ftUtil.unarchive(sEarFile,
                                 ftUtil.osSafeSpec(sAppServerPath + "deploy" + File.separator + sCgiPathValue + WAR_FILE_EXT));
        if ( nStat != 0)
            status = false;

        return status;
    }

    /********
     * Same as runDeployNT.
     ********/
    protected boolean runDeployUNIX(String sAppServerPath, String sEarFile) {
        return runDeployNT(sAppServerPath, sEarFile);
    }

    public boolean registerDatasourceAction(Hashtable htParams) {
      // the datasource is only stored here, not registered
      this.storeDatasource(htParams);
        return true;
    }

    protected boolean doResourceRef() {
        return true;
    }

    protected boolean doFullResourceRef(){
      return false;
    }

    protected boolean doLoginConfig() {
        return true;
    }

    protected boolean doTagLibs() {
        return false;
    }
    
    /** return the file name for the app descriptor */
	protected String getAppServerDescriptorFilename() 
	{
    	return JBossDescriptor;
	}

    /**
     * Create basic xml stub: the jboss-specific jboss-web.xml stub
     * @return String stub xml string
     */
    public String createStubAppWebXML()
    {
    	String sStubWebXML =
    	"<?xml version=\"1.0\"?>\n" +
    	"<!DOCTYPE jboss-web PUBLIC \"-//JBoss//DTD Web Application 2.3V2//EN\" \"http://www.jboss.org/j2ee/dtd/jboss-web_3_2.dtd\">\n" +
    	"<jboss-web/>";

    	return sStubWebXML;
    }

    // Updates jboss-web.xml with the context root and a resource-ref for the datasource used by the installing engine.
    protected String generateAppServerSpecificXML(Hashtable ht) 
	{
        // A missing entry makes the indexOf below throw. The exception is logged and null is
        // returned.
        String sWebXML = (String) ht.get(this.sAppXMLEntryName);
	 
        try 
		{
 			String sDSN   = (String) ht.get("DSN");

			// strip the closing tag (or open the empty stub element) so
			// entries can be appended
			String sStartLine = "<jboss-web>";
			String sEndLine = "</jboss-web>";
			String sNotModifiedBeforeLine = "<jboss-web/>";
			
			// The stub ends in "<jboss-web/>", which is replaced by an open "<jboss-web>".
			// Otherwise the text is cut at "</jboss-web>" so appended elements stay inside the
			// root.
			int nNotModified = sWebXML.indexOf(sNotModifiedBeforeLine);
			
			if (nNotModified > 0)
			{
				sWebXML = sWebXML.substring(0, nNotModified);
				
				sWebXML += "\n" + sStartLine;
			}
			else
			{
				int nEnd = sWebXML.indexOf(sEndLine);
				if (nEnd > 0)
				{
					sWebXML = sWebXML.substring(0, nEnd);
				}
			}

            // add a <context-root> if there is none yet
            if (sWebXML.indexOf(m_sContextRootStart) < 0)
            {
            	// One trailing slash is dropped, e.g. "cs/" gives
            	// "<context-root>cs</context-root>".
            	String sContextRoot = m_actionManager.replaceVariables("Variables.sCgiPath");
            	if (sContextRoot.endsWith("/"))
            	{
            		sContextRoot = sContextRoot.substring(0, (sContextRoot.length() - 1));
            	}
            	
                sWebXML += "\n      " + m_sContextRootStart + sContextRoot + m_sContextRootEnd;
            }


            String sResRefStr    = "";
            String sResRefEndStr = "";

            // append a resource-ref for the DSN unless the existing one
            // already names it
            boolean bFoundCorrectResRef = false;

            sResRefStr    = "<resource-ref>";
            sResRefEndStr = "</resource-ref>";

            int nResRef = sWebXML.indexOf(sResRefStr);

            if (sDSN != null)
            {
                // see if there is resource-ref, and if so, check the inside of the resource-ref
                // for the DSN.  if it is found, do not insert it
                if (nResRef > 0)
                {
                    // Only the first closing tag is used, so later resource-ref blocks are not
                    // searched for the DSN.
                    int nEndResRef  = sWebXML.indexOf(sResRefEndStr);

                    String sTheResRef = sWebXML.substring(nResRef, (nEndResRef + sResRefEndStr.length()));

                    int indexOfDSN = sTheResRef.indexOf(sDSN);

                    if (indexOfDSN >= 0)
                    {
                        bFoundCorrectResRef = true;
                    }
                }

                if (!bFoundCorrectResRef)
                {
                    // Uses the "java/" JNDI prefix, matching useJdbcSlash() returning false.
                    sWebXML += "\n  <resource-ref>"
                             + "\n     <res-ref-name>"
                             + sDSN
                             + "</res-ref-name>"
                             + "\n     <res-ref-type> javax.sql.DataSource </res-ref-type>"
                             + "\n     <jndi-name>java/" + sDSN + "</jndi-name>"
                             + "\n  </resource-ref>";
                }
            }
            
            // Restores the closing root tag removed above.
            if (!sWebXML.endsWith(sEndLine))
            {
            	sWebXML += "\n" + sEndLine;
            }
        }
        catch (Exception e) 
		{
            LogFactory.getLog("com.fatwire.logging.cs.install").error
				(classID + "generateAppServerSpecificXML() Exception generating file " +
				 getAppServerDescriptorFilename(), e);
		}

        return sWebXML;
    }

    /** true: the war file must be copied */
    protected boolean doCopyWar() 
	{
        return true;
    }

    /** false: use "java/" instead of "JDBC/" */
    public boolean useJdbcSlash() 
	{
        return false;
    }
}
