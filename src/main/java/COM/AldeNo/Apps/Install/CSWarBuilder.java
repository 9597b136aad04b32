package COM.AldeNo.Apps.Install;

import COM.AldeNo.Apps.Install.common.BasicConfiguration;
import COM.AldeNo.Apps.Install.util.FileArchiveUtil;
import COM.AldeNo.Apps.Install.util.FileUtil;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.IntegerVersion;
import COM.AldeNo.Util.Version;
import COM.AldeNo.Util.ftUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CSWarBuilder encapsulates all operations related to <i>manipulating</i> the
 * ContentServer.ear as well as the cs.war contained within it. CSWarBuilder
 * also provides the necessary methods to work with the ContentServer.ear and
 * cs.war file names in standard situations.
 *
 */
class CSWarBuilder {

  private final static String classID = "CSWarBuilder.";     // Prepend on
																												// output so we
																												// know which
																												// class
																												// something
																												// came from.

  protected HashMap<String, String> hmOutZIP = new HashMap<String, String>(); // Internal
																																							// map
																																							// of
																																							// the
																																							// war
																																							// file
																																							// (format
																																							// Entry,Spec):
																																							// ("WEB-INF/lib/mylibfile.jar",
																																							// "c:\\myearlib\\dev\\mylibfile.jar");
  protected List<String> mDescriptors = new ArrayList<String>(); // predefined
																																	// list
																																	// containing
																																	// the
																																	// entry
																																	// names
																																	// of all
																																	// possible
																																	// descriptors.
																																	// These
																																	// are
																																	// populated
																																	// in the
																																	// constructor
																																	// of
																																	// this
																																	// class.

  protected boolean bEarHashed = false;                // Flag for the EAR file
																								// having been read into hash
  protected boolean bWarHashed = false;                // Flag set when cs.war
																								// file has been read into hash
																								// after init()
  protected boolean m_bExtractedEar = false;                // Flag set when the
                                                                // ContentServer.ear has been
                                                                // extracted to disk
  protected boolean m_bDeletedOldEar = false;                // Flag set when the
                                                                // old ear check has succeeded
  protected boolean m_bCreatedWar = false;                // Flag set when the
                                                                // working cs.war has been
                                                                // created or extracted

  protected String sWarFile = "";                       // Standard path and
																								// name portion of our working
																								// cs.war file: <om_ii>/temp/ear/cs.war
  protected String sEarFile = "";                       // Standard path and
																								// name portion of our EAR file.
																								// This is fixed as <om_ii>/temp/ContentServer.ear

  static final String m_sApp = "/app";
  static final String m_sTemp = "/temp";
  static final String m_sTempEar = m_sTemp + "/ear";

  protected  static String m_sCSWAR = "/cs.war";
  protected static final String m_sCSEAR = "/ContentServer.ear";
	static final String m_sMeta = "/META-INF";
	static final String METAINF_FOLDERNAME = "META-INF";
	static final String m_sWeb = "/WEB-INF";
  static final String m_sManifest = "/Manifest.mf";
  static final String m_sExtractedWarDir = "/extracted_cs_war";
  static final String m_sExtractedWarMetaDir = m_sExtractedWarDir+"/META-INF";

  
  static final String m_sTagLibRoot = "aldeno_cs";    // Directory name where all the current CS TagLib files are located
  static final String m_sLibFolder = "WEB-INF/lib";        // Folder in war that we put dll/jar files
  static final String m_sClassesFolder = "WEB-INF/classes"; // Folder in war that we put class files
  static final String m_sTagLibFolder = "WEB-INF/" + m_sTagLibRoot; // Folder in war that we put tag library files.
	static final String m_sWebXMLEntryName = "WEB-INF/web.xml";
	static final String m_sPortletXMLEntryName = "WEB-INF/portlet.xml";
  static final String m_sMetaApplicationXMLEntryName = "META-INF/application.xml";
  static final String m_sManifestEntryName = "META-INF/Manifest.mf";

  protected static String CLASS = "class";
  protected static String TLD = "tld";
  protected static String JAR = "jar";
  protected static String PROPERTIES = "properties";
  protected static String XML = "xml";

  protected static String csName = "/cs";
  protected static String csWAR = ".war";

