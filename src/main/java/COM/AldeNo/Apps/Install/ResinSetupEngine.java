/*
 * Adapts the J2EE setup flow to Resin by overriding its hooks with fixed answers or small actions.
 * Deployment unpacks the archive straight into a folder under the server's webapps directory, the
 * same way on NT and UNIX. A datasource is only stored, not registered with the server. The
 * ResinVersion variable is reread by ensureResinVersion before each use, and only the exact value
 * "3" turns the full resource reference off and the jdbc/ name prefix on.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

public class ResinSetupEngine extends J2EESetupEngine
{
	String m_sTagLibRoot		= "aldeno_cs";
	Vector m_fileNames			= new Vector();
	boolean m_bExtractedEar		= false;
	boolean m_bExtractedWar		= false;
	private final static String   RESINVERSION = "ResinVersion";
	String m_sVersion;

	public ResinSetupEngine(JFrame parentFrame)
	{
		super(parentFrame);
	}
	
	public ResinSetupEngine()
	{
		super();
	}
	
	protected String getStartAppServerMessage()
	{
		return "Do not click OK until you have completed all of the following steps: \n\n" +
			   "1. If your platform requires you to manually deploy the Oracle\n" +
			   "WebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \n" +
                           "continue with step 2.\n\n" +
			   "2. If you wish to customize your installation and require access\n" +
			   "to Oracle WebCenter Sites's property files, click the Property Editor button.\n\n" +
			   "3. Restart your application server or portal server.\n\n" +
			   "4. Verify the values of file.encoding, user.timezone, java.version are\n" +
			   "correct in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n" +
			   "5. Click Test to test your installation and make sure all tests\n" +
			   "are successful.\n\n" + 
			   "6. If the tests are successful, click OK.";
	}

	protected String getStartAppServerHeader()
	{
		return "Resin Install Actions";
	}
	
	protected boolean displayTextArea()
	{
		return false;
	}

        boolean doAutoDeployExternalWAR()
        {
            return false;
        }

	protected boolean runDeployNT(String sAppServerPath, String sEarFile)
	{
		boolean status	= true;

		// clean up path
		sAppServerPath	= ftUtil.osSafeSpec(sAppServerPath);
		// The separator is added only when missing, so that "webapps" is joined as a child folder
		// of the server path rather than glued onto its last name.
		if (!sAppServerPath.endsWith(File.separator))
		{
			sAppServerPath	= sAppServerPath + File.separator;
		}

		// get the base directory from which to extract Oracle WebCenter Sites
		String sCgiPathValue = getCgiPath(m_actionManager.getVariable("CSInstallDirectory"));

		// extract the archive
		int nStat = ftUtil.unarchive(sEarFile, ftUtil.osSafeSpec(sAppServerPath+"webapps" + File.separator + sCgiPathValue));
		
		// A nonzero status from unarchive is treated as failure, and zero leaves the result true.
		if (nStat != 0)
		{
			status = false;
		}

		return status;
	}

	protected boolean runDeployUNIX(String sAppServerPath, String sEarFile)
	{
		// UNIX deployment reuses the NT steps, which only build paths with File.separator and
		// unpack.
		return runDeployNT(sAppServerPath, sEarFile);
	}	
	
	public boolean registerDatasourceAction(java.util.Hashtable htParams)
	{
		// The parameters go to storeDatasource and success is reported regardless.
		storeDatasource(htParams);
		return true;
	}

    protected boolean doResourceRef()

	{
		String installXMLFiles = m_actionManager.getConfig().getXmlFiles();
                // A null list of install XML files counts as not naming SatelliteServer.xml, so
                // the resource reference stays on.
                if( installXMLFiles != null )
                {
		   if (installXMLFiles.indexOf("SatelliteServer.xml") >= 0)
                   {
			  return false;
		   }
                }
		return true;
	}

    protected boolean doFullResourceRef()
    {
        ensureResinVersion();
        // The match is exact, so an unset variable or a value like "3.1" keeps the full resource
        // reference on; useJdbcSlash below applies the opposite test.
        if( ftUtil.goodString( m_sVersion ) && m_sVersion.equals("3"))
            return false;
        else
            return true;
    }

    protected boolean doLoginConfig()
    {
        return false;
    }
    protected boolean doTagLibs()
    {
        return false;
    }
	
	protected String getAppServerDescriptorFilename()
	{
		return "";
	}

	protected String generateAppServerSpecificXML( Hashtable ht )
	{
		return "";
	}

    protected boolean doCopyWar()
    {
        return true;
    }

    public boolean useJdbcSlash()
    {
        ensureResinVersion();

        if( ftUtil.goodString(m_sVersion) && m_sVersion.equals("3") )
            return true;
        else
            return false;
    }
    
    protected void ensureResinVersion()
    {
          // m_sVersion is overwritten on every call, so callers refresh it here first instead of
          // relying on an earlier value.
          m_sVersion = m_actionManager.getVariable(RESINVERSION);
    }
}
