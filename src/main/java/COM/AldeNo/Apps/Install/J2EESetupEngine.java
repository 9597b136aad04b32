/*
 * Builds a web application archive for an installer and deploys it. Deploy actions copy files into
 * a war through a CSWarBuilder, while web.xml edits build up in one static DocumentEditor and the
 * app-server descriptor text is kept in fields. A deployment cycle begins when init() creates the
 * war builder, guarded by bInit. ensureAllDescriptors() then loads the descriptors once, from
 * backups in the temp directory or from stubs, and later actions add or remove servlets, filters,
 * tag libraries, context parameters and listeners. finishDeployAction() goes on only on the call
 * that brings the product counter to zero: it writes the descriptors into the war, zips it, passes
 * it to the subclass's NT or UNIX deploy hook, deletes queued sources and resets bInit and
 * m_bInitDescriptors for the next cycle. Subclasses supply the abstract hooks and override the
 * small protected methods near the end to shape the generated XML.
 */
package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Apps.Install.util.FileUtil;
import COM.AldeNo.Util.ftUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses implement the deploy, descriptor and message hooks for one application server; the
 * instance fields below hold state for one deployment cycle, and the static fields are shared by
 * every instance.
 */
public abstract class J2EESetupEngine extends CSSetupEngine
{
	String m_sClasspath = "";
	/**
	 * Makes the descriptors load once per cycle: deployAction and deployDirAction set it false
	 * after calling ensureAllDescriptors, and finishDeployAction sets it back to true.
	 */
	boolean m_bInitDescriptors = true;
	/**
	 * Sentinel compared, ignoring case, with the variable-substituted TAGLIB value in
	 * deployAction; a match sets the tag library value to null so nothing is registered.
	 * m_sComponentJars plays the same role for FILENAME.
	 */
	public static String m_sComponentTlds = "Variables.ComponentTlds";
	public static String m_sComponentJars = "Variables.ComponentJars";
	/**
	 * Static, so one editor holds the web.xml being built for all instances;
	 * createWebXMLDocEditorInstance builds it on first use, and finishDeployAction serialises it
	 * into the war but does not clear it.
	 */
	public static DocumentEditor _WebXMLDocEditor;
	/**
	 * War entry name of the app-server descriptor, set from getAppServerDescriptorFilename in
	 * ensureAllDescriptors; null or empty means there is no such descriptor. deployAction also
	 * uses it as the key under which it passes the current descriptor text to
	 * generateAppServerSpecificXML.
	 */
	String sAppXMLEntryName= "";
	/**
	 * Same role as sAppXMLEntryName, for the extended descriptor produced by
	 * generateExtendedAppServerSpecificXML.
	 */
	String sExtAppXMLEntryName= "";
	protected static final String m_sWeb = "/WEB-INF";
	/**
	 * War folder that deployFilesAction and deployDirAction use when the action gives no WARPATH.
	 */
	protected static String DEFAULTJSPFOLDER = "/jsp";
	protected static final String m_sTagLibRoot = "aldeno_cs";
	protected static final String m_sJDBC = "jdbc/";
	protected static final String m_sWebAppSinglet = "<web-app/>";
	protected static final String m_sDatasourceName               = "DatasourceName";
	protected static final String m_sWelcomeFile                  = "WelcomeFile";
	protected static String CLASS                   = "class";
	/**
	 * Extension-to-MIME-type pairs; generateWebXML writes each pair into web.xml and takes it out
	 * of this map as it does so.
	 */
	protected Map  mimeTypes;
	/**
	 * Log directory with any trailing slash removed by init; the temp directory under it holds the
	 * descriptor backups that ensureAllDescriptors reads.
	 */
	protected String sOMIIDirectory;
	protected String sOMIITempDirectory;
	/**
	 * Latest text of web.xml and of the two app-server descriptors; finishDeployAction writes the
	 * editor's text and the two descriptor fields into the war.
	 */
	protected String sWebXML;
	protected String sAppXML;
	protected String sExtAppXML;
	protected static final String m_sWebXMLFile = "web.xml";
	/**
	 * Raw file names derived from the descriptor entry names, used to find their backups in the
	 * temp directory.
	 */
	protected static String m_sAppXMLFile;
	protected static String m_sExtAppXMLFile;


	protected CSWarBuilder warBuilder;
	/**
	 * Created by init only when the CAS conditions hold; finishDeployAction builds and may deploy
	 * the CAS archive when this is not null.
	 */
	protected CASWarBuilder cas_builder; //cas

	/**
	 * Source files and directories queued by deployFilesAction and deployDirAction when DELETE is
	 * "true"; finishDeployAction deletes them after the war is built and then clears the list.
	 */
	protected List deleteList = new ArrayList();
	/**
	 * Hands the built war at sDeployFile to the server at sAppServerPath, which finishDeployAction
	 * has already converted to forward slashes with a trailing slash; when auto-deploy is on, the
	 * result becomes finishDeployAction's result.
	 */
	abstract boolean runDeployNT ( String sAppServerPath, String sDeployFile );
	abstract boolean runDeployUNIX ( String sAppServerPath, String sDeployFile );
	/**
	 * Returns new app-server descriptor text; deployAction calls it after putting the current text
	 * into ht under sAppXMLEntryName.
	 */
	abstract String generateAppServerSpecificXML ( Hashtable ht );
	abstract String getStartAppServerMessage ();
	abstract String getStartAppServerHeader ();
	public String getAppServerHeaderTitle()
	{
		return "Installation Actions";
	}
	abstract boolean displayTextArea ();

	/**
	 * When this returns false, finishDeployAction builds the CAS archive but does not deploy it.
	 */
	boolean doAutoDeployExternalWAR()
	{
		return true;
	}

  String getStartSatelliteServerMessage()
  {
    return "Satellite Server Deployment Required:\n \n Please deploy to your server the war file located in \n<installation directory>/ominstallinfo/app folder.\n\n Make sure the network connection between your satellite server \nand remote Oracle WebCenter Sites is good (on the port you specified). \n \n Start or restart the server when needed.\n \nClick OK to complete installing.";
  }


	/**
	 * Both constructors seed mimeTypes with a single mapping, for the chm extension, which
	 * generateWebXML later writes into web.xml.
	 */
	public J2EESetupEngine ( JFrame parentFrame )
	{
		super ( parentFrame );
		mimeTypes = new Hashtable();
		mimeTypes.put ( "chm", "application/octet-stream" );
	}

	public J2EESetupEngine (  )
	{
		mimeTypes = new Hashtable();
		mimeTypes.put ( "chm", "application/octet-stream" );
	}

	/**
	 * True once warBuilder.init has succeeded in this cycle; init skips its work while it is set,
	 * and finishDeployAction clears it.
	 */
	boolean bInit = false;

	/**
	 * Returns true only for the product types CSRollup and CSMain, compared ignoring case; a null
	 * or empty type gives false.
	 */
	public boolean checkSupportedProductTypesForCASDeployment (BasicConfiguration config){
		boolean supported = false;
		String csProductType = config.getCsProductTypeToBeInstalled();
		if ( ftUtil.goodString ( csProductType ) ){

			if("CSRollup".equalsIgnoreCase(csProductType) || "CSMain".equalsIgnoreCase(csProductType)){
				supported = true;
			}
		}
		return supported;
	}
	/**
	 * Prepares one deployment cycle and returns whether the war builder is ready. The log
	 * directory comes from the $LOGDIR variable: "/opt/cs/ominstallinfo/" becomes
	 * "/opt/cs/ominstallinfo", with the temp directory "/opt/cs/ominstallinfo/temp". The product
	 * count read here is what finishDeployAction counts down.
	 */
	protected boolean init ()
	{
	
			try {
				if ( !bInit )
				{
	
					sOMIIDirectory = m_actionManager.replaceVariables ( "Variables.$LOGDIR" );
					if ( sOMIIDirectory.endsWith("/") )
					{
						sOMIIDirectory =  sOMIIDirectory.substring( 0, sOMIIDirectory.length() - 1);
					}
					sOMIITempDirectory = sOMIIDirectory + "/temp";
					warBuilder = new CSWarBuilder ( this );
					if ( warBuilder != null )
					{
						// bInit takes the builder's own init result, so if the builder fails to
						// initialise, the deploy actions that call init report failure and the
						// next call tries the setup again.
						bInit = warBuilder.init ();
					}
	
					m_nProductsToBeInstalled = getNoOfProductToBeInstalled ();
					// Boolean.valueOf gives false for null or for any text other than "true"
					// (ignoring case), so a missing variable means this is not the primary member.
					Boolean isPrimaryCluster = Boolean.valueOf(m_actionManager.getVariable ( "IsPrimaryClusterMember"));
					String sCSInstallPlatformType = m_actionManager.getVariable ( "CSInstallPlatformType" );
					Boolean isWEMQueuedForInstall = m_actionManager.getConfig ().getDepandancyMgr ().subcomponentInQueuedList("WEM", "1.0");
					Boolean isWEMInstalled = m_actionManager.getConfig ().getDepandancyMgr ().productInInstalledList("WEM", "1.0");
					//post WEM install steps for CAS.
					Boolean isSupportedProductTypeForCASDeployment =  checkSupportedProductTypesForCASDeployment(m_actionManager.getConfig());
					// The CAS steps run only when WEM is installed or queued, the product type is
					// supported, the platform type is APPSERVER and this is the primary cluster
					// member. When WEM is only queued, the builder is created without archiving
					// here, but finishDeployAction still calls createCASArchive on it.
					if( (isWEMInstalled || isWEMQueuedForInstall) && isSupportedProductTypeForCASDeployment && sCSInstallPlatformType.equals("APPSERVER") && isPrimaryCluster ){
	
						// build the CAS war...
						cas_builder = new CASWarBuilder ( sOMIIDirectory , this );// create the instance here as we don't need cs.war in this point of deployment..
						if(isWEMInstalled){
							//create the cas war only if it is actually installing. If it is a queued one then no need to create at this time.
							cas_builder.archiveCASWar ( );
						}
					}
					//end of CAS post WEM install steps...
	
				}
			}catch ( Exception e )
			{
				// The exception is logged without its stack trace, and init returns whatever bInit
				// held when it was thrown.
				LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error( classID + " init() error!" );
			}
		
		return bInit;
	}

