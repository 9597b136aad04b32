/*
 * Wraps the SystemInfo table, which holds one row per registered table: its name, default
 * directory, type code, ACL and metadata. Lookups by name go through the private get method, which
 * checks a shared cache first. That cache is either a linked cache region or a timed in-memory
 * hashtable, chosen by a property read in the constructor. On a miss, get reads the row from the
 * database, wraps it in an immutable SystemInfoData and caches it. Both caches are static, so all
 * instances share them. Static helpers convert between type codes, the short strings stored in
 * systable, and table classes.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.io.File;
import java.io.Serializable;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
This class is a cover class for the SystemInfo table
 */

public class ftSysInfo extends ftDBTable {
	/**
	 * Immutable snapshot of one SystemInfo row, serializable so it can be held in the linked
	 * cache.
	 */
	static class SystemInfoData implements Serializable {
		// We need to know both the actual table name plus
		// the absolute filename base if it exists (if null, use
		// default)
		final String m_sTable;
		final String m_sDefDir;
		final int m_iType;
		final String m_sAcl;
		final String m_sMetaData;
		final boolean m_bRegistered;

		/**
		 * Placeholder for a name with no row: foreign type, empty ACL, no directory, no metadata,
		 * and not registered.
		 */
		SystemInfoData(String sTable) {
			m_sTable = sTable;
			m_sDefDir = null;
			m_iType = ftSysInfo.foreigntable;
			m_sAcl = "";
			m_sMetaData = null;
			m_bRegistered = false;
		}

		/**
		 * Reads the current row of the result. A blank default directory becomes null. Otherwise
		 * it is trimmed, made OS-safe, given a trailing separator, and has any leading property
		 * reference expanded. An unknown systable string gives type -1.
		 */
		SystemInfoData(IDBResult oIDBResult, ftAppLogic app) throws Exception {
			String sDefDir;

			m_sTable = oIDBResult.GetColumnValueString(ftSysInfo.tablename());
			sDefDir = oIDBResult.GetColumnValueString(ftSysInfo.defaultDir());

			if (sDefDir != null) {
				sDefDir = sDefDir.trim();

				if (ftUtil.goodString(sDefDir)) {
					sDefDir = ftUtil.osSafeSpec(sDefDir);
					if (!sDefDir.endsWith(File.separator)) {
						sDefDir += File.separator;
					}
					sDefDir = resolveFolder(m_sTable, sDefDir, app);
				} else {
					sDefDir = null;
				}
			}
			m_sDefDir = sDefDir;
			m_iType = typeFromString(oIDBResult.GetColumnValueString(ftSysInfo.systemTable()));
			m_sAcl = ftUtil.safeString(oIDBResult.GetColumnValueString(ftSysInfo.acl()));
			m_sMetaData = oIDBResult.GetColumnValueString(ftSysInfo.metadata());
			m_bRegistered = true;
		}
	}

	protected boolean seedir() {
		return false;
	}

	/**
	 * When set, the next get calls ungrab if grab succeeds, clears the flag and returns null, so
	 * that single lookup finds nothing.
	 */
	public static boolean cleanDBcalled = false;

	public boolean systemt() { return true; }

	/**
	 * Used only when rsCacheOverInCache is false; get creates it lazily, and only when cachesize
	 * is positive.
	 */
	private static ftTimedHashtable systeminfohash = null;

    public static final String m_sSystemInfoKey = "systeminfo->info";    

	// cache for the content (row set) information
	public static LinkedCache systeminfoCache = null;

	// if true, the linked cache region is used instead of the
	// timed in-memory hashtable
	static boolean rsCacheOverInCache;

	// types of tables recognized by the system
	public static final int nosuchtable = -1;
	public static final int systemtable = 0;
	public static final int contenttable = 1;
	public static final int foreigntable = 2;
	public static final int treetable = 3;
	public static final int objecttable = 4;
	public static final int temptable = 5;
	public static final int temptree = 6;

	// prefix of a property reference in defdir
	private static final String sPrefix = "$(CS.Property.";

	public boolean deleteTable() {
		return super.deleteTable(false);
	}

	// names of the columns in the system tables table
	public static final String tablename() {	return "tblname";	}
	public static final String defaultDir() {	return "defdir";	}
	public static final String systemTable() {	return "systable";	}
	public static final String acl() {	return "acl";	}
    public static final String metadata() {	return "metadata";	}

	public String getKey() {
		return tablename();
	}

