/*
 * Supplies J2EESetupEngine's hooks for Tomcat. It deploys by unpacking the application archive
 * into a folder under the server's webapps directory. It records datasources through
 * storeDatasource and answers false to the resource-reference, login-config and tag-library
 * descriptor hooks. The Unix deploy delegates to the Windows one, so both platforms follow the
 * same path. Text hooks supply the header and body of the dialog shown after installation.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class Tomcat4SetupEngine
    extends J2EESetupEngine
{

    String m_sClasspath     = "";
    String m_sDomainDir     = "";
    String m_sWLApplicationDir = "";
    String m_sPoolName      = "";
    String m_sRunningDefault= "";
    String m_sWebAppName    = "";
    String m_sDomainName    = "";
    String m_sServerName    = "";
    String m_sTagLibRoot    = "aldeno_cs";
    Vector m_fileNames      = new Vector();

    boolean             m_bExtractedEar  = false;
    boolean             m_bExtractedWar  = false;

    public Tomcat4SetupEngine(JFrame parentFrame)
    {
        super(parentFrame);
    }

    public Tomcat4SetupEngine()
    {
    }

    /**
     * Instruction text for the dialog shown before the server is restarted; its steps end with
     * running the tests and only then confirming.
     */
    protected String getStartAppServerMessage()
    {
        String msg = "Do not click OK until you have completed all of the following steps: \n\n"
                +
                "1. If your platform requires you to manually deploy the Oracle\n"
                +
                                        "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n"+
                "continue with step 2.\n\n" +
                "2. If you wish to customize your Oracle WebCenter Sites installation \n"+
                "and require access to Oracle WebCenter Sites's property files,\n"+
                "click the Property Editor button.\n\n" +
                "3. Restart your application server.\n\n" +
                                        "4. Verify the values of file.encoding, user.timezone, java.version are\n"+
                                        "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n"+
                "5. Click Test to test your installation and make sure all tests\n"+
                "are successful.\n\n" +
                "6. If the tests are successful, click OK.";

        return msg;
    }

    protected String getStartAppServerHeader()
    {
        return "Tomcat - Next steps";
    }

    protected boolean displayTextArea()
    {
        return false;
    }

    /**
     * Deploy the application archive on Windows:
     * unarchive it to <app server root>/webapps/<cgipath>
     */
    protected boolean runDeployNT(String sAppServerPath,String sEarFile)
    {
        // Example: server path "/opt/tomcat" gets a trailing separator; if getCgiPath yields "cs"
        // for the CSInstallDirectory variable, the archive is unpacked to
        // "/opt/tomcat/webapps/cs". The result stays true unless ftUtil.unarchive returns
        // non-zero.
        boolean status = true;

        // make sure <sAppServerPath> is compatible with operating system
        sAppServerPath = ftUtil.osSafeSpec(sAppServerPath);

        // add trailing File.separator to <sAppServerPath> if necessary
        if ( !sAppServerPath.endsWith(File.separator) )
            sAppServerPath += File.separator;

        // get <cgipath> from install manager
        String sCgiPathValue = getCgiPath(  m_actionManager.getVariable("CSInstallDirectory")  );

        // unarchive to <app server root>/webapps/<cgipath>
        int nStat = ftUtil.unarchive(sEarFile,ftUtil.osSafeSpec(sAppServerPath+"webapps"+File.separator+sCgiPathValue));
        
        if ( nStat != 0 )
            status = false;

        return status;
    }

    protected boolean   runDeployUNIX(String sAppServerPath,String sEarFile)
    {
        // Unix reuses the Windows unpack-to-webapps logic unchanged, including the cgipath lookup.
        return runDeployNT(sAppServerPath,sEarFile);
    }

    /**
     * Hands the parameters to storeDatasource and reports true whatever that call does.
     */
    public boolean registerDatasourceAction(Hashtable htParams)
    {
          storeDatasource(htParams);
          return true;
    }
    
    /**
     * The descriptor hooks for resource references, full resource references, login config and tag
     * libraries all answer false for this server.
     */
    protected boolean   doResourceRef()
    {
        return false;
    }

    protected boolean   doFullResourceRef()
    {
        return false;
    }

    protected boolean   doLoginConfig()
    {
        return false;
    }

    protected boolean   doTagLibs()
    {
        return false;
    }


	/**
	 * The war copy step answers true, unlike the descriptor hooks above.
	 */
	protected boolean doCopyWar()
	{
		return true;
	}

    /**
     * Gives no server-specific descriptor: an empty file name and empty generated XML. The servlet
     * prefix is always "/", and useJdbcSlash reports false.
     */
    protected String getAppServerDescriptorFilename(){return "";}
        protected String getServletPrefix(String installDir) {return "/";}
	protected String generateAppServerSpecificXML(Hashtable ht){return "";}
	public boolean useJdbcSlash() {return false;}
}