  protected static String timeStampStr = "MM-dd-yyyy-HH-mm-ss";
  protected static String dashStr = "-";

  protected String sAldeNoDirectory;  // CS install directory

  protected String sOMIIDirectory;        // <om_ii> root directory
	protected String sOMIITempDirectory;    // <om_ii>/temp
  protected String sTempEarDir;            // <om_ii>/temp/ear
  protected String sExtractedWarDirectory; // <om_ii>/temp/ear/extracted_cs_war
  protected String sPreviousEar;           // <om_ii>/app/ContentServer.ear

  protected String sPreviousWar;           // <om_ii>/app/cs.war

  protected boolean bPreviousEar = false;
  protected boolean bPreviousWar = false;

  protected static int chunksize = 2048; // This could
										 // be tuned as needed
  protected FileArchiveUtil cfBackUp;

	J2EESetupEngine engine;
	BasicConfiguration config;

	static Log log;
	static {
		log = LogFactory.getLog("com.fatwire.logging.cs.install");
	}

  CSWarBuilder(J2EESetupEngine CSEngine)
  {
	  engine = CSEngine;

    // Get the CS install directory
    sAldeNoDirectory = engine.m_actionManager.replaceVariables("Variables.CSInstallDirectory");

    config = engine.m_actionManager.getConfig();
    
    String warFilename = engine.m_actionManager.replaceVariables("Variables.WarFileName");
    
    sOMIIDirectory = engine.m_actionManager.replaceVariables("Variables.$LOGDIR");
    
    // Drops one trailing slash so that joining "/temp" or "/app" does not give a double slash.
    if (sOMIIDirectory.endsWith("/")) {
    	sOMIIDirectory = sOMIIDirectory.substring(0, sOMIIDirectory.length() - 1);
    }
    
    sOMIITempDirectory = ftUtil.osSafeSpec(sOMIIDirectory + m_sTemp);
    sTempEarDir = ftUtil.osSafeSpec(sOMIIDirectory + m_sTempEar);
    sExtractedWarDirectory = ftUtil.osSafeSpec(sOMIIDirectory + m_sTempEar + m_sExtractedWarDir);
    
    // A value that still contains "Variables" is ignored and the default "/cs.war" is kept.
    // m_sCSWAR is static, so an override here also holds for every later instance.
    if ((warFilename != null) && (warFilename.indexOf("Variables") < 0)) {
    		m_sCSWAR = warFilename;
    }
    // Must follow the override above, because both war paths are built from m_sCSWAR.
    sWarFile = ftUtil.osSafeSpec(sOMIIDirectory + m_sTempEar + m_sCSWAR);
    sPreviousWar = ftUtil.osSafeSpec(sOMIIDirectory + m_sApp + m_sCSWAR);
    
    sEarFile = ftUtil.osSafeSpec(sOMIIDirectory + m_sTemp + m_sCSEAR);
    sPreviousEar = ftUtil.osSafeSpec(sOMIIDirectory + m_sApp + m_sCSEAR);
    
    mDescriptors.add(m_sPortletXMLEntryName);
    mDescriptors.add(m_sMetaApplicationXMLEntryName);
    mDescriptors.add(m_sManifestEntryName);
    mDescriptors.add(m_sWebXMLEntryName);
    mDescriptors.add(engine.getAppServerDescriptorFilename());
    mDescriptors.add(engine.getExtendedAppServerDescriptorFilename());
  }


  /**
   * This method must be called to initialize this object.
   *
   * @return - true if initialization is successful, false if not.
   */
  boolean init() throws CSWarBuilderException
  {
		// Order matters. The ear must be on disk and the working cs.war in place before it can be
		// hashed, and old class files are dropped only after the hash exists.
		if (!extractEARToDisk())
			return false;
		if (!unzipWarToHash())
			return false;
    clearFilesFromWar(CLASS); // We
														// remove
														// whatever
														// class
														// files
														// we
														// found
														// in
														// classes
														// folder
														// that
														// come
														// from
														// an
														// existing
														// cs.war
														// since
														// we
														// will
														// be
														// replacing
														// them
														// with
														// new
														// classes
														// compiled
														// on
														// the
														// system.
														// We
														// do
														// not
														// want
														// them
														// interfering
														// with
														// our
														// new
														// file.
    return true;
  }