	/**
	 * Copies one deployable named by FILENAME into the war and applies the web.xml changes
	 * described by the action's attributes. The steps run in a fixed order: init, the deployment
	 * switch, variable substitution and path clean-up, optional jar copies, one-time descriptor
	 * loading, insertion into the war, and last the web.xml edits, which are skipped when config
	 * files must not be touched. A false return means init, the war insertion, copyJars or an
	 * exception failed; disabled deployments return true.
	 */
	public boolean deployAction ( Hashtable ht )
	{
		Log log = LogFactory.getLog ( "com.fatwire.logging.cs.install" );
		boolean bRC = true;
		try
		{
			// Deployable Files
			String sDeployFile = ( String ) ht.get ( "FILENAME" );
			String sDeployName = ( String ) ht.get ( "NAME" );
			String sServlets = ( String ) ht.get ( "REGISTERSERVLETS" );
			String sFilters = ( String ) ht.get ( "REGISTERFILTERS" );
			String sIniPath = ( String ) ht.get ( "INIPATH" );
			String sLoad = ( String ) ht.get ( "LOAD" );
			String sDSN = ( String ) ht.get ( "DSN" );
			String sDirectory = ( String ) ht.get ( "DIRECTORY" );
			String sAppServerPath = ( String ) ht.get ( "APPSERVERPATH" );
			String sInstallDir = ( String ) ht.get ( "INSTALLDIR" );
			String sTagLib = ( String ) ht.get ( "TAGLIB" );
			String sDatasourceName = ( String ) ht.get ( "REGISTEREDDATASOURCE" );
			String sContextParam = ( String ) ht.get ( "CONTEXTPARAMS" );
			String sListener = ( String ) ht.get ( "LISTENERS" );
			HashMap hmArguments = (HashMap)ht.get ( "$$$DeployParams" );
			String sWelcomeFile = ( String ) ht.get ( "WELCOMEFILES" );

			// The datasource name and welcome file reach generateWebXML in this map under the
			// m_sDatasourceName and m_sWelcomeFile keys.
			HashMap hmAddArguments = new HashMap();
			hmAddArguments.put ( m_sDatasourceName, sDatasourceName );
			hmAddArguments.put ( m_sWelcomeFile,    sWelcomeFile    );

			// init must succeed before anything else, since warBuilder is created there.
			if ( !init() )
			{
				log.error ( classID + "Error initializing! Aborting... " );
				return false;
			}

			// Disabled deployment is not an error: returning true lets the install go on.
			if ( !m_actionManager.getConfig().isDoDeployment() )
			{
				log.error ( classID + "deployAction: The file " + sDeployFile + " was not deployed:  Deployments were disabled via the install.ini file." );
				return true;
			}

			log.info ( classID + "deployAction() deploying file " + sDeployFile );

			// FILENAME is resolved through the action manager's variables; if the result is the
			// literal m_sComponentJars, the entry is dropped by setting it to null.
			if ( ftUtil.goodString ( sDeployFile ) )
			{
				sDeployFile = m_actionManager.replaceVariables ( sDeployFile );

				if ( sDeployFile.equalsIgnoreCase(m_sComponentJars)  )
				{
					sDeployFile = null;
				}
			}

			if ( ftUtil.goodString ( sTagLib ) )
			{
				sTagLib = m_actionManager.replaceVariables (sTagLib );

				if ( sTagLib.equalsIgnoreCase ( m_sComponentTlds ) )
				{
					sTagLib = null;
				}
			}

			// Backslashes become forward slashes, so "C:\cs\install" becomes "C:/cs/install"
			// before it reaches getServletPrefix and getServletSuffix.
			if ( ftUtil.goodString ( sInstallDir) )
			{
				sInstallDir = sInstallDir.replace('\\', '/');
			}

			// DIRECTORY gets forward slashes and a trailing slash, so "C:\apps" becomes
			// "C:/apps/".
			if ( ftUtil.goodString ( sDirectory ) )
			{
				sDirectory  = sDirectory.replace('\\', '/');
				if ( !sDirectory.endsWith("/") )
				{
					sDirectory = sDirectory + "/";
				}
			}

			// copyJars' result becomes the return value unless a later step returns early or
			// throws.
			if ( doJarCopies() )
			{
				bRC = copyJars ( ht );
			}

			// Descriptors are loaded once per cycle, and only when the config files may be edited;
			// otherwise m_bInitDescriptors stays true, so a later call can still load them.
			if  (  m_bInitDescriptors && ! m_actionManager.getConfig().getDontTouchConfigFiles() ) {
				ensureAllDescriptors();
				m_bInitDescriptors = false;
			}

			// A failed insertion stops here, before any web.xml edit is made for this deployable.
			if ( !warBuilder.insertFileInCSWar ( sDeployFile ) )
			{
				log.error ( classID + "deployAction() Error adding jar to the cs.war file: " + sDeployFile );
				return false;
			}

			if( ! m_actionManager.getConfig().getDontTouchConfigFiles() ) {
				// Servlet or filter definitions trigger a web.xml generation, and only in that
				// case are the app-server descriptors regenerated.
				if ( ftUtil.goodString ( sServlets ) || ftUtil.goodString ( sFilters ) )
				{
					sWebXML = generateWebXML ( sDeployName,
											   sServlets,
											   sFilters,
											   sInstallDir,
											   sIniPath,
											   sLoad,
											   sDSN,
											   sTagLib,
											   hmAddArguments,
											   hmArguments
											 );

					if ( ftUtil.goodString ( sAppXMLEntryName ) )
					{
						// The current descriptor text goes into ht first, so the subclass
						// generator can build on what earlier deployables produced.
						ht.put ( sAppXMLEntryName, sAppXML );
						sAppXML = generateAppServerSpecificXML ( ht );
					}

					if ( ftUtil.goodString ( sExtAppXMLEntryName ) )
					{
						ht.put ( sExtAppXMLEntryName, sExtAppXML );
						sExtAppXML = generateExtendedAppServerSpecificXML(ht);
					}
				}

				// Tag libraries, context parameters and listeners are applied whether or not
				// servlets were given; each call edits the shared editor and returns its whole
				// text, so sWebXML ends up holding the latest serialisation.
				if ( ftUtil.goodString ( sTagLib ) )
				{
					sWebXML = addTagLib(sTagLib);
				}

				if ( ftUtil.goodString ( sContextParam ) )
				{
					sWebXML = addContextParam ( sContextParam );
				}

				if ( ftUtil.goodString ( sListener ) )
				{
					sWebXML = addListener ( sListener );
				}
			}
			
		} catch ( Exception e )
		{
			log.error ( classID + "deployAction() Exception Deploying " , e );
			bRC = false;
		}
		return bRC;
	}


