package COM.AldeNo.Common;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Properties read from one or more files. Typed fields are only derived when the file list
 * includes aldeno.ini; otherwise they keep their defaults.
 */
class FTProperties implements IProperties {


	private final Log log_rsCache = LogFactory
			.getLog("com.fatwire.logging.cs.cache.resultset");

	private final Log log_generic = LogFactory
			.getLog("com.fatwire.logging.cs");

	// static cache of loaded property files
	private static final Integer lock = new Integer("0");

	
	/**
	 * NOTE: Static property cache using classic timed hash table!
	 */
	private static ftTimedHashtable prophash;

	private static LinkedCache propCache; 
	/**
	 * Shared by all instances. Decides whether propCache or prophash is used. The constructor
	 * overwrites it whenever aldeno.ini is loaded.
	 */
	private static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
	
	
	/**
	 * (Re)creates the property cache for the active cache mode.
	 */
	public static void initCache(){
	// Only the cache for the current mode is (re)created. The other static field keeps whatever it
	// held.
	if(rsCacheOverLinkedCache){
		CacheRegionConfig cfg = new CacheRegionConfigImpl(32, false, 5L * 60L, 5L * 60L, false ,false,0L);
		propCache = LinkedCacheProvider.INSTANCE.createIfAbsent("propshash",cfg,false);	
	}
	else{
		prophash = ftTimedHashtable.getInstance("propshash", 32, 1000 * 60 * 5,  true, false);
		}
	
	
	}
	
	
	
	private final Map m_map;
	String dsn = null;
	boolean security = true;
	boolean session = true;
	int m_iSessionTimeout = 60; // session timeout in minutes, default value is 60
	boolean m_bRequireSessionCookies = true; // whether session cookies are required or not
	boolean m_bBarEqualsSlash = false; // whether bar equals slash or not
	boolean forcelower = false;
	boolean checkpageletsecurity = true; // true, if the security for pagelets should be verified
	boolean ignoreTblNameCase = false; // true, if the case of table names should be ignored
	int maxvarcharsize = 2000;
	boolean m_bCheckFiles = false;
	boolean m_bAlwaysUseDisk = false;
	int m_iPgCacheTimeout = 0; // cs.pgCacheTimeout (in minutes)
	boolean m_bNoCache = false; // cs.nocache (true implies no caching behavior; same as cs.pgCacheTimeout = -1)
	// need an indicator for abstract objects when cacheResults is
	// turned on, or not
	boolean m_bCacheDefaultAbs = false; // if cacheResults on, check this to decide if we
	// should write abs objects or not
	// memory efficient option
	boolean m_bCacheDefaultMemoryEfficient = false;
	// disables the locking around the BLOB cache
	boolean m_bCacheNoSync = false;
	/*
	 * Disables tracking description of cacheable pagelets & associated cache files. Assumes files are *not*
	 * ever modified after a cacheable pagelet creates them.
	 */
	boolean m_bFreezeCache = false;
	// set to nonzero to make caching of results the default
	int m_iCacheDefaultSize = 0;
	int m_iCacheDefaultTimeout = 0;
	// list of file names that can be self modified
	Collection m_cSelfModify = null;
	// the name of the Pastrami engine class
	Class m_CPastramiEngine = null;
	// true if large data is in the database
	boolean m_bLargeDataInDatabase = false;
	// whether we suppress large data (passwords) or not
	boolean m_bSuppressPassword = true;
	// which password names do we know about
	Collection m_cPasswordNames = java.util.Collections.EMPTY_SET;
	// initialization of the properties
	private boolean inited = true;

	@Override
	public final String GetProperty(String sName) {
		return getProperty(sName);
	}