  /**
   * This method cleans up the temp directories it creates in init().
   *
   */
  void reset()
  {
		log.info(classID + "reset() : Finished building cs.war cleaning up working directories");
    // With debug on, the temp tree is kept for inspection. The flags below are cleared so that
    // init() can run again on this instance.
    if (!config.isDebugOn())
			Utilities.emptyFolder(sOMIITempDirectory, false);
    hmOutZIP.clear();
    m_bCreatedWar = false;
    m_bExtractedEar = false;
    bPreviousEar = false;
    bPreviousWar = false;
    bWarHashed = false;
    bEarHashed = false;
  }

  private boolean extractEARToDisk()
  {
    boolean bRC = false;
    try {
      // Extraction runs once per init/reset cycle. Later calls return true at once.
      if (m_bExtractedEar)
				return true;

      bRC = engine.createDirectory(sTempEarDir);

      m_bDeletedOldEar = clearOldEar(System.getProperty("user.home"));

      // Reuse a previously deployed ContentServer.ear if there is one
      if (ftUtil.fileExists(sPreviousEar))
      {
        bPreviousEar = true;

        if (bRC)
				{
          bRC = engine.copyFile(sPreviousEar, sOMIITempDirectory +m_sCSEAR);
          cfBackUp = new FileArchiveUtil(sPreviousWar, engine);
          cfBackUp.start();
        }
        if (bRC)
				{
          int unarchiveResult = FileUtil.unarchive(sOMIITempDirectory +m_sCSEAR, sTempEarDir);
          if (!ftUtil.fileExists(sPreviousWar))
          {
            unarchiveResult = FileUtil.unarchive(sOMIITempDirectory +m_sCSEAR, sOMIITempDirectory);
            // With no previous cs.war in the app directory, the war is unpacked from the ear and
            // copied there. Entries without a spec are later copied from that file, so the copy
            // must exist before dumpHashToWar runs.
            engine.copyFile(sOMIITempDirectory +m_sCSWAR, sOMIIDirectory + m_sApp + m_sCSWAR);
            bPreviousWar = true;
          }
          else
            bPreviousWar = true;
					// Success depends only on the last unarchive. When the war was also unpacked
					// into temp, that second result is the one checked.
					if (unarchiveResult == 0)
					{
            m_bExtractedEar = true;
						m_bCreatedWar = true;
						bRC = true;
            if (config.isDebugOn())
							log.info(classID + "extractEARToDisk() : Extracting previous ContentServer.ear to disk... ");
					}
        }
      }
      else
      {
				// With no previous ear, an ear skeleton and an empty cs.war are built instead.
				bRC = createEarConstruction(sTempEarDir);
        m_bExtractedEar = true;
        if (config.isDebugOn())
					log.info(classID + "extractEARToDisk() : Creating an extracted ContentServer.ear file construct... ");
        if (bRC && createCSWar())
        {
					m_bCreatedWar = true;
					bRC = true;
        }
      }
		}
    catch (Exception e)
		{
      log.error(classID + ".extractEARToDisk() : Exception extracting ContentServer.ear to disk... ", e);
    }
    return bRC;
  }

  void clearFilesFromWar(String sExtension)
  {
    Iterator it = hmOutZIP.entrySet().iterator();
    if (it == null)
		{
      log.info(classID + "clearFilesFromWar() nothing to clear in WAR file");
      return;
    }

    while (it.hasNext())
    {
      Map.Entry me = (Map.Entry) it.next();
      String sNewEntryName = (String) me.getKey();

      // Only entries under WEB-INF/classes ending in ".class" are removed, whatever extension is
      // passed. Removal goes through the iterator so the map can be changed while it is walked.
      if (sNewEntryName.indexOf(m_sClassesFolder) >= 0)
			{
        // Entry names use '/'. Where File.separator is '\\' no match is found, the whole name is
        // used, and the extension check still works.
        int nLastSlash = sNewEntryName.lastIndexOf(File.separator);
        String sFileName = sNewEntryName.substring(nLastSlash + 1);

        int nLastDot = sFileName.lastIndexOf(".");
        String sFileExtension = sFileName.substring(nLastDot + 1);

        if (sFileExtension.equals(CLASS) )
				{
          log.info(classID + "clearFilesFromWar() removing file from war : " + sFileName);
          it.remove();
        }
      }
    }
  }

