package COM.AldeNo.Apps.Install.Silent;

import COM.AldeNo.Apps.Properties.Descriptions;
import COM.AldeNo.Apps.Properties.dbChooser;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.IntegerVersion;
import COM.AldeNo.Util.Version;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Loads a .ini or .properties file into ftProps, fills missing entries with defaults from
 * Descriptions, and writes the file back. Password properties are held in values and encrypted
 * again on save.
 */
public class PropEditor {
	static final int SEARCH_BY_NAME = 0;
	static final int SEARCH_BY_VALUE = 1;
	static final int SEARCH_BY_DESC = 2;
	static final int USER = 0;

	boolean bRunning = true;
	boolean bBackup = false;
	boolean bQuit = false;
	boolean bChanged = false;
	boolean bValChanged = false;
	boolean bUpdated = false; //indicator for updated or new property
	boolean bDisplay = false;
	boolean bPassSelected = false;
	boolean bEncrypted = false;
	boolean bSysOutMsgs = true; // set via setDoSysOutMsgs()

	/**
	 * values[i] always belongs to pwords[i]. Loops run to psize, because values is only allocated
	 * when psize is above 0.
	 */
	int psize; // passwords array size
	// filled from desc.passwords() when the properties are loaded
	String[] pwords; // passwords
	String[] values; // password values, kept decrypted
	String mLastSearchString = "";
	int mLastSearchMode = SEARCH_BY_NAME;

	Descriptions desc = null; // descriptions temp object.
	final static String fprefix = "File"; // Recently opened files prefix added to
									// user preferences
	// *** Recent File support
	final static int MAX_SAVED_FILENAMES = 8;

	final static String USER_DIR = "user.dir";
	int FileMenuIndex = -1;
    int AddedRecentFiles = 0;
	ArrayList mSavedFileNames = new ArrayList(MAX_SAVED_FILENAMES);

	Vector menuItems = new Vector(MAX_SAVED_FILENAMES);

	private Preferences _prefs;

	String m_sLastDirOpened; // last used default dir

	String m_sHost = "";
	String m_sPort = "";
	String m_sUrl = "";

	Vector propertyLists = new Vector();
	Vector propertyListModels = new Vector();
	/**
	 * Each name is wrapped in '/' so loadListBoxes can test membership with indexOf("/" + p +
	 * "/"). This way a name that is only part of a listed name does not match.
	 */
	String m_sDBProps = "/cs.dbtype/" + "cc.primary/" + "cc.unique/" + "cc.null/" + "cc.datetime/" + "cc.datepicture/" + "cc.stringpicture/" + "cc.char/" + "cc.varchar/" + "cc.bigtext/" + "cc.blob/" + "cc.smallint/" + "cc.integer/" + "cc.bigint/" + "cc.numeric/" + "cc.double/" + "cc.maxvarcharsize/" + "cc.rename/" + "cc.forcelower/" + "cc.ignoreTblCase/"; // database property names,
																								// delimited
																								// by '/'
	dbChooser dbc = null;

	static final String fudge = "";
	static final String garbage = "unreal";
	static final String pstring = "**********";

	public String theFile = null;
	public Properties ftProps = null;
	/**
	 * Properties added or reset by this editor, keyed by name with the value written.
	 */
	HashMap newProps = new HashMap();

	public boolean running() {
		return (bRunning);
	}

	/**
	 * Creates a silent Execution
	 *
	 */

