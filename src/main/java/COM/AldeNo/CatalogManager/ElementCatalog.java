/*
 * Resolves element names to their source, type and default arguments, using one table row per
 * element. The source is either bytes in the url column or a file path in it. Every public lookup
 * goes through get. When rsCacheOverInCache is true, get delegates to _get and a linked cache
 * region; otherwise it uses a timed hashtable. Both caches are shared statically and keyed by
 * dsnKey(name), and on a miss the row is loaded into an ElementData. A name with no row still
 * yields an unregistered ElementData, which is cached like any other. createTable picks the
 * storage layout from app.isLargeDataInDatabase.
 */
package COM.AldeNo.CatalogManager;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ElementCatalog extends ftDBTable {

	/**
	 * Type codes kept in ElementData.m_iType and returned by getType.
	 */
	public static final int ELEMENT_HTML = 1;
	public static final int ELEMENT_JSP = 2;
	public static final int ELEMENT_XML = 3;
	public static final int ELEMENT_JSR233 = 4;
	public static final int ELEMENT_INVALID = -1;
	/**
	 * Shared by all instances. Once element-roots.properties can't be loaded it becomes false, and
	 * every later lookup skips the root search.
	 */
	private static boolean lookupSources = true;


	/**
	 * Snapshot of one element row, cached per name. These constructors set at most one of m_oFile
	 * and m_abData.
	 */
	static class ElementData {
		final String m_sName;
		File m_oFile;
		final byte[] m_abData;
		final long m_lLastModified;
		final int m_iType;
		final Map m_mArgument;
		final boolean m_bRegistered;
		String fileExt;

		/**
		 * Placeholder for a name with no row: unregistered, no source, type ELEMENT_INVALID, no
		 * arguments and a null fileExt.
		 */
		ElementData(String sName) {
			m_sName = sName;
			m_oFile = null;
			m_abData = null;
			m_lLastModified = 0;
			m_iType = ELEMENT_INVALID;
			m_mArgument = Collections.EMPTY_MAP;
			m_bRegistered = false;
		}

		/**
		 * Having a url_file column in the result picks the mode. With it, url holds the source
		 * bytes; without it, url is a path resolved to a file.
		 */
		ElementData(ftDBTable oftDBTable, IDBResult oIDBResult) throws Exception {
			m_sName = oIDBResult.GetColumnValueString(element());
			if (oIDBResult.has(urlfile())) {
				m_oFile = null;
				m_abData = oIDBResult.GetColumnBLOB(url());
				m_lLastModified = 0;
				String sFile;
				// Type follows the stored file name: .xml first, then .jsp, then any extension an
				// installed script engine lists, else HTML. These suffix checks are
				// case-sensitive, unlike the path branch.
				if ((sFile = oIDBResult.GetColumnValueString(urlfile())) != null) {
					fileExt = _fileExt(sFile);
					if (sFile.endsWith(".xml")) {
						m_iType = ELEMENT_XML;
					} else if (sFile.endsWith(".jsp")) {
						m_iType = ELEMENT_JSP;
					} else if (_isJSR233Type()) {
						m_iType = ELEMENT_JSR233;
					} else {
						m_iType = ELEMENT_HTML;
					}
				} else {
					// A null file name leaves the type invalid, yet the element still counts as
					// registered.
					m_iType = ELEMENT_INVALID;
				}
			} else {
				String sUrl = oIDBResult.GetColumnValueString(url());

				// The configured roots are tried first; otherwise the path is taken relative to
				// the document base.
				m_oFile = _locateSourceFile(sUrl);
				if (null == m_oFile) {
					m_oFile = new File(ftUtil.osSafeSpec(ftUtil.fileName(oftDBTable.getDocBase(), sUrl)));
				}

				m_abData = null;
				// Timestamp at load, compared later by isExternallyModified. A missing file gives
				// 0.
				m_lLastModified = m_oFile.lastModified();
				// Lowercased only after the file is resolved, so just the type and extension
				// checks ignore case.
				sUrl = sUrl.toLowerCase();
				fileExt = _fileExt(sUrl);
				if (sUrl.endsWith(".xml")) {
					m_iType = ELEMENT_XML;
				} else if (sUrl.endsWith(".jsp")) {
					m_iType = ELEMENT_JSP;
				} else if (_isJSR233Type()) {
					m_iType = ELEMENT_JSR233;
				} else {
					m_iType = ELEMENT_HTML;
				}
			}

			// Both resdetails columns feed one map, and an empty result is swapped for the shared
			// empty map.
			final Map oMap = new HashMap();
			ftUtil.seedTo(oIDBResult.GetColumnValueString(res1()), oMap, false);
			ftUtil.seedTo(oIDBResult.GetColumnValueString(res2()), oMap, false);
			m_mArgument = oMap.isEmpty() ? Collections.EMPTY_MAP : oMap;
			m_bRegistered = true;
		}

		/**
		 * Treats each property key as a directory and returns the first existing file. Properties
		 * iterate in hash order, so when the file exists under several roots, which one wins isn't
		 * set by file order.
		 */
		private File _locateSourceFile(final String sUrl) {
			if (lookupSources) {
				Properties props = null;
				try {
					props = ftUtil.getResourceAsProperties("element-roots.properties");
				} catch (Exception e) {
					lookupSources = false;
				}

				if (null != props) {
					for (Object dir : props.keySet()) {
						File f = new File(dir.toString() + File.separator + sUrl);
						if (f.exists()) {
							return f;
						}
					}
				} else {
					lookupSources = false;
				}
			}
			return null;
		}

		/**
		 * Compares fileExt case-insensitively with each engine factory's extensions. A null
		 * fileExt matches none, which gives ELEMENT_HTML.
		 */
		private boolean _isJSR233Type() {
			for (ScriptEngineFactory fct : scriptEngineMgr.getEngineFactories()) 
				for (String extNames : fct.getExtensions()) {
					if (extNames.equalsIgnoreCase(fileExt)) {
						return true;
					}
				}
			return false;
		}

		/**
		 * Returns the text after the last dot, e.g. "a/b.Page.JSP" gives "JSP". A name without a
		 * dot gives null, and a trailing dot gives "".
		 */
		private String _fileExt(String file) {
			String ext = null;
			if (null != file) {
				int idx = file.lastIndexOf(".");
				if (-1 != idx) {
					try {
						ext = file.substring(idx + 1);
					} catch (IndexOutOfBoundsException e) {
					}
				}
			}
			return ext;
		}

		/**
		 * Opens a new stream on every call, and the caller must close it. Returns null when the
		 * file can't be opened (this is logged) or when no bytes are stored.
		 */
		final InputStream getStream() {
			InputStream result;

			if (m_oFile != null) {

				try {
					result = new FileInputStream(m_oFile);
				} catch (Exception exception) {
					getLog().error("Exception accessing file " + m_oFile.getAbsolutePath() + " for element " + m_sName, exception);
					result = null;
				}

			} else {
				result = (m_abData == null) ? null : new ByteArrayInputStream(m_abData);
			}
			return result;
		}

		/**
		 * Valid means registered, and either stored in the table or backed by a readable file.
		 */
		final boolean isValid() {
			return m_bRegistered && ((m_oFile == null) || m_oFile.canRead());
		}
	}

	public boolean canned() {
		return true;
	}

	public boolean systemt() {
		return true;
	}

	/**
	 * Column names of the table, shared by createTable, updateDB and the row reader.
	 */
	private static String element() {
		return "elementname";
	}

	private static String url() {
		return "url";
	}

	private static String urlfile() { return "url_file"; }

	private static String description() {
		return "description";
	}

	private static String res1() {
		return "resdetails1";
	}

	private static String res2() {
		return "resdetails2";
	}

	public final String getKey() {
		return element();
	}


	/**
	 * Static caches shared by all instances: the timed hashtable when rsCacheOverInCache is false,
	 * the linked region when it is true. Each is created lazily on first lookup, and only when
	 * cachesize is above zero.
	 */
	static ftTimedHashtable elemhash = null;
	private static LinkedCache elementCache;
	static final String elementhashKey = "elementhash";
	static final String elementXMLhashKey = "XMLElements";

	public ElementCatalog(ftAppLogic app) {
		super(app, "ElementCatalog");
		addColName(element(), -1);


		// Only the exact value "false" selects the timed hashtable. Anything else, including an
		// unset property, selects the linked cache.
		rsCacheOverInCache = !("false".equals(app.getProperty(ftMessage.rsCacheOverInCache)));
	}

	/**
	 * Recreates the table when any of the five text columns is narrower than the application's
	 * 255-character size.
	 */
	public boolean updateDB() {
		boolean bBad = getColSize(element()) < app.intVarChar255();
		bBad |= getColSize(description()) < app.intVarChar255();
		bBad |= getColSize(url()) < app.intVarChar255();
		bBad |= getColSize(res1()) < app.intVarChar255();
		bBad |= getColSize(res2()) < app.intVarChar255();
		if (bBad) {
			return recreate();
		}
		return true;
	}

	public final boolean createTable(List oList) {
		oList.add(new ColumnDefinition(app, element(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		oList.add(new ColumnDefinition(app, description(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		// check to update tables for BLOB storage
		if (app.isLargeDataInDatabase()) {
			oList.add(new ColumnDefinition(app, url(), Types.LONGVARBINARY, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
			oList.add(new ColumnDefinition(app, urlfile(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));

		} else {
			oList.add(new ColumnDefinition(app, url(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		}
		oList.add(new ColumnDefinition(app, res1(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, res2(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		return super.createTable(oList);
	}

	private final boolean rsCacheOverInCache;

	/**
	 * Returns the cached entry unless bForce is set; with bForce the row is reloaded and the entry
	 * replaced. Returns null when the select returns null or throws.
	 */
	private ElementData get(final String sName, final boolean bForce) {
		if (rsCacheOverInCache) {
			return _get(sName, bForce);
		}
		ElementData result = null;
		final String sKey = dsnKey(sName);
		syncKillHash(elementhashKey);
		try {
			// Locking the shared static key serializes the hashtable's creation across instances.
			synchronized (elementhashKey) {
				if (elemhash == null) {

					if (cachesize > 0) {
						getCacheAbs();
						getCacheSync();
						// cachetimeout is in minutes, converted to milliseconds, e.g. 5 gives
						// 300000.
						elemhash = ftTimedHashtable.getInstance(elementhashKey, cachesize,
								cachetimeout * 60 * 1000, !bCacheAbs, false);
					}

				} else if (!bForce) {
					// The call that creates the table skips the lookup and goes straight to the
					// database.
					result = (ElementData) elemhash.get(sKey);
				}
			}
		} catch (Exception exception) {
			log.error("Exception creating/initializing cache" + exception);
		}


		if (result == null) {
			IDBResult oIDBResult = null;
			try {
				if ((oIDBResult = selectTo(condition(element(), sName, false), null, false, null, null, 1, null)) != null) {
					if (oIDBResult.HasData()) {
						result = new ElementData(this, oIDBResult);
					} else {
						result = new ElementData(sName);
					}
				}
			} catch (Exception exception) {
				getLog().error("Exception getting element data for " + sName, exception);
			} finally {
				if (oIDBResult != null) {
					oIDBResult.Release();
				}
			}

			// Unknown names are cached as unregistered entries, so repeat lookups skip the
			// database until eviction or timeout.
			if (elemhash != null && result != null) {
				elemhash.put(sKey, result);
			}
		}
		return result;
	}

	private ElementData _get(final String sName, final boolean bForce) {
		ElementData result = null;
		final String sKey = dsnKey(sName);

		if (null == elementCache) {
			if (cachesize > 0) {
				getCacheAbs();
				getCacheSync();

				final CacheRegionConfig config;
				// The region takes seconds, so cachetimeout 5 gives 300 for both timeouts. A zero
				// timeout builds a size-only config.
				if (cachetimeout == 0) {
					config = new CacheRegionConfigImpl(cachesize);
				} else {
					config = new CacheRegionConfigImpl(cachesize, false, cachetimeout * 60, cachetimeout * 60, false, false, -1L);
				}
				// createIfAbsent under the shared key makes every instance reuse one region.
				elementCache = LinkedCacheProvider.INSTANCE.createIfAbsent(elementhashKey, config);
			}
		}

		if (!bForce) {
			if (null != elementCache) {
				result = (ElementData) elementCache.get(sKey);
			}
		}

		if (null == result) {
			result = _getElementData(sName);
			if (result != null && null != elementCache) {
				elementCache.put(sKey, result, dsnKey(getName()));
			}
		}
		return result;
	}

	/**
	 * Selects at most one row. An empty result yields the placeholder, while a null result or an
	 * exception yields null. The result is always released.
	 */
	private ElementData _getElementData(final String sName) {
		ElementData res = null;

		IDBResult oIDBResult = null;
		try {
			if ((oIDBResult = selectTo(condition(element(), sName, false), null, false, null, null, 1, null)) != null) {
				if (oIDBResult.HasData()) {
					res = new ElementData(this, oIDBResult);
				} else {
					res = new ElementData(sName);
				}
			}
		} catch (Exception exception) {
			getLog().error("Exception getting element data for " + sName, exception);
		} finally {
			if (oIDBResult != null) {
				oIDBResult.Release();
			}
		}

		return res;
	}

	public final java.io.InputStream getElement(String sName) {

		java.io.InputStream result = null;
		final ElementData oElementData;

		// A blank name or a failed load returns null without opening anything.
		if (ftUtil.goodString(sName) && (oElementData = get(sName, false)) != null) {
			result = oElementData.getStream();
		}
		return result;
	}

	/**
	 * Only file-backed elements can report a change. When the timestamp differs, the entry is
	 * reloaded with bForce so the cache stores the new time, and later calls return false until
	 * the file changes again.
	 */
	public final boolean isExternallyModified(final String sName) {
		boolean result = false;
		final ElementData oElementData;

		if (((oElementData = get(sName, false)) != null) && (oElementData.m_oFile != null) && (oElementData.m_oFile.lastModified() != oElementData.m_lLastModified)) {
			get(sName, true);
			result = true;
		}
		return result;
	}

	public final int getType(final String sName) {

		int result = ELEMENT_INVALID;
		final ElementData oElementData;

		// Gives ELEMENT_INVALID for a blank name, a failed load or a name with no row.
		if (ftUtil.goodString(sName) && (oElementData = get(sName, false)) != null) {
			result = oElementData.m_iType;
		}
		return result;
	}

	public final String getFileExt(final String elementName) {
		String result = null;
		final ElementData oElementData;

		if (ftUtil.goodString(elementName) && (oElementData = get(elementName, false)) != null) {
			result = oElementData.fileExt;
		}
		return result;
	}

	public final boolean isElement(final String sName) {
		boolean result = false;
		final ElementData oElementData;

		if (ftUtil.goodString(sName) && (oElementData = get(sName, false)) != null) {
			// False for names with no row, even though a placeholder is cached for them.
			result = oElementData.m_bRegistered;
		}
		return result;
	}

	public final boolean isElementValid(final String sName) {
		boolean result = false;
		final ElementData oElementData;

		if (ftUtil.goodString(sName) && (oElementData = get(sName, false)) != null) {
			result = oElementData.isValid();
		}
		return result;
	}

	public String getElementArgumentValue(final String elementName, final String argument) {
		String result = null;
		final ElementData oElementData;
		if (ftUtil.goodString(elementName) && (oElementData = get(elementName, false)) != null) {
			// Null when the argument is absent or the element has no arguments.
			result = (String) oElementData.m_mArgument.get(argument);
		}
		return result;
	}

	/**
	 * putAll overwrites keys already in oMap; an unknown name adds nothing.
	 */
	public final void defaultCriteria(String sName, Map oMap) {
		final ElementData oElementData;
		if ((oElementData = get(sName, false)) != null) {
			oMap.putAll(oElementData.m_mArgument);
		}
	}

	/**
	 * Adds the element cache under its raw key and the XML cache qualified by dsnKey.
	 */
	public void getLinkedCaches(List caches) {
		caches.add(elementhashKey);
		caches.add(dsnKey(elementXMLhashKey));
	}

	public ftTimedHashtable getXMLHash(boolean bCreate) {
		return getResultsetHash(bCreate, elementXMLhashKey);
	}


	public LinkedCache getXMLCache(boolean bCreate) {
		return super.getLinkedCache(bCreate, elementXMLhashKey, true);
	}

	/**
	 * Shared by every ElementData type check; its installed engines decide which extensions count
	 * as ELEMENT_JSR233.
	 */
	public static final ScriptEngineManager scriptEngineMgr = new ScriptEngineManager();
	private static Log getLog() {
		return LogFactory.getLog("com.fatwire.logging.cs");
	}
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");

}