  /**
   * This method removes specified files upgraded in previous product versions from war/ear during upgrade/install
   *
   * @param sFileName - file name to delete
   * @param sDirectoryName - directory to delete; if neither is given nothing is deleted
   */
  public boolean deleteFilesFromWar(String sFileName, String sDirectoryName)
  {
		boolean isFileName = ftUtil.goodString(sFileName);
		boolean isDirectoryName = ftUtil.goodString(sDirectoryName);
		if(!isFileName && !isDirectoryName)
			  return true;

    Iterator it = hmOutZIP.entrySet().iterator();
    if (it == null)
		{
      log.info(classID + "deleteFilesFromWar() nothing to clear in WAR file");
      return true;
    }


    while (it.hasNext())
    {
      Map.Entry me = (Map.Entry) it.next();
      String sNewEntryName = (String) me.getKey();
			if(isFileName && !isDirectoryName){
				// With a file name only, an entry containing "WEB-INF/lib/<name>" is removed.
				// Otherwise any entry whose name contains the file name anywhere is removed, so
				// "a.jar" also matches "xa.jar".
				if (sNewEntryName.indexOf(m_sLibFolder + "/" + sFileName) >= 0)
				{
					it.remove();
					log.info(classID + "deleteFilesFromWar() removing file from war : " + m_sLibFolder + "/" + sFileName);
				} else if( sNewEntryName.indexOf(sFileName) >= 0) {
					it.remove();
					log.info(classID + "deleteFilesFromWar() removing file from war : /" + sFileName);
				}
			} else if(isDirectoryName && !sDirectoryName.equalsIgnoreCase(m_sLibFolder) && !isFileName) { // Delete everything from this folder and all subfolders
				if( sNewEntryName.startsWith(sDirectoryName) )
				{
					// The "/" appended here persists for the remaining iterations. After that,
					// "foo" matches only entries under "foo/", not "foobar/".
					if(!sDirectoryName.endsWith("/") && !sDirectoryName.endsWith("\\") )
						sDirectoryName = sDirectoryName + "/";

					if( sNewEntryName.startsWith(sDirectoryName)) {
              int nLastSlash = sNewEntryName.lastIndexOf(java.io.File.separator);
           	String sFileNameDir = sNewEntryName.substring(nLastSlash + 1);
						if(sFileNameDir != null){
							it.remove();
							log.info(classID + "deleteFilesFromWar() removing file from war : " + sFileNameDir);
						}
					}
				}
			}  else if(isDirectoryName && isFileName) { // delete file from DirectoryName
				if( sNewEntryName.indexOf(sDirectoryName + "/" + sFileName ) >= 0)
				{
					it.remove();
					log.info(classID + "deleteFilesFromWar() removing file from war : " + sDirectoryName + File.separator + sFileName);
					// With both a directory and a file, only the first matching entry is removed.
					break;
        }
     } else {
			log.warn(classID + "deleteFilesFromWar() : Invalid input: DirectoryName:" + sDirectoryName + "Filename:" + sFileName);
		 }
   }
    // Always true, whatever was or was not removed.
    return true;
  }

  boolean clearOldEar(String sDirectory)
  {
    boolean bRC = false;
    // After the first run m_bDeletedOldEar keeps this from running again, and this call then
    // returns false. reset() does not clear the flag.
    if (!m_bDeletedOldEar)
		{
      //Only run check once per instance of CSWarBuilder
      String sOMProductIni = sDirectory + "/" + "ominstallinfo" + "/" + "omproduct.ini";
      String sVersion = engine.getCSVersion(sOMProductIni);
      if (ftUtil.goodString(sVersion))
			{
        Version vInstalledVersion = new IntegerVersion(sVersion);
        // An installed version at or above 4.0.0 is reported as an error and gives false. Only
        // older versions have the app folder emptied.
        if (vInstalledVersion.compareTo(new IntegerVersion("4.0.0")) < 0)
				{
          // Only the assignment depends on emptyFolder. The debug log below runs whether or not
          // the folder was emptied.
          if (Utilities.emptyFolder(sDirectory + "app", false) == 0)
						bRC = true;
            if (config.isDebugOn())
							log.info(classID + "clearOldEar() Detected a pre-4.0 installation. Clearing old ear files");
        }
        else
				{
          log.error(classID + "clearOldEar() Fatal Error reading version of the installed product. Corrupt file " + sOMProductIni);
          bRC = false;
        }
      }
      else
			{
        log.info(classID + "clearOldEar() No installed products database found! " + sOMProductIni);
        // No readable version counts as success, because there is nothing old to clear.
        bRC = true;
      }
    }
    return bRC;
  }

