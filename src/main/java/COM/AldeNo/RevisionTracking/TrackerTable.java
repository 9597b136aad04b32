/*
 * Keeps a per-asset revision history for one tracked table in a companion tracker table. Each
 * version row holds a generated name key, the asset id, a timestamp, a rising version number, the
 * locker, the creator and an annotation. For types the pluggable RevisionTrackingDataHandler calls
 * serialized, the row adds one serialized-data column; for other types it adds "rev" copies of the
 * tracked columns and "url" references to files under the tracker's docbase. TrackRecord snapshots
 * the tracked row as a new version, RetrieveRevision reads a version back as lists, and
 * RestoreRecord writes a version back over the tracked row; DeleteRecord, LockRecord and
 * UnlockRecord each act on one version row. Every tracker-table query goes through QueryResults,
 * which caches result sets per tracked table in either a LinkedCache region or an
 * ftTimedHashtable. The handler is static, shared by all instances, and loaded by reflection on
 * first construction.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSchemaMap;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Package-private ftDBTable subclass with one instance per tracker table, while the handler and
 * the handlerInitialized flag are static and shared by every instance.
 */
class TrackerTable extends ftDBTable {
    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");
    /**
     * Set once, by the first constructor that succeeds in creating the handler class; every
     * serialization decision, untrack, data export and revert goes through it.
     */
    static RevisionTrackingDataHandler listener;

    @Override
    protected boolean seedir() {
        return false;
    }

    @Override
    public boolean systemt() {
        return true;
    }

    /**
     * Names of the fixed bookkeeping columns; RetrieveRevision and RestoreRecord compare against
     * them to skip these columns when copying data back.
     */
    static final String name() {
        return "name";
    }

    static final String asset() {
        return "asset";
    }

    static final String versiondate() {
        return "versiondate";
    }

    static final String versionnum() {
        return "versionnum";
    }

    static final String lockedby() {
        return "lockedby";
    }

    static final String createdby() {
        return "createdby";
    }

    static final String annotation() {
        return "annotation";
    }

    static final String serializedData() {
        return "serializeddata";
    }

    @Override
    public String getKey() {
        // The generated revision name is the primary key, so DeleteRecord selects a single version
        // row by it.
        return name();
    }

    /**
     * Becomes true only after a handler instance was created, so if loading fails, the next
     * constructor tries again.
     */
    public static boolean handlerInitialized = false;

    /**
     * Prefix of the per-tracked-table cache name; QueryResults, QueryRecord and getLinkedCaches
     * all join it with getTrackedName() so they refer to the same region or hashtable.
     */
    static final String qryhashKey = "revtracking->"; // namespace
    /**
     * Index created by createTable over asset and descending versionnum, matching the descending
     * version order the lookups request.
     */
    static final String assetVersionNumIndex = "assetVersionNumIndex";
    /**
     * Name of the tracked table, derived from this table's name in the constructor.
     */
    private String trackeeName = null;
    /**
     * Picks the query cache: true uses a LinkedCache region, false an ftTimedHashtable. The
     * constructor reads it once, and any property value other than the exact string "false",
     * including an absent property, selects the LinkedCache path.
     */
    private boolean rsCacheOverInCache = false;