	public ftSysInfo(ftAppLogic app) {
		super(app, "SystemInfo");

		// Any value other than the string 'false', including a missing property, selects the
		// linked cache region. The field is static, so the most recently constructed instance
		// decides for all.
		rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));

		addColName(tablename(), nosuchtable);
		addColName(defaultDir(),nosuchtable);
		addColName(systemTable(),nosuchtable);
		addColName(acl(),nosuchtable);
		addColName(metadata(),nosuchtable);
	}

	public boolean updateDB() {
		// Rebuilds the table when any column is narrower than createTable makes it: 64 for the
		// name, 4 for the type code, and the app's varchar-255 size for the others.
		boolean bBad = (getColSize(tablename()) < 64);
		bBad = bBad | (getColSize(defaultDir()) < app.intVarChar255());
		bBad = bBad | (getColSize(systemTable()) < 4);
		bBad = bBad | (getColSize(acl()) < app.intVarChar255());
		bBad = bBad | (getColSize(metadata()) < app.intVarChar255());

		if (bBad) {
		return recreate();
		}
		return (true);

	}

	/**
	 * Appends the five column definitions to the caller's list before the superclass creates the
	 * table, with the name as primary key. After a successful create, a missing uploadDir only
	 * produces a message through app.dump; the result is unchanged.
	 */
	public final boolean createTable(final List oList) {
		// constraint ids: 4 primary, 2 not null, 1 null
		oList.add(new ColumnDefinition(app, tablename(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		oList.add(new ColumnDefinition(app, defaultDir(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, systemTable(), Types.VARCHAR, new Integer(4), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, acl(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, metadata(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));

		boolean result = super.createTable(oList);
		if (result) {
			String uploaddir;
			if (!(ftUtil.goodString((uploaddir = app.param("uploadDir"))))) {
				app.dump("ERROR: Unable to initialize system info for new catalog.");
			}
		}
		return (result);
	}

	/**
	 * Returns the spelling stored in SystemInfo, which can differ in case from pub because get
	 * matches names case-insensitively. Returns pub when no connection can be grabbed or no data
	 * comes back.
	 */
	public String getActualTableName(String pub) {
		if (!grab()) {
			return pub;
		}
		String ret = pub;
		SystemInfoData data;
		if ( (data = get(pub)) != null) {
			ret = data.m_sTable;
		}
		return ret;
	}

	public String getTableACL(String sCatalog) {
		String result = null;
		SystemInfoData data;
		if ( (data = get(sCatalog)) != null) {
			result = data.m_sAcl;
		}
		return (result);
	}

	public String getDocBase(String pub) {
		String result = null;
		SystemInfoData data;
		if ( (data = get(pub)) != null) {
			result = data.m_sDefDir;
		}
		return result;
	}

	public String getMetaData(String pub) {
		String result = null;
		SystemInfoData data;
		if ( (data = get(pub)) != null) {
			result = data.m_sMetaData;
		}
		return result;
	}

    /**
     * True only for names with a real row, because placeholders built for unknown names carry a
     * false registered flag.
     */
    public boolean IsCatalog(String pub) {
                boolean result = false;
                SystemInfoData data;
                
                data = get(pub);
                if (data != null)
                {
                        result = data.m_bRegistered;
                }

                return result;
    }

	/**
	 * Cache keys are dsnKey of the name, lowercased, so lookups ignore case.
	 */
	private SystemInfoData get(String sTable) {

		SystemInfoData result = null;
		if (cleanDBcalled) {
			if (grab()) {
				ungrab();
			}
			cleanDBcalled = false;
			return null;
		}

		String key = dsnKey(sTable);
		key = key.toLowerCase();
		syncKillHash("systeminfo->info");
		if (rsCacheOverInCache) {
			// With the linked cache, the first call only creates the region (when cachesize is
			// positive) and then goes to the database; later calls read from it. Both time limits
			// are cachetimeout multiplied by 60.
			if (systeminfoCache == null) {
				if (cachesize > 0) {
					getCacheAbs();
					getCacheSync();
					CacheRegionConfig config = new CacheRegionConfigImpl(cachesize, false, cachetimeout * 60, cachetimeout * 60, false, false, 0L);
					systeminfoCache = LinkedCacheProvider.INSTANCE.createIfAbsent("systeminfo->info", config);
				}
			} else {
				result = (SystemInfoData) systeminfoCache.get(key);
			}
		} else {
			syncKillHash("systeminfo->info");
			try {
				synchronized ("systeminfo->info") {// Interlock - not so much of
													// the hash (just
													// protecting against
													// duplicate hash creation)
													// - but rather of the
													// calling thread
					// hash processing
					if (systeminfohash == null) {
						if (cachesize > 0) {
							getCacheAbs();
							getCacheSync();
							// The hashtable timeout is cachetimeout * 60 * 1000, so 5 gives
							// 300000. As with the region, the creating call does not read from it.
							systeminfohash = ftTimedHashtable.getInstance("systeminfo->info", cachesize, cachetimeout * 60 * 1000, !bCacheAbs, false);
						}
					} else {
						// An empty hashtable is first filled with every row except object tables,
						// so one query serves many later names.
						if (systeminfohash.size() == 0) {
							populate();
						}
						result = (SystemInfoData) systeminfohash.get(key);
					}
				}
			} catch (Exception ex) {// exceptions while using the hash are ignored
			}
		}
		// On a miss, every row is scanned for a case-insensitive match. This finds the stored
		// spelling, so the exact-match query below succeeds on case-sensitive databases.
		if (result == null && grab()) {
			IDBResult oIDBResult, sysinfo=null;
			
			String tblname;

			try {
				sysinfo = selectTo(new ConditionalExpression(), null, false, null, null, -1, null);
				//check for tablename.. ignoreCase is passed to get unique values ..
				//in case of case insensitive database versions..
				if (null!= sysinfo && sysinfo.HasData()) {
					do {
						tblname = sysinfo.GetColumnValueString(tablename());
						if (sTable.equalsIgnoreCase(tblname))
						{
							sTable = tblname;
							break;
						}						
					}while (sysinfo.NextRow());
				}

			} finally {
				if (sysinfo != null) {
					sysinfo.Release();
				}				
			}

			// Fetches at most one row. When none exists, a placeholder is built and cached as
			// well, so repeated lookups of an unregistered name can be served from the cache.
			oIDBResult = selectTo(condition(tablename(), sTable, false), null, false, null, null, 1, null);
			try {
				if ((oIDBResult != null) && oIDBResult.HasData()) {
					result = new SystemInfoData(oIDBResult, app);
				} else {
					result = new SystemInfoData(sTable);
				}

				// Nothing is cached when the query returned no result object at all.
				if (oIDBResult != null) {
					if (rsCacheOverInCache) {
						if ((systeminfoCache != null) && (result != null)) {
							systeminfoCache.put(key, result, dsnKey(getName()));
						}
					} else {
						if ((systeminfohash != null) && (result != null)) {
							systeminfohash.put(key, result);
						}
					}
				}
			} catch (Exception ex) {
				getLog().error("Exception loading table information for table "
						+ sTable + " from " + getName(), ex);
			}
			finally {
				if (oIDBResult != null) {
					oIDBResult.Release();
				}
			}
		}

		return result;
	}

	/**
	 * Clears only the reference to the active cache; the next get creates a new one.
	 */
	public boolean killCacheHash() {
		if (rsCacheOverInCache) {
			systeminfoCache = null;
		} else {
			systeminfohash = null;
		}
		return (super.killCacheHash());	
		
	}

	/**
	 * Bulk-loads rows into the active cache, using the same keys as get. Rows with systable 'obj'
	 * are skipped here and loaded one by one by get when asked for. On an error, the rows already
	 * cached stay.
	 */
	private void populate() {
		if (!(grab())) {
			return;
		}
		IDBResult oIDBResult=null;
		try {
			oIDBResult = doSQL("select * from SystemInfo where systable<> 'obj'", null);
			if ((oIDBResult != null) && oIDBResult.HasData()) {
				do {
					SystemInfoData result = new SystemInfoData(oIDBResult, app);
					String key = dsnKey(result.m_sTable);
					key = key.toLowerCase();
					if (rsCacheOverInCache) {
						if ((systeminfoCache != null) && (result != null)) {
							systeminfoCache.put(key, result, dsnKey(getName()));
						}
					} else {
						if ((systeminfohash != null) && (result != null)) {
							systeminfohash.put(key, result);
						}

					}
				} while (oIDBResult.NextRow());
			}
		} catch (Exception ex) {
			getLog().error("Exception caching the  SystemInfo ", ex);
		}finally {
			if (oIDBResult != null) {
				oIDBResult.Release();
			}
		}
	}

	/**
	 * For defdir, line breaks become spaces, and the value is trimmed, made OS-safe and given a
	 * trailing separator, as SystemInfoData does when reading. If these steps throw, the value
	 * goes on to the superclass check, as every other column does.
	 */
	protected String validateParam(int colnum, String n, String v, int type)
			throws Exception {
		try {
			if (defaultDir().equals(n)) {
				v = v.replace('\r', ' ');
				v = v.replace('\n', ' ');
				v = v.trim();
				v = ftUtil.osSafeSpec(v);
				if (!v.endsWith(File.separator)) {
					v += File.separator;
				}
				return v;
			}
		} catch (Exception ex) {
		}
		return (super.validateParam(colnum, n, v, type));
	}

	protected boolean makeField(IDBResult rs, String colname, String action,
			StringBuffer tabledef, String label, int size, boolean bUseKey) {
		// Renders systable as a choice box of the five editable type strings, without the temp
		// types. The row's current value is preselected only when bUseKey is set, and the method
		// returns false instead of delegating.
		if (colname.equals(systemTable())) {
			Vector n = new Vector(5), v = new Vector(5);
			tabledef.append(colname + ":<br>" + "\n");
			n.addElement("Yes");
			v.addElement("yes");
			n.addElement("No");
			v.addElement("no");
			n.addElement("Foreign");
			v.addElement("fgn");
			n.addElement("Tree");
			v.addElement("tree");
			n.addElement("Object");
			v.addElement("obj");
			String defchoice = "";
			if (bUseKey) {
				defchoice = rs.GetColumnValueString(colname);
			}

			// SELECTROW(s) is the same as locked
			// so always put the choice box in that case.
			tabledef.append(ftHTML.choiceBox(n, v, colname, defchoice, 1,
					action.equals("selectrow(s)")));
			return false;
		}
		return super.makeField(rs, colname, action, tabledef, label, size,
				bUseKey);
	}

	public void getLinkedCaches(List caches) {
		caches.add("systeminfo->info");
	}

	/**
	 * getTableState -- get the system table type for the given table name
	 * 
	 * @param sTable
	 *            String -- the table name
	 * @return int -- one of the recognized table types
	 * @throws Exception if the table type is unknown
	 */
	public int getTableState(String sTable) throws Exception {
		// Throws both when get returns null and when the stored type string is not a known code.
		int result = nosuchtable;
		SystemInfoData data;
		if ( (data = get(sTable)) != null) {
			result = data.m_iType;
		}
		if (result == nosuchtable) {
			throw new Exception("Unknown table type in getTableState!");
		}
		return (result);
	}

	/**
	 * @param s
	 *            table type code
	 * @return -- short string stored in the database for the code
	 */
	public static String stringFromState(int s) {
		// Inverse of typeFromString for the known codes; foreigntable, nosuchtable and any other
		// value all become 'fgn'.
		String status;
		switch (s) {
		case systemtable:
			status = "yes";
			break;
		case contenttable:
			status = "no";
			break;
		case treetable:
			status = "tree";
			break;
		case temptable:
			status = "tmp";
			break;
		case temptree:
			status = "tmpt";
			break;
		case objecttable:
			status = "obj";
			break;
		default:
			status = "fgn";
		}
		return (status);
	}

	/**
	 * @param dbt
	 *            ftDBTable -- the table to classify
	 * @return int -- the table type code for the table
	 */
	public static int typeFromTable(ftDBTable dbt) {
		// Flags are tested in a fixed order, so a table that reports both foreign and tree is
		// classed as foreign. With no flag set it is a content table.
		int si;
		if (dbt.systemt()) {
			si = systemtable;
		} else if (dbt.foreign()) {
			si = foreigntable;
		} else if (dbt.tree()) {
			si = treetable;
		} else if (dbt.object()) {
			si = objecttable;
		} else if (dbt.tempTable()) {
			si = temptable;
		} else if (dbt.tempTree()) {
			si = temptree;
		} else {
			si = contenttable;
		}
		return (si);
	}

	/**
	 * @param info
	 *            short table state string from the database
	 * @return the table type code for the string, or -1 if unknown
	 */
	public static int typeFromString(String info) {
		// Matching is exact and case-sensitive, so 'Yes' or a null string gives -1.
		if ("yes".equals(info)) {
			return (systemtable);
		}
		if ("no".equals(info)) {
			return (contenttable);
		}
		if ("fgn".equals(info)) {
			return (foreigntable);
		}
		if ("tree".equals(info)) {
			return (treetable);
		}
		if ("obj".equals(info)) {
			return (objecttable);
		}
		if ("tmp".equals(info)) {
			return (temptable);
		}
		if ("tmpt".equals(info)) {
			return (temptree);
		}
		return (nosuchtable);
	}

	private static final int nPrefix = sPrefix.length();

	private static String resolveFolder(String tablename, String dir,
			ftAppLogic app) throws Exception {

		// expands a leading $(CS.Property.name) reference to the value
		// of that property
		if (dir.startsWith(sPrefix)) {
			String origdir = dir;
			// For example, with property web.dir set to '/srv/docs/', '$(CS.Property.web.dir)img/'
			// becomes '/srv/docs/img/'. If ftUtil.goodString rejects the property value, an error
			// is logged and the text is kept unexpanded.
			int rp = dir.indexOf(')');
			String folder = dir.substring(nPrefix, rp);
			dir = dir.substring(rp + 1);
			folder = app.getProperty(folder);
			if (!ftUtil.goodString(folder)) {
				getLog().error("Invalid defdir " + origdir
						+ " in SystemInfo for table " + tablename);
				dir = origdir;
			} else {
				dir = folder + dir;
			}
		}
		return (dir);
	}

	private static Log getLog() {
		return LogFactory.getLog("com.fatwire.logging.cs.db");
	}
}