  boolean createEarConstruction(String sDirectory)
  {
    // Each step below runs only if the previous one succeeded. A failed directory or file leaves
    // the remaining steps undone.
    boolean bRC = engine.createDirectory(sDirectory + "/" + "META-INF");
		if (bRC)
    	bRC = engine.createDirectory(sDirectory + m_sExtractedWarDir);
		if (bRC)
    	bRC = engine.createDirectory(sDirectory + m_sExtractedWarMetaDir);
    String sAppXML = null;
    String sAppXMLFile =null;
    String sManifest = null;
    String sManifestFile = null;
    String sWarManifestFile = null;
    String sPolicy = null;
    String sPolicyFileName = null;
    String sPolicyFile = null;

		if (bRC) {
			sAppXML = engine.generateApplicationXML();

			if(ftUtil.goodString(sAppXML))
			{
				sAppXMLFile = sDirectory + "/" + m_sMetaApplicationXMLEntryName;
				bRC = ftUtil.writeFile(sAppXMLFile, sAppXML);
			}
			else
			{
				bRC = false;
			}
		}

		if (bRC) {
			sManifest = engine.generateManifestFile();

			if(ftUtil.goodString(sManifest))
			{
				sManifestFile = sDirectory + "/" + m_sManifestEntryName;
				sWarManifestFile = sDirectory + m_sExtractedWarMetaDir + m_sManifest;
        bRC = ftUtil.writeFile(sManifestFile, sManifest);
        if (bRC)
				{
          // The extracted war gets the same manifest as the ear
          bRC = ftUtil.writeFile(sWarManifestFile, sManifest);
				}
			}
			else
			{
				bRC = false;
			}
		}
    if (bRC && engine.java2SecurityIsEnabled() && !config.getDontTouchConfigFiles())
		{
      sPolicy = engine.generatePolicyFile();
      sPolicyFileName = engine.getPolicyFileName();

      // Empty policy content fails the build. An empty policy file name skips writing and leaves
      // bRC unchanged.
      if (ftUtil.goodString(sPolicy))
			{
        if (ftUtil.goodString(sPolicyFileName))
				{
          sPolicyFile = sDirectory + sPolicyFileName;
          // The policy file name is added to mDescriptors so that unzipWarToHash copies it out to
          // the temp directory like the other descriptors.
          mDescriptors.add(sPolicyFileName);
          bRC = ftUtil.writeFile(sPolicyFile, sPolicy);
        }
      }
      else
			{
        bRC = false;
      }
    }

    return bRC;
  }


  private boolean createCSWar()
  {
		boolean bRC = true;
    try
    {
      // Once the war has been created or extracted this is a no-op that returns true.
      if (!m_bCreatedWar)
      {
        // Builds the war from the extracted directory, which at this point holds only
        // META-INF/Manifest.mf. A cleanup failure is only logged, and success means the war file
        // exists.
        bRC = FileUtil.createWar(sWarFile, ftUtil.osSafeSpec(sExtractedWarDirectory), true, "*.*");
				if (bRC)
				{
					int nRC;
					if ((nRC = Utilities.emptyFolder(sExtractedWarDirectory, true)) != 0)
						log.info(classID + "createCSWar() Error cleaning up temp war directory. Reported error code: " + nRC);
					bRC = ftUtil.fileExists(sWarFile);
				}
      }
    }
    catch (Exception e)
    {
      log.error("Exception creating cs.war :", e);
    }

    return bRC;
  }