	public static void main(String[] args) {
		// Arguments are an optional "-nodisplay" followed by the property file path. Only the
		// -nodisplay run loads, fills defaults and saves. Every path ends in System.exit(0),
		// errors included.
		String theFile = null;

		//added to support args silent execution
		boolean bVis = true;
		int i = 0;

		String exitmsg = null;
		if (args.length > 0) {
			// -nodisplay is only recognised as the first argument; any other first argument is the
			// file name.
			if ("-nodisplay".equals(args[i])) {
				bVis = false;
				i++;
			}
			if (args.length > i)
				theFile = args[i];
			else if (!bVis) {
				System.out.println("Illegal file specification:\n\n");
				System.exit(0);
			}
			theFile = ftUtil.osSafeSpec(theFile);

			// Only the directory has to exist. A missing file inside it is loaded as an empty
			// Properties and then filled with defaults.
			int j = theFile.lastIndexOf(File.separator);
			String sDirPath = (j >= 0) ? theFile.substring(0, j) : System.getProperty(USER_DIR);

			// if the path to the property file does not exist
			if (!ftUtil.fileExists(sDirPath)) {
				System.out.println("\nThe specified path does not exist.");
				System.out.println("The property editor is closing.");
				System.exit(0);
			}
		}

		try {
			if (!bVis) {
				// The order matters: LoadAllProps creates ftProps and the password cache,
				// UpdateProps writes into both, and doFileSave encrypts from the cache.
				PropEditor pe = new PropEditor(theFile);
				System.out.println(FBuild.getVersion("Property Editor"));
				pe.LoadAllProps(theFile, false);

				// always insures good defaults for all changed values
				pe.UpdateProps();

				String err = pe.doFileSave();

				if (err != null)
				{
				  System.out.println(err);
				}
				else {
				  System.out.println("\nOperation Complete.");
				}

			}
		} catch (PropEditorException ee) {// illegal file specification
			exitmsg = ee.getMessage();
		} catch (Exception e) {
			exitmsg = e.getMessage();
		} finally {
			if (exitmsg != null)
			{
			  // Newlines are flattened so the message prints on one line, e.g. "Illegal file
			  // specification:\n\n".
			  System.out.println(ftUtil.replaceAll(exitmsg, "\n", " "));
			}

			System.exit(0);
		}

	}

	/**
	 * Nothing is read here; ftProps stays null until loadFile or LoadAllProps runs. Preferences
	 * are per user, keyed by this class's package.
	 */
	public PropEditor(String f) {
		bDisplay = false;
		theFile = f;
		_prefs = Preferences.userNodeForPackage(getClass());
	}


	/**
	 * When loadeddatabase is true and the path names aldeno.ini, the descriptions for the
	 * database are used. Load failures are printed and reported as false, not thrown.
	 */
	public boolean loadFile(boolean loadeddatabase) {
		boolean bRC;
		if (ftUtil.goodString(theFile)) {
			try {
				LoadAllProps(theFile, loadeddatabase);
				bRC = true;
			} catch (Exception e) {
				bRC = false;
				System.out.println("PropEditor.loadFile exception: " + e.toString());
			}
		} else {
			bRC = false;
		}

		return bRC;

	}

	public boolean loadFile() {
		boolean bRC;
		if (ftUtil.goodString(theFile)) {
			try {
				LoadAllProps(theFile, false);
				bRC = true;
			} catch (Exception e) {
				bRC = false;
				System.out.println("PropEditor.loadFile exception: " + e.toString());
			}
		} else {
			bRC = false;
		}

		return bRC;

	}

