package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.AbstractList;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.sql.Types;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implement internal access to aux db table where info is stored about tracked
 * tables.
 *
 */
public class RevisionTrackingInfo extends ftDBTable {
    /**
     * Returns false for every table of this type; nothing here reads it.
     */
    protected boolean seedir() {
        return false;
    }

    public boolean systemt() {
        return true;
    }

    public static final String tablename() {
        return "tblname";
    }

    public static final String versions() {
        return "versions";
    }

    public static final String storage() {
        return "storage";
    }

    public static final String newerFormat() {
        return "newerformat";
    }

    /** Get tablename as external key */
    public final String getKey() {
        // Rows are keyed by the tracked table's name, so the key is the tblname column rather than
        // a generated id.
        return tablename();
    }

    static final String recordupdate() {
        return "recordupdate";
    }

    static final String trackingupdate() {
        return "trackingupdate";
    }

    /**
     * Shared by every instance and created lazily in getInfo, only when cachesize is positive;
     * killCacheHash and syncKillHash clear it under infohashKey.
     */
    static ftTimedHashtable infohash = null; // cache of tracking info

    /**
     * Used instead of infohash when rsCacheOverInCache is on; the two caches are never both filled
     * by one instance.
     */
    static LinkedCache infoCache = null; // cache of tracking info

    static final String infohashKey = "revtracking->info";

    private boolean rsCacheOverInCache = false;

    /**
     * Construct the revision tracking info table (an aux db table); this
     * object provides access to the performance critical data on tracked
     * tables.
     */
    RevisionTrackingInfo(ftAppLogic app) {
        super(app, "RTInfo");
        // Only the exact value "false" turns the linked cache off; an unset property leaves it on.
        rsCacheOverInCache = !"false".equals(app
            .getProperty(ftMessage.rsCacheOverInCache));

        addColName(tablename(), -1); // Name of table
        addColName(versions(), -1); // Number of versions
        addColName(storage(), -1); // Where artifacts are stored
        addColName(newerFormat(), -1); // format
        addColName(recordupdate(), -1); // time of last record update
        addColName(trackingupdate(), -1); // time of last tracking update
    }