  /**
   * This method handles reading the cs.war file into our local map. The map
   * basically recreates the contents of the jar file so that they can be
   * manipulated. Descriptor entries are copied to the temp directory, all
   * other entries are recorded without a spec and are later copied from the
   * previous war.
   *
   * @return - true if hashing was successful, false if it fails.
   */
  private boolean unzipWarToHash() throws CSWarBuilderException
  {
    JarFile cszip = null;
    try
    {
      if (bWarHashed)
			{
        // Hashing is allowed once per init/reset cycle, and reset() clears bWarHashed. A second
        // call without a reset throws.
        throw new CSWarBuilderException("CSWarBuilder usage exception. Illegal attempt to unzip war to internal hash.");
      }
      else if (!ftUtil.goodString(sWarFile))
				return true;
      cszip = new JarFile(sWarFile);
      Enumeration e = cszip.entries();
      while (e.hasMoreElements())
      {
        JarEntry csZipEntry = (JarEntry) e.nextElement();
        String entryName = csZipEntry.getName();
        //first do check for standard descriptors

        if (mDescriptors.contains(entryName))
				{
          String sHashedFile = hmOutZIP.get(entryName);
          // Descriptors are written to the temp directory under their last path part only. For
          // example "WEB-INF/web.xml" becomes "<om_ii>/temp/web.xml".
          String wkgDescfile = ftUtil.osSafeSpec(sOMIITempDirectory + "/" + getRawFileNameFromEntryName(entryName));
          // A spec that is already in the map takes precedence: that file is copied over the
          // working descriptor instead of the war's own copy.
          if (sHashedFile != null)
					{
            engine.copyFile(sHashedFile, wkgDescfile);
            hmOutZIP.put(entryName, wkgDescfile);
          }
          else
					{
						InputStream is = null;
						OutputStream os = null;

						try
						{
							is = cszip.getInputStream(csZipEntry);
							os = new FileOutputStream(wkgDescfile);
							os.flush();
							IOUtils.copyLarge(is, os);
						}
						finally
						{
							if(is != null)
								is.close();
							if(os != null)
								os.close();
						}

            hmOutZIP.put(entryName, wkgDescfile);
          }
				}
				else
				{
					// A null spec marks the entry to be copied from the previous war when the hash
					// is dumped.
					hmOutZIP.put(entryName, null);
				}
      }
			bWarHashed = true;
    }
    catch (IOException ioe)
    {
      log.error(classID + ".buildHash() : Exception reading cs.war to hash", ioe);
      return false;
    } finally {
      try {
        if (cszip != null ) {
          cszip.close();
          // The working cs.war is deleted whenever it was opened, even after a read error.
          // dumpHashToWar later writes a new file at this same path, and entries with no spec are
          // read from the previous war in the app directory, not from this file.
          engine.deleteFile(sWarFile);
        }
      } catch (IOException ioe) {
        log.error(classID + ".buildHash() : Exception closing cs.war file after reading into hash ", ioe);
        // Returning from finally replaces the earlier result, so a close failure gives false even
        // after a good read.
        return false;
      }
    }
		return true;
  }


  /**
   * This method handles converting a hashMap representation of our cs.war file
   * back into a war file and then zips the temp ear directory into the
   * ContentServer.ear. The new cs.war is also copied next to the ear.
   *
   * @return - the file to deploy: the ContentServer.ear, or the cs.war if the
   *         engine copies the war.
   */
  String zipHashToWar() throws CSWarBuilderException
	{
		String deployFile = null;
    if (!bWarHashed)
      throw new CSWarBuilderException("CSWarBuilder usage exception. Illegal attempt to zip hash to War.");

		// Clears leftovers from the extracted war directory so they are not zipped into the ear
		// along with temp/ear.
		Utilities.emptyFolder(sExtractedWarDirectory, true);
    if (!dumpHashToWar())
		{
      throw new CSWarBuilderException(classID + ".zipHashToWar() Exception dumping internal hash to cs.war ");
    }
    else
		{
			try
			{
				// A failed ear zip is logged and the ear path is not returned as the deploy
				// file.
				if (!FileUtil.createWar(sPreviousEar, sTempEarDir, true, "*.*"))
					log.error(classID + "zipHashToWar(): Error zipping directory into ContentServer.ear");
				else
					deployFile = sPreviousEar;
				// This overwrites the app cs.war that dumpHashToWar read unchanged entries from.
				// That is only possible because dumpHashToWar closes that war in its finally block
				// before returning.
				engine.copyFile(sTempEarDir + m_sCSWAR, sPreviousWar);
				// Deploys the cs.war instead of the ear when the engine asks for the war to be
				// copied.
				if (engine.doCopyWar())
					deployFile = sPreviousWar;
			}
			catch (Exception e)
			{
        log.error(classID + "zipHashToWar(): Error zipping up hashmap to WAR file.", e);
      }
    }
    return deployFile;
  }