	/**
	 * Silent execution Save/Update properties in the default properties file.
	 *
	 * @throws Exception
	 */
	public String doFileSave() throws Exception {

		String err = null;

		// When encryption is enabled, password entries are rewritten from the cached values, so
		// values must be current. setProperty refreshes it with updateArrays first.
		encryptPasswords();

		FileOutputStream fos = new FileOutputStream(ftUtil.osSafeSpec(theFile));

		ftProps.store(fos,ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"),"\n"," "));
		fos.close();

		// err is always null here; write failures are thrown instead.
		bValChanged = false;
		bChanged = false;
		return err;
	}


	/**
	 * Silent execution Returns a specified property in the default properties
	 * file.
	 *
	 * @param sProperty
	 *            the property to return
	 */
	public String getProperty(String sProperty) {

		String sReturn = "";

		// Before a file is loaded, the result is "". Passwords are decrypted only when the file is
		// marked hidden.encrypted.
		if (ftProps != null) {
			sReturn = ftUtil.safeString((String) ftProps.get(sProperty));

			if (isPassword(sProperty) && isEncrypted()) {
				sReturn = desc.decrypt(sReturn);
			}
		}

		return sReturn;
	}


	/**
	 * Silent execution Sets a specified property in the default properties file.
	 *
	 * @param sProperty
	 *            the property to modify
	 * @param sValue
	 *            the new value
	 * @param sKeepProperty
	 *            "true" keeps an existing non-empty value instead of overwriting it
	 */
	public boolean setProperty(String sProperty, String sValue, String sKeepProperty, boolean bEncrypt) {
		boolean bRC = true;

		if (ftProps != null) {
			boolean bSet = !"true".equalsIgnoreCase(sKeepProperty) || !ftUtil.goodString(ftProps.getProperty(sProperty));
			// With keep set to "true", an existing value that passes goodString is left as it is.
			if ("true".equalsIgnoreCase(sKeepProperty)) {
				if (!ftUtil.goodString(ftProps.getProperty(sProperty))) {
					// set the property
					ftProps.setProperty(sProperty, sValue);
				}
			} else {
				// set the property
				ftProps.setProperty(sProperty, sValue);
			}

			// Password changes go through the cache so they are stored encrypted when encryption
			// is available.
			if (isPassword(sProperty)) {
				updateArrays();
				if (bSet)
				{
				  saveoffPassword(sProperty, sValue);
				}
				encryptPasswords();
			}

			// Every set rewrites the whole file at once. Returns false only if writing fails.
			try {
				FileOutputStream fos = new FileOutputStream(ftUtil.osSafeSpec(theFile));
				ftProps.store(fos, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
				fos.close();
				bRC = true;
			} catch (Exception e) {
				System.out.println("Exception caught in PropEditor.setProperty():  " + e);
				bRC = false;
			}
		}

		return bRC;
	}




	/**
	 * Silent execution Removes a specified property from the default properties file.
	 *
	 * @param sProperty
	 *            the property to delete
	 */
	public boolean deleteProperty(String sProperty) {
		boolean bRC = true;

		// Password properties are never removed, and neither they nor absent names cause a
		// rewrite. Both still return true.
		if (!isPassword(sProperty)) {
			// remove the property
			if (ftProps.containsKey(sProperty)) {
				ftProps.remove(sProperty);

				try {
					FileOutputStream fos = new FileOutputStream(ftUtil.osSafeSpec(theFile));
					ftProps.store(fos, ftUtil.replaceAll(FBuild.getVersion("Oracle WebCenter Sites"), "\n", " "));
					fos.close();
				} catch (Exception e) {
					System.out.println("Exception caught in PropEditor.deleteProperty():  " + e);
					bRC = false;
				}
			}
		}

		return bRC;
	}


	void setDoSysOutMsgs(boolean bIn) {
		bSysOutMsgs = bIn;
	}


	/**
	 * Does nothing unless encryption is enabled. Otherwise it marks the file hidden.encrypted and
	 * encrypts each cached password after trimming. safePut only updates keys already in the file,
	 * so absent passwords are not added.
	 */
	void encryptPasswords() {
		if (ssl()) {
			ftProps.put("hidden.encrypted", "true");
			String t;
			for (int i = 0; i < psize; i++) {
				t = values[i];
				if (ftUtil.goodString(t))
				{
				  t = desc.encrypt(t.trim());
				}
				safePut(pwords[i], ftUtil.safeString(t));
			}
		}
	}


	/**
	 * Adds defaults only for known properties missing from the file, keeping the password cache in
	 * step. Existing values are kept. Exceptions are ignored, so a failure can leave the set
	 * partly filled.
	 */
	public void UpdateProps() {

		// only initializes properties that are missing.
		try {
			String p;
			for (Iterator i = Descriptions.properties(); i.hasNext();) {
				p = (String) (i.next());
				if ((ftProps.get(p)) == null) {
					String news;
					ftProps.put(p, (news = ftUtil.safeString(Descriptions.finddef(p))));
					saveoffPassword(p, news);
				}
			}

		} catch (Exception e) {
		}
	}

	String lastVal = "";


	/**
	 * Reloads the cache from ftProps and decrypts when the file is marked encrypted. This is
	 * needed after any password change in ftProps and before encryptPasswords.
	 */
	void updateArrays() {
		for (int i = 0; i < pwords.length; i++) {
			values[i] = ftUtil.safeString((String) ftProps.get(pwords[i]));
		}

		if (isEncrypted()) {
			for (int ii = 0; ii < psize; ii++) {
				if (ftUtil.goodString(values[ii]))
				{
				  values[ii] = desc.decrypt(values[ii]);
				}
			}
		}
	}


	boolean ssl() {
		return ftCrypto.enabled();
	}


	/**
	 * Exact, case-sensitive match; before loading, psize is 0 and the result is false.
	 */
	boolean isPassword(String k) {
		int i;
		for (i = 0; i < psize; i++) {
			if (k.equals(pwords[i])) {
				return (true);
			}
		}

		return false;
	}


	/**
	 * Only a hidden.encrypted value of "true", in any letter case, counts.
	 */
	boolean isEncrypted() {
		boolean bRC = false;
		String sEncrypt = (String) ftProps.get("hidden.encrypted");

		if (sEncrypt != null) {
			if ("true".equalsIgnoreCase(sEncrypt)) {
				bRC = true;
			}
		}

		return (bRC);
	}


	/**
	 * Names that are not passwords are ignored.
	 */
	void saveoffPassword(String p, String news) {
		for (int i = 0; i < psize; i++) {
			if (p.equals(pwords[i])) {
				values[i] = news;
				break;
			}
		}
	}


	/**
	 * Returns null when s is not a password name.
	 */
	String loadupPassword(String s) {
		String current = null;

		for (int i = 0; i < psize; i++) {
			if (s.equals(pwords[i])) {
				current = values[i];
				break;
			}
		}

		return (current);
	}



	/**
	 * Only replaces keys that already exist; absent keys are never created.
	 */
	void safePut(String key, String value) {
		if (ftProps.get(key) != null)
		{
		  ftProps.put(key, ftUtil.safeString(value));
		}
	}

	protected void LoadFlushProperties() {
		// Unset preferences read as "".
		m_sHost = getUserPref("host");
		m_sPort = getUserPref("port");
		m_sUrl = getUserPref("url");
	}

	protected void SaveFlushProperties() {
		writeToUserPref("host", m_sHost);
		writeToUserPref("port", m_sPort);
		writeToUserPref("url", m_sUrl);
	}

	/**
	 * Names are stored as File0, File1, ... up to MAX_SAVED_FILENAMES (8). Unless bAll is set,
	 * files that no longer exist are skipped without leaving gaps, e.g. [a, gone, b] gives
	 * File0=a, File1=b.
	 */
	protected void SaveOpenedFilenames(boolean bAll) {
		int count = 0;

		Iterator iterator = mSavedFileNames.iterator();

		while (iterator.hasNext()) {
			String tmpStr = fprefix + Integer.toString(count);
			String filename = (String) (iterator.next());
			// Only save off the file if it is valid
			if (bAll || (ftUtil.fileExists(filename))) {
				_prefs.put(tmpStr, filename);
				count++;
			}
			if (count == MAX_SAVED_FILENAMES)
				break;

		}
	}


	protected void writeToUserPref(String sProperty, String sValue) {
		_prefs.put(sProperty, sValue);
	}

	protected String getUserPref(String sProperty) {
		return _prefs.get(sProperty, "");
	}

	/**
	 * Replaces ftProps and the password cache completely. Throws PropEditorException when the name
	 * ends in neither .ini nor .properties.
	 */
	void LoadAllProps(String filename, boolean loaded) throws Exception {
		boolean bIsCSIniFile = false;

		if ((!filename.endsWith(".ini")) && (!filename.endsWith(".properties"))) {
			throw new PropEditorException("Illegal file specification:\n\n" + filename);
		}
                       
		// aldeno.ini can use the database-specific descriptions
		int i = filename.indexOf("aldeno.ini");

		// Any path containing aldeno.ini counts, not only the bare file name.
		if (i >= 0) {
			bIsCSIniFile = true;
		}

		if(loaded && bIsCSIniFile)
			desc = Descriptions.getDescriptionsForDB(filename);
		else 
			desc = Descriptions.getDescriptions(filename);
		
		if (desc == null) // reset to empty descriptions - reformats will work
							// on any file
			desc = Descriptions.getEmpty();

		ftProps = new Properties();
		filename = ftUtil.osSafeSpec(filename);

		// A missing file is not an error; ftProps stays empty.
		if (ftUtil.fileExists(filename)) {
			// load in file
			FileInputStream fis = new FileInputStream(filename);
			try {
			ftProps.load(fis);
			try{
			// ## if property file is old than latest CAS version update version
			// in ft.version
			String versionString = "ft.version";
			Version sEEPV = new IntegerVersion("3.5");

			if (ftProps.get(versionString) != null) {
				String sCurrentVersion = (String) ftProps.get(versionString);

				String sLatestVersion = "11.1.1.8.0";

				// Versions are compared with IntegerVersion. An older ft.version is raised to
				// sLatestVersion and the file is marked changed.
				Version vCurrent = new IntegerVersion(sCurrentVersion);
				Version vLatest = new IntegerVersion(sLatestVersion);
				String sEmailPassword;
				if (vLatest.compareTo(vCurrent) > 0) {
					ftProps.put(versionString, "11.1.1.8.0");
					bChanged = true;
				}
				
				if(vLatest.compareTo(sEEPV) <= 0)
				{				
					sEmailPassword = (String)ftProps.get("cs.emailpassword");
					String sEncryptedEP = desc.encrypt(sEmailPassword);					
					ftProps.put("cs.emailpassword",sEncryptedEP);
					newProps.put("cs.emailpassword",sEncryptedEP);
					bChanged = true;
				}

			}

			fis.close();
			}
			catch(Exception e)
			{
				// A failure in the version step is printed, and loading continues with the
				// properties already read.
				e.printStackTrace();
			}
			} finally {
				fis.close();
			}
		}

		// The password names come from desc, so this must follow the choice of descriptions above.
		pwords = desc.passwords();
		psize = pwords == null ? 0 : pwords.length;

		if (psize > 0)
		{
		  values = new String[psize];
		}
		

		// put values in cache for display
		for (i = 0; i < psize; i++) {
			values[i] = ftUtil.safeString((String) ftProps.get(pwords[i]));
		}

		// check for encryption
		if (isEncrypted()) {
			// Encrypted passwords cannot be decrypted without encryption support, so the process
			// exits.
			if (!ssl()) {
				System.out.println("\n\nCan not edit properties!\n\nPasswords encrypted but can not be decrypted!");
				System.exit(0);
			} else {
				bEncrypted = true;

				for (i = 0; i < psize; i++) {
					if (ftUtil.goodString(values[i]))
					{
					  values[i] = desc.decrypt(values[i]);
					}
				}
			}
		} else if (ssl()) // when not encrypted, will auto encrypt passwords on
							// save
		{
			// Plain passwords are encrypted on the next save; bChanged marks the file as needing
			// one.
			if ((psize > 0) && bSysOutMsgs) System.out.println("Passwords encrypted on save.");
			bChanged = true;
		}
	}

	// initializes the property defaults for the given database type
	public void initializeDBProps(String dbType, boolean bDBChanged)
	{
		// Re-initialises the descriptions for dbType before refilling, so the defaults come from
		// that database.
		desc.initTheVector(dbType,bDBChanged);
		loadListBoxes();
	}

	/**
	 * Fills missing properties with defaults. When desc.m_bDBChanged is set, only names in
	 * m_sDBProps are reset, and other missing names are not filled in that pass. Each change is
	 * recorded in newProps and the cache. Errors are printed.
	 */
	void loadListBoxes() {

			// only initializes properties that are missing, or database
			// properties when the database changed.
		try{
			Hashtable fromProperties = new Hashtable();
			String p;

			for (Iterator i = Descriptions.properties(); i.hasNext();) {

				p = (String)(i.next());

				Descriptions.findcategory(p);

				// Update the master list of cs properties
				fromProperties.put(p,p);

				if (ftProps.get(p) == null || desc.m_bDBChanged) {
					String news;
					if (desc.m_bDBChanged) {
							// only database properties are reset
							if (m_sDBProps.indexOf("/" + p + "/") >= 0) {
								ftProps.put(p, (news = ftUtil.safeString(Descriptions.finddef(p))));
								bChanged = true;
								bUpdated = true;
								newProps.put(p, news);
								saveoffPassword(p, news);
						}

					} else {
						ftProps.put(p, (news = ftUtil.safeString(Descriptions.finddef(p))));
						bChanged = true;
						bUpdated = true;
						newProps.put(p, news);
						saveoffPassword(p, news);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