    public final boolean createTable(List oList) {
        // The newerformat column is one character wide, enough for the "T" flag written by
        // trackTable.
        oList.add(new ColumnDefinition(app, tablename(), Types.VARCHAR,
            new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
        oList.add(new ColumnDefinition(app, versions(), Types.INTEGER, null,
            null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, storage(), Types.VARCHAR,
            new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, newerFormat(), Types.VARCHAR,
            new Integer(1), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
        oList.add(new ColumnDefinition(app, recordupdate(), Types.TIMESTAMP,
            null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, trackingupdate(), Types.TIMESTAMP,
            null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        return super.createTable(oList);
    }

    /**
     * A negative size for newerformat means the existing table lacks that column, so the whole
     * table is recreated; otherwise nothing changes and true is returned.
     */
    public boolean updateDB() {
        boolean bBad = false;
        bBad |= (getColSize(newerFormat()) < 0);
        if (bBad) {
            return recreate();
        }
        return true;
    }

    /**
     * Find out whether table is tracked.
     *
     * @return <code>boolean</code> - <code>true</code> if table is tracked.
     */
    public boolean isTracked(String tblname) {
        // Relies on a missing row, or a failed read, giving -1 versions.
        return (getTableVersions(tblname) != -1);
    }

    /**
     * Determine table's format via RTInfo table only.
     */
    public boolean isTrackedNewFormat(String tblname) {
        // A missing row defaults to newer format, so untracked tables also report true here.
        return getInfo(tblname).isNewerFormat();
    }

    /**
     * Number of versions of assets stored in current table.
     *
     * @return int Number of versions (-1 meaning table is not tracked).
     */
    public int getTableVersions(String tblname) {
        return getInfo(tblname).m_nVersions;
    }

    /**
     * Set number of versions kept for tracked table.
     *
     * @return <code>boolean</code> - <code>true</code> if success.
     */
    public boolean setTableVersions(String tblname, int nVersions) {
        // Cached rows are dropped before the write so the next getInfo rereads the row; only
        // trackingupdate is stamped, recordupdate keeps its value.
        killCacheHash();
        FTValList updateParams = new FTValList();
        updateParams.setValString(versions(), Integer.toString(nVersions));
        Calendar now = new GregorianCalendar();
        String curDate = ftUtil.dbDate(now);
        updateParams.setValString(trackingupdate(), curDate);

        return updateRow(condition(tablename(), tblname, false), updateParams,
            "updaterow", true);
    }

    /**
     * Get name of storage for artifacts.
     *
     * @return String Name of storage area.
     */
    public String getTableStorage(String tblname) {
        return getInfo(tblname).m_strStorage;
    }

    /**
     * Configure specified table to be tracked by the Revision Tracking
     * subsystem.<br>
     * Inserts a row into tblname of RTInfo corresponding to new tracked table.
     *
     * @return <code>boolean</code> - <code>true</code> if success.
     */
    public boolean trackTable(String tblname, int nVersions, String strStorage) {
        killCacheHash();
        FTValList valList = new FTValList();
        valList.setValString(tablename(), tblname);
        valList.setValString(versions(), Integer.toString(nVersions));
        // switch on new format if newly enabling tracking
        valList.setValString(newerFormat(), "T");
        // Without a usable storage name the storage column is not set at all.
        if (ftUtil.goodString(strStorage)) {
            valList.setValString(storage(), strStorage);
        }
        Calendar now = new GregorianCalendar();
        String curDate = ftUtil.dbDate(now);
        valList.setValString(recordupdate(), curDate);
        valList.setValString(trackingupdate(), curDate);

        return insertRow(valList);
    }

    /**
     * Removes RTTracking metadata for specified tracked table.<br>
     *
     * Deletes row from tblname of RTInfo corresponding to the tracked table
     *
     * @return <code>boolean</code> - <code>true</code> if success.
     */
    public boolean untrackTable(String tblname) {
        killCacheHash();
        // Cache is cleared first so a cached row does not keep the table looking tracked.
        return deleteRow(condition(tablename(), tblname, false), false, true);
    }

    /**
     * Adds revision tracking RTInfo caches to list.
     *
     * @param caches
     *            <code>List</code> - caches to be linked to RTInfo table.
     */
    public void getLinkedCaches(List caches) {
        // Pass over the few caches we own
        caches.add(infohashKey);
    }

    public IList getRTInfo(String tblname) {
        return getInfo(tblname);
    }

    /** retrieve single row from RTInfo */
    private revInfo getInfo(String tblname) {
        revInfo rInfo = null;
        // Keying by data source keeps rows for the same table name under different data sources
        // apart.
        String key = dsnKey(tblname); // using dsnKey to account for multiple
        // data sources on revision tracking

        if (rsCacheOverInCache) {
            if (infoCache != null) {
                rInfo = (RevisionTrackingInfo.revInfo) infoCache.get(key);
            }
        } else {

            // kill any hash?
            syncKillHash(infohashKey);

            if (null != infohash) {
                rInfo = (revInfo) infohash.get(key);
            }
        }

        if (null == rInfo) {

            IDBResult rs = null;

            try {
                // read row
                grab();
                // At most one row is read; tblname identifies the row.
                rs = selectTo(condition(tablename(), tblname, false), null,
                    false, null, null, 1, null);

                // build return object
                if ((null != rs) && rs.HasData()) {
                    // A row with data always counts as tracked, whatever the versions column
                    // holds.
                    rInfo = new revInfo(tblname, rs.GetColumnValueString(
                        storage()), rs.GetColumnValueInt(versions()), rs
                        .GetColumnValueString(newerFormat()));
                } else {
                    // default for new table
                    rInfo = new revInfo(tblname);
                }

                // Both the found row and the untracked default are cached whenever the query
                // returned a result set, so an untracked answer stays cached until killCacheHash
                // runs.
                if (this.rsCacheOverInCache && null != rs) {

                    if (infoCache == null) {

                        // A cachesize of zero or less disables caching; every call then queries
                        // the database.
                        if (cachesize > 0) {

                            // must init to force resolution
                            getCacheAbs();
                            getCacheSync();

                            // BEA CACHE
                            final CacheRegionConfig config = new CacheRegionConfigImpl(
                                cachesize, false, cachetimeout * 60,
                                cachetimeout * 60, false, false, 0L);

                            // BEA CACHE -- cannot overwrite, so use pre-existing
                            // cache instance
                            infoCache = LinkedCacheProvider.INSTANCE
                                .createIfAbsent(infohashKey, config);
                        }
                    }

                    if (null != infoCache) {
                        // Each entry is linked to this RTInfo table's own data-source key, not to
                        // the tracked table.
                        infoCache.put(key, rInfo, dsnKey(getName()));
                    }

                } else if (null != rs) {

                    if (infohash == null && cachesize > 0) {

                        // must init to force resolution
                        getCacheAbs();
                        getCacheSync();

                        // unique name for hash
                        infohash = ftTimedHashtable.getInstance(infohashKey,
                            cachesize, cachetimeout * 60 * 1000, !bCacheAbs,
                            false);
                    }

                    if (null != infohash) {
                        infohash.put(key, rInfo);
                    }
                }
            } catch (Exception e) {
                // fall back to the untracked default
                rInfo = new revInfo(tblname);
            } finally {
                if (null != rs) {
                    // Released on every path, including after an exception.
                    rs.Release();
                }
            }
        }
        return rInfo;
    }

    /**
     * true stamps trackingupdate, false stamps recordupdate, never both. The cache is not cleared
     * because cached rows hold no timestamps.
     */
    public boolean updateTimes(String tblname, boolean bUpdated) {
        FTValList updateParams = new FTValList();

        Calendar now = new GregorianCalendar();
        String curDate = ftUtil.dbDate(now);
        if (bUpdated) {
            updateParams.setValString(trackingupdate(), curDate);
        } else {
            updateParams.setValString(recordupdate(), curDate);
        }
        return updateRow(condition(tablename(), tblname, false), updateParams,
            "updaterow", true);
    }

    /**
     * Class representing a row from the RTInfo table. To make life easier
     * extends AbstractList, which allows us to pass this to APIs accepting
     * IList. It is immutable, no set* functions are provided.
     *
     *
     */
    private static class revInfo extends AbstractList {

        /** List of columns available */
        private static final Collection COLUMNS; // List of columns available in
        // oRow
        private static final HashMap COLUMNS_HASH = new HashMap(); // List of
        // columns
        // available
        // in oRow
        static {
            // These ordinals must match the cases in getValue; the timestamp columns are not
            // exposed through this list.
            COLUMNS_HASH.put(tablename(), new Integer(1));
            COLUMNS_HASH.put(storage(), new Integer(2));
            COLUMNS_HASH.put(versions(), new Integer(3));
            COLUMNS_HASH.put(newerFormat(), new Integer(4));
            // A key view of the map, so its iteration order follows HashMap, not the ordinals.
            COLUMNS = COLUMNS_HASH.keySet();
        }

        /** RTInfo rows won't change, keep lookup results around */
        private final String m_strName; // tablename
        private final String m_strStorage; // Where artifacts are stored

        private final int m_nVersions; // Number of versions stored for table

        private final String m_newerFormat; // newer format?

        private final boolean m_bTracked; // Is table tracked?

        /**
         * initialize with all fields, used in DB read case
         */
        private revInfo(String name, String storage, int versions,
            String newerFormat) {
            super(COLUMNS, name, 1);
            m_strName = name;
            m_strStorage = storage;
            m_nVersions = versions;
            m_bTracked = true;
            m_newerFormat = newerFormat;
        }

        /**
         * initialize with name only, used in missing DB row
         */
        private revInfo(String name) {
            super(COLUMNS, name, 0);
            m_strName = name;
            m_strStorage = "";
            m_nVersions = -1;
            m_bTracked = false;
            // A missing row counts as newer format, matching what trackTable writes for new
            // tables.
            m_newerFormat = "T";
        }

        public String getValue(String sColumn) {
            try {
                // An unknown or null column name makes get return null, and the unboxing throws;
                // that and the default case are both swallowed and end in the NoSuchFieldError
                // below.
                switch (((Integer) COLUMNS_HASH.get(sColumn)).intValue()) {
                case 1:
                    return m_strName;
                case 2:
                    return m_strStorage;
                case 3:
                    return Integer.toString(m_nVersions);
                case 4:
                    return m_newerFormat;
                default:
                    throw new NoSuchFieldError(sColumn);
                }
            } catch (Throwable t) {
            }
            throw new NoSuchFieldError(sColumn);
        }

        public boolean isNewerFormat() {
            // Case-insensitive, so "t" also counts; a null flag from the database gives false.
            return ("T".equalsIgnoreCase(m_newerFormat));
        }
    }
}