  /**
   * This method handles converting a hashMap representation of the cs.war file
   * back into a .jar file. This method zips the file into a
   * new cs.war file with the correct sWarFile name, copying over content from
   * the old file when spec value for that entry is missing or null
   *
   * @return - true if zip operation succeeds, false if it fails.
   */
  private boolean dumpHashToWar()
  {
    boolean bRC = true;
    JarFile previousWar = null;
    JarOutputStream zos = null;
    try
    {
      log.debug(classID + "dumpHashToWar() : Found previous war file: " + bPreviousWar);

      // The previous war is opened only when one is known. A null spec without it throws below.
      if (bPreviousWar)
				previousWar = new JarFile(new File(sPreviousWar), false, JarFile.OPEN_READ);

      log.debug(classID + "dumpHashToWar() : About to dump internal hash contents to " + sWarFile);
      //dump
      File csZipFile = new File(sWarFile);
      zos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(csZipFile)));

			// An empty map still leaves an empty jar at sWarFile, because the stream is closed in
			// finally.
			if (hmOutZIP.size() == 0)
			{
				log.warn(classID + "dumpHashToWar() nothing to dump to cs.war file");
				return true;
			}

			log.info(classID + "dumpHashToWar() : Beginning dump of internal hash to war file");

      // Now add all the entries from the hashmap