	/**
	 * Reverses a deployment. It removes FILENAME or DIRECTORY from the war and, when CLEANEXPLODED
	 * is "true", deletes the same files from the exploded web application. It also removes the
	 * named tag libraries, context parameters, listeners, servlets and filters from web.xml. The
	 * result is the war deletion's result. A FILENAME ending in "*" is a prefix, used with
	 * FILETYPE and EXCEPT to remove versioned files.
	 */
	public boolean undeployAction ( Hashtable ht )
	{
		boolean bRC = true;
		
		String sFileName = ( String ) ht.get ( "FILENAME" );
	    String sDirectoryName = ( String ) ht.get ( "DIRECTORY" );
	    Log log = LogFactory.getLog ( "com.fatwire.logging.cs.install" );
	    
	    String sTagLib = ( String ) ht.get ( "TAGLIB" );
	    String sContextParam = ( String ) ht.get ( "CONTEXTPARAMS" );
	     String sListener = ( String ) ht.get ( "LISTENERS" );
	     String sServlet = (String) ht.get ("SERVLETS");
	     String sFilter = (String)  ht.get("FILTERS");
	    
	    String filetype = ( String ) ht.get ( "FILETYPE" );
	    String exceptfilename = ( String ) ht.get ( "EXCEPT" );

	    bRC = warBuilder.deleteFilesFromWar(sFileName, sDirectoryName);
	    
	    if ( bRC )
	    {
	        if ( "true".equalsIgnoreCase ( (String) ht.get ( "CLEANEXPLODED" ) ) )
	        {
	           
	            // The install directory is derived by dropping "ominstallinfo" from the log
	            // directory path, and aldeno.ini is read from there.
	            String installDir = sOMIIDirectory.replace("ominstallinfo", "");
	            String jsproot = FileUtil.getPropertyValFromFile( installDir + "aldeno.ini","cs.jsproot");
	            // Only a jsproot ending in "jsp" is used; dropping those three letters gives the
	            // application root, so "/srv/webapps/cs/jsp" yields "/srv/webapps/cs/".
	            if(ftUtil.goodString(jsproot) && jsproot.endsWith("jsp"))
	            {
	            	String explodedDir = jsproot.substring(0, jsproot.length()-"jsp".length());
	            	
		            boolean isFileName = ftUtil.goodString ( sFileName );
		            boolean isDirectoryName = ftUtil.goodString ( sDirectoryName );
		        	String filePath = null;
		            	 // A file name without a directory means a library under WEB-INF/lib of
		            	 // the exploded application.
		            	 if( isFileName && !isDirectoryName )
		                 {
		                     explodedDir =explodedDir + "WEB-INF/lib";
		                     
		                     // A trailing "*" turns the name into a prefix. With "foo-*", FILETYPE
		                     // "jar" and EXCEPT "foo-2.0", the file "foo-1.0.jar" is deleted and
		                     // "foo-2.0.jar" is kept, but only if verifyRemoveFilenames accepts
		                     // every match and EXCEPT is given.
		                     if(sFileName.endsWith("*"))
		                     {
		                         sFileName = sFileName.substring( 0, sFileName.length() - 1 );
		                         if(verifyRemoveFilenames(sFileName, explodedDir))
		                         {
		                             if(exceptfilename!=null)
		                             {
		                                 removeFilesFromDeplyment(sFileName,filetype,explodedDir,exceptfilename);
		                             }
		                         }
		                         else
		                         {
		                             log.warn( "UNDEPLOYInvalid input : Filename:"+ sFileName);
		                         }
		                     }
		                     else
		                     {
		                   	  filePath = explodedDir +"/" + sFileName;
		                     if ( ftUtil.fileExists ( filePath) )
		                         {
		                         ftUtil.deletefile ( filePath );	                                               
		                     	}
		                     }
		                     }
		                     else if ( isDirectoryName && !isFileName )
		                     {
		                   	  // explodedDir already ends with "/", so the directory name is
		                   	  // appended directly; the folder's contents are then emptied through
		                   	  // ftUtil.emptyfolder.
		                   	  filePath = explodedDir + sDirectoryName ;
		                 		
		                         if ( ftUtil.fileExists ( filePath ) && ftUtil.isDirectory ( filePath ))
		                         {
		                             ftUtil.emptyfolder ( filePath, true );
		                         }
		                     }
		                     else if (isDirectoryName && isFileName  )
		                     {
		                         // With both names given, the same exact-name and prefix rules
		                         // apply inside the named directory of the exploded application.
		                         if(sFileName.endsWith("*"))
		                         {
		                             sFileName = sFileName.substring( 0, sFileName.length() - 1 );
		                             if(verifyRemoveFilenames(sFileName, explodedDir + "/" + sDirectoryName))
		                             {
		                                 if(exceptfilename!=null)
		                                 {
		                                     removeFilesFromDeplyment(sFileName,filetype,explodedDir + "/" + sDirectoryName,exceptfilename);
		                                 }
		                             }
		                             else
		                             {
		                                 log.warn( "UNDEPLOYInvalid input : Filename:"+ sFileName);
		                             }
		                         }
		                         else
		                         {
		                       	  filePath = explodedDir + "/"+ sDirectoryName + "/" + sFileName;
		                         if ( ftUtil.fileExists ( filePath) )
		                             {
		                             ftUtil.deletefile ( filePath );	                                               
		                         	}
		                           
		                         }
		                     }
		                     else
		                     {
		                         // Neither name was given, so nothing is deleted from the exploded
		                         // copy.
		                         log.warn( "UNDEPLOYInvalid input : DirectoryName:"+ sDirectoryName+"Filename:"+ sFileName);
		                     }
		            }
	        }
	    }

			         // The web.xml removals below run even when the war deletion failed or
			         // CLEANEXPLODED was not set.
			         if ( ftUtil.goodString(sTagLib))
			         {
			        	sWebXML =  removeTagLibFromWebXML ( sTagLib );
			        	
			         }
					
					if ( ftUtil.goodString ( sContextParam ) )
					{
						sWebXML = removeContextParam ( sContextParam );
					}	
					
					if ( ftUtil.goodString ( sListener ) )
					{
						sWebXML = removeListener ( sListener );
					}
					
					if( ftUtil.goodString ( sServlet))
					{
						sWebXML =  removeServlets(sServlet);
					}
					if(ftUtil.goodString(sFilter))
					{
						sWebXML = removeFilters(sFilter);
					}
	    	       
		return bRC;
	    
	}
		    
		    /**
		     * Checks that the prefix matches only versioned files: for each file in explodedDir
		     * that starts with the prefix, the one character right after the prefix must be a
		     * digit. With the prefix "foo-", "foo-1.2.jar" passes on "1", while "foo-api.jar"
		     * fails on "a" and makes the method return false at once. A folder with no matching
		     * file gives true.
		     */
		    public boolean verifyRemoveFilenames( String filenametoremove, String explodedDir)
		    {
		        File folder = new File(explodedDir);
		        File[] listofFiles = folder.listFiles();
		        for (int i = 0; i < listofFiles.length; i++)
		        {
		            String filenameinlist = listofFiles[i].getName();
		            if(filenameinlist.startsWith(filenametoremove)){
		                String findcversion=filenameinlist.substring(filenametoremove.length(), filenametoremove.length()+1);
		                // The string tested is a single character, so "([0-9]*)" matches exactly
		                // when that character is a digit.
		                Pattern p = Pattern.compile("([0-9]*)");
		                Matcher m = p.matcher(findcversion);
		                if(!m.matches())
		                {
		                    return false;
		                }
		            }
		        }
		        return true;
		    }
		 
		    /**
		     * Deletes each file in explodedDir whose name starts with the prefix and ends with
		     * filetype, except the file named excepfilename + "." + filetype, compared ignoring
		     * case; the existence check skips entries that have disappeared since the listing.
		     */
		    public void removeFilesFromDeplyment(String filenametoremove,String filetype,String explodedDir,String excepfilename)
		    {
		        File folder = new File(explodedDir);
		        File[] listofFiles = folder.listFiles();
		        for (int i = 0; i < listofFiles.length; i++)
		        {
		           String filenameinlist =listofFiles[i].getName();
		           String filepath = folder +"/"+ filenameinlist;
		           
		           if ( ftUtil.fileExists ( filepath ) )
			         {
		              if(filenameinlist.startsWith(filenametoremove) && filenameinlist.endsWith(filetype) && !filenameinlist.equalsIgnoreCase(excepfilename+"."+filetype))
		              {
		            	  ftUtil.deletefile ( filepath );
		              }
		            
			         }    
		        }
		    }    

	/**
	 * Adds context parameters given as comma-separated "name#value" entries, so "a#1,b#2" adds a=1
	 * and b=2. Tokens after the second in an entry are ignored, and a missing value is passed as
	 * null. Returns the whole web.xml text, creating the editor from a stub if none exists yet.
	 */
	public String addContextParam ( String sContextParam )
	{
		createWebXMLDocEditorInstance ( null );
		if ( ftUtil.goodString ( sContextParam ) )
		{
			Vector v = ftUtil.arguments ( sContextParam, "," );
			int iVectorSize = v.size ();
			for ( String context : (Vector<String>)v )
			{
				Vector vcontextParams = ftUtil.arguments ( context, "#" );
				int i = 1;
				String sParamName = null;
				String sParamValue = null;
				for ( String namevalue : (Vector<String>)vcontextParams )
				{
					switch ( i )
					{
					case 1:
						sParamName = namevalue;
						break;
					case 2:
						sParamValue = namevalue;
						break;
					default:
					}
					i++;
				}
				_WebXMLDocEditor.addContextParam ( sParamName,sParamValue );

			}
		}
		return _WebXMLDocEditor.toString ();
	}


	/**
	 * Removes the context-param whose param-name equals the first "#" token of each
	 * comma-separated entry; the values are ignored, so the same string that added the parameters
	 * can remove them.
	 */
	private String removeContextParam ( String sContextParam )
	{
		createWebXMLDocEditorInstance ( null );

		if ( ftUtil.goodString ( sContextParam ) )
		{
			Vector v = ftUtil.arguments ( sContextParam, "," );
			for ( String context : (Vector<String>)v )
			{
				Vector vcontextParams = ftUtil.arguments ( context, "#" );

					int i = 1;
					String sParamName = null;
					for ( String namevalue : (Vector<String>)vcontextParams )
					{
						switch ( i )
						{
						case 1:
							sParamName = namevalue;
							break;
						default:
						}
						i++;
					}

					_WebXMLDocEditor._removeNodeIfExists ( "context-param", "param-name", sParamName );
		
			}
				
		}

		return _WebXMLDocEditor.toString ();
	}

	/**
	 * Removes each comma-separated listener by its listener-class text; the trailing "#" that
	 * addListener accepts is not stripped here, so each entry must name the class alone.
	 */
	private String removeListener ( String sListener )
	{
		createWebXMLDocEditorInstance ( null );

		if ( ftUtil.goodString ( sListener ) )
		{
			Vector v = ftUtil.arguments ( sListener, "," );
			for ( String listerner : (Vector<String>)v )
			{
				  String sListenerClass = listerner;
					 _WebXMLDocEditor._removeNodeIfExists ( "listener", "listener-class", sListenerClass );
				}	
		}
		return _WebXMLDocEditor.toString ();
	}