    TrackerTable(ftAppLogic app, String tablename) {
        super(app, tablename);
        // use in cache by default, change to direct cache can be done by adding/
        // setting the property to false
        rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache));

        if (!handlerInitialized) { // only run this piece of code for the first time
            try {
                String revisionTrackingHandler = app.getProperty("cs.revisionTrackingHandler");
                if (null == revisionTrackingHandler)
                    revisionTrackingHandler = "com.openmarket.xcelerate.asset.AssetRevisionTrackingHandler";
                // Class.newInstance needs an accessible no-argument constructor; each of the three
                // caught exceptions only logs, leaving handlerInitialized false.
                listener = (RevisionTrackingDataHandler) Class.forName(revisionTrackingHandler).newInstance();
                handlerInitialized = true;
            } catch (InstantiationException e) {
                log.error("Error met when trying to initialize TrackerTable for revision tracking, required RevisionTrackingHandler implementation is not found");
            } catch (IllegalAccessException e) {
                log.error("Error met when trying to initialize TrackerTable for revision tracking, required RevisionTrackingHandler implementation is not found");
            } catch (ClassNotFoundException e) {
                log.error("Error met when trying to initialize TrackerTable for revision tracking, required RevisionTrackingHandler implementation is not found");
            }
        }

        // Registers the seven bookkeeping columns with the base table so that findCol and
        // getColSize can see them.
        addColName(name(), -1);
        addColName(asset(), -1);
        addColName(versiondate(), -1);
        addColName(versionnum(), -1);
        addColName(lockedby(), -1);
        addColName(createdby(), -1);
        addColName(annotation(), -1);
        // Drops the last two characters, the length of "_t", so a tracker named "Article_t" tracks
        // "Article"; a table name shorter than two characters would throw
        // StringIndexOutOfBoundsException here.
        trackeeName = tablename.substring(0, tablename.length() - "_t".length());

        // The serialized-data column is registered only when the handler calls the tracked type
        // serialized, which matches the schema createTrackerTable builds.
        if (isDataSerialized(trackeeName)) {
            addColName(serializedData(), -1);
        }
    }

    String getTrackedName() {
        return trackeeName;
    }

    /**
     * Drops this tracker table and, for serialized types, asks the handler to untrack the tracked
     * table's docbase; the handler is called whatever super.deleteTable returned, and that result
     * is what the method returns.
     */
    public boolean deleteTable(ftDBTable trackee, boolean bRemoveFromSysCatalog) {
        // this method will remove the associated meta data for all the data version
        // under current tracked table

        boolean ret = super.deleteTable(bRemoveFromSysCatalog);

        if (isDataSerialized(trackeeName)) {
            listener.untrack(trackee.getDocBase());
        }
        return ret;
    }

    @Override
    public final boolean createTable(List oList) {
        // Adds the seven bookkeeping columns after whatever data columns the caller already put in
        // oList, creates the table without its own cleanup, and then builds the asset/versionnum
        // index.
        boolean created = false;
        // name is the 255-character primary key, and lockedby and createdby are capped at 64;
        // updateDB checks these same sizes.
        oList.add(new ColumnDefinition(app, name(), Types.VARCHAR,
                new Integer(255), null, new ColumnConstraint(app,
                ColumnConstraint.SQL_PRIMARYKEY)));
        oList.add(new ColumnDefinition(app, asset(), Types.VARCHAR,
                new Integer(255), null, new ColumnConstraint(app,
                ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, versiondate(), Types.TIMESTAMP,
                null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, versionnum(), Types.INTEGER,
                null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, lockedby(), Types.VARCHAR,
                new Integer(64), null, new ColumnConstraint(app,
                ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, createdby(), Types.VARCHAR,
                new Integer(64), null, new ColumnConstraint(app,
                ColumnConstraint.SQL_NOTNULL)));
        oList.add(new ColumnDefinition(app, annotation(), Types.VARCHAR,
                new Integer(255), null, new ColumnConstraint(app,
                ColumnConstraint.SQL_NULL)));
        try {
            // if creating the index fails, the table is cleaned up again
            if (super.createTable(oList, false)) {
                createIndex(assetVersionNumIndex, asset() + "," + versionnum() + " DESC", true);
                created = true;
            }
        } catch (Exception e) {
            // This is the inherited single-argument deleteTable, so the handler untrack in the
            // two-argument overload above does not run on this cleanup path.
            deleteTable(false);
            created = false;
        }
        return created;
    }

    /**
     * Builds the data-column list from the tracked table and hands it to createTable, which
     * appends the bookkeeping columns. Serialized types store everything in one nullable long-text
     * column; otherwise each tracked column is mapped through trackingSQLFromCol and ftSchemaMap,
     * and if any single column cannot be mapped the method returns false before a table is
     * created.
     */
    boolean createTrackerTable(ftDBTable trackee) {
        List oList = new ArrayList();

        if (isDataSerialized(trackee.getName())) {
            oList.add(new ColumnDefinition(app, serializedData(),
                    Types.LONGVARCHAR, null, null,
                    new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));

        } else {
            //first enumerate the assocated table schema
            //over all columns...
            StringBuffer colName = new StringBuffer();
            StringBuffer colSQL = new StringBuffer();
            int fcount = trackee.getColumnCount();
            for (int fnum = 0; fnum < fcount; fnum++) {
                // The two buffers are reused for every column and must be emptied first, because
                // trackingSQLFromCol fills them.
                colName.setLength(0);
                colSQL.setLength(0);

                if (!trackee.trackingSQLFromCol(fnum, colName, colSQL)) {
                    return false;
                }

                oList.add(ftSchemaMap.map(app, colName.toString(), colSQL
                        .toString()));

            }
        }
        return createTable(oList);
    }

    /**
     * checks if the asset data is serialized
     *
     * @param type the asset type
     * @return true for serialized data, false otherwise.
     */
    public boolean isDataSerialized(String type) {
        // Asks the shared handler, using an ICS from _getICS that is obtained afresh on each call;
        // the constructor, deleteTable, TrackRecord, RetrieveRevision and RestoreRecord all decide
        // their branch through this.
        return listener.isDataSerialized(_getICS(), type);
    }

    /**
     * @return ICS
     */
    private ICS _getICS() {
        // Gets an ICS from Factory.newCS and copies app's current user and ACL session variables
        // into it, plus the password when it is non-empty, so the handler acts as that user. An
        // exception ends the setup early: the result is null if newCS failed, or an ICS with only
        // the variables set before the failure.
        ICS ics = null;
        try {
            ics = Factory.newCS();
            ics.SetSSVar("currentUser", app.ssparam("currentUser"));
            ics.SetSSVar("currentACL", app.ssparam("currentACL"));
            if (Utilities.goodString(app.ssparam("currentUserPassword"))) {
                ics.SetSSVar("currentUserPassword", app.ssparam("currentUserPassword"));
            }
        } catch (Exception ex) {

        }
        return ics;
    }

    ////////////////////////////////////////////////////////////////
    // actual worker methods by command
    //

    @Override
    public String getDocBase() {
        // Computes the revision storage folder once and keeps it in docbase. A table-specific
        // storage path from RevisionTrackingInfo takes precedence, made OS-safe and given a
        // trailing separator; otherwise the tracked table's docbase plus a "RevisionTracking"
        // folder is used. On failure the error is logged, and a later call recomputes only if
        // docbase is still null.
        RevisionTrackingInfo info = null;
        try {
            if (docbase == null) {
                String trackee = getTrackedName();
                info = new RevisionTrackingInfo(app);
                // A failed grab skips straight to the catch, leaving docbase unset.
                if (!info.grab())
                    throw new Exception();
                docbase = info.getTableStorage(trackee);
                if (!ftUtil.goodString(docbase)) {
                    ftSysInfo si = app.getSysInfo();
                    docbase = si.getDocBase(trackee);
                    // Example on Unix: a tracked docbase of "/data/Article/" gives
                    // "/data/Article/RevisionTracking/".
                    docbase = docbase + "RevisionTracking" + File.separator;
                } else {
                    docbase = ftUtil.osSafeSpec(docbase);
                    if (!docbase.endsWith(File.separator))
                        docbase = docbase + File.separator;
                }

            }
        } catch (Exception exception) {
            log.error("Exception getting base folder for table " + getName(), exception);
        } finally {
            // info is destroyed whenever it was created, including after a failed grab.
            if (info != null)
                info.destroy();
        }
        return docbase;
    }

    /**
     * Finds the newest version of the asset and lets that record compute the status for curuser.
     * QueryRecord returns null both when the asset has no rows and when verified() fails, so both
     * cases give None; any exception gives Unknown.
     */
    RevisionTrackingStatus GetStatus(String asset, String curuser) {
        RevisionTrackingRecord queryRecord = new RevisionTrackingRecord();

        queryRecord.m_strAsset = asset;
        queryRecord.OrderVersion(false); // descending
        queryRecord.m_QueryBits.set(2);
        queryRecord.m_SelectBits.set(5);

        try {
            queryRecord = QueryRecord(queryRecord);
            if (queryRecord == null)
                return RevisionTrackingStatus.None;
            return queryRecord.GetStatus(curuser);
        } catch (Exception e) {
            return RevisionTrackingStatus.Unknown;
        }
    }

    // Querying a tracking record
    RevisionTrackingRecord QueryRecord(RevisionTrackingRecord queryRecord) {
        // Returns the first row of a one-row QueryResults as a record, or null when nothing
        // matched or verification failed.
        RevisionTrackingRecord result = null;
        if (verified()) {
            RTResultSet rs = QueryResults(queryRecord, 1);
            if (rs.getRowCount() != 0)
                result = new RevisionTrackingRecord(rs);
            // flush the result set unless a cache exists for the associated key
            if (rsCacheOverInCache) {
                LinkedCache qrycache = LinkedCacheProvider.INSTANCE.getCache(
                        qryhashKey + getTrackedName());
                if (qrycache == null) {
                    rs.flush();
                }
            } else {
                ftTimedHashtable qryhash = ftTimedHashtable.findHash(qryhashKey
                        + getTrackedName());
                if (qryhash == null) {
                    rs.flush();
                }
            }
        }
        return result;
    }

    // Push an asset record to the queue ...
    int TrackRecord(RevisionTrackingRecord trackRecord, ftDBTable trackee)
            throws RevisionTrackingError {
        // Snapshots the tracked asset's current data as a new version row and returns how many
        // versions existed before, so 0 means this was the first. The new number is one more than
        // the versionnum of the first row of a descending query, and the row name comes from
        // ftUtil.nextName of the asset id and that number.
        verified();
        RevisionTrackingRecord queryRecord = new RevisionTrackingRecord();

        // get the latest rev hist record
        queryRecord.m_strAsset = trackRecord.m_strAsset;
        queryRecord.OrderVersion(false); // descending
        queryRecord.m_QueryBits.set(2);
        queryRecord.m_SelectBits.set(1);
        queryRecord.m_SelectBits.set(4);

        // execute a query that selects all rows in the tracker table where "asset" equals
        // trackRecord.m_strAsset and returns the "name" and "versionnum" fields in order of decreasing versionnum.
        RTResultSet qrs = QueryResults(queryRecord, -1);

        // qrs should have all retvisions of the asset known to the system
        queryRecord = null;
        // All versions are fetched (limit -1) so their count can be returned; only the first,
        // highest-numbered row becomes a record.
        int numVersions = qrs.getRowCount();
        if (numVersions != 0)
            queryRecord = new RevisionTrackingRecord(qrs);

        // get an insert param list..
        int version = 1;
        String versionNum = "1";
        // Example: if the newest row has versionnum "3", version becomes 4 and versionNum "4";
        // with no rows both stay at 1. A non-numeric versionnum throws TRACK_INVALIDVERSIONNUM
        // before anything is written.
        if (queryRecord != null) {
            try {
                version = Integer.parseInt(queryRecord.m_strVersionNum);
            } catch (NumberFormatException e) {
                throw RevisionTrackingError
                        .TRACK_INVALIDVERSIONNUM(queryRecord.m_strName, getName(),
                                queryRecord.m_strVersionNum);
            }
            version++;
            versionNum = String.valueOf(version); // update current version..
        }

        Calendar now = new GregorianCalendar();
        // versiondate is the current time as formatted by ftUtil.dbDate; QueryResults later
        // filters on it with a less-than-or-equal test.
        String curDate = ftUtil.dbDate(now);
        FTValList insertParams = new FTValList();

        insertParams.setValString(name(), ftUtil.nextName(trackRecord.m_strAsset, version));
        insertParams.setValString(asset(), trackRecord.m_strAsset);
        insertParams.setValString(versiondate(), curDate); // current date and time...
        insertParams.setValString(versionnum(), versionNum);
        insertParams.setValString(lockedby(), trackRecord.m_strLocker);
        insertParams.setValString(createdby(), trackRecord.m_strCreator);
        insertParams.setValString(annotation(), trackRecord.m_strAnnotation);

        if (isDataSerialized(trackee.getName())) {

            // For serialized types the handler produces the data for this asset and version from
            // the tracked docbase, and the column is set only when it returned a non-empty string.
            String colValue = _getData(trackee.getDocBase(), trackee.getName(), trackRecord.m_strAsset, versionNum);
            if (ftUtil.goodString(colValue)) {
                insertParams.setValString(serializedData(), colValue);
            }

        } else {
            // initialize the data value for the asset
            IDBResult rs = trackee.selectTo(
                    trackee.condition(trackee.getKey(), trackRecord.m_strAsset, false),
                    null, // don't know what columns to use...
                    false, null, null, -1, null);
            // A missing or empty tracked row throws TRACK_NOASSET; rs is released first when it
            // exists.
            if (rs == null || !rs.HasData()) {
                if (rs != null)
                    rs.Release();
                throw RevisionTrackingError.TRACK_NOASSET(trackRecord.m_strAsset, trackee.getName());
            }

            // Wraps the single tracked row; each tracked column is then routed by which tracker
            // column exists for it, either a "rev" copy by value or a "url" file reference.
            RTResultSet frs = new RTResultSet(app, rs, 1, this);

            // copy entries into insert list
            // with the "url" string prepended to the column name for
            // upload type fields
            String colName = null;
            try {
                // A tracked column with neither a "rev" nor a "url" counterpart in the tracker
                // aborts the whole snapshot with TRACK_UNKNOWNCOLUMN, so the tracker schema must
                // cover every tracked column.
                for (Iterator iterator = frs.colnames().iterator(); iterator.hasNext(); ) {
                    colName = (String) iterator.next();
                    if (findCol("rev" + colName) != -1) {
                        String colValue = frs.getStringValue(colName);

                        trackee.findCol(colName);
                        // Empty values are left out of the insert rather than stored.
                        if (ftUtil.goodString(colValue)) {
                            insertParams.setValString("rev" + colName, colValue);
                        }
                    } else if (findCol("url" + colName) != -1) {
                        // A tracked column whose own name starts with "url" is an upload field,
                        // e.g. "urlbody" stored in the tracker column "urlurlbody". Its value is a
                        // path relative to the tracked docbase; the file's bytes are copied into
                        // the tracker's upload parameters under trackee/column, with the name
                        // passed through ftUtil.nextName with the version. An unreadable file
                        // throws TRACK_NOFILE.
                        if (colName.startsWith("url")) {
                            String colValue = frs.getStringValue(colName);
                            if (ftUtil.goodString(colValue)) {
                                String filename = trackee.getDocBase() + colValue;
                                byte[] pBuff = ftUtil.readByteFile(filename);
                                if (pBuff == null)
                                    throw RevisionTrackingError.TRACK_NOFILE(
                                            trackRecord.m_strAsset, filename, colName, trackee.getName());
                                String subfolder = RevisionTrackingSubfolder(trackee, colName);
                                String sourcesubfolder = ftUtil.pathFromSpec(colValue);
                                String sourcefilename = ftUtil.rawName(ftUtil.fileFromSpec(colValue));
                                // Keeps the folder part of the stored path when there is one;
                                // otherwise it uses Utilities.getBLOBDir of the bare file name, or
                                // of a fresh ICS id when that name is empty. RestoreRecord later
                                // strips the trackee/column prefix and reuses this folder part.
                                if (ftUtil.goodString(sourcesubfolder)) {
                                    subfolder = subfolder + File.separator + sourcesubfolder;
                                } else {
                                    String hashValue;
                                    if (sourcefilename != null && sourcefilename.length() > 0)
                                        hashValue = sourcefilename;
                                    else
                                        hashValue = app.getICS().genID(true);
                                    subfolder = subfolder + File.separator + Utilities.getBLOBDir(hashValue);
                                }
                                SetUploadParams(insertParams, "url" + colName,
                                        pBuff, ftUtil.nextName(sourcefilename, version),
                                        subfolder);
                            }
                        } else {
                            // Other columns that have a url counterpart are stored as files in
                            // trackee/<BLOB dir> under a generated name, with no column folder:
                            // text as bytes, binary as read. Any other column type throws
                            // TRACK_UNKNOWNCOLUMN.
                            int colIndex = trackee.findCol(colName);
                            if (trackee.fieldIsText(colIndex)) {
                                // copy column contents into a file in the
                                // backup directory
                                String colValue = frs.getStringValue(colName);

                                if (ftUtil.goodString(colValue)) {
                                    String filename = ftUtil.genID();
                                    String subfolderName = Utilities.getBLOBDir(filename);
                                    // String.getBytes uses the platform default charset;
                                    // RestoreRecord and RetrieveRevision read the text back with
                                    // ftUtil.readFile.
                                    byte[] pBuff = colValue.getBytes();
                                    SetUploadParams(insertParams, "url" + colName,
                                            pBuff,
                                            filename,
                                            RevisionTrackingSubfolder(trackee, null) + File.separator + subfolderName);
                                }
                            } else if (trackee.fieldIsBinary(colIndex)) {
                                byte[] pBuff = null;

                                // A failure reading the binary value is treated as an empty value,
                                // so nothing is stored for that column.
                                try {
                                    pBuff = frs.getByteValue(colName);
                                } catch (Exception ee) { //ignore binary reading error(no column)
                                }
                                if (pBuff != null && pBuff.length > 0) {
                                    String filename = ftUtil.genID();
                                    String subfolderName = Utilities.getBLOBDir(filename);
                                    SetUploadParams(insertParams, "url" + colName,
                                            pBuff,
                                            filename,
                                            RevisionTrackingSubfolder(trackee, null) + File.separator + subfolderName);
                                }
                            } else {
                                throw RevisionTrackingError.TRACK_UNKNOWNCOLUMN(colName,
                                        trackee.getName());
                            }
                        }
                    } else {
                        throw RevisionTrackingError.TRACK_UNKNOWNCOLUMN(colName,
                                trackee.getName());
                    }
                }
            } catch (RevisionTrackingError e) {
                // Domain errors pass through unchanged; any other exception becomes
                // TRACK_FETCHDATA, naming the column in progress, or null if it failed before the
                // first column.
                throw e;
            } catch (Exception e) {
                throw RevisionTrackingError.TRACK_FETCHDATA(
                        trackRecord.m_strAsset, colName, trackee.getName());
            }
        }

        // now store this in the table...
        if (!insertRow(insertParams, true))
            throw RevisionTrackingError.TRACK_INSERT(insertParams, getName());

        return numVersions;
    }

    private String _getData(String baseDir, String name, String m_strAsset, String version) {
        // Asks the handler for the serialized form of one asset version, given the tracked table's
        // docbase.
        String ret = listener.getSerializedData(_getICS(),
                baseDir, name, m_strAsset, version);
        return ret;
    }

    /**
     * Reads one stored version that matches retrieveRecord and returns it as parallel name/value
     * lists, keyed by tracked column names, in a RetrievedResultSet. Upload column names are also
     * listed separately, and this tracker's getDocBase() is passed along. If no version matches,
     * it throws RETRIEVEREVISION_NOASSET.
     */
    RetrievedResultSet RetrieveRevision(RevisionTrackingRecord retrieveRecord,
                                        ftDBTable trackee, String listName)
            throws RevisionTrackingError {
        verified();
        retrieveRecord.m_SelectBits.set(8);

        RTResultSet frs = QueryResults(retrieveRecord, 1);
        if (frs.getRowCount() < 1) {
            retrieveRecord.GetWhereParams();
            retrieveRecord.GetOrderString();
            throw RevisionTrackingError.RETRIEVEREVISION_NOASSET(
                    retrieveRecord.m_strAsset, getName());
        }

        retrieveRecord = new RevisionTrackingRecord(frs);
        String colName = null;
        // set up to do a read of the asset table the info isn't in the tracker table itself...

        List columnNames = new ArrayList();
        List columnValues = new ArrayList();
        List uploadColNames = new ArrayList();

        if (isDataSerialized(trackee.getName())) {
            // Serialized data
            columnNames.add(serializedData());
            String colValue;
            try {
                colValue = frs.getStringValue(serializedData());
                columnValues.add(ftUtil.safeString(colValue));
            } catch (Exception e) {
            }

            columnNames.add("rBaseDir");
            columnValues.add(trackee.getDocBase());

            return new RetrievedResultSet(app, columnNames, getDocBase(),
                    columnValues, uploadColNames);
        } else {
            String colValue;
            trackee.getKey();
            try {
                for (Iterator iterator = frs.colnames().iterator(); iterator.hasNext(); ) {
                    colName = (String) iterator.next();
                    if (colName.startsWith("rev")) {
                        // A "rev" column maps back to the tracked column with the prefix stripped,
                        // e.g. "revtitle" to "title", and that column must still exist in the
                        // tracked table.
                        String sourceColName = colName.substring("rev".length());

                        int ncol = trackee.findCol(sourceColName);
                        if (ncol >= 0) {
                            columnNames.add(sourceColName);
                            columnValues.add(ftUtil.safeString(frs.getStringValue(colName)));
                        } else {
                            throw RevisionTrackingError
                                    .RETRIEVEREVISION_UNKNOWNCOLUMN(colName, getName());
                        }
                        // copy into table
                    } else if (colName.startsWith("url")) {
                        // Example: "urlurlbody" strips to "urlbody"; for an upload field the
                        // stored relative path is returned unchanged as the value, and the name is
                        // also added to uploadColNames.
                        String sourceColName = colName
                                .substring("url".length());

                        // process the upload columns..
                        if (trackee.fieldIsUpload(sourceColName)) {
                            uploadColNames.add(sourceColName);
                            columnNames.add(sourceColName);
                            columnValues.add(ftUtil.safeString(frs
                                    .getStringValue(colName)));
                        } else {
                            int colIndex;
                            if ((colIndex = trackee.findCol(sourceColName)) >= 0) {
                                // Text columns were stored as files: the file is read from this
                                // tracker's docbase and its content replaces the stored path, and
                                // an unreadable file throws RETRIEVEREVISION_NOFILE.
                                if (trackee.fieldIsText(colIndex)) {
                                    // copy column contents from a file in the
                                    // backup directory
                                    colValue = frs.getStringValue(colName);
                                    if (ftUtil.goodString(colValue)) {
                                        String filename = getDocBase() + colValue;
                                        if ((colValue = ftUtil
                                                .readFile(filename)) == null)
                                            throw RevisionTrackingError
                                                    .RETRIEVEREVISION_NOFILE(
                                                            retrieveRecord.m_strName,
                                                            filename, colName, getName());
                                    }

                                    columnNames.add(sourceColName);
                                    columnValues.add(ftUtil.safeString(colValue));
                                } else if (trackee.fieldIsBinary(colIndex)) {
                                    colValue = frs.getStringValue(colName);
                                    byte[] abData = null;
                                    if (ftUtil.goodString(colValue)) {
                                        String filename = getDocBase() + colValue;
                                        if ((abData = ftUtil
                                                .readByteFile(filename)) == null)
                                            throw RevisionTrackingError
                                                    .RETRIEVEREVISION_NOFILE(
                                                            retrieveRecord.m_strName,
                                                            filename, colName, getName());
                                    }

                                    columnNames.add(sourceColName);
                                    // An empty stored path gives ftMessage.zerolengthbytearray
                                    // rather than null for binary columns.
                                    columnValues.add(abData != null ? abData
                                            : ftMessage.zerolengthbytearray);
                                } else {
                                    throw RevisionTrackingError
                                            .RETRIEVEREVISION_COLUMNTYPE(colName, getName());
                                }
                            } else {
                                throw RevisionTrackingError
                                        .RETRIEVEREVISION_UNKNOWNCOLUMN(colName,
                                                getName());
                            }

                        }
                    } else if (!colName.equals(name())
                            && !colName.equals(asset())
                            && !colName.equals(versiondate())
                            && !colName.equals(versionnum())
                            && !colName.equals(lockedby())
                            && !colName.equals(createdby())
                            && !colName.equals(annotation())) {
                        // The bookkeeping columns fall through without action; any other column
                        // name is unexpected and aborts the retrieval.
                        throw RevisionTrackingError.RETRIEVEREVISION_UNKNOWNCOLUMN(
                                colName, getName());
                        // don't want to really do anything with current names and data section...
                    }
                }
            } catch (RevisionTrackingError e) {
                throw e;
            } catch (Exception e) {
                throw RevisionTrackingError.RETRIEVEREVISION_FETCHDATA(
                        retrieveRecord.m_strName, colName, getName());
            }
            // set up the list object result and return...

            RetrievedResultSet retrievedResultSet = new RetrievedResultSet(app,
                    columnNames,
                    getDocBase(),
                    columnValues, uploadColNames);
            return retrievedResultSet;
        }
    }

    /**
     * Writes a stored version back over the tracked row whose key equals the asset id. Serialized
     * types pass the stored string to the handler's revertTo and return. Other types rebuild a
     * parameter list of tracked column names from "rev" values and backup files, then replace the
     * tracked row in one call; a failed replace throws RESTORE_REPLACE.
     */
    void RestoreRecord(RevisionTrackingRecord restoreRecord, ftDBTable trackee)
            throws RevisionTrackingError {
        verified();
        restoreRecord.m_SelectBits.set(8);

        RTResultSet frs = QueryResults(restoreRecord, 1);
        if (frs.getRowCount() < 1) {
            FTValList whereParams = restoreRecord.GetWhereParams();
            String strWhere = where(whereParams).toString();
            String strOrder = restoreRecord.GetOrderString();
            throw RevisionTrackingError.RESTORE_NOASSET(restoreRecord.m_strAsset,
                    strWhere, strOrder, getName());
        }

        if (isDataSerialized(trackee.getName())) {
            // If reading the serialized value throws anything other than a RevisionTrackingError,
            // execution continues into the per-column restore below.
            try {
                String colValue = frs.getStringValue(serializedData());
                _restoreTo(ftUtil.safeString(colValue), trackee.getDocBase(),
                        trackee.getName(), restoreRecord.m_strAsset);
                return;
            } catch (RevisionTrackingError e) {
                throw e;
            } catch (Exception e) {
            }
        }

        // Rebuilt from the matched row so that its name and version number are available for error
        // messages and binary file names.
        restoreRecord = new RevisionTrackingRecord(frs);

        // looks like we found a version row at this point...
        // get an insert param list..

        String colName = null;

        FTValList restoreParams = new FTValList();
        trackee.getKey();
        try {
            for (Iterator iterator = frs.colnames().iterator(); iterator.hasNext(); ) {
                colName = (String) iterator.next();
                if (colName.startsWith("rev")) {
                    String sourceColName = colName.substring("rev".length());

                    trackee.findCol(sourceColName);
                    String colValue = frs.getStringValue(colName);
                    if (ftUtil.goodString(colValue)) {
                        restoreParams.setValString(sourceColName, colValue);
                    }
                } else if (colName.startsWith("url")) {
                    String sourceColName = colName.substring("url".length());
                    // Upload files go back under their original folder. The stored path begins
                    // with the same trackee/column prefix that TrackRecord built (e.g.
                    // "Article/urlbody/"); that prefix is cut off and the folder part of the rest
                    // becomes the subfolder. A stored path shorter than the prefix makes substring
                    // throw, which surfaces as RESTORE_FETCHDATA.
                    if (trackee.fieldIsUpload(sourceColName)) {
                        String colValue = frs.getStringValue(colName);

                        if (ftUtil.goodString(colValue)) {
                            String filename = getDocBase() + colValue;
                            byte[] pBuff = ftUtil.readByteFile(filename);
                            if (pBuff == null)
                                throw RevisionTrackingError
                                        .RESTORE_NOFILE(restoreRecord.m_strName,
                                                filename, colName, getName());

                            String subfolder = colValue;
                            String rtsubfolder = RevisionTrackingSubfolder(trackee, sourceColName) + File.separator;
                            subfolder = subfolder.substring(rtsubfolder.length());
                            subfolder = ftUtil.pathFromSpec(subfolder);
                            // The upload's file name is ftUtil.rawName of the full backup path, so
                            // the name TrackRecord stored, including the nextName version change,
                            // is reused.
                            SetUploadParams(restoreParams, sourceColName, pBuff, ftUtil.rawName(filename), subfolder);
                        }
                    } else {
                        int colIndex = trackee.findCol(sourceColName);
                        // Text content is read back from its backup file and restored as a plain
                        // string value.
                        if (trackee.fieldIsText(colIndex)) {
                            // copy column contents from a file in the
                            // backup directory
                            String colValue = frs.getStringValue(colName);

                            if (ftUtil.goodString(colValue)) {
                                String filename = getDocBase() + colValue;
                                String file = ftUtil.readFile(filename);
                                if (file == null)
                                    throw RevisionTrackingError
                                            .RESTORE_NOFILE(restoreRecord.m_strName,
                                                    filename, colName, getName());
                                restoreParams.setValString(sourceColName,
                                        file);
                            }
                        } else if (trackee.fieldIsBinary(colIndex)) {
                            // copy column contents from a file in the
                            // backup directory
                            String colValue = frs.getStringValue(colName);

                            if (ftUtil.goodString(colValue)) {
                                String filename = getDocBase() + colValue;
                                byte[] pBuff = ftUtil.readByteFile(filename);
                                if (pBuff == null)
                                    throw RevisionTrackingError
                                            .RESTORE_NOFILE(restoreRecord.m_strName,
                                                    filename, colName, getName());
                                // Binary values are restored as BLOB upload parameters, with the
                                // version number as the file name and no subfolder.
                                SetUploadParams(restoreParams, sourceColName,
                                        pBuff, restoreRecord.m_strVersionNum, null);
                            }
                        } else {
                            throw RevisionTrackingError
                                    .RESTORE_COLUMNTYPE(colName, getName());
                        }
                    }
                } else if (!colName.equals(name()) && !colName.equals(asset())
                        && !colName.equals(versiondate())
                        && !colName.equals(versionnum())
                        && !colName.equals(lockedby())
                        && !colName.equals(createdby())
                        && !colName.equals(annotation())) {
                    // don't want to really do anything with current names and data section...
                    throw RevisionTrackingError.RESTORE_UNKNOWNCOLUMN(colName,
                            getName());
                }
            }
        } catch (RevisionTrackingError e) {
            throw e;
        } catch (Exception e) {
            throw RevisionTrackingError.RESTORE_FETCHDATA(restoreRecord.m_strName,
                    colName, getName());
        }

        // do the replace
        if (!trackee.replaceRow(trackee.condition(trackee.getKey(), restoreRecord.m_strAsset, false), restoreParams))
            throw RevisionTrackingError.RESTORE_REPLACE(restoreParams,
                    trackee.getName());
    }

    private void _restoreTo(String s, String docBase, String name, String m_strAsset)
            throws RevisionTrackingError {
        // Hands the stored serialized string to the handler, which restores that asset using the
        // tracked table's docbase.
        listener.revertTo(_getICS(), s, docBase, name, m_strAsset);
    }

    // Delete the latest version of an asset...
    void DeleteRecord(RevisionTrackingRecord deleteRecord)
            throws RevisionTrackingError {
        // Removes one version row: the first row QueryRecord returns for deleteRecord, selected by
        // its name, the primary key. Which row comes first depends on the order the caller set in
        // the record; no match throws DELETE_NOREVISION.
        verified();

        //delete the latest version of an asset
        deleteRecord.m_SelectBits.set(1);
        // The asset id is saved first because deleteRecord is replaced by the query result, which
        // is null when nothing matched.
        String deleteAsset = deleteRecord.m_strAsset;

        // this should get us the latest asset
        deleteRecord = QueryRecord(deleteRecord);
        if (deleteRecord == null)
            throw RevisionTrackingError.DELETE_NOREVISION(deleteAsset, getName());

        // now actually delete the row...
        ConditionalExpression oConditionalExpression = condition(getKey(), deleteRecord.m_strName, false);
        if (!deleteRow(oConditionalExpression, true,true))
            throw RevisionTrackingError.DELETE_DELETE(oConditionalExpression.toString(), getName());
    }

    // Lock a version of an asset...
    void LockRecord(RevisionTrackingRecord lockRecord) throws RevisionTrackingError {
        // Sets the locker on the single version named by m_strName through the update parameters
        // the record builds; a failed update throws LOCK_UPDATE.
        verified();

        lockRecord.m_UpdateBits.set(5);
        FTValList updateParams = lockRecord.GetUpdateParams();
        if (!updateRow(condition(name(), lockRecord.m_strName, false), updateParams, "updaterow", true))
            throw RevisionTrackingError.LOCK_UPDATE(lockRecord.m_strName, getName(), lockRecord.m_strLocker);
    }

    // Unlock a version of an asset...
    void UnlockRecord(RevisionTrackingRecord unlockRecord)
            throws RevisionTrackingError {
        verified();

        // Unlocking writes the fixed locker value "DefaultReader" through the same update path
        // LockRecord uses.
        unlockRecord.m_strLocker = "DefaultReader";
        unlockRecord.m_UpdateBits.set(5);
        FTValList updateParams = unlockRecord.GetUpdateParams();
        if (!updateRow(condition(name(), unlockRecord.m_strName, false),
                updateParams, "updaterow", true))
            throw RevisionTrackingError
                    .UNLOCK_UPDATE(unlockRecord.m_strName, getName(), unlockRecord.m_strLocker);
    }

    // helper functions a high level execution of a set of parameters in the db....

    RTResultSet QueryResults(RevisionTrackingRecord queryRecord, int numResults) {
        // Runs a select on the tracker table described by queryRecord, returning at most
        // numResults rows (-1 for all), and serves repeated queries from the per-tracked-table
        // cache. The key is dsnKey of the table name, the where clause, the select list, the order
        // and the limit, so queries that differ in any of these get separate entries.
        verified();

        // get a where clause for this record...
        ConditionalExpression oConditionalExpression = where(queryRecord
                .GetWhereParams());
        // A version date narrows the query only when date ordering is also set, adding versiondate
        // <= the given value.
        if ((queryRecord.m_strVersionDate != null)
                && (queryRecord.m_bOrderDate != null)) {
            oConditionalExpression.add(new ComparisonCondition(versiondate(),
                    Operator.LESSTHANEQUAL, queryRecord.m_strVersionDate));
        }

        // selection column(s) and order string(s)
        String strSelect = queryRecord.GetSelectString();
        String strOrder = queryRecord.GetOrderString();

        // cache key built from the query...
        String key = dsnKey(getName()
                + oConditionalExpression.toString()
                + strSelect
                + strOrder
                + Integer.toString(numResults));

        RTResultSet rts = null;

        // get the hashtable out here...
        String qkey = qryhashKey + getTrackedName();
        // Lookup only: a missing region or hashtable, or an error on the hashtable path, is
        // treated as a miss and leads to a database read.
        if (rsCacheOverInCache) {
            LinkedCache qrycache = LinkedCacheProvider.INSTANCE.getCache(qkey);
            rts = qrycache != null ? (RTResultSet) qrycache.get(key) : null;
        } else {
            ftTimedHashtable qryhash = ftTimedHashtable.findHash(qkey);

            try {
                syncKillHash(qkey);

                // so now we just check to see if we got one...

                rts = qryhash != null ? (RTResultSet) qryhash.get(key) : null;
            } catch (Exception e) {
            }
        }

        // On a miss, the database result is wrapped in an RTResultSet and stored for later calls;
        // a hit returns the shared cached object itself.
        if (rts == null) {
            // this is an accessor so go ahead and create the
            // resultset to return from the database...
            IDBResult rs = selectTo(
                    oConditionalExpression,
                    strSelect,
                    false, null, strOrder, numResults,
                    null);

            rts = new RTResultSet(app, rs, numResults, this);

            // now add the entry into the query cache with a key
            // made from the query's select from and where clause...

            getCacheAbs(); // read the cache type and size
            getCacheSync();

            // cachetimeout is multiplied by 60 for the region and by 60*1000 for the hashtable;
            // for a value of 5 that gives 300 and 300000.
            if (rsCacheOverInCache) {
                CacheRegionConfig config = new CacheRegionConfigImpl(cachesize, false,
                        cachetimeout * 60, cachetimeout * 60, false, false, 0L);
                LinkedCache qrycache = LinkedCacheProvider.INSTANCE.createIfAbsent(qkey, config);
                if (qrycache != null)
                    qrycache.put(key, rts);
            } else {
                ftTimedHashtable qryhash = ftTimedHashtable.findHash(qkey);
                // create the hashtable timer here, if it's not a new one -- just use it
                if (qryhash == null && cachesize > 0) {
                    qryhash = ftTimedHashtable.getInstance(qkey, cachesize,
                            cachetimeout * 60 * 1000, !bCacheAbs, true);
                }

                // store the result set in the hashtable
                if (qryhash != null) {
                    qryhash.put(key, rts);
                }
            }
        }
        return rts;
    }

    void SetUploadParams(FTValList paramList, String param, byte[] bytes,
                         String filename, String subfolder) {
        // Fills the companion parameters of an upload column, each named by the column plus a
        // base-class suffix: file name, content type, byte count, optional subfolder and the BLOB
        // itself. The content type is always "text/plain", and bytes must be non-null because its
        // length is read.
        paramList.setValString(param + filedata(), filename);
        paramList.setValString(param + filetype(), "text/plain");
        paramList.setValInt(param + filesize(), bytes.length);
        if (ftUtil.goodString(subfolder)) {
            paramList.setValString(param + filefolder(), subfolder);
        }
        paramList.setValBLOB(param, bytes);
    }

    String RevisionTrackingSubfolder(ftDBTable trackee, String column) {
        // Folder for tracked files relative to the tracker docbase: the tracked table name, plus
        // the column name when one is given. RestoreRecord strips this prefix from stored upload
        // paths, so both methods must build it the same way.
        if (column == null) {
            return trackee.getName();
        } else {
            return trackee.getName() + File.separator + column;
        }
    }

    @Override
    public boolean updateDB() {
        // Compares the fixed column sizes against the limits createTable uses and recreates the
        // table if any is smaller, returning what recreate returns.
        boolean bBad = getColSize(name()) < app.intVarChar255();
        bBad |= getColSize(asset()) < app.intVarChar255();
        bBad |= getColSize(versiondate()) < 8;
        bBad |= getColSize(lockedby()) < 64;
        bBad |= getColSize(createdby()) < 64;
        bBad |= getColSize(annotation()) < app.intVarChar255();

        if (bBad)
            return recreate();
        return true;
    }

    @Override
    public void getLinkedCaches(List caches) {
        // Reports the same cache name QueryResults fills, so callers of getLinkedCaches see this
        // table's query cache.
        caches.add(qryhashKey + getTrackedName());
    }

    protected boolean updateTrackingInfo() {
        // Passes the tracked table's name, not this table's, to the base class along with true.
        return super.updateTrackingInfo(getTrackedName(), true);
    }
}