	/**
	 * A missing key gives null, not "". The empty string only comes from a lookup that throws.
	 */
	final String getProperty(String s) {
		try {
			return getprop(m_map, s, false);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Never returns null. After an error, whatever was collected so far is returned.
	 */
	private final Collection getCollectionProperty(String s, String sep) {
		Collection p = new ArrayList();
		try {
			String prop = getProperty(s);
			ftUtil.arguments(p, prop, sep);
		} catch (Exception E) {
			log_generic
					.error("Exception loading collection-style property: " + s
							+ "  " + E);
		}
		return p;

	}

	/**
	 * Returns the specified property as an integer, converted from a number string to an int value.
	 * 
	 * @param s
	 * @return int
	 */
	final int getIntProperty(String s) {
		String t = getProperty(s);
		int retval = 0;
		try {
			if (ftUtil.goodString(t)) {
				t = t.trim();
				retval = Integer.parseInt(t);
			}
		} catch (NumberFormatException e) {
		}

		return retval;
	}

	/**
	 * Returns null when unset or when the class cannot be loaded. The error is only logged.
	 */
	private final Class getClassProperty(String s) {
		String classname = getProperty(s);
		Class c = null;
		try {
			if (ftUtil.goodString(classname))
				c = Class.forName(classname);
		} catch (Exception E) {
			log_generic
					.error("Exception locating class-style property: " + s
							+ "  " + E);
		}
		return c;
	}

	final String getprop(String sName, boolean bRequired) {
		// general internal getprop; logs and returns null on failure
		String result = null;
		try {
			result = getprop(m_map, sName, bRequired);
		} catch (Exception ex) {
			log_generic.error("Required property " + sName
					+ " was not found");
			result = null;
		}
		return result;
	}

	/** returns the property, throwing if it is required and missing */
	private final String getprop(Map map, String s, boolean required)
			throws Exception {
		String s1 = (String) map.get(s);
		if (!ftUtil.goodString(s1) && required)
			throw new Exception("Required key not found: " + s);
		return s1;
	}
	
	
	
	
	/** returns true if the value of property sKey = 'yes' or 'true' */
	private final boolean getTrue(final Map oMap, final String sKey) {
		final Object oValue = oMap.get(sKey);
		return ((("yes".equals(oValue)) || ("true".equals(oValue))) ? true : false);
	}
	

	/** returns true if the value of property sKey = 'no' or 'false' */
	private final boolean getFalse(final Map oMap, final String sKey) {
		final Object oValue = oMap.get(sKey);
		return ((("no".equals(oValue)) || ("false".equals(oValue))) ? true : false);
	}

	/**
	 * The value is not trimmed here, so " 5" is invalid. An invalid required value throws; an
	 * invalid optional one gives 0.
	 */
	private int getintprop(Map map, String s, boolean required)
			throws Exception {
		String s1 = getprop(map, s, required);
		try {
			return Integer.parseInt(s1);
		} catch (Exception exception) {
			if (required)
				throw new Exception("Required integer property not valid: "
						+ s + "=" + s1);
			else
				return 0;
		}
	}
	

	// contract is to return null if can't do it !!!
	static FTProperties getAProperty(String path, String filename) {
		FTProperties result = null;

		if(rsCacheOverLinkedCache){
			if (propCache == null)
				initCache();
			if (propCache != null && (result = (FTProperties) propCache.get(filename)) == null) {
				result = new FTProperties(path, filename);
				if (result.inited) {
					propCache.put(filename, result);
				} else {

					LogFactory.getLog("com.fatwire.logging.cs").error("Failed to load property file list "
							+ filename);
					result = null;
				}
			}
		}
		else{

			if (prophash != null && (result = (FTProperties) prophash.get(filename)) == null) {
				result = new FTProperties(path, filename);
				if (result.inited) {
					prophash.put(filename, result);
				} else {
					LogFactory.getLog("com.fatwire.logging.cs").error("Failed to load property file list "
							+ filename);
					result = null;
				}
			}
			// no cache has been created yet
			else if(prophash ==null && propCache==null){
				// The flag is read again after construction, because loading aldeno.ini may
				// switch the mode. That load also runs initCache, which creates the cache used by
				// the put.
				synchronized(lock) {
					result = new FTProperties(path, filename);
					if(rsCacheOverLinkedCache ? propCache == null : prophash == null)
						initCache();
					if (!result.inited) {
						LogFactory.getLog("com.fatwire.logging.cs").error("Failed to load property file list "
								+ filename);
						result = null;
					} else if(rsCacheOverLinkedCache)
						propCache.put(filename, result);
					else
						prophash.put(filename, result);
				}
			}
		}
		return result;
	}



	/**
	 * In linked-cache mode this always reports success. Otherwise it reports whether an entry was
	 * actually removed.
	 */
	static final boolean flushProperty(String filename) {
		boolean result = true;// if not timedhashtable, then I will always succeed
		
		if(rsCacheOverLinkedCache)
			propCache.remove(filename);
		else
			result = (prophash.remove(filename) != null);

		if (result)
			LogFactory.getLog("com.fatwire.logging.cs").debug("Flushed property file " + filename);
		return result;
	}

	/**
	 * Create an instance of <code>ftProperties</code> from the given property files, looked up on the
	 * classpath first and then in the product <code>path</code>.
	 * 
	 * @param path
	 *            the path to the configuration directory
	 * @param filename
	 *            a list of multiple files in the configuration directory to read separated by ';'
	 */
	FTProperties(String path, String filename) {

		// Files load into one Properties, so a key in a later file overrides the same key in an
		// earlier one. A missing or unreadable file marks the instance not inited, but the
		// remaining files still load.
		List filenames = new ArrayList();

		int numFiles = 1;
		if (filename.indexOf(";") >= 0) {
			ftUtil.arguments(filenames, filename, ";");
			numFiles = filenames.size();
		} else {
			filenames.add(0, filename);
		}

		java.util.Properties properties = new java.util.Properties();

		for (int j = 0; j < numFiles; j++) { // iterate through list of
												// property files
			String name = (String) filenames.get(j); // this will always exist
														// regardless of of any
														// multiple ;'s
			// first look in the classpath for the property source first
			final String nm = name;
			// Looks in the thread context class loader first; the file under path is only the
			// fallback.
			java.io.InputStream is = (java.io.InputStream) java.security.AccessController
					.doPrivileged(new java.security.PrivilegedAction() {
						@Override
						public Object run() {
							ClassLoader threadCL = Thread.currentThread()
									.getContextClassLoader();
							java.io.InputStream is = threadCL
									.getResourceAsStream(nm);
							return is;
						}
					});

			if (is == null) {
				// then could not get to it from the classpath
				// attempt to grab it from the path
				String sFile = path + name;
				java.io.File f = new java.io.File(sFile);
				if (f.exists()) {
					try {

						is = new java.io.FileInputStream(sFile);
					} catch (java.io.FileNotFoundException fnfExc) {
						// impossible ???
						log_generic
								.error("Impossible exception loading property file "
										+ sFile, fnfExc);
						inited = false;
					}
				}
			}

			if (is == null) {
				// really failed
				log_generic.error("Unable to find property file " + name);
				inited = false;
			} else {
				try {

					properties.load(is);
					is.close();
				} catch (java.io.IOException ioExc) {

					log_generic.error("Failure reading property file " + name,
							ioExc);
					inited = false;
				} finally {
					try {
						is.close();
					} catch (java.io.IOException closeExc) {
					}
				}
			}
		}

		// we have the properties
		m_map = new HashMap(properties); // turn into a plain hash map for use
											// with getprop
		try {

			// Matches only an exact list entry "aldeno.ini". Any exception below skips the
			// remaining settings and marks the instance not inited.
			if (filenames.contains("aldeno.ini")) { // translate properties
															// if and only if

				m_bCheckFiles = getTrue(m_map, "ft.filecheck");

				m_bAlwaysUseDisk = getTrue(m_map, "cs.alwaysusedisk");

				// Required. A missing or non-integer value (not trimmed) aborts the rest of this
				// block.
				m_iPgCacheTimeout = getintprop(m_map, "cs.pgCacheTimeout", true); // value
																					// (in
																					// minutes)
				m_bNoCache = getTrue(m_map, "cs.nocache");

				// lookat "cache abs" even when cacheResults is disabled,
				// we'll check if using it later based on cacheResults
				m_bCacheDefaultAbs = getTrue(m_map, "cc.cacheResultsAbs");

				// results files are not synched
				m_bCacheNoSync = getTrue(m_map, "cc.cacheNoSync");

				// properties for controling of cacheResults
				m_iCacheDefaultSize = getIntProperty("cc.cacheResults");
				m_iCacheDefaultTimeout = getIntProperty("cc.cacheResultsTimeout");
				m_bCacheDefaultMemoryEfficient = getTrue(m_map, "cc.cacheMemoryEfficient");
				m_bFreezeCache = getTrue(m_map, "cs.freezeCache");
				// whether we suppress passwords or not
				m_bSuppressPassword = !getFalse(m_map, "ft.suppressPasswords");
				// which names do we know about for passwords
				String names = getprop(m_map, "ft.suppressPasswordNames", false);
				if (ftUtil.goodString(names)) {
					// Names are split on ';', trimmed and lowercased, and blank names are dropped.
					m_cPasswordNames = new HashSet();
					try {
						java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(
								names, ";");
						while (tokenizer.hasMoreTokens()) {
							String s = tokenizer.nextToken().trim();
							if (ftUtil.goodString(s))
								m_cPasswordNames.add(s.toLowerCase());
						}
					} catch (Exception exception) {
						org.apache.commons.logging.LogFactory.getLog(
								"com.fatwire.logging.cs").error(
								"Exception parsing suppress password names: "
										+ names, exception);
					}
				}

				// look at encrypted
				if (getTrue(m_map, "hidden.encrypted")) {
					// Values are decrypted in place before cs.dsn and the other settings are read,
					// so every later lookup sees plaintext. cs.privpassword and
					// cs.satellitepassword keep their stored form.
					if (!ftCrypto.enabled())
						throw new Exception("Unable to decrypt passwords!!!");
					// decrypt existing string
					String[] encryptedProps = ftMessage.encryptedProps;
					final int iListSize = encryptedProps.length;
					for (int i = 0; i < iListSize; i++) {
						String sEncryptedString = encryptedProps[i];
						if (("cs.privpassword".equals(sEncryptedString))
								|| ("cs.satellitepassword"
										.equals(sEncryptedString)))
							continue;
						String sValue = getprop(m_map, sEncryptedString, false);
						if (ftUtil.goodString(sValue))
							m_map.put(sEncryptedString, ftCrypto.decrypt(sValue));
					}
				}

				dsn = getprop(m_map, "cs.dsn", true);
				log_generic.debug("Computed cache key " + dsn
						+ " for property list " + filename);

				security = !getFalse(m_map, "cc.security");
				// With security off, cs.session becomes required. Session is then true only for
				// "yes" or "true".
				if (!security) { // read in session value as well when security is
									// off - session is handled limply
					getprop(m_map, "cs.session", true);
					session = getTrue(m_map, "cs.session"); // true if the session
															// is true, false if
															// it must be false
				}
				// read in session timeout property
				String sValue = getprop(m_map, "cs.timeout", false);
				// Unlike cc.maxvarcharsize, a bad cs.timeout aborts loading rather than keeping
				// the default.
				if (ftUtil.goodString(sValue)) { // timeout is set, check its
													// value
					try {
						m_iSessionTimeout = Integer.parseInt(sValue);
					} catch (Exception e) {
						throw new Exception(
								"cs.timeout property value "
										+ sValue
										+ " is not a valid integer");
					}

				}

				// read in session cookies property
				m_bRequireSessionCookies = !getFalse(m_map, "cs.requiresessioncookies");

				// read in bar equals slash property
				m_bBarEqualsSlash = getTrue(m_map, "cs.barEqualsSlash");

				// .. make a property for check pagelet security
				checkpageletsecurity = !getFalse(m_map, "security.checkpagelets");

				// read in max varchar size property
				sValue = getprop(m_map, "cc.maxvarcharsize", false);
				// The value is trimmed. A non-numeric value keeps the default of 2000.
				if (!ftUtil.emptyString(sValue)) {
					sValue = sValue.trim();
					try {
						maxvarcharsize = Integer.parseInt(sValue);
					} catch (Exception e) {
					}
				}

				forcelower = getTrue(m_map, "cc.forcelower");

				ignoreTblNameCase = getTrue(m_map, "cc.ignoreTblCase");
				// if synchronization is on, then also require a valid directory
				// where an exclusive lock can be held
				if (ftUtil.goodString(getprop(m_map, "ft.sync", false))) {
					sValue = getprop(m_map, "ft.usedisksync", false);
					if (!ftUtil.isDirectory(sValue)) {
						log_generic.error("The property ft.usedisksync must be set to a valid path");
						inited = false;
					}
				}

				// get the name of the Pastrami engine
				m_CPastramiEngine = getClassProperty("cs.PastramiEngine");
				m_cSelfModify = getCollectionProperty("cs.selfmodify", ",");

				m_bLargeDataInDatabase = getTrue(m_map, "cs.dataindatabase");

				getprop(m_map, "cs.dsn", true); // make sure user put DSN in there (but not compared)
				// Only the exact string "false" turns the linked cache off; a missing key turns it
				// on. The choice is global: it sets the provider, the shared flag and the cache
				// for every instance.
				rsCacheOverLinkedCache = !("false".equals(getProperty(ftMessage.rsCacheOverInCache)));
				LinkedCacheProvider.setActive(rsCacheOverLinkedCache);
				initCache();		// re-create the property cache for the selected mode
			} // if properties file aldeno.ini
		} catch (Exception exception) {
			log_generic.error("Exception loading properties from file list " + filename, exception);
			inited = false;
		}// try-catch
	}

}