	/**
	 * Parses the same "name:class[:load[:mappings]]" entries as generateWebXML, but uses only the
	 * servlet name: nodes whose servlet-name equals it are removed. A malformed entry is logged
	 * and the removal is still tried with an empty name. Each entry has its own try block, so one
	 * failure does not stop the rest.
	 */
	private String removeServlets (String sServlets)
	{
		createWebXMLDocEditorInstance ( null );

		if ( sServlets != null )
		{
			Vector vServlets = ftUtil.arguments ( sServlets, "," );
			String sServletClass = "";
			String sServletName = "";
			String sLoadParam = "";
			String sMapping = "";
			Vector vServletParams = null;
			Vector vServletMappingParams = null;
			int servletMappingSize = 0;
			int iSize = vServlets.size ();
			for ( int x = 0 ; x < iSize ; x++ )
			{
				try
				{
					String theServlet = ( String ) vServlets.elementAt ( x );
					sServletClass = "";
					sServletName = "";
					sLoadParam = "";
					sMapping = "";
					vServletParams = ftUtil.arguments ( theServlet, ":" );
					int iVSize = vServletParams.size ();
					switch ( iVSize )
					{
					case 2:
						sServletName = ( String ) vServletParams.elementAt ( 0 );
						sServletClass = ( String ) vServletParams.elementAt ( 1 );
						break;
					case 3:
						sServletName = ( String ) vServletParams.elementAt ( 0 );
						sServletClass = ( String ) vServletParams.elementAt ( 1 );
						sLoadParam = ( String ) vServletParams.elementAt ( 2 );
						if ( sLoadParam.equals ( "-1" ) )
						{
							sLoadParam = "";
						}
						break;
					case 4:
						sServletName = ( String ) vServletParams.elementAt ( 0 );
						sServletClass = ( String ) vServletParams.elementAt ( 1 );
						sLoadParam = ( String ) vServletParams.elementAt ( 2 );
						sMapping = ( String ) vServletParams.elementAt ( 3 );
						if ( sMapping.equals ( "-1" ) )
						{
							sMapping = "";
						}
						else
						{
							vServletMappingParams = ftUtil.arguments ( sMapping,";" );
							servletMappingSize =  vServletMappingParams.size();
						}
						if ( sLoadParam.equals ( "-1" ) )
						{
							sLoadParam = "";
						}
						break;
					default:
						LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + ".removeServlets()  Malformed servlet description for servlet : " + theServlet );
					}
					_WebXMLDocEditor.removeNodeIfExists("servlet-name", sServletName);
				}
				
				catch ( Exception exception )
				{
					LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "generateWebXML():  Exception caught while removing the web.xml entry: " ,exception );
				}
			}

		}
		return _WebXMLDocEditor.toString ();
	}

	/**
	 * Same pattern for filters with "name:class[:mapping]" entries: the filter-name selects the
	 * nodes to remove. A null or empty list leaves web.xml unchanged and returns its text.
	 */
	private String removeFilters (String sFilters)
	{
		createWebXMLDocEditorInstance ( null );

		if ( sFilters != null && sFilters.length() > 0 )
		{
			Vector vFilters = ftUtil.arguments ( sFilters, "," );
			String sFilterClass = "";
			String sFilterName = "";
			String sMapping = "";
			Vector vFilterParams = null;
			int filterSize = vFilters == null ?  0 : vFilters.size ();
			for ( int x = 0 ; x < filterSize ; x++ )
			{
				try
				{
					String theFilter = ( String ) vFilters.elementAt ( x );
					sFilterClass = "";
					sFilterName = "";
					sMapping = "";
					vFilterParams = ftUtil.arguments ( theFilter, ":" );
					int iVSize = vFilterParams.size ();
					switch ( iVSize )
					{
					case 2:
						sFilterName = ( String ) vFilterParams.elementAt ( 0 );
						sFilterClass = ( String ) vFilterParams.elementAt ( 1 );
						break;
					case 3:
						sFilterName = ( String ) vFilterParams.elementAt ( 0 );
						sFilterClass = ( String ) vFilterParams.elementAt ( 1 );
						sMapping = ( String ) vFilterParams.elementAt ( 2 );
						if ( sMapping.equals ( "-1" ) )
						{
							sMapping = "";
						}
						break;
					default:
						LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + ".removeFilters()  Malformed servlet description for servlet : " + theFilter );
					}
					_WebXMLDocEditor.removeNodeIfExists("filter-name", sFilterName);
				}
				catch ( Exception exception )
				{
					LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "generateWebXML():  Exception caught while cleaning the filter from xml: " ,exception );
				}
			}
		}
		return _WebXMLDocEditor.toString ();
	}


	/**
	 * Adds each comma-separated listener class. An entry ending in "#" has that mark stripped and
	 * is passed to the editor with false instead of true, so "pkg.StartupListener#" adds the class
	 * "pkg.StartupListener" with false.
	 */
	public String addListener ( String sListener )
	{
		createWebXMLDocEditorInstance ( null );

		if ( ftUtil.goodString ( sListener ) )
		{
			Vector v = ftUtil.arguments ( sListener, "," );
			int iVectorSize = v.size ();
			for ( String listerner : (Vector<String>)v )
			{
				  String sListenerClass = listerner;
				  if ( listerner.endsWith ( "#" ) )
				  {
				  	sListenerClass = sListenerClass.substring ( 0, sListenerClass.length() - 1 );
					_WebXMLDocEditor.addListener ( sListenerClass, false );
				  }
				  else
				  {
					_WebXMLDocEditor.addListener ( sListenerClass, true );
				  }

			}
		}
		return _WebXMLDocEditor.toString ();
	}


	/**
	 * Copies each tag library file into the war and then registers the whole list in web.xml.
	 * Entries are comma-separated, each either "path" or "uri#path", with the path relative to the
	 * install directory: "tld/cs.tld" becomes "Variables.$INSTALLDIR/tld/cs.tld" before variable
	 * substitution. An entry with more than two "#" tokens makes the method return null. A failed
	 * copy returns an empty string and registers none of the list, and an exception is logged and
	 * also returns the empty string.
	 */
	protected String addTagLib ( String sTagLib )
	{
		String retval = "";
		try
		{
			Vector v = ftUtil.arguments ( sTagLib, "," );

			int iVectorSize = v.size ();
			for ( int j = 0; j < iVectorSize; j++ )
			{
				String theTagLib = ( String ) v.elementAt ( j );
				Vector vtaglibParams = ftUtil.arguments ( theTagLib, "#" );
				int parameterSize = vtaglibParams.size ();
				if ( parameterSize > 2 )
				{
					LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "addTagLib(): Exception adding taglibrary " + sTagLib  );
					return null;
				}

				if ( parameterSize == 2 )
				{
					// For a "uri#path" entry, only the path after the "#" names the file to copy.
					theTagLib =  theTagLib.substring ( theTagLib.indexOf ( "#" )+1, theTagLib.length() );
				}
				
				theTagLib = theTagLib.replace('\\', '/');

				String sTagLibFile =  "Variables.$INSTALLDIR/" + theTagLib ;

				sTagLibFile =  m_actionManager.replaceVariables ( sTagLibFile );
				

				// need to copy the theTagLib file
				if ( !warBuilder.insertFileInCSWar ( sTagLibFile ) )
				{
					LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "deployAction() Error adding jar to the cs.war file: " + sTagLibFile );
					return retval;
				}
			}
			retval = addTagLibToWebXML (sTagLib);
		}
		catch ( Exception e )
		{
			LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "addTagLib(): Exception adding taglibrary " + sTagLib + " :" , e  );
		}

		return retval;

	}

	
	/**
	 * Loads the starting descriptors for a cycle. web.xml comes from its backup in the temp
	 * directory when one exists, otherwise from createStubWebXML. The app-server and extended
	 * descriptors are handled the same way, but only when the subclass names their war entries,
	 * with stub text from the matching create method. Returns false only when an exception was
	 * thrown.
	 */
	protected boolean ensureAllDescriptors ()
	{
		boolean bRC = true;
		try
		{
			String backUpDesc = sOMIITempDirectory + "/" + m_sWebXMLFile;
			if ( ! new File(backUpDesc).exists() )
			{
				sWebXML = createStubWebXML  ();
			}
			else
			{
				sWebXML = ftUtil.readFile ( backUpDesc );
			}
			// These bytes seed the shared editor only if it does not exist yet; an editor left
			// from an earlier cycle keeps its own content.
			createWebXMLDocEditorInstance ( sWebXML.getBytes () );
			sAppXMLEntryName = getAppServerDescriptorFilename();
			if ( ftUtil.goodString ( sAppXMLEntryName ) )
			{  
				// The raw file name derived from the entry name is used to find the backup in the
				// temp directory.
				m_sAppXMLFile = warBuilder.getRawFileNameFromEntryName ( sAppXMLEntryName );
				backUpDesc = sOMIITempDirectory + "/" + m_sAppXMLFile;
				if ( ! new File(backUpDesc).exists() )
				{
					sAppXML = createStubAppWebXML ( );
				}
				else
				{
					sAppXML = ftUtil.readFile ( backUpDesc );
					// For one specific pair of installed version values, the backup is discarded
					// and the stub is used instead.
					String contentServerVersion = m_actionManager.getVariable("ContentCentreCurrentVersion");
					if(null != contentServerVersion ){
						if( contentServerVersion.equalsIgnoreCase("Burns3") 
							&& m_actionManager.getVariable("CSAppsVersion").equalsIgnoreCase("alloy"))
							//only burns3 version has the problem, generating the new App Xml file using the default template.
							sAppXML = createStubAppWebXML ( );
					}
				}
			}
			
			sExtAppXMLEntryName = getExtendedAppServerDescriptorFilename();
			if ( ftUtil.goodString ( sExtAppXMLEntryName ) )
			{
				m_sExtAppXMLFile = warBuilder.getRawFileNameFromEntryName ( sExtAppXMLEntryName );
				backUpDesc = sOMIITempDirectory + "/" + m_sExtAppXMLFile;
				if ( ! new File(backUpDesc).exists() )
				{
					sExtAppXML = createStubExtendedAppWebXML ( );
				}
				else
				{
					sExtAppXML = ftUtil.readFile ( backUpDesc );
				}
			}
		}
		catch ( Exception e )
		{
			LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "ensureAllDescriptors(): Exception generating stub descriptors", e );
			bRC = false;
		}
		return bRC;
	}

	/**
	 * Variant of ensureAllDescriptors that reads backups from the log directory, writes working
	 * copies into the temp directory and inserts those copies into the war under their entry
	 * names, instead of keeping the text in fields. Paths are formed by plain concatenation of the
	 * directory and the raw descriptor name, with no separator added.
	 */
	protected boolean ensureAllDescriptors2 ()
	{
		boolean bRC = true;
		
		try
		{
			String rawDescriptorName = warBuilder.getRawFileNameFromEntryName ( "WEB-INF/web.xml" );
			String backUpDesc = sOMIIDirectory + rawDescriptorName;
			// final descriptors get written to current wkgDir
			String  wkgDesc = sOMIITempDirectory + rawDescriptorName;
			String sXML;
			if ( ! new File(backUpDesc).exists() )
			{
				sXML = createStubWebXML  ();
				ftUtil.writeFile ( wkgDesc, sXML );
			}
			else
			{
				sXML = ftUtil.readFile ( backUpDesc );
				ftUtil.writeFile ( wkgDesc, sXML );
			}
			warBuilder.insertFileInCSWar ( "WEB-INF/web.xml", wkgDesc );
			createWebXMLDocEditorInstance ( sXML.getBytes () );

			sAppXMLEntryName = getAppServerDescriptorFilename();
			if ( ftUtil.goodString ( sAppXMLEntryName ) )
			{
				rawDescriptorName = warBuilder.getRawFileNameFromEntryName ( sAppXMLEntryName );
				backUpDesc = sOMIIDirectory + rawDescriptorName;
				wkgDesc = sOMIITempDirectory + rawDescriptorName;
				if ( ! new File(backUpDesc).exists() )
				{
					sXML = createStubAppWebXML ( );
					ftUtil.writeFile ( wkgDesc, sXML );
				}
				else
				{
					ftUtil.writeFile ( wkgDesc, ftUtil.readFile ( backUpDesc ) );
				}
				warBuilder.insertFileInCSWar ( sAppXMLEntryName, wkgDesc );
			}

			sExtAppXMLEntryName = getExtendedAppServerDescriptorFilename();
			if ( ftUtil.goodString ( sExtAppXMLEntryName ) )
			{
				rawDescriptorName = warBuilder.getRawFileNameFromEntryName ( sExtAppXMLEntryName );
				backUpDesc = sOMIIDirectory + rawDescriptorName;
				wkgDesc = sOMIITempDirectory + rawDescriptorName;
				if ( ! new File(backUpDesc).exists() )
				{
					sXML = createStubExtendedAppWebXML ( );
					ftUtil.writeFile ( wkgDesc, sXML );
				}
				else
				{
					ftUtil.writeFile ( wkgDesc, ftUtil.readFile ( backUpDesc ) );
				}
				warBuilder.insertFileInCSWar ( sExtAppXMLEntryName, wkgDesc );
			}
			
		}
		catch ( Exception e )
		{
			LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "ensureAllDescriptors(): Exception generating stub descriptors", e );
			bRC = false;
		}
		return bRC;
	}
	
	/**
	 * Copies a comma-separated list of files from SOURCE into the war under WARPATH, which is
	 * "/jsp" when none is given. With SOURCE resolving to "/tmp/pkg" and FILES "a.jsp,b.jsp", the
	 * entries are "/jsp/a.jsp" and "/jsp/b.jsp". Unlike deployAction, this checks the deployment
	 * switch before init. A missing file is logged and skipped, and the returned value is that of
	 * the last insertion tried, or false on an exception. With DELETE "true", each inserted source
	 * file is queued for deletion after finishDeployAction.
	 */
	public boolean deployFilesAction ( Hashtable ht )
	{
		Log log = LogFactory.getLog ( "com.fatwire.logging.cs.install" );
		boolean bRC = true;
		String sName = "";
		try
		{
			sName = ( String ) ht.get ( "NAME" );
			String sSource = ( String ) ht.get ( "SOURCE" );
			String sFilelist = ( String ) ht.get ( "FILES" );
			String sWARPath = (String)ht.get ( "WARPATH" );
			String sDelete = (String)ht.get("DELETE");
			
			if ( !m_actionManager.getConfig().isDoDeployment() )
			{
				log.info ( classID + "deployAction: The file " + sSource + " was not deployed:  Deployments were disabled via the install.ini file." );
				return bRC;
			}
			if ( !init() ){
				log.error ( classID + "Error initializing! Aborting... " );
				return false;
			}

			sSource = m_actionManager.replaceVariables ( sSource );
			if ( !sSource.endsWith ( "/" ) )
			{
				sSource = sSource + "/";
			}

			log.info ( classID + "deployFilesAction() deploying directory " + sSource );

			if ( !ftUtil.goodString ( sWARPath ) )
			{
				sWARPath = DEFAULTJSPFOLDER;
			}

			Vector vJsps = ftUtil.arguments ( sFilelist, "," );
			int nJsps = vJsps.size();
			for(int i = 0; i < nJsps; ++i )
			{
				String sFile;
				String sRawFile = ((String)vJsps.elementAt(i));
				sFile = sSource + sRawFile;
				if ( !ftUtil.fileExists ( sFile ))
				{
					log.error ( classID + "Missing or corrupt jsp: " + sFile );
				}
				else
				{
					//copy the file from src to war.
					 bRC = warBuilder.insertFileInCSWar(sWARPath + "/" + sRawFile, sFile);
					 if(!bRC){
						 log.error ( classID + "deployFilesAction() Error inserting file in cs.war: " + sFile );
					 }else{
						 if("true".equalsIgnoreCase(sDelete)){
							 log.info ( classID + "deployFilesAction() adding directory for later delete " + sSource );
							 deleteList.add(sFile);
						 }
					 }
				}
			}
		}
		catch ( Exception exception )
		{
			log.error ( classID + "deploying portlet file : " + sName + exception );
			bRC = false;
		}
		return bRC;
	}


	/**
	 * Copies a whole directory tree from SOURCE into the war, recursively, keeping relative paths.
	 * WARPATH defaults to "/jsp"; a one-character WARPATH such as "/" maps to the war root, and
	 * any longer one gets a slash appended. Descriptors are loaded here too when this is the first
	 * action of the cycle, without the config-file check that deployAction makes. With DELETE
	 * "true", the whole source directory is queued for deletion after finishDeployAction.
	 */
	public boolean deployDirAction ( Hashtable ht )
	{
		Log log = LogFactory.getLog ( "com.fatwire.logging.cs.install" );
		boolean bRC = true;
		String sSource;
		String sName = "";
		try
		{
			sName = ( String ) ht.get ( "NAME" );
			sSource = ( String ) ht.get ( "SOURCE" );
			
			String sWARPath = (String)ht.get ( "WARPATH" );
			String sDelete = (String)ht.get("DELETE");
			

			if ( !m_actionManager.getConfig().isDoDeployment() )
			{
				log.info ( classID + "deployAction: The file " + sSource + " was not deployed:  Deployments were disabled via the install.ini file." );
				return bRC;
			}

			if ( !init() ){
				log.error ( classID + "Error initializing! Aborting... " );
				return false;
			}

			log.info ( classID + "deployDirAction() deploying directory " + sName );

			sSource = m_actionManager.replaceVariables ( sSource );

			if ( !ftUtil.goodString ( sWARPath ) )
			{
				sWARPath = DEFAULTJSPFOLDER;
			}
			if(sWARPath.length()==1)
			{
				sWARPath ="";
			}
			else {
			sWARPath = sWARPath + "/";			
			}

			if ( m_bInitDescriptors )
			{
			    ensureAllDescriptors ();
				m_bInitDescriptors = false;
			}

			Vector vfiles = ftUtil.directoryList ( sSource, "*", true, -1 );
			int nfiles = vfiles.size();

			// Cutting the source length plus one separator gives the relative path: with source
			// "/tmp/app", "/tmp/app/sub/x.jsp" becomes "sub/x.jsp" and lands at "/jsp/sub/x.jsp".
			// This relies on each listed path starting with the source text followed by one
			// separator.
			int srclen = sSource.length() + 1;

			for(int i = 0; i < nfiles; ++i )
			{
				String sFile = (String)vfiles.elementAt(i);
				String sRawFile = sFile.substring( srclen );
				if ( !ftUtil.fileExists ( sFile ))
				{
					log.error ( classID + "Missing or corrupt file: " + sFile );
				}
				else
				{
				        bRC = warBuilder.insertFileInCSWar(sWARPath + sRawFile, sFile);
					   if(!bRC){
						 log.error ( classID + "Error inserting file in cs.war: " + sFile );
					 }
				}
			
			}
				
			if("true".equalsIgnoreCase(sDelete)){
				log.info ( classID + "deployDirAction() adding directory for later delete " + sSource );
				deleteList.add(sSource);
			}

		}
		catch ( Exception exception ){
			log.error ( classID + "deploying portlet file : " + sName + exception );
			bRC = false;
		}
		return bRC;
	}


	/**
	 * Completes a deployment cycle. It writes the accumulated web.xml and app-server descriptors
	 * into the war, zips it, auto-deploys it through runDeployNT or runDeployUNIX, deletes queued
	 * sources, and resets the builder and the per-cycle flags; after that it builds, and may
	 * deploy, the CAS archive. A false return comes from a zip failure, a failed auto-deploy or a
	 * null war path while auto-deploying, or a failed CAS step.
	 */
	public boolean finishDeployAction ( Hashtable htParams  )
	{
		Log log = LogFactory.getLog ( "com.fatwire.logging.cs.install" );
		boolean bRC = true;
		String deployFile = null;
		String sAppServerPath = ( String ) htParams.get ( "APPSERVERPATH" );
		String sDirectory = ( String ) htParams.get ( "DIRECTORY" );
		log.info ( classID +  "finishDeployAction() Num of prds to install " + m_nProductsToBeInstalled );
		// Each installed product calls this once, and only the call that brings the counter to
		// zero goes on. With three products, the first two calls leave 2 and 1 and return true,
		// and the third reaches 0 and finishes the deployment.
		if ( --m_nProductsToBeInstalled > 0 )
		{
			log.info ( classID + "finishDeployAction() Multi-product install detected. Finish Deployments was skipped. Num of prds to install " + m_nProductsToBeInstalled);
			return true;
		}

		if ( !m_actionManager.getConfig().isDoDeployment() )
		{
			log.info ( classID + "finishDeployAction() Deployments were disabled via the install.ini file." );
			return true;
		}

		sAppServerPath = sAppServerPath.replace('\\', '/');
		if ( !sAppServerPath.endsWith ( "/" ) )
		{
			sAppServerPath = sAppServerPath + "/";
		}

		sDirectory = sDirectory.replace('\\', '/');
		if ( !sDirectory.endsWith ( "/" ) )
		{
			sDirectory = sDirectory + "/";
		}
		
		// When neither a builder nor an editor exists, no action staged anything this cycle.
		if (( this.warBuilder == null) && (_WebXMLDocEditor == null))
		{
			log.info ( classID + "finishDeployAction() There is nothing available to deploy so moving to next action.");
			return true;
		}
		// Without the editor (only files were staged this cycle) the war keeps its own descriptors.
		if ( ! m_actionManager.getConfig().getDontTouchConfigFiles() && _WebXMLDocEditor != null )
		{
			// The editor's refresh step runs just before serialising, so the web.xml written to
			// the war is its final text; the app-server descriptors are encoded as UTF-8.
			_WebXMLDocEditor.addRefreshDocument();
			warBuilder.writeFileBytesToCSWar ( "WEB-INF/web.xml", _WebXMLDocEditor.toString (). getBytes () );
			try
			{
				if ( ftUtil.goodString ( sAppXMLEntryName ) )
				{
					warBuilder.writeFileBytesToCSWar ( sAppXMLEntryName, sAppXML.getBytes ( "UTF-8" ) );
				}
				if ( ftUtil.goodString ( sExtAppXMLEntryName ) )
				{
					warBuilder.writeFileBytesToCSWar ( sExtAppXMLEntryName, sExtAppXML.getBytes ( "UTF-8" ) );
				}
			}
			catch ( UnsupportedEncodingException ue )
			{
				log.error ( classID + "finishDeploy() : Exception writing final descriptors " + ue );
			}
		}
		try
		{
			// A zip failure returns false at once, so the queued deletions and the resets below
			// are skipped.
			deployFile    = warBuilder.zipHashToWar ();
		}
		catch ( CSWarBuilderException ce )
		{
			log.error ( classID + "finishDeploy() : Exception building cs.war file" + ce );

			// return false so user gets an error
			return false;
		}
		log.info ( classID + "finishDeployAction() completing deployment." );
		// When auto-deploy is disabled in config, this step is skipped and bRC stays true; a null
		// war path counts as failure.
		if ( m_bOSNT )
		{
			if ( m_actionManager.getConfig().isAutoDeploy() ) {
				bRC = deployFile != null && runDeployNT ( sAppServerPath, deployFile );
			}
		}else
		{
			if ( m_actionManager.getConfig().isAutoDeploy() ) {
				bRC = deployFile != null && runDeployUNIX ( sAppServerPath, deployFile );
			}
		}
		
		// Queued paths are deleted only after the war is built and deployed; directories are
		// removed with their contents.
		Iterator it = deleteList.iterator();
		while(it.hasNext()){
			String fname = (String) it.next();
			log.info ( classID + "finishDeploy() : Cleaning files/folders after deployment "  + fname);
			File f = new File(fname);
			if(f.isDirectory()){
				deleteDir(fname, true);
			}else{
				deleteFile(fname);
			}
		}
		deleteList.clear();	
		// Resetting the builder, bInit and m_bInitDescriptors lets the next cycle's init and
		// descriptor loading run again.
		warBuilder.reset (); //resets all members
		
		bInit = false;
		m_bInitDescriptors = true;		
		
		// The CAS steps run only after a successful main deployment, and only when init created
		// the CAS builder; their results replace bRC.
		if( ( bRC ) && (cas_builder != null ) ){
			String sAppServerType = m_actionManager.getVariable ( "CSInstallAppServerType" );
			bRC = cas_builder.createCASArchive( sAppServerType );			
			if(bRC && m_actionManager.getConfig().isAutoDeploy() && doAutoDeployExternalWAR()){				
				ThirdPartyDeployer cas = new ThirdPartyDeployer ( "cas", this );
				cas.cleanIfExist ( sAppServerPath , sAppServerType);
				bRC = cas.deployThirdPartyFile ( sAppServerPath, sDirectory , sAppServerType, m_bOSNT );	 
			}
		}
		
		return bRC;
	}

	/**
	 * Deploys each file of a comma-separated FILES list by calling deployAction with a fresh
	 * parameter table. BOOLEAN "false" skips the whole action as a success, as do disabled
	 * deployment and an empty list. Failures are ignored unless IGNOREERRORS is "false", in which
	 * case the first failure returns false; otherwise the method returns true.
	 */
	public boolean dependentAppDeployAction ( Hashtable ht ){
		Log log = LogFactory.getLog ( "com.fatwire.logging.cs.install" );
		String sDeployFiles       = ( String ) ht.get ( "FILES" );
		String sDeployName        = ( String ) ht.get ( "NAME"  );
		String sDirectory         = ( String ) ht.get ( "DIRECTORY" );
		String sAppServerPath     = ( String ) ht.get ( "APPSERVERPATH" );
		String sTagLib            = ( String ) ht.get ( "TAGLIB" );
		String sBoolean           = ( String ) ht.get ( "BOOLEAN" );
		String sInstallDir        = ( String ) ht.get ( "INSTALLDIR" );
		String sWebRoot           = ( String ) ht.get ( "WEBROOT" );
		boolean bRC = true;
		boolean bDoTagLib = true;
		boolean bIgnoreErrors = true;
		if ( ftUtil.goodString ( sBoolean ) )
		{
			if ( sBoolean.equalsIgnoreCase ( "false" ))
			{
				log.info ( classID + "dependentAppDeployAction() The deployment " + sDeployName + " was not deployed:  Deployments were disabled via the tag attributes." );
				return true;					
			}
		}
		
		if ( !m_actionManager.getConfig().isDoDeployment() )
		{
			log.info ( classID + "dependentAppDeployAction() The deployment " + sDeployName + " was not deployed:  Deployments were disabled via the install.ini file." );
			return true;
		}
		
		log.info ( classID +  "dependentAppDeployAction() Dependent App Deploy for " + sDeployFiles);
		String sIgnoreErrors = ( String ) ht.get ( "IGNOREERRORS" );
		if ( ftUtil.goodString ( sIgnoreErrors ) )
		{
			if ( "false".equalsIgnoreCase ( sIgnoreErrors ))
			{
				bIgnoreErrors = false;
			}
		}
		
		if ( ftUtil.goodString ( sDirectory ) )
		{
			sDirectory  = sDirectory.replace('\\', '/');
		}
		
		if ( !ftUtil.goodString ( sDeployFiles ) )
		{
			log.info ( classID +  "dependentAppDeployAction() The files " + sDeployFiles + " was not deployed:  Nothing to deploy!" );
			return true;
		}


			// Deployable Files
			Vector vDeployFiles = ftUtil.arguments ( sDeployFiles, "," );
			int iSize = vDeployFiles.size ();
			for ( int x = 0 ; x < iSize ; x++ )
			{
				Hashtable htAppServerParams = new Hashtable();
				String theFile = ( String ) vDeployFiles.elementAt ( x );
				htAppServerParams.put ( "NAME", theFile );
				htAppServerParams.put ( "DIRECTORY", sDirectory );

					if ( ftUtil.goodString ( theFile ) )
					{
						htAppServerParams.put ( "FILENAME", theFile );
					}

					// The tag library and web root go only with the first file, so the library is
					// registered once for the whole list.
					if ( ftUtil.goodString ( sTagLib ) && ftUtil.goodString ( sWebRoot ) && bDoTagLib )
					{
						bDoTagLib = false;
						htAppServerParams.put ( "TAGLIB", sTagLib );
						htAppServerParams.put ( "WEBROOT", sWebRoot );
					}

					if ( ftUtil.goodString ( sAppServerPath ) )
					{
						sAppServerPath = sAppServerPath.replace('\\', '/');
						htAppServerParams.put ( "APPSERVERPATH", sAppServerPath );
					}

					if ( ftUtil.goodString ( sInstallDir ) )
					{
						htAppServerParams.put ( "INSTALLDIR", sInstallDir );
					}

					if ( !deployAction ( htAppServerParams ) && !bIgnoreErrors )
					{
						log.info ( classID + "dependentAppDeployAction() Error deploying the file " + theFile );
						return false;
					}
			}
		


		return bRC;
	}



	/**
	 * Reads an installed version from a properties file of ProductN and VersionN pairs. The key
	 * whose value matches sProductName, ignoring case, gives the suffix after its first seven
	 * characters, so "Product2" leads to "Version2". Returns an empty string when the file is
	 * missing or nothing matches, and null when the matching version key is absent. If several
	 * keys match, the last one enumerated wins, and Properties gives no order. An IOException is
	 * logged, and the value found so far is returned.
	 */
	public String getCSVersion ( String sPropFile )
	{
		String product = "Product";
		String version = "Version";
		String sProductName = "ContentServer";
		FileInputStream fis;
		Properties props;
		String sInstalledVersion = "";

		sPropFile = m_actionManager.replaceVariables ( sPropFile );
		sPropFile = ftUtil.osSafeSpec ( sPropFile );

		if ( ftUtil.fileExists ( sPropFile ) )
		{
			try
			{
				fis = new FileInputStream ( sPropFile );
				props = new Properties();
				props.load(fis);
				Enumeration e = props.keys();

				while ( e.hasMoreElements() )
				{
					String sKey = (String)e.nextElement();
					String sTempProduct = props.getProperty ( sKey );

					if ( sTempProduct.equalsIgnoreCase ( sProductName ) )
					{
						String sProductNumber = sKey.substring(product.length());
						String sVersion = version + sProductNumber ;
						sInstalledVersion = props.getProperty ( sVersion );
					}
				}
				fis.close();
			}
			catch ( IOException ie )
			{
				LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "getCSVersion:  IOException caught while getting the CS version number: ", ie );
			}
		}
		return sInstalledVersion;
	}

	/**
	 * Builds the shared editor on the first call only, and later calls ignore b; null or empty
	 * bytes give an editor over the text from createStubWebXML.
	 */
	protected void createWebXMLDocEditorInstance ( byte[] b )
	{
		if ( _WebXMLDocEditor == null )
		{

			String sWebXML;
			if ( b == null || b.length <=0)
			{
				sWebXML = createStubWebXML ();
				b = sWebXML.getBytes();
			}
			_WebXMLDocEditor = new DocumentEditor ( new ByteArrayInputStream ( b ),m_actionManager, this );

		}
	}

	/**
	 * The stub is the XML declaration, the doctype for the configured servlet version and an empty
	 * root element; for servlet 2.4 the doctype part is empty and the root element carries the 2.4
	 * schema instead.
	 */
	public String createStubWebXML (  )
	{
		return getXMLVersionString()+"\n"+ getDocTypeStringForWebXML()+"\n"+getDocumentRootElement();
	}

	private String getDocTypeStringForWebXML() {

		// Servlet 2.4 descriptors are declared by a schema on the root element, so no DOCTYPE is
		// written; only the exact value 2.4 takes this branch.
		if(m_actionManager.getConfig().getServletSpeficationSupport()==2.4)
		{
			return "";
		}
		
		return getDoctypeString();
	}

	/**
	 * Adds servlets, filters, a welcome file, a resource reference, login configuration and MIME
	 * mappings to the shared editor, and returns the whole web.xml text. Servlets are
	 * comma-separated "name:class[:load[:mappings]]" entries, and filters are
	 * "name:class[:mappings[:dispatcher]]". Each is first removed by name and then added again, so
	 * redeploying replaces an entry instead of duplicating it. Each servlet or filter has its own
	 * try block, so a bad entry is logged and the rest go on.
	 */
	public String generateWebXML ( String sDeployName,
								   String sServlets,
								   String sFilters,
								   String sInstallDir,
								   String sIniPath,
								   String sLoad,
								   String sDSN,
								   String sTagLib,
								   HashMap hmAddArguments,
								   HashMap hmArguments
								 )


	{
		createWebXMLDocEditorInstance ( null );

		String sDatasourceName  = (String)hmAddArguments.get ( m_sDatasourceName  );
		String sWelcomeFile  = (String)hmAddArguments.get ( m_sWelcomeFile  );

		if ( sServlets != null )
		{
			Vector vServlets = ftUtil.arguments ( sServlets, "," );
			String sServletClass = "";
			String sServletName = "";
			String sLoadParam = "";
			String sMapping = "";
			Vector vServletParams = null;
			Vector vServletMappingParams = null;
			String  sPrefix = getServletPrefix  ( sInstallDir );
			String sSuffix = getServletSuffix  ( sInstallDir );
			int servletMappingSize = 0;

			int iSize = vServlets.size ();
			for ( int x = 0 ; x < iSize ; x++ )
			{
				try
				{
					String theServlet = ( String ) vServlets.elementAt ( x );
					sServletClass = "";
					sServletName = "";
					sLoadParam = "";
					sMapping = "";
					vServletParams = ftUtil.arguments ( theServlet, ":" );
					int iVSize = vServletParams.size ();
					switch ( iVSize )
					{
					case 2:
						sServletName = ( String ) vServletParams.elementAt ( 0 );
						sServletClass = ( String ) vServletParams.elementAt ( 1 );
						break;
					case 3:
						sServletName = ( String ) vServletParams.elementAt ( 0 );
						sServletClass = ( String ) vServletParams.elementAt ( 1 );
						sLoadParam = ( String ) vServletParams.elementAt ( 2 );
						// A load value of "-1" means no load value; a mapping of "-1" means none,
						// which falls back to a pattern built from the servlet name.
						if ( sLoadParam.equals ( "-1" ) )
						{
							sLoadParam = "";
						}
						break;
					case 4:
						sServletName = ( String ) vServletParams.elementAt ( 0 );
						sServletClass = ( String ) vServletParams.elementAt ( 1 );
						sLoadParam = ( String ) vServletParams.elementAt ( 2 );
						sMapping = ( String ) vServletParams.elementAt ( 3 );
						if ( sMapping.equals ( "-1" ) )
						{
							sMapping = "";
						}
						else
						{
							vServletMappingParams = ftUtil.arguments ( sMapping,";" );
							servletMappingSize =  vServletMappingParams.size();
						}
						if ( sLoadParam.equals ( "-1" ) )
						{
							sLoadParam = "";
						}
						break;
					default:
						LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + ".generateWebXML()  Malformed servlet description for servlet : " + theServlet );
					}

					// delete the servlet from web.xml
						_WebXMLDocEditor.removeNodeIfExists("servlet-name", sServletName);
					_WebXMLDocEditor.addServlet ( sServletName, sServletClass, doLoad(), sLoadParam, sIniPath,hmArguments);
					
					String[] sUrlPatterns = new String [servletMappingSize];
					if ( ftUtil.goodString ( sMapping ) )
					{	
						for ( int i=0; i<servletMappingSize; i++)
						{
							sUrlPatterns[i] = sPrefix + (String)vServletMappingParams.elementAt(i) + sSuffix;
							_WebXMLDocEditor.addServletMapping ( sServletName, sUrlPatterns[i]);
						}
					}
					else //generate the mapping based on the name of servlet
					{
						String sUrlPattern = sPrefix + sServletName + sSuffix;
						_WebXMLDocEditor.addServletMapping ( sServletName, sUrlPattern);
					}
				}
				catch ( Exception exception )
				{
					LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "generateWebXML():  Exception caught adding the to the enterprise archive: " ,exception );
				}
			}
		}

		if ( sFilters != null && sFilters.length() > 0 )
		{
			Vector vFilters = ftUtil.arguments ( sFilters, "," );
			String sFilterClass = "";
			String sFilterName = "";
			String sMapping = "";
			String sDispatcher = "";
			Vector vFilterParams = null;
			String sUrlPattern = "";
			int filterSize = vFilters == null ?  0 : vFilters.size ();
			for ( int x = 0 ; x < filterSize ; x++ )
			{
				try
				{
					String theFilter = ( String ) vFilters.elementAt ( x );
					sFilterClass = "";
					sFilterName = "";
					sMapping = "";
					sDispatcher = "";
					vFilterParams = ftUtil.arguments ( theFilter, ":" );
					int iVSize = vFilterParams.size ();
					switch ( iVSize )
					{
					case 2:
						sFilterName = ( String ) vFilterParams.elementAt ( 0 );
						sFilterClass = ( String ) vFilterParams.elementAt ( 1 );
						break;
					case 3:
						sFilterName = ( String ) vFilterParams.elementAt ( 0 );
						sFilterClass = ( String ) vFilterParams.elementAt ( 1 );
						sMapping = ( String ) vFilterParams.elementAt ( 2 );
						if ( sMapping.equals ( "-1" ) )
						{
							sMapping = "";
						}
						break;
					case 4:
						sFilterName = ( String ) vFilterParams.elementAt ( 0 );
						sFilterClass = ( String ) vFilterParams.elementAt ( 1 );
						sMapping = ( String ) vFilterParams.elementAt ( 2 );
						sDispatcher = ( String ) vFilterParams.elementAt ( 3 );
						if ( sMapping.equals ( "-1" ) )
						{
							sMapping = "";
						}
						break;
					default:
						LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + ".generateWebXML()  Malformed servlet description for servlet : " + theFilter );
					}

					// delete the filter from web.xml
						 _WebXMLDocEditor.removeNodeIfExists("filter-name", sFilterName);
						_WebXMLDocEditor.addFilter ( sFilterName, sFilterClass, sIniPath,hmArguments);
					if ( ftUtil.goodString ( sMapping ) )
					{
						sUrlPattern = sMapping;
					}
					else
					{
						sUrlPattern = sFilterName;
					}

					//  insert filter mappings
					// filter mapping ( String sFilterName, String sUrlPattern,String sDispatchValue, boolean bServlet )
					if ( ftUtil.goodString ( sMapping ) )
					{
						Vector vMappings = ftUtil.arguments ( sMapping, "#" );
 						 for ( String url : (Vector<String>)vMappings )
						 {
							 boolean isNotServlet = true;
							 if( url.indexOf("/")>= 0 || url.indexOf("*")>=0)
							 {
								 isNotServlet =false;
							 }		
							 _WebXMLDocEditor.addFilterMapping ( sFilterName, url, sDispatcher, isNotServlet );
						 }
					}					
				}
				catch ( Exception exception )
				{
					LogFactory.getLog ( "com.fatwire.logging.cs.install" ).error ( classID + "generateWebXML():  Exception caught adding the to the enterprise archive: " , exception );
				}
			}
		}
		// add welcome file
		if ( sWelcomeFile != null && sWelcomeFile.length() > 0 )
		{
				_WebXMLDocEditor.addWelcomeFile ( sWelcomeFile );
		}
		// add the resource-ref if desired
		if ( doResourceRef() && sDSN != null )
		{
			// With useJdbcSlash, the name gets the "jdbc/" prefix, so "csDS" becomes "jdbc/csDS".
			String sFullDSN;
			if ( useJdbcSlash() )
			{
				sFullDSN = m_sJDBC + sDSN;
			}else
			{
				sFullDSN = sDSN;
			}
			Hashtable htDS = null;
			// A full reference is written only when m_hmDatasources holds a non-empty property
			// table for the named datasource; otherwise this mode adds no resource-ref. In both
			// modes, any existing entry with the same res-ref-name is removed first, so the
			// reference appears once.
			if ( doFullResourceRef()  )
			{
				if(ftUtil.goodString( sDatasourceName )){
					htDS = (Hashtable)m_hmDatasources.get ( sDatasourceName );
				}
				if ( htDS != null && !htDS.isEmpty () )
				{
					// remove the datasource
					_WebXMLDocEditor.removeNodeIfExists("res-ref-name", sFullDSN);
					_WebXMLDocEditor.addResourceRef ( sFullDSN, doScope(), doFullResourceRef(), htDS );
				}
			}else
			{
				// remove the datasource
				_WebXMLDocEditor.removeNodeIfExists("res-ref-name", sFullDSN);
				_WebXMLDocEditor.addResourceRef ( sFullDSN, doScope(), doFullResourceRef(), null );
			}
		}

		// add login info
		if ( doLoginConfig() )
		{
			_WebXMLDocEditor.addLoginConfig ();
		}


		// Each MIME pair is taken out of mimeTypes as it is added, so a later call does not add it
		// again.
		Iterator it = mimeTypes.keySet().iterator();
		while ( it.hasNext() )
		{
			String sKey = ( String ) it.next();
			_WebXMLDocEditor.addMimeMapping ( sKey, ( String ) mimeTypes.remove(sKey) );
		}

		return _WebXMLDocEditor.toString ();
	}

	/**
	 * Registers each comma-separated tag library in web.xml, replacing any existing entry with the
	 * same taglib-uri. For a "uri#path" entry, the URI is kept as given and the location is
	 * rebuilt from the file name, so "cs#tld\cs.tld" gives the URI "cs" and the location
	 * "/WEB-INF/aldeno_cs/cs.tld". Locations are prefixed with "/" and getTagLibPrefix().
	 */
	private String addTagLibToWebXML ( String sTagLib )
	{
		// add tag info
		createWebXMLDocEditorInstance ( null );

		if ( ftUtil.goodString ( sTagLib ) )
		{
			String sTLPrefix = "/" + getTagLibPrefix();
			Vector v = ftUtil.arguments ( sTagLib, "," );
			int iVectorSize = v.size ();
			for ( int j = 0; j < iVectorSize; j++ )
			{
				String theTagLib = ( String ) v.elementAt ( j );
				String taglibURI = null;
				String taglibLocation = null;
				Vector vtaglibParams = ftUtil.arguments ( theTagLib, "#" );
				int parameterSize = vtaglibParams.size ();
				// 1)only location is provided - derive the uri from the name of file..
				if ( parameterSize == 1 )
				{
					theTagLib = theTagLib.replace('\\', '/');
					// With only a location, the file name becomes both URI and location under
					// aldeno_cs: "tld/cs.tld" gives "aldeno_cs/cs.tld", registered at
					// "/WEB-INF/aldeno_cs/cs.tld".
					int index = theTagLib.lastIndexOf ( "/" );
					String sStubTagName =  theTagLib.substring( index, theTagLib.length()  );
					theTagLib = m_sTagLibRoot + sStubTagName;
					taglibURI = theTagLib;
					taglibLocation = theTagLib;
				}
				else if ( parameterSize == 2 ) // 2) both uri and location are provided
				{
					int i = 1;
					for ( String namevalue : (Vector<String>)vtaglibParams )
					{
						switch ( i )
						{
						case 1: taglibURI = namevalue;
								break;
						case 2: namevalue = namevalue.replace('\\', '/');
								int index = namevalue.lastIndexOf ( "/" );
								String sStubTagName =  namevalue.substring( index, namevalue.length()  );
								namevalue = m_sTagLibRoot + sStubTagName;
								taglibLocation = namevalue;
								break;
						default:
						}
						i++;
					}
				}
				// 3 we don't support default uri -uri
				
				_WebXMLDocEditor.removeNodeIfExists ( "taglib-uri", taglibURI );
				_WebXMLDocEditor.addTagLibrary ( taglibURI, sTLPrefix + taglibLocation );


			}
		}
		return _WebXMLDocEditor.toString ();
	}

	
	/**
	 * Removes the taglib entries that addTagLibToWebXML would create, deriving the URI the same
	 * way: from the file name for a plain path, or from the first token for "uri#path".
	 */
	private String removeTagLibFromWebXML ( String sTagLib )
	{
		createWebXMLDocEditorInstance ( null );

		if ( ftUtil.goodString ( sTagLib ) )
		{
			String sTLPrefix = "/" + getTagLibPrefix();
			Vector v = ftUtil.arguments ( sTagLib, "," );
			int iVectorSize = v.size ();
			for ( int j = 0; j < iVectorSize; j++ )
			{
				String theTagLib = ( String ) v.elementAt ( j );
				String taglibURI = null;				
				Vector vtaglibParams = ftUtil.arguments ( theTagLib, "#" );
				int parameterSize = vtaglibParams.size ();
				// 1)only location is provided - derive the uri from the name of file..
				if ( parameterSize == 1 )
				{
					theTagLib = theTagLib.replace('\\', '/');
					int index = theTagLib.lastIndexOf ( "/" );
					String sStubTagName =  theTagLib.substring( index, theTagLib.length()  );
					theTagLib = m_sTagLibRoot + sStubTagName;	
					taglibURI = theTagLib;					
				}
				else if ( parameterSize == 2 ) // 2) both uri and location are provided
				{
					int i = 1;
					for ( String namevalue : (Vector<String>)vtaglibParams )
					{
						switch ( i )
						{
						case 1: taglibURI = namevalue;								
								break;												
						default:
						}
						i++;
					}
				}
				// 3 we don't support default uri -uri
				
				_WebXMLDocEditor.removeNodeIfExists ( "taglib-uri", taglibURI );
				
			}
		}
		return _WebXMLDocEditor.toString ();
	}
	
	// Methods that can be overridden to describe the standard environment
	protected String getServletPrefix  ( String sInstallDir )
	{
		// Default servlet URL prefix, which generateWebXML puts before each pattern; a subclass
		// can use sInstallDir to vary it.
		return "/";
	}

	protected String getServletSuffix  ( String sInstallDir )
	{
		return "/*";
	}

	/**
	 * Prefix for tag library locations; addTagLibToWebXML puts it after a leading "/".
	 */
	protected String getTagLibPrefix  ()
	{
		return "WEB-INF/";
	}

	// should a resoure-ref element be generated 
	protected boolean doResourceRef()
	{
		// Read by generateWebXML to decide whether a resource-ref for the DSN is written at all.
		return true;
	}

	/**
	 * When true, a resource-ref is written only for datasources with registered properties, and
	 * those properties are passed to the editor.
	 */
	protected boolean doFullResourceRef()
	{
		return false;
	}
	
	/**
	 * Passed to addResourceRef as its scope flag.
	 */
	protected boolean doScope()
	{
		return false;
	}

	/**
	 * Passed to addServlet together with each servlet's load value.
	 */
	protected boolean doLoad()
	{
		return true;
	}

	/**
	 * Decides whether generateWebXML adds login configuration.
	 */
	protected boolean doLoginConfig()
	{
		return true;
	}

	protected boolean doTagLibs()
	{
		return true;
	}


	// used to generate app server specific descriptors
	protected String getAppServerDescriptorFilename ()
	{
		// Null means the server has no app-server descriptor; a subclass returns the war entry
		// name, and ensureAllDescriptors, deployAction and finishDeployAction then handle that
		// descriptor.
		return null;
	}
	protected String getExtendedAppServerDescriptorFilename ()
	{
		return null;
	}
	protected String generateExtendedAppServerSpecificXML ( Hashtable ht )
	{
		return "";
	}
	protected String createStubAppWebXML ( )
	{
		return "";
	}
	protected String createStubExtendedAppWebXML (  )
	{
		return "";
	}

	protected String getAppXMLContextPrefix() 
	{
		return "";
	}

	
	/**
	 * deployAction calls this only when doJarCopies returns true; its result becomes
	 * deployAction's result unless a later step fails.
	 */
	public boolean copyJars ( Hashtable ht) 
	{
		return true;
	}

	// does this deploy method require a copied war - default is to indicate a copied war is not necessary
	protected boolean doCopyWar (  )
	{
		return false;
	}

	public boolean doJarCopies (  )
	{
		return false;
	}

	public boolean useJdbcSlash (  )
	{
		return true;
	}

	public boolean java2SecurityIsEnabled()
	{
		return false;
	}

	// app server specific version strings and doc types
	public String getApplicationVersionString ()
	{
		return "<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN\" \"http://java.sun.com/j2ee/dtds/application_1_2.dtd\">";
	}

	/**
	 * Web application 2.2 DOCTYPE, starting with two newlines; createStubWebXML uses it for any
	 * servlet version other than 2.4.
	 */
	public String getDoctypeString (  )
	{
		return "\n\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\" \"http://java.sun.com/dtd/web-app_2_2.dtd\"> ";
	}

	public String getXMLVersionString (  )
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	}

	public String generatePolicyFile (  )
	{
		return "";
	}

	public String getPolicyFileName ( )
	{
		return "";
	}

	public boolean doDistributable (  )
	{
	  return false;
	}

	public boolean doReadInExistingWebXML (  )
	{
	  return false;
	}

	public String getExistingWebXML (  )
	{
		return "";
	}

	

	/**
	 * Builds an application descriptor with one web module, cs.war, whose context root is
	 * getAppXMLContextPrefix() followed by getCgiPath's result for the CSInstallDirectory
	 * variable; with an empty prefix and a path of "cs", the root is "cs".
	 */
	protected String generateApplicationXML ()
	{
		String sCgiPathValue = getCgiPath(m_actionManager.getVariable("CSInstallDirectory"));
		String sPrefix = getAppXMLContextPrefix();
		String applicationXML = getApplicationVersionString ()
		+ "\n" + "<application>"+
		 "\n" + "    <display-name>ContentServer</display-name>" +
		 "\n" + "    <module> <web>" +
		 "\n" + "            <web-uri>cs.war</web-uri>" +
		 "\n" + "            <context-root>"+ sPrefix + sCgiPathValue +"</context-root>" +
		 "\n" + "        </web>" +
		 "\n" + "    </module>" +
		 "\n" + "</application>";

		return applicationXML;
	}


	/**
	 * Manifest text whose Created-By value comes from the running JVM's java.version system
	 * property.
	 */
	public String generateManifestFile (  )
	{

		String sManifest = "Manifest-Version: 1.0 \n" +
		"Created-By: " + System.getProperty("java.version") + " (Sun Microsystems " +
		"Inc.)";

		return sManifest;
	}

	/**
	 * Root element for the stub web.xml: a self-closing web-app element carrying the 2.4 namespace
	 * and schema location when the configured servlet version is exactly 2.4, otherwise the bare
	 * m_sWebAppSinglet.
	 */
	public String getDocumentRootElement(){
		String webXMLSinglet = m_sWebAppSinglet;
		if(m_actionManager.getConfig().getServletSpeficationSupport()==2.4)
		{
			StringBuffer sbuff = new StringBuffer("<web-app xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
			sbuff.append("xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee");
			sbuff.append(" http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\" ");
			sbuff.append("version=\"2.4\" xmlns=\"http://java.sun.com/xml/ns/j2ee\"/>");
			webXMLSinglet = sbuff.toString();
		}
		return webXMLSinglet; 
	}


	
}
