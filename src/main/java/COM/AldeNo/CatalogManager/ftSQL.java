/*
 * Maps the SystemSQL table of named queries, where each row holds a name, a description, a url and
 * a default table. The url is either the query text itself or a path under the doc base whose file
 * is read. getSQLFile and getDefTable both go through getItem, which checks a static cache first
 * and falls back to a one-row select, caching what it finds. A property picks the cache: a
 * LinkedCache or an ftTimedHashtable, each created lazily and shared by all instances. For
 * file-backed rows with checkFiles enabled, getSQLFile forces a reload when the file's
 * modification time changes.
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

import java.io.File;
import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ftSQL extends ftDBTable

{

	/**
	 * An immutable snapshot of one query row, or a placeholder for a name that has no row.
	 */
	static class SQLData {
		final String m_sName;
		final String m_sTable;
		final File m_oFile;
		final String m_sData;
		final long m_lLastModified;

		final boolean m_bRegistered;

		/**
		 * Placeholder for an unknown name: its data and table are null and it is not registered.
		 * It is still cached, so repeated lookups of the same missing name skip the database.
		 */
		SQLData(String sName) {
			m_sName = sName;
			m_sTable = null;
			m_oFile = null;
			m_sData = null;
			m_lLastModified = 0;

			m_bRegistered = false;
		}

		SQLData(ftDBTable oftDBTable, IDBResult oIDBResult) throws Exception {
			m_sName = oIDBResult.GetColumnValueString(ftSQL.name());
			m_sTable = oIDBResult.GetColumnValueString(ftSQL.deftable());

			// When the result has url_file, the url value is kept as the data and no file is
			// tracked. Otherwise url is resolved against the doc base and the file is read right
			// away.
			if (oIDBResult.has(ftSQL.urlfile())) {
				m_oFile = null;
				m_sData = oIDBResult.GetColumnValueString(ftSQL.url());
				m_lLastModified = 0;
			} else {
				String sUrl = oIDBResult.GetColumnValueString(ftSQL.url());
				m_oFile = new File(ftUtil.osSafeSpec(ftUtil.fileName(oftDBTable.getDocBase(), sUrl)));
				m_sData = ftUtil.readFile(m_oFile.getAbsolutePath());
				// Stored so that isExternallyModified can detect later changes to the file.
				m_lLastModified = m_oFile.lastModified();
			}

			m_bRegistered = true;
		}

		final String getData() {
			return m_sData;
		}

		final String getTable() {
			return m_sTable;
		}

		/**
		 * Any difference counts, earlier or later; for example, a recorded 1000 against a current
		 * 2000 gives true.
		 */
		final boolean isExternallyModified() {
			return m_oFile != null && m_oFile.lastModified() != m_lLastModified;
		}

		final boolean isValid() {
			return m_bRegistered && (m_oFile == null || m_oFile.canRead());
		}
	}

	public boolean canned() {
		return true;
	}

	public boolean systemt() {
		return true;
	}

	private static final String url() {
		return "url";
	}

	private static final String urlfile() {
		return "url_file";
	}

	private static final String name() {
		return "qryname";
	}

	private static final String description() {
		return "description";
	}

	private static final String deftable() {
		return "deftable";
	}

	public final String getKey() {
		return name();
	}

	private static LinkedCache sqlCache = null;
	private boolean rsCacheOverLinkedCache = false;
	private static ftTimedHashtable sqlHash = null;
	private static final String sqlhashKey = "sqlElementhash";

	public ftSQL(ftAppLogic app) {
		super(app, "SystemSQL");

		// Any value other than "false", including an absent property, selects the LinkedCache
		// path.
		rsCacheOverLinkedCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));

		addColName(name(), -1);
	}

	public boolean updateDB() {
		// The table is recreated if any of the four text columns is narrower than
		// app.intVarChar255(); for example, a name column of 128 when 255 is required.
		boolean bBad = getColSize(name()) < app.intVarChar255();
		bBad |= getColSize(description()) < app.intVarChar255();
		bBad |= getColSize(url()) < app.intVarChar255();
		bBad |= getColSize(deftable()) < app.intVarChar255();
		if (bBad) {
			return recreate();
		}
		return true;
	}

	public final boolean createTable(List oList) {
		oList.add(new ColumnDefinition(app, name(), Types.VARCHAR, new Integer(255), null,
				new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		oList.add(
				new ColumnDefinition(app, description(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		// In large-data mode url becomes unbounded LONGVARCHAR and a url_file column is added;
		// otherwise url is capped at 255.
		if (app.isLargeDataInDatabase()) {
			oList.add(new ColumnDefinition(app, url(), Types.LONGVARCHAR, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
			oList.add(new ColumnDefinition(app, urlfile(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		} else {
			oList.add(new ColumnDefinition(app, url(), Types.VARCHAR, new Integer(255), null,
					new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		}
		oList.add(
				new ColumnDefinition(app, deftable(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		return super.createTable(oList);

	}

	public final String getSQLFile(String sName) {
		String result = null;
		SQLData oSQLData;
		if ((oSQLData = getItem(sName, false)) != null) {
			// A changed file triggers a forced getItem, which rereads the row and file and
			// overwrites the cached entry.
			if (app.checkFiles() && oSQLData.isExternallyModified()) {
				if ((oSQLData = getItem(sName, true)) != null) {
					result = oSQLData.getData();
				}
			} else {
				result = oSQLData.getData();
			}
		}
		return result;
	}

	/**
	 * No file-change check here: the table comes from whatever entry is cached.
	 */
	public final String getDefTable(String sName) {
		String result = null;
		SQLData oSQLData;
		if ((oSQLData = getItem(sName, false)) != null) {
			result = oSQLData.getTable();
		}
		return result;
	}

	public void getLinkedCaches(List caches) {
		caches.add("sqlElementhash");
	}

	/**
	 * When bForce is true the cache read is skipped, but the fresh result is still written back.
	 */
	private final SQLData getItem(String sName, boolean bForce) {
		SQLData result = null;
		String sKey = dsnKey(sName);
		if (rsCacheOverLinkedCache) {
			try {
				if (sqlCache == null) {
					// The cache is built only on the first call with a positive cachesize, and
					// that call reads nothing from it, so it always queries the table. With a
					// cachesize of 0 every call queries the table.
					if (cachesize > 0) {
						getCacheAbs();
						getCacheSync();
						// cachetimeout is in minutes and becomes seconds here; for example, 5
						// gives 300.
						CacheRegionConfig config = new CacheRegionConfigImpl(cachesize, false, cachetimeout * 60,
								cachetimeout * 60, false, false, 0L);

						sqlCache = LinkedCacheProvider.INSTANCE.createIfAbsent(sqlhashKey, config, true);
					}
				} else if (!bForce) {
					result = (SQLData) sqlCache.get(sKey);
				}
			} catch (Exception exception) {
				getLog().error("Exception getting query " + sName + " from cache", exception);
			}
		} else {
			syncKillHash(sqlhashKey);
			try {
				if (sqlHash == null) {
					if (cachesize > 0) {
						getCacheAbs();
						getCacheSync();
						// Here the timeout is in milliseconds; for example, 5 minutes gives
						// 300000.
						sqlHash = ftTimedHashtable.getInstance(sqlhashKey, cachesize, cachetimeout * 60 * 1000,
								!bCacheAbs, false);
					}
				} else if (!bForce) {
					result = (SQLData) sqlHash.get(sKey);
				}
			} catch (Exception exception) {
				getLog().error("Exception getting query " + sName + " from cache", exception);
			}
		}
		if (result == null) {
			IDBResult oIDBResult = null;
			try {
				// At most one row is fetched, matched on qryname.
				if ((oIDBResult = selectTo(condition(name(), sName, false), null, false, null, null,
						1, null)) != null) {
					if (oIDBResult.HasData()) {
						result = new SQLData(this, oIDBResult);
					} else {
						result = new SQLData(sName);
					}
				}
			} catch (Exception exception) {
				getLog().error("Exception getting query data for " + sName, exception);
			} finally {
				// Released even when building SQLData throws, for example on an unreadable file;
				// in that case result stays null and nothing is cached.
				if (oIDBResult != null) {
					oIDBResult.Release();
				}
			}
			if (result != null) {
				// The entry goes into whichever cache belongs to the active mode, if it has been
				// created.
				if (rsCacheOverLinkedCache && null != sqlCache) {
					sqlCache.put(sKey, result);
				} else if (null != sqlHash) {

					sqlHash.put(sKey, result);
				}
			}
		}
		return result;
	}

	private final static Log getLog() {
		return LogFactory.getLog("com.fatwire.logging.cs");
	}

}
