/*
 * Adapts the J2EE setup flow to a Sun application server whose web descriptor is
 * WEB-INF/sun-web.xml. The deployment, registry, datasource and resource-registration hooks all
 * return true without acting, so the real work here is the install message and the descriptor
 * text. createStubAppWebXML supplies an empty descriptor. generateAppServerSpecificXML reopens it,
 * appends a session-config and a resource-ref for the DSN when they are absent, and closes the
 * root element again.
 */
package COM.AldeNo.Apps.Install;

import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.commons.logging.LogFactory;

public class SAS7SetupEngine extends J2EESetupEngine
{

	public SAS7SetupEngine(JFrame parentFrame)
	{
		super(parentFrame);
	}

	public SAS7SetupEngine()
	{
		super();
	}
    
	protected String getStartAppServerMessage()
	{
	 	String sMessage = "";
		// Both branches assign the same text, so the message does not change with m_bOSNT.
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
	
	boolean doAutoDeployExternalWAR()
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
		// Every step reassigns sWebXML, so if one throws, the exception is logged and the text
		// built up to that point is returned. If the table has no entry under sAppXMLEntryName,
		// the first indexOf throws and null is returned.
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
			// The stub ends in the self-closed <sun-web-app/>. Cutting it off and appending
			// <sun-web-app> leaves an open root, so later elements can be appended and the closing
			// tag added at the end. Only a position above 0 counts, which holds for the stub
			// because the XML declaration comes first.
			if( nNotModified >0 )
			{	// contains <sun-web-app/> which indicates no changes
				sWebXML = sWebXML.substring(0,nNotModified);
				sWebXML = sWebXML + "\n" + sStartLine;
			}
			else
			{	// truncate after the </sun-web-app> root
				// An already expanded descriptor has its closing tag and anything after it
				// dropped, so that new elements land inside the root.
				int nEnd = sWebXML.indexOf( sEndLine );
				if( nEnd > 0)
					sWebXML	= sWebXML.substring( 0, nEnd);
			}

			// session info
			String sSessionStr		= "<session-config>";
			String sSessionEndStr	= "</session-config>";
			
			// check for the <session-config> element
			int nSession 			= sWebXML.indexOf( sSessionStr);
			// The session-config is appended only when the text has none, so running this twice
			// does not duplicate it.
			if( nSession <0 )
				{ // insert in anticipation
				sWebXML	= sWebXML + "\n  " + sSessionStr + "\n" +
										"     <session-manager/>" + "\n" +
										"  " + sSessionEndStr + "\n";
				}

			// now for the resource ref
			boolean bFoundCorrectResRef = (sDSN == null);
			String sResRefStr		= "<resource-ref>";
			String sResRefEndStr	= "</resource-ref>";
			
			// check for the <resource-ref> element
			int nResRef				= sWebXML.indexOf( sResRefStr);
			
			// Only the first resource-ref block is examined, and the DSN is matched as a plain
			// substring, so DSN "cs" would also match a block naming "csDS". A null DSN was
			// already marked as found above, which skips both this check and the insert below.
			if( nResRef >0 && !bFoundCorrectResRef )
				{// retrieve the body of the resource and match it to the proper datasource
					// Get the jndi name
					int nEndResRef = sWebXML.indexOf( sResRefEndStr );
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
				// Both names get the jdbc/ prefix here; for DSN "csDS" this writes jdbc/csDS as
				// both res-ref-name and jndi-name.
				sWebXML	= sWebXML + "\n  " + sResRefStr +
										"\n     <res-ref-name>jdbc/" + sDSN + "</res-ref-name>" +
										"\n     <jndi-name>jdbc/" + sDSN + "</jndi-name>" +
										"\n  " + sResRefEndStr;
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
	 * Starts from an empty, self-closed sun-web-app root, which generateAppServerSpecificXML
	 * recognises and opens up.
	 */
	public String createStubAppWebXML()
	{
		// This is the stub for the sun one application server 
		String sStubWebXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
						"<!--\nCopyright 2002 Sun Microsystems, Inc. All rights reserved.\n-->\n" +
						"<!DOCTYPE sun-web-app PUBLIC '-//Sun Microsystems, Inc.//DTD Sun ONE Application Server 7.0 Servlet 2.3//EN' 'http://www.sun.com/software/sunone/appserver/dtds/sun-web-app_2_3-0.dtd'>\n" +
						"<sun-web-app/>";
		return sStubWebXML;
	}
	
	 /**
	  * This and the following hooks report success without doing anything, so the base flow
	  * carries on as if each step had run.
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
	
	protected String getAppServerDescriptorFilename()
	{
		// The path is relative to the web application root, and it is also named in the log
		// message when descriptor generation fails.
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

}
