/*
 * Adapts the J2EE setup flow to a Sun application server release that declares the 8.1 servlet 2.4
 * descriptor DTD, building the descriptor the same way the SAS7 engine does. As there, the
 * deployment, registry and datasource hooks report success without acting.
 * generateAppServerSpecificXML opens the stub root and appends a class-loader element with
 * delegation off and a session-config. Only for a non-null DSN does it add a resource-ref, and
 * then it closes the root. Whether the resource names carry a jdbc/ prefix is decided by
 * useJdbcSlash, which reads cs.dbconnpicture from aldeno.ini in the install directory.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.util.FileUtil;
import COM.AldeNo.Util.ftUtil;

import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;

public class SAS8SetupEngine extends J2EESetupEngine
{

	public SAS8SetupEngine(JFrame parentFrame)
	{
		super(parentFrame);
	}

	public SAS8SetupEngine()
	{
		super();
	}
	
	/**
	 * Returns a servlet 2.3 web-app DOCTYPE preceded by two blank lines, ready to be placed ahead
	 * of a web.xml root.
	 */
	public String getDoctypeString()
	{
		return "\n\n"+
				"<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web "+
				"Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">";
	}
	protected String getStartAppServerMessage()
	{
	 	String sMessage = "";
		// Both branches assign the same text, so m_bOSNT does not change the message.
		if (m_bOSNT)
		{
			sMessage =    "Do not click OK until you have completed all of the following steps: \n\n" +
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
		else
		{
			sMessage = "Do not click OK until you have completed all of the following steps: \n\n" +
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
		
		return sMessage;
	}

	protected String getStartAppServerHeader()
	{
		return "SAS Install Actions";
	}

	protected boolean displayTextArea()
	{
		return false;
	}
	
	protected int getDialogHeight()
	{
		return 275;
	}

	protected int getDialogWidth()
	{
		return 475;
	}
	
	protected String	generateAppServerSpecificXML( Hashtable ht )
	{
		// retrieve the original
		String sWebXML			= (String)ht.get(sAppXMLEntryName);
                
		// sWebXML is rebuilt step by step, so an exception partway through is logged and the
		// partly built text is returned. A missing entry for sAppXMLEntryName makes the first
		// indexOf throw, which gives null.
		try
		{
			// get variables
			String  sDSN			= (String)ht.get("DSN");	
			
			// handle tags 
			String sStartLine		= "<sun-web-app>";
			String sEndLine			= "</sun-web-app>";
			String sNotModifiedBeforeLine = "<sun-web-app/>";
			
			// modify the start tag
			int nNotModified = sWebXML.indexOf( sNotModifiedBeforeLine );
			// The stub's self-closed root comes after the XML declaration, so its index is above
			// 0. It is replaced by an open <sun-web-app> so that elements can follow and the
			// closing tag is added last.
			if( nNotModified > 0 )
			{	// contains <sun-web-app/> which indicates no changes
				sWebXML = sWebXML.substring(0,nNotModified);
				sWebXML = sWebXML + "\n" + sStartLine;
			}
			else
			{	// truncate after the </sun-web-app> root
				// An already expanded descriptor loses its closing tag and anything after it, so
				// appended elements fall inside the root.
				int nEnd = sWebXML.indexOf( sEndLine );
				if( nEnd > 0)
					sWebXML	= sWebXML.substring( 0, nEnd);
			}

			// session info
			String sSessionStr		= "<session-config>";
			String sSessionEndStr		= "</session-config>";

			String sClassLoader = "<class-loader delegate=\"false\"/>";
			int nClassLoader = sWebXML.indexOf( sClassLoader );
			// The match is on the exact text, so an existing class-loader written differently, for
			// example with delegate="true", is not seen and a second one is appended.
			if( nClassLoader < 0 )
			{
				sWebXML	= sWebXML + "\n  " + sClassLoader + "\n";
			}
			
			// check for the <session-config> element
			int nSession 			= sWebXML.indexOf( sSessionStr);
			// The session-config is appended only when missing, which keeps repeated runs from
			// duplicating it.
			if( nSession <0 )
				{ // insert in anticipation
				sWebXML	= sWebXML + "\n  " + sSessionStr + "\n" +
										"     <session-manager/>" + "\n" +
										"  " + sSessionEndStr + "\n";
				}

			// now for the resource ref
			boolean bFoundCorrectResRef = false;
			String sResRefStr		= "<resource-ref>";
			String sResRefEndStr	= "</resource-ref>";
			
			// check for the <resource-ref> element
			int nResRef				= sWebXML.indexOf( sResRefStr);
			// Without a DSN the resource-ref step is skipped entirely, and any existing block is
			// left untouched.
			if (sDSN != null)
			{
				if( nResRef >0 )
					{// retrieve the body of the resource and match it to the proper datasource
						// Get the jndi name
						int nEndResRef = sWebXML.indexOf( sResRefEndStr );
						// Only the first resource-ref block is checked, and the DSN is found as a
						// substring, so DSN "cs" also matches a block that names "csDS".
						String sTheResRef = sWebXML.substring( nResRef, nEndResRef + sResRefEndStr.length() );
						// If we have one, then see if we want to match on it here.

						int indexOfDSN =  sTheResRef.indexOf(sDSN);
						if( indexOfDSN >= 0)
						{
							bFoundCorrectResRef = true;
						}
					}

				// do we need to insert?
				if( !bFoundCorrectResRef )
				{	// insert in anticipation
					String prefix = "";
					// The prefix follows the connection picture: when cs.dbconnpicture starts with
					// "jdbc/" and the DSN is "csDS", both names become jdbc/csDS; otherwise they
					// are plain csDS.
					if (this.useJdbcSlash())
					{
						prefix = "jdbc/";
					}
					sWebXML = sWebXML + "\n  " + sResRefStr +
							"\n     <res-ref-name>" + prefix + sDSN + "</res-ref-name>" +
										"\n     <jndi-name>" + prefix + sDSN + "</jndi-name>" +
										"\n  " + sResRefEndStr;
				}
			}
			// clean up the end tag
			if( !sWebXML.endsWith(sEndLine) )
				sWebXML	= sWebXML + "\n" + sEndLine;

		}
		catch( Exception e )
		{
			LogFactory.getLog("com.fatwire.logging.cs.install").error(classID+"generateAppServerSpecificXML() Exception generating file "+
						getAppServerDescriptorFilename(), e);
		}
		
		return sWebXML;
	}

	
	/**
	 * Uses the same empty self-closed root as the SAS7 stub but declares the 8.1 servlet 2.4 DTD,
	 * and generateAppServerSpecificXML opens it up.
	 */
	public String createStubAppWebXML()
	{
		// This is the stub for the sun one application server 
		String sStubWebXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
						"<!--\nCopyright 2002 Sun Microsystems, Inc. All rights reserved.\n-->\n" +
						"<!DOCTYPE sun-web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Application Server 8.1 Servlet 2.4//EN\" \"http://www.sun.com/software/appserver/dtds/sun-web-app_2_4-1.dtd\">\n" +
						"<sun-web-app/>";
		return sStubWebXML;
	}
	
	public boolean useJdbcSlash()
	{
		// use the jdbc/ prefix when the connection picture in aldeno.ini has it
	    boolean useJdbcPrefix = false;
		// The install directory is sOMIIDirectory with every "ominstallinfo" removed, e.g.
		// "/opt/cs/ominstallinfo" gives "/opt/cs/", where aldeno.ini is read on every call.
		String installDir = sOMIIDirectory.replace("ominstallinfo", "");
		String dbConnPicture = FileUtil.getPropertyValFromFile(installDir + "aldeno.ini", "cs.dbconnpicture");
		// Only a value that passes goodString and starts with jdbc/ turns the prefix on; anything
		// else leaves it off.
		if (ftUtil.goodString( dbConnPicture) && dbConnPicture.startsWith("jdbc/")) //$NON-NLS-1$
		{
			useJdbcPrefix = true;
		}
		return useJdbcPrefix;
	}

	 /**
	  * This and the following hooks report success without acting, so the base flow continues as
	  * if each step had run.
	  */
	 protected boolean runModifyRegistryNT( String sAppServerBinPath, String sFile )
	{
		return true;
	}

	
	protected boolean runModifyRegistryUNIX( String sAppServerBinPath, String sFile)
	{
		return true;
	}
	
	protected boolean runDeployNT(String sAppServerPath, String sEarFile)
	{
		return true;
	}

	protected boolean runDeployUNIX(String sAppServerPath, String sEarFile)
	{
		return true;
	}

	public boolean registerDatasourceAction(java.util.Hashtable htParams)
	{
		return true;
	}
	
	
	public boolean registerDatasource ( java.util.Hashtable ht)
	{
		return true;
	}

	public boolean runResRegNT( String xmlString, String sDir, String sDSN, String sAppServerPath)
	{
		return true;
	}
	
	public boolean runResRegUnix ( String xmlString, String sDir, String sDSN, String sAppServerPath)
	{
		return true;
	}

	
	protected String getServletPrefix(String sInstallDir)
	{
		return "/";
	}
	
	/**
	 * The path is relative to the web application root, and it is also named in the log message
	 * when descriptor generation fails.
	 */
	protected String getAppServerDescriptorFilename()
	{
		return "WEB-INF/sun-web.xml";
	}
	
	protected boolean doScope()
	{
		return true;
	}

    protected boolean doLoginConfig()
    {
        return false;
    }

    public boolean doAutoDeployExternalWAR()
	{
		return false;
	}
}