      Iterator iter = hmOutZIP.keySet().iterator();
			// Entries are written in HashMap order, not in the order of the original war.
			while (iter.hasNext())
      {
				String sEntryName = (String) iter.next();
				String spec = hmOutZIP.get(sEntryName);

				if (ftUtil.goodString(spec))
				{
					JarEntry zipEntry = new JarEntry(sEntryName);
					zos.putNextEntry(zipEntry);
					FileInputStream fis = null;

					try
					{
						fis = new FileInputStream(spec);
						IOUtils.copyLarge(fis, zos);
					}
					finally
					{
						if(fis != null)
							fis.close();
					}
				}
				else
				{
					if (!bPreviousWar)
						throw new CSWarBuilderException("No spec for zip entry, which implies that we should know about a previous war file, but we don't.");

					// A null or empty spec means the bytes come unchanged from the previous war
					// under the same entry name, and its JarEntry object is reused with the
					// compressed size cleared.
					JarEntry zipEntry = previousWar.getJarEntry(sEntryName);
					zipEntry.setCompressedSize(-1);
					zos.putNextEntry(zipEntry);
					InputStream zis =  previousWar.getInputStream(zipEntry);
					IOUtils.copyLarge(zis, zos);
					zis.close();
				}

				zos.closeEntry();
			}
			zos.flush();

    }
    catch (Exception e)
    {
      log.error(classID + "dumpHashToWar() : Failure dumping internal hash to cs.war file", e);
      bRC = false;
    }
    finally
    {
      try
      {
        if (zos != null)
					zos.close();
        if (previousWar != null)
					previousWar.close();
				log.info(classID + "dumpHashToWar() : Finished dump of internal hash to war");
      }
      catch (IOException ioe)
      {
        log.error(classID + "dumpHashToWar() : Exception closing cs.war file after dumping hash ", ioe);
      }
    }
    return bRC;
  }

  /**
   * Derives the war entry name for a file from its extension.
   *
   * @param sFileName - the file to place in the war
   * @return - the entry name, using '/' as separator
   */
  String getEntryNameFromFileExtension(String sFileName)
  {
    int nLastSlash = sFileName.lastIndexOf(File.separator);
    String sActualName = sFileName.substring(nLastSlash + 1);

    // The extension is taken from the full path and is matched case-sensitively. For example
    // "C:\\lib\\foo.jar" gives "WEB-INF/lib/foo.jar", "x.tld" gives
    // "WEB-INF/aldeno_cs/x.tld", and "FOO.JAR" stays at the war root.
    int nLastDot = sFileName.lastIndexOf(".");
    String sFileExtension = sFileName.substring(nLastDot + 1);

    String EntryName;

    if (sFileExtension.equals(JAR))
			EntryName = m_sLibFolder + "/" + sActualName;
    else if (sFileExtension.equals(CLASS) || sFileExtension.equals(PROPERTIES))
			EntryName = m_sClassesFolder + "/" + sActualName;
    else if (sFileExtension.equals(TLD))
			EntryName = m_sTagLibFolder + "/" + sActualName;
    else if (sFileExtension.equals(XML))
			EntryName = "WEB-INF/" + sActualName;
    else
			EntryName = sActualName;
    return EntryName.replace('\\', '/');
  }

  /**
   * This method returns the raw filename without path information associated
   * with the target spec file for an entry name from a zip file
   *
   * @param sEntryName - The entry name
   * @return - The name of the actual file without path information
   * @throws CSWarBuilderException
   */
  String getRawFileNameFromEntryName(String sEntryName) throws CSWarBuilderException
  {
    try
		{
      String sRawFileName = null;
      // For example "META-INF/Manifest.mf" gives "Manifest.mf". A name without '/' is returned
      // unchanged, and a trailing '/' gives an empty string.
      int index = sEntryName.lastIndexOf("/");
      if (index == -1)
				sRawFileName=sEntryName;
      else
				sRawFileName = sEntryName.substring(index+1);
      return sRawFileName;
    }
    catch (IndexOutOfBoundsException iobe)
		{
      throw new CSWarBuilderException(iobe);
    }
  }

  /**
   * Adds a file to the war under an entry name derived from its extension.
   *
   * @param sFileName - the file to add
   * @return - true if the file was added, false on error
   */
  boolean insertFileInCSWar(String sFileName)
  {
		return insertFileInCSWar(null, sFileName);
	}

  boolean insertFileInCSWar(String newEntryName, String sFileName)
  {
    boolean bRC = true;
    try
		{
			sFileName = ftUtil.osSafeSpec(sFileName);

			if(!ftUtil.goodString(newEntryName))
				newEntryName = getEntryNameFromFileExtension(sFileName);

      newEntryName = newEntryName.replace('\\', '/');

      // Directories are skipped without error, so the call still returns true.
      if (!ftUtil.isDirectory(sFileName))
			{
				// replace removes every "//" in the name, not only the leading one.
				if(newEntryName.startsWith("//"))
					newEntryName = newEntryName.replace("//", "");

				// An existing entry of the same name is replaced by the new spec.
				hmOutZIP.put(newEntryName, sFileName);
      }
    }
    catch (Exception e)
		{
      log.error(classID + "Error inserting file in cs.war! ", e);
      bRC = false;
    }
    return bRC;
  }

  boolean isFileInCSWar(String sEntryName)
  {
    // Entries carried over from the previous war have a null spec, so they report false here.
    return hmOutZIP.get(sEntryName) != null;
  }

  boolean writeFileBytesToCSWar(String sEntryName, byte[] b)
  {
    boolean bRC = true;
    try
    {
      if (!ftUtil.goodString(sEntryName))
				throw new CSWarBuilderException("CSWarBuilder usage exception. Cannot insert entry into cs.war. Illegal zip entry name specified!");
      sEntryName = sEntryName.replace('\\', '/');
      String sRawFileName = getRawFileNameFromEntryName(sEntryName);
      // Entries with the same final name in different folders share one temp file, so the last
      // bytes written go into both.
      sRawFileName = ftUtil.osSafeSpec(sOMIITempDirectory + "/" + sRawFileName);
      ftUtil.writeFile(sRawFileName,b);
      insertFileInCSWar(sEntryName, sRawFileName);
    }
    catch (Exception e)
    {
      log.debug(classID + ".writeBytesToCSWar() Exception writing bytes to warfile ", e);
      bRC = false;
    }
    return bRC;
  }
}
