/*
 * Wraps one database table for an application-logic object. It loads the table's column
 * definitions and shares them through a static cache, keyed by connection plus table name. It
 * builds SELECT text, WHERE fragments and condition expressions, and writes rows through an
 * IDBTable handle obtained from the app's data connection. Every write first stages column values
 * in setvalues and then calls AddRow, UpdateRow or DeleteRow; afterwards it clears the inherited
 * result cache. Upload columns store files under the table's doc base. Their names are reserved
 * while in use, and clearFilesFromList later deletes the files or only releases them, depending on
 * whether the row change succeeded.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBCol;
import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTable;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.RevisionTracking.RevisionTrackingEngine;
import COM.AldeNo.RevisionTracking.RevisionTrackingInfo;
import COM.AldeNo.Sql.ColumnElement;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.LikeCondition;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.TransactionalCacheHelper;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;
import com.fatwire.cs.core.uri.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance holds its own connection, table handle, grabbed flag and column-definition
 * reference. The definition caches and the file-name reservation table are static, so every
 * instance in the process shares them.
 */
public class ftDBTable extends FResultCacher {
    /**
     * ********************** private variables *****************
     */

    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");
    /**
     * Separate log categories cover query timing, file-name reservation and upload-file writes.
     * Each is checked for debug level before its message is built.
     */
    private static final Log log_time = LogFactory.getLog("com.fatwire.logging.cs.time");
    private static final Log log_sync = LogFactory.getLog("com.fatwire.logging.cs.sync");
    private static final Log filelog = LogFactory.getLog("com.fatwire.logging.cs.file");

    /**
     * Name of a second definition cache that clearTableDefs also empties; this class only looks it
     * up and never creates it.
     */
    public static final String mNativeHashName = "native-cached-catalogs";
    /**
     * Name of the shared table-definition cache, used both for the linked cache and for the timed
     * hashtable fallback.
     */
    public static final String mHashName = "cached-catalogs";
    /**
     * A select list of "*" is replaced with the explicit column list from the loaded definition
     * before the query is sent.
     */
    private static final String m_sAllColumns = "*";
    /**
     * whereString uses LIKE when the value contains a '%' and the equality operator otherwise.
     */
    private static final String SQLLike = " LIKE ";
    private static final String SQLEqual = " = ";
    protected static final int UnknownDBType = -1;

    /**
     * Obtained from the connection in getconn and released in ungrab; null until a connection has
     * been fetched.
     */
    private IDBTable iTable = null;
    /**
     * Set by tablePrepare and checked and reset by tableAddRow, so every tableAddRow needs its own
     * preceding tablePrepare.
     */
    private boolean iTablePrepared = false;

    /**
     * Null until ensureconn or getconn runs; ungrab resets it, so the next operation fetches a
     * connection again.
     */
    private IDBConn _dbcon = null;
    /**
     * Becomes true once grab has obtained a table handle; while it is set, grab returns
     * immediately without touching the database.
     */
    protected boolean grabbed;
    public static final int k64 = 0xffff;

    /* local table used for file name reservation; synchronize on it */
    private static final Hashtable fnameList = new Hashtable(500);
    /**
     * Operation codes passed as the type to setvalues and validateParam. updating2 selects
     * partial-update handling, where columns without a value are left alone or set to null.
     */
    protected static final int adding = 1;
    protected static final int updating = 2;
    protected static final int deleting = 3;
    protected static final int showing = 5;
    protected static final int updating2 = 7;
    /**
     * Separator used to split key lists, column lists, status choices and the updaterowNullColumns
     * list.
     */
    protected static final String comma = ",";
    /**
     * Maximum length that indexName allows for a generated index name once the simple form is too
     * long.
     */
    protected static final int indexNameLimit = 18;
    /**
     * Placeholder until the constructor stores the trimmed table name; renameTable and recreate
     * reassign it.
     */
    private String tableName = "??";

    /**
     * Either the shared read-only definition taken from the cache, or a private dbFields whose
     * bDefined stays false until grab fills it from the database.
     */
    private dbFields validCols;
    /**
     * Per-column flags reused across setvalues calls. They mark columns that received a value, or
     * that must not be nulled; the array only grows when a table has more columns than its length.
     */
    private boolean[] bNewData = null;

    /**
     * Read once at class load, this flag decides whether definitions live in the linked cache or
     * in the timed hashtable, for every instance.
     */
    private static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();

    /**
     * Declared after the flag it reads, so static initialization has already evaluated that flag;
     * the field stays null when the linked cache is inactive.
     */
    private static LinkedCache tableDefCache = _initLinkedCache();

    /**
     * Always created, but only consulted when the linked cache is inactive.
     */
    private static final ftTimedHashtable tableDefHash = ftTimedHashtable.getInstance(mHashName, -1, 1800000L, true, false);
    /**
     * Loaded lazily by getACL and reset by initmembers.
     */
    private Map theACL = null;

    Calendar lastDump = null;

    /**
     * docbase and sMetaData are fetched from the system info table on first use and then kept for
     * the life of the object.
     */
    protected String docbase = null;
    protected String sMetaData = null;
    /*************************************************************/

    static final int revColThreshold = 64;
    /**
     * csstatus marks the status column handled by the choice list. url and rev are the prefixes of
     * the revision-tracking column names.
     */
    public static final String csStatus = "csstatus";
    public static final String url = "url";
    public static final String rev = "rev";
    protected ftAppLogic app;
    protected IFTRequest iRequestObject;

    public boolean isGrabbed() {
        return grabbed;
    }

    /**
     * Runs during static initialization. It creates the region if absent, or fetches the existing
     * one, and assigns the field as well as returning it; the initializer then stores the same
     * value again.
     */
    private static LinkedCache _initLinkedCache() {
        if (rsCacheOverLinkedCache) {
            final CacheRegionConfig config = new CacheRegionConfigImpl(1000000, false, 1800L, 1800L, false, false, 0L);
            tableDefCache = LinkedCacheProvider.INSTANCE.createIfAbsent(mHashName, config, false);
            return tableDefCache;
        }
        return null;
    }

    /**
     * Triggers grab only while the definition is not yet loaded. A definition already shared by
     * another instance yields true even if this instance never connected.
     */
    public final boolean verified() {
        boolean result = true;

        if (!validCols.bDefined) {
            result = grab();
        }
        return (result);
    }

    /**
     * Clears the definitions of every table and connection, not just this one. Instances that
     * already hold a definition keep using it until regrab fetches a new one.
     */
    public static synchronized void clearTableDefs() {
        if (rsCacheOverLinkedCache) {
            tableDefCache.clear();
            final LinkedCache defCache = LinkedCacheProvider.INSTANCE.getCache(mNativeHashName);
            if (null != defCache) {
                defCache.clear();
            }
        } else {
            tableDefHash.clear();
            ftTimedHashtable nativeTableDefHash = ftTimedHashtable.findHash(mNativeHashName);
            if (nativeTableDefHash != null)
                nativeTableDefHash.clear();
        }
    }

    /**
     * Removes only this table's entry, under the same connection-qualified key that grab uses when
     * publishing it.
     */
    public void removeFromDefHash() {
        if (rsCacheOverLinkedCache) {
            tableDefCache.remove(dsnKey(getCacheableName()));
        } else {
            tableDefHash.remove(dsnKey(getCacheableName()));
        }
    }

    /**
     * Builds the transaction on the connection this object currently holds, passing along whether
     * debug logging is on.
     */
    public final IDBTrans createTrans() {
        return iRequestObject.CreateATransaction(_dbcon, log.isDebugEnabled());
    }

    /**
     * Index-based accessors take the zero-based position in definition order, the same order that
     * setvalues and htmlForm loop over.
     */
    protected boolean isBlob(final int i) {
        return validCols.isBlob(i);
    }

    /**
     * Returns null here, so keys() is empty, setvalues skips no key column, and htmlForm marks no
     * column with an asterisk.
     */
    public String getKey() {
        return null;
    }

    public String getColName(final int i) {
        return (validCols.get(i));
    }

    public final int getColSize(final int iIndex) {
        return validCols.getsize(iIndex);
    }

    public int getColType(final int i) {
        return validCols.gettype(i);
    }

    public int getColumnCount() {
        return validCols.size();
    }

    public boolean getColNull(final int i) {
        return validCols.getnull(i);
    }

    protected void setName(final String s) {
        tableName = s;
    }

    /**
     * Lower-cases the name when the app ignores table-name case, so "Items" and "items" share one
     * cache entry.
     */
    public String getCacheableName() {
        if (app.ignoreTblNameCase()) {
            return tableName.toLowerCase();
        }
        return tableName;
    }

    /**
     * Any exception from the lookup, such as for an unknown column name, is swallowed and reported
     * as -1.
     */
    public int getColSize(final String name) {
        try {
            return validCols.getsize(findCol(name));
        } catch (Exception ex) {
        }
        return -1;
    }

    /**
     * Returns a negative index for an unknown column; callers test for less than zero. The app's
     * forceLower setting governs matching.
     */
    public int findCol(final String name) {
        return validCols.getindex(name, app.forceLower());
    }

    public final boolean hasColumn(final String sName) {
        return validCols.getindex(sName, app.forceLower()) >= 0;
    }

    public final boolean hasUrlColumn() {
        return validCols.hasUrlColumn();
    }

    /**
     * Loaded once. If the system info lookup fails or returns null, the field stays null and the
     * lookup is retried on the next call. Failures are not logged for the SystemACL table itself.
     */
    public Map getACL() {
        if (theACL == null) {
            try {
                final ftSysInfo si = app.getSysInfo();
                if (si == null) {
                    log.error("SysInfo table not found - can't get info on " + getName());
                } else {
                    theACL = app.validateACL(si.getTableACL(getName()));
                }
            } catch (Exception e) {
                if (!"SystemACL".equals(getName()))
                    log.error("Exception getting acl for table " + getName(), e);
            }
        }
        return theACL;
    }

    /**
     * Fallback list of status choices, used when no cc.<table>CSState property is set; an empty
     * string yields no choices.
     */
    protected String defStatus() {
        return "";
    }

    public boolean fieldIsUpload(final String f) {
        return fieldIsUpload(findCol(f));
    }

    public boolean fieldIsUpload(final int iColumn) {
        return validCols.isUploadFile(iColumn);
    }

    public boolean fieldIsUploadMeta(final int iColumn) {
        return validCols.isUploadMeta(iColumn);
    }

    public static boolean isFieldUpload(final String f) {
        return ftUtil.isFieldUpload(f);
    }

    /**
     * ************************* constructor ****************************
     */
    public ftDBTable(final ftAppLogic app, final String tbl)
    {
        // The superclass receives the trimmed name and the app's result-cache configuration for
        // that same name.
        super(tbl.trim(), app.getFResultCacherConfig(tbl.trim()));
        this.app = app;
        this.iRequestObject = app.iRequestObject;
        tableName = tbl.trim();
        initmembers();
        cachesize = getCacheSize();
        cachetimeout = getCacheTimeout();
        getCacheAbs();
        getCacheSync();
        validCols = getDefinition();
    }

    /**
     * On a cache miss it returns a fresh dbFields with bDefined false; grab later loads the
     * columns and publishes them under the same key.
     */
    private final dbFields getDefinition() {
        dbFields result = null;

        if (rsCacheOverLinkedCache) {
            result = (dbFields) tableDefCache.get(dsnKey(getCacheableName()));
        } else {
            result = (dbFields) tableDefHash.get(dsnKey(getCacheableName()));
        }
        if (result == null) {
            // no shared table definition yet, so use a private copy
            result = new dbFields(app);
        }
        return result;
    }

    @Override
    protected final String dsnKey(final String key) {
        // System tables use the bare name, so all connections share one entry. Other tables are
        // prefixed with the current connection, e.g. connection "A" and table "Items" give
        // "AItems".
        return (systemt() ? key : app.currentConnection() + key);
    }

    protected void share(final ftAppLogic oftAppLogic) {
        app = oftAppLogic;
    }

    /**
     * Table-kind flags, all false in this class; foreign() disables status validation in
     * validateParam and shows the key in htmlForm.
     */
    public boolean systemt() {
        return false;
    }

    ;

    public boolean foreign() {
        return false;
    }

    ;

    public boolean tree() {
        return false;
    }

    ;

    public boolean object() {
        return false;
    }

    ;

    public boolean autoKey() {
        return false;
    }

    ;

    public boolean tempTable() {
        return false;
    }

    ;

    public boolean tempTree() {
        return false;
    }

    ;

    /**
     * True here, so seedSysInfo reports an info message when a new catalog is registered without a
     * storage folder.
     */
    protected boolean seedir() {
        return true;
    }

    /**
     * Suffixes appended to a column name to find companion request values. For column "image", the
     * original file name is read from "image_file" and the optional subfolder from "image_folder".
     */
    public static String filedata() {
        return "_file";
    }

    public static String filetype() {
        return "_type";
    }

    public static String filesize() {
        return "_size";
    }

    public static String filefolder() {
        return "_folder";
    }

    public boolean fieldIsStatus(final String f) {
        return (csStatus.equals(f));
    }

    /**
     * Type predicates compare the stored column type code with fixed values. fieldIsNumber covers
     * both the integer and long codes, while doubles are tested separately.
     */
    public final boolean fieldIsBinary(final int i) {
        return getColType(i) == 65;
    }

    public final boolean fieldIsText(final int i) {
        return getColType(i) == 30;
    }

    public final boolean fieldNullsAllowed(final int fnum) {
        return (getColNull(fnum));
    }

    public final boolean fieldIsDateTime(final int i) {
        return getColType(i) == 66;
    }

    public final boolean fieldIsInteger(final int i) {
        return getColType(i) == 3;
    }

    public final boolean fieldIsLong(final int i) {
        return getColType(i) == 4;
    }

    public final boolean fieldIsNumber(final int i) {
        return (fieldIsInteger(i) || fieldIsLong(i));
    }

    public final boolean fieldIsDouble(final int i) {
        return getColType(i) == 5;
    }

    /**
     * The value is cached only once it is non-null. An exception, such as a missing system info
     * table, is logged and null is returned, so the next call tries again.
     */
    public String getDocBase() {
        try {
            if (docbase == null) {
                final ftSysInfo si = app.getSysInfo();
                docbase = si.getDocBase(getName());
            }
        } catch (Exception ex) {
            log.error("Exception getting defdir for table " + getName(), ex);
        }
        return docbase;
    }

    /**
     * Exceptions are swallowed and null is returned; a null result is fetched again on the next
     * call.
     */
    public String getMetaData() {
        if (sMetaData == null) { /* if not, fetch it and return it */
            try {
                final ftSysInfo si = app.getSysInfo();
                sMetaData = si.getMetaData(getName());
            } catch (Exception ex) {
            }
        }
        return sMetaData;
    }

    /**
     * *********************** actions ***************************
     */
    private final String processUploadData(final String name, final FTVAL value, final FTValList input, final Collection aFile, final ftStatusCode estatus) {
        String result = null;
        final String base = getDocBase();

        // Without a configured doc base there is nowhere to store the file, so the column cannot
        // be posted.
        if (!ftUtil.goodString(base)) {
            app.dump("Error in configuration.Unable to post file:" + name);
            return null;
        }

        // The client's original name comes from "<column>_file". Only the part after the last
        // slash or backslash is kept, e.g. "C:\docs\a.txt" becomes "a.txt"; a name whose only
        // separator is at position 0 is kept whole.
        final String fname = name + filedata();
        String filename = input.getValString(fname);
        if (ftUtil.goodString(filename)) {
            int backslash = filename.lastIndexOf('\\');
            final int slash = filename.lastIndexOf('/');
            if (slash > backslash)
                backslash = slash;
            if (backslash > 0)
                filename = filename.substring(backslash + 1);
        }

        if (!ftUtil.goodString(filename)) {
            log.error("Unable to find variable " + fname + " during processing of upload data");
            return null;
        }

        // The subfolder is made OS-safe and given a trailing separator, so it can be prefixed
        // directly to the file name.
        String subfolder = input.getValString(name + filefolder());
        if (ftUtil.goodString(subfolder)) {
            subfolder = ftUtil.osSafeSpec(subfolder);
            if (!subfolder.endsWith(File.separator)) {
                subfolder += File.separator;
            }
        } else {
            subfolder = "";
        }

        final String raw = ftUtil.rawName(filename);
        String sFile = raw;

        // Counter passed to ftUtil.nextName to produce successive candidate names whenever the
        // current candidate is taken.
        int count = 0;
        int commaIndex;

        // With cs.urlfilerollup set to "true" and a comma in the name, the digits after the comma
        // continue the counter. For "photo,3.jpg", "3" is parsed, the first candidate uses 4 and
        // the counter moves to 5. A parse failure is logged and leaves the raw name and a counter
        // of 0.
        if ("true".equals(app.getProperty("cs.urlfilerollup")) && (commaIndex = filename.indexOf(',')) > -1) {
            try {
                String number = filename.substring(commaIndex + 1);
                commaIndex = number.indexOf('.');
                if (commaIndex > 0) {
                    number = number.substring(0, commaIndex);
                }
                count = Integer.parseInt(number) + 1;
                sFile = ftUtil.nextName(raw, count);
                ++count;
            } catch (Exception ex) {
                log.error("Exception processing upload file " + filename, ex);
            }
        }

        // Starting at RESERVE_USED keeps the loop going across candidates. It stops on success, or
        // when a reservation attempt returns RESERVE_FAILURE, which leaves result null.
        int iReserve = RESERVE_USED;
        while (true) {
            filename = ftUtil.fileName(base, subfolder + sFile);

            // Canonical-path check, so a folder or name containing ".." cannot place the file
            // outside the doc base; such a request ends the upload with null.
            if (!isWithinFolder(base, filename)) {
                log.error("Upload file " + filename + " for variable " + name + " is outside of the storage folder " + base);
                return null;
            }

            // Reservation is attempted only when no file of that name exists yet. An existing file
            // moves straight to the next candidate and keeps the previous reservation code.
            if (ftUtil.fileExists(filename) || (iReserve = reserveFileName(filename)) != RESERVE_SUCCESS) {
                sFile = ftUtil.nextName(raw, count);
                count++;
            } else {
                result = subfolder + sFile;
            }

            if (result != null || iReserve != RESERVE_USED)
                break;
        }
        if (result != null) { // success store the local version (relative to the local doc base)

            if (log.isDebugEnabled()) {
                log.debug("About to dump to upload data to file " + filename);
            }

            boolean writeresult = false;
            InputStream oInputStream = null;
            OutputStream oOutputStream = null;

            try {
                // A null stream leaves writeresult false, which is handled below as a write error.
                if ((oInputStream = value.getStream()) != null) {
                    try {
                        // Creates any missing folders of the target path before the output stream
                        // opens the file.
                        ftUtil.ensureFolder(ftUtil.pathFromSpec(filename));
                        oOutputStream = new FileOutputStream(filename);
                        writeresult = ftUtil.writeFile(oOutputStream, oInputStream);
                    } catch (Exception ex) {
                        log.error("Exception writing to file " + filename, ex);
                    }
                }
            } catch (Exception ex) {
                log.error("Exception getting stream for field " + name, ex);
            } finally {
                // Both streams are closed independently, so a failure closing one does not skip
                // the other.
                try {
                    if (oOutputStream != null)
                        oOutputStream.close();
                } catch (Exception ex) {
                }
                try {
                    if (oInputStream != null)
                        oInputStream.close();
                } catch (Exception ex) {
                }
            }

            // On a write failure the status is streamed back to the client when one was given, and
            // the name is released so another upload can use it.
            if (!writeresult) {
                log.error("File write error " + filename + " " + app.alias());

                if (estatus != null) {
                    estatus.setError(ftErrors.filenotwritten);
                    estatus.setReason("File write error " + filename);
                    estatus.setResult(false);
                    app.streamResult(estatus.getString());
                }
                unReserveFileName(filename);
                return null;
            }

            if (log.isDebugEnabled()) {
                log.debug("Upload file " + filename + " was written");
            }

            if (filelog.isDebugEnabled()) {
                filelog.debug("Upload file " + filename + " was written");
            }

            // A file that is missing after a reported successful write is released without setting
            // any status, and null is returned.
            if (!ftUtil.fileExists(filename)) {
                if (filelog.isDebugEnabled()) {
                    filelog.debug("Calling unReserveFileName for " + filename);
                }

                unReserveFileName(filename);
                return null;
            }
            aFile.add(filename);
        }
        return result;
    }

    /**
     * Appending a separator to the canonical base prevents a sibling with the same prefix from
     * matching, e.g. base "/data/up" does not contain "/data/upload/x". Canonicalization errors
     * count as outside.
     */
    private static boolean isWithinFolder(final String base, final String path) {
        try {
            String sBase = new File(base).getCanonicalPath();
            final String sPath = new File(path).getCanonicalPath();
            if (!sBase.endsWith(File.separator)) {
                sBase += File.separator;
            }
            return sPath.startsWith(sBase);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Releases the table handle and drops the connection but leaves the column definition in
     * place, so later calls reconnect lazily.
     */
    protected void ungrab() {
        grabbed = false;
        _dbcon = null;
        if (iTable != null) {
            iTable.Release();
            iTable = null;
        }
    }

    /**
     * Exceptions from ungrab are swallowed so teardown never throws.
     */
    public void destroy() {
        try {
            ungrab();
        } catch (Exception ex) {
        }
    }

    /**
     * Re-reads the definition from the shared cache before grabbing, so a clearTableDefs or a
     * newly published definition takes effect.
     */
    public final boolean regrab() {
        ungrab();
        validCols = getDefinition();
        return grab();
    }

    /**
     * Connects, and on the first grab of an undefined definition loads the column info, marks it
     * defined and publishes it to the shared cache. It returns whether a table handle was
     * obtained.
     */
    public boolean grab() {
        if (grabbed)
            return true;

        if (log.isTraceEnabled()) {
            log.trace("Attempt to locate information for table " + getName());
        }

        String config = null;
        // With several connections, a system table is read on the original connection. config
        // remembers the current connection's property files, which are restored afterwards; it
        // stays null when already on the original.
        if (systemt() && app.numConnections() > 1) {
            config = app.currentConnectionPropFiles();
            if (!app.currentConnection().equals(app.originalConnection())) {
                app.restoreOriginalConnection(false);
            } else {
                config = null;
            }
        }

        try {
            getconn();
            if (iTable != null) {
                if (!validCols.bDefined) {
                    if (log.isTraceEnabled()) {
                        log.trace("Load column information for table " + getName());
                    }

                    final Iterator it = iTable.getColumnInfo().iterator();
                    while (it.hasNext()) {
                        final IDBCol oIDBCol = (IDBCol) it.next();
                        // Column names are lower-cased here when the app forces lower case,
                        // matching how findCol looks them up.
                        validCols.put(app.forceLower() ? oIDBCol.GetName().toLowerCase() : oIDBCol.GetName(), oIDBCol.GetColType(), oIDBCol.GetColSize(), oIDBCol.ColAllowsNull());
                    }

                    validCols.bDefined = true;
                    // The read-only instance is the one stored in the field and published, so the
                    // shared definition is not the object that put() was called on.
                    validCols = validCols.getReadOnlyInstance();

                    if (rsCacheOverLinkedCache) {
                        tableDefCache.put(dsnKey(getCacheableName()), validCols);
                    } else {
                        tableDefHash.put(dsnKey(getCacheableName()), validCols);
                    }
                }
                grabbed = true;
            }
        } catch (Exception e) {
            log.error("Exception accessing table" + getName(), e);
        }
        if (config != null) {
            app.newConnectionInfo(config);
        }

        return grabbed;
    }

    public boolean allocateRow(final Map oMap) {
        return true;
    }

    public final boolean deleteRow(final ConditionalExpression oConditionalExpression, final boolean bDeleteIndirect) {
        return deleteRow(oConditionalExpression, bDeleteIndirect, false);
    }

    /**
     * Deletes the matching rows; the files of the deleted rows are removed when bDeleteIndirect is set.
     */
    public final boolean deleteRow(final ConditionalExpression oConditionalExpression, final boolean bDeleteIndirect, final boolean silent) {
        final Map oMap = hasUrlColumn() && bDeleteIndirect ? new HashMap() : null;
        boolean result = gather(oConditionalExpression, oMap, null);

        if (result) {
            result = deleteRow(oConditionalExpression, silent, null);
        }

        if (oMap != null) {
            clearFilesFromList(oMap.keySet(), result);
        }

        return result;
    }

    /**
     * A null or empty condition deletes nothing and returns false, so this method never issues an
     * unconditioned delete. A DeleteRow return of 0 means success.
     */
    public final boolean deleteRow(final ConditionalExpression oConditionalExpression, final boolean silent, final IDBTrans oIDBTrans) {
        boolean result = false;

        try {
            if ((oConditionalExpression != null) && !oConditionalExpression.isEmpty()) {
                iTable.AllocateTableRow();

                // The table is marked as written before the delete runs, on this object's
                // connection-qualified name.
                TransactionalCacheHelper.markTablesWrittenTo(dsnKey(getName()));
                result = (iTable.DeleteRow(oConditionalExpression, oIDBTrans) == 0);

                if (result) {
                    updateTrackingInfo(false);
                }
            }
        } catch (Exception ex) {
            log.error("Exception in deleting a row from table " + getName(), ex);
        }
        // The inherited result cache is dropped only after a successful delete.
        if (result) {
            killCacheHash();
        }
        return (result);
    }

    /**
     * This method clears the entire table and then removes all the files associated with the deleted rows.
     */
    public boolean clearTable() {
        boolean bRes = true;
        IDBResult oIDBResult = null;
        final Map oMap = new HashMap();
        final String sColumnList = whatlist();

        iTable.AllocateTableRow();

        try {
            if ((oIDBResult = iTable.SelectRow(null, sColumnList, false, null, null, -1, null)) != null) {
                if (oIDBResult.HasData()) {
                    // A null condition is stored with every recorded file, since no per-condition
                    // matching follows for a full clear.
                    final ConditionalExpression oConditionalExpression = null;

                    if (hasUrlColumn()) {
                        recordFilenamesInList(oIDBResult, getDocBase(), oConditionalExpression, oMap, true);
                    }
                }
            }
        } finally {
            if (null != oIDBResult) {
                oIDBResult.Release();
            }
        }

        if (execute("DELETE FROM " + getName())) {
            // remove the associated filenames
            clearFilesFromList(oMap.keySet(), true);
            killCacheHash();
        } else {
            log.error("Error deleting rows from table " + getName());
            clearFilesFromList(oMap.keySet(), false);
            bRes = false;
        }

        return bRes;
    }

    /**
     * Returns true only for a non-empty condition that matches at least one row. File names are
     * recorded and reserved only when the table has an upload column and a map is given. The
     * result set is released in all cases.
     */
    public final boolean gather(final ConditionalExpression oConditionalExpression, final Map oMap, final IDBTrans oIDBTrans) {
        boolean result = false;
        IDBResult oIDBResult = null;
        String sColumnList;

        try {
            if ((oConditionalExpression != null) && !oConditionalExpression.isEmpty()) {
                sColumnList = whatlist();
                iTable.AllocateTableRow();

                if ((oIDBResult = iTable.SelectRow(oConditionalExpression, sColumnList, false, null, null, -1, oIDBTrans)) != null) {
                    if (oIDBResult.HasData()) {
                        if (hasUrlColumn() && (oMap != null)) {
                            recordFilenamesInList(oIDBResult, getDocBase(), oConditionalExpression, oMap, true);
                        }

                        result = true;
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Exception in gather files from rows in table " + getName(), ex);
            return result;
        } finally {
            if (oIDBResult != null) {
                oIDBResult.Release();
            }
        }
        return result;
    }

    public final boolean insertRow(final FTValList input) {
        return insertRow(input, false);
    }

    /**
     * New upload files are collected during the insert. On failure they are deleted and released;
     * on success they are only released and stay on disk.
     */
    public final boolean insertRow(final FTValList input, final boolean silent) {
        final Collection asNewFile = hasUrlColumn() ? new ArrayList() : null;
        final boolean result = insertRow(input, silent, asNewFile, (IDBTrans) null);
        clearFilesFromList(asNewFile, !result);
        return result;
    }

    /**
     * @param silent
     * Do Not produce error messages
     */
    public final boolean insertRow(final FTValList input, final boolean silent, final Collection asNewFile, final IDBTrans oIDBTrans) {
        boolean result = false;

        try {
            if (setvalues(input, false, adding, new ftStatusCode(), null, asNewFile, /* mOldFile */null)) {
                TransactionalCacheHelper.markTablesWrittenTo(dsnKey(getName()));

                if (iTable.AddRow(oIDBTrans) != 0) {
                    if (!silent)
                        app.dump(" ERROR: Could not complete database request: addrow");
                } else {
                    result = true;
                }
            }
        } catch (Exception ex) {
            log.error("Exception inserting a row into table " + getName(), ex);
        }
        if (result) {
            killCacheHash();
        }
        return result;
    }

    /**
     * Old files are gathered first, and matching rows are deleted only if there are any. With no
     * match, result stays true and the call acts as a plain insert.
     */
    public final boolean replaceRow(final ConditionalExpression oConditionalExpression, final FTValList input) {
        boolean result = true;
        final Collection asNewFile = hasUrlColumn() ? new ArrayList() : null;
        final Map mOldFile = hasUrlColumn() ? new HashMap() : null;

        TransactionalCacheHelper.markTablesWrittenTo(dsnKey(getName()));

        if (gather(oConditionalExpression, mOldFile, null)) {
            result = deleteRow(oConditionalExpression, false, null);
        }

        if (result) {
            result = insertRow(input, false, asNewFile, null);
        }

        // New files are deleted if the replace failed, and old files are deleted only if it
        // succeeded; in every case both sets are released.
        clearFilesFromList(asNewFile, !result);

        if (mOldFile != null) {
            clearFilesFromList(mOldFile.keySet(), result);
        }

        if (result)
        {
            killCacheHash();
        }
        return result;
    }

    // may be overridden by subclasses
    public boolean allowUpdateRow(final FTValList val) {
        return false;
    }

    public final boolean updateRow(final ConditionalExpression oConditionalExpression, final FTValList input, final String cmd) {
        return updateRow(oConditionalExpression, input, cmd, false);
    }

    // updaterow sets all columns of the row; updaterow2 and touchrow leave columns
    // without a new value untouched unless they are listed in updaterowNullColumns.
    public final boolean updateRow(final ConditionalExpression oConditionalExpression, final FTValList input, final String cmd, final boolean silent) {
        final Collection asNewFile = hasUrlColumn() ? new ArrayList() : null;
        final Map mOldFile = hasUrlColumn() ? new HashMap() : null;
        boolean result;

        if (result = gather(oConditionalExpression, mOldFile, null)) {
            result = updateRow(oConditionalExpression, input, cmd, silent, asNewFile, mOldFile, null);
        }

        clearFilesFromList(asNewFile, !result);

        if (mOldFile != null) {
            clearFilesFromList(mOldFile.keySet(), result);
        }

        return result;
    }

    /**
     * "updaterow2" and "touchrow" select partial updating, and any other cmd selects a full
     * update. mOldFile lets setvalues drop files from the deletion list when a column keeps its
     * current file.
     */
    public boolean updateRow(final ConditionalExpression oConditionalExpression, final FTValList input, final String cmd, final boolean silent, Collection asNewFile, final Map mOldFile, final IDBTrans oIDBTrans) {
        boolean result = false;

        try {
            // An empty condition fails the request rather than updating every row.
            if (oConditionalExpression.isEmpty()) {
                if (!silent) {
                    app.dump(" Missing definition for " + getKey());
                    app.dump(" ERROR: Could not complete database request: " + cmd);
                }
            } else {
                final int type = (cmd.equals("updaterow2") || cmd.equals("touchrow")) ? updating2 : updating;
                if (result = setvalues(input, true, type, new ftStatusCode(), oConditionalExpression, asNewFile, mOldFile)) {
                    TransactionalCacheHelper.markTablesWrittenTo(dsnKey(getName()));
                    result = (iTable.UpdateRow(oConditionalExpression, oIDBTrans) == 0);

                    if (result) {
                        if (log.isDebugEnabled()) {
                            log.debug(cmd + " was complete");
                        }
                    } else if (!silent) {
                        app.dump(" ERROR: Could not complete database request: " + cmd);
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Exception updating row " + oConditionalExpression, ex);
        }

        if (result) {
            killCacheHash();
        }

        return result;
    }

    //UPDATE ROW / INSERT ROW HELPER
    private final void removeFiles(final ConditionalExpression oConditionalExpression, final String sColumn, final Map oMap) {
        final Iterator iterator = oMap.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry oEntry = (Map.Entry) iterator.next();
            final Object[] oObject = (Object[]) oEntry.getValue();

            if (oConditionalExpression == oObject[0]) {
                if (sColumn.equals(oObject[1])) {
                    unReserveFileName((String) oEntry.getKey());
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Stages one value per column in the table's row buffer for an add or update. It returns false
     * on an unknown column, a numeric or timestamp parse error, or an upload that could not be
     * stored.
     */
    private final boolean setvalues(final FTValList input, final boolean removeKey, final int type, final ftStatusCode estatus, final ConditionalExpression oConditionalExpression, final Collection uploads, final Map mOldFile) {
        String key, t, colname;
        List nullList = null;
        int colCount;
        String value;
        FTVAL valdata;
        boolean bDontDelete;

        try {
            if (iTable == null) {
                log.error("No database table object available for table " + getName());
            }

            // Allocating the row clears any values staged by an earlier operation before this
            // one's are set.
            iTable.AllocateTableRow();
            key = null;
            // For updates the key column is marked and skipped so it is not rewritten. The match
            // is against the whole getKey() string, so a key such as "a,b" matches no single
            // column.
            if (removeKey) {
                key = getKey();
            }
            // updaterowNullColumns is a comma list, e.g. "a,b". A list whose single entry is empty
            // counts as no list.
            if (type == updating2) {
                t = input.getValString("updaterowNullColumns");
                if (ftUtil.goodString(t)) {
                    nullList = ftUtil.arguments(t, comma);
                    if (nullList.size() == 1) {
                        t = (String) nullList.get(0);
                        if (ftUtil.emptyString(t)) {
                            nullList = null;
                        }
                    }
                }
            }
            colCount = validCols.size();

            if (bNewData == null || bNewData.length < colCount) {
                bNewData = new boolean[colCount];
            }

            for (int i = 0; i < colCount; i++) {
                colname = null;

                try {
                    colname = validCols.get(i);
                } catch (Exception ex) {
                    log.error("Exception getting database column information for column " + i + " in table " + getName(), ex);
                }

                bNewData[i] = false;
                if (ftUtil.goodString(colname)) {
                    // With a null list under partial updating, listed columns stay unmarked and
                    // may be set to null when no value arrives. Unlisted columns are marked, so
                    // checkSetToNull leaves them untouched.
                    if (type == updating2 && nullList != null) {
                        if (ftUtil.ItemInList(colname, nullList)) {
                            bNewData[i] = false; /* exclude from update */

                        } else {
                            bNewData[i] = true;
                        }
                    } else if (key != null) {
                        if (key.equals(colname)) {
                            bNewData[i] = true;
                            continue;
                        }
                    }

                    // The table's column numbers start at 1, so anything below 1 means the column
                    // is absent from the live table and the whole staging fails.
                    int col = iTable.GetColNum(colname);

                    if (col < 1) {
                        log.error("Column " + colname + " was not found in table " + tableName);
                        return false;
                    }

                    // Each type branch marks the column once a value is staged, and otherwise lets
                    // checkSetToNull decide whether to null it.
                    if (fieldIsBinary(i)) {
                        if (getBinaryData(input, colname, col)) {
                            bNewData[i] = true;
                        } else {
                            checkSetToNull(type, col, i);
                        }
                    } else if (fieldIsDouble(i)) {
                        try {
                            if (doDouble(i, type, col, colname, input)) {
                                bNewData[i] = true;
                            } else {
                                checkSetToNull(type, col, i);
                            }
                        } catch (Exception ex) {
                            log.error("Exception parsing numeric value " + input.getValString(colname) + " for column " + colname + " in table " + getName(), ex);
                            return false;
                        }
                    } else if (fieldIsNumber(i)) {
                        try {
                            if (doNumber(i, type, col, colname, input)) {
                                bNewData[i] = true;
                            } else {
                                checkSetToNull(type, col, i);
                            }
                        } catch (Exception ex) {
                            log.error("Exception parsing numeric value " + input.getValString(colname) + " for column " + colname + " in table " + getName(), ex);
                            return false;
                        }
                    } else if (fieldIsDateTime(i)) {
                        value = input.getValString(colname);

                        try {
                            value = validateParam(i, colname, value, type);

                            if (ftUtil.goodString(value)) {
                                // Timestamp.valueOf needs the "yyyy-mm-dd hh:mm:ss[.fffffffff]"
                                // form, e.g. "1997-10-01 14:35:59"; any other form throws and
                                // fails the staging.
                                iTable.SetInputValue(col, java.sql.Timestamp.valueOf(value));
                                bNewData[i] = true;
                            } else {
                                checkSetToNull(type, col, i);
                            }
                        } catch (Exception ex) {
                            log.error("Exception parsing timestamp value " + input.getValString(colname) + " for column " + colname + " in table " + getName(), ex);
                            return false;
                        }
                    } else if (fieldIsUpload(i)) {
                        // Under partial updating, a column marked before its value was examined is
                        // one the caller did not list for nulling, so its stored file is kept.
                        bDontDelete = (type == updating2 && bNewData[i]);
                        valdata = input.getVal(colname);

                        try {
                            value = null;
                            if (valdata != null) {
                                value = processUploadData(colname, valdata, input, uploads, estatus);
                            }
                            if (ftUtil.goodString(value)) {
                                iTable.SetInputValue(col, value);
                                bNewData[i] = true;
                            } else {
                                // An upload was supplied but could not be stored, so the status is
                                // reported and the whole staging fails.
                                if (valdata != null) {
                                    if (estatus != null) {
                                        estatus.setError(ftErrors.filenotwritten);
                                        estatus.setReason("File write error ");
                                        estatus.setResult(false);
                                        app.streamResult(estatus.getString());
                                    }
                                    // No upload was given during an update. A full update leaves
                                    // the column unstaged and keeps the old file. A partial update
                                    // nulls the column, and deletes the old file, only when the
                                    // column was not protected.
                                    return false;
                                } else if (type == updating || type == updating2) {
                                    // set upload value in db to null
                                    if (type != updating2 || (type == updating2 && !bDontDelete))
                                        checkSetToNull(type, col, i);

                                    if (mOldFile != null) {
                                        if (type != updating2 || (type == updating2 && bDontDelete)) {
                                            removeFiles(oConditionalExpression, colname, mOldFile);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Exceptions in upload handling are logged, and the loop continues
                            // with the next column.
                            log.error("Exception processing column " + colname + " in table " + getName(), ex);
                        }
                    } else if (fieldIsText(i)) {
                        if (getTextData(input, colname, col, i, type)) {
                            bNewData[i] = true;
                        } else {
                            checkSetToNull(type, col, i);
                        }
                    } else {
                        // A column of unrecognized type is logged and left unstaged.
                        log.error("Unknown data type in column " + colname + " in table " + getName());
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Exception in setting values for table " + getName(), ex);
            return false;
        }
        return true;
    }

    /**
     * Only has effect before the definition is loaded; entries added this way have size -1 and are
     * marked as not allowing nulls.
     */
    protected final void addColName(String c, final int type) {
        if (!validCols.bDefined) {
            if (app.forceLower()) {
                c = c.toLowerCase();
            }
            validCols.put(c, type, -1, false);
        }
    }

    /**
     * ************************ opclauses ****************************
     */
    public final String whereString(final String key, final String v) {
        String result = null;
        int iIndex;

        try {
            StringBuilder oStringBuffer = new StringBuilder(key);
            ensureCols();

            if ((iIndex = findCol(key)) < 0) {
                // try the column name without its qualifier
                if ((iIndex = key.indexOf('.')) > 0)
                    iIndex = findCol(key.substring(iIndex + 1));
            }

            if (v.indexOf('%') >= 0) {
                oStringBuffer.append(SQLLike);
            } else {
                oStringBuffer.append(SQLEqual);
            }
            oStringBuffer.append(literal(iIndex, v));
            result = oStringBuffer.toString();
        } catch (Exception ex) {
            log.error("Exception generating where clause for table " + getName(), ex);
        }
        return ftUtil.safeString(result);
    }

    /**
     * Same as the two-argument form, but a '%' leads to LIKE only when bAllowLike is set;
     * otherwise equality is used.
     */
    public final String whereString(final String key, final String v, final boolean bAllowLike) {
        String result = null;
        int iIndex;

        try {
            StringBuilder oStringBuffer = new StringBuilder(key);
            ensureCols();

            if ((iIndex = findCol(key)) < 0) {
                // try the column name without its qualifier
                if ((iIndex = key.indexOf('.')) > 0)
                    iIndex = findCol(key.substring(iIndex + 1));
            }

            if (bAllowLike && (v.indexOf('%') >= 0)) {
                oStringBuffer.append(SQLLike);
            } else {
                oStringBuffer.append(SQLEqual);
            }

            oStringBuffer.append(literal(iIndex, v));
            result = oStringBuffer.toString();
        } catch (Exception ex) {
            log.error("Exception generating where clause for table " + getName(), ex);
        }

        return ftUtil.safeString(result);
    }

    /**
     * Date values are substituted into cc.datepicture at "$date". Text values are trimmed, have
     * single quotes doubled ("O'Brien" becomes "O''Brien") and are substituted into
     * cc.stringpicture at "$string". Other types are just trimmed. A missing picture property
     * yields null.
     */
    public final String literal(final int index, final String value) {
        String result = null;

        ensureCols();
        if (fieldIsDateTime(index)) { //fieldIsDateTime

            final String sFormat = app.getProperty("cc.datepicture");

            if (ftUtil.goodString(sFormat)) {
                result = ftUtil.replaceString(sFormat, "$date", value);
            } else {
                log.error("Invalid or missing property cc.datepicture");
            }
        } //fieldIsDateTime
        else if (fieldIsText(index)) { //fieldIsText
            //quote enclosed string
            final String sFormat = app.getProperty("cc.stringpicture");

            if (ftUtil.goodString(sFormat)) {
                result = ftUtil.replaceString(sFormat, "$string", ftUtil.replaceAll(value.trim(), "'", "''")); //fieldIsText
            } else {
                log.error("Invalid or missing property cc.stringpicture");
            }
        } //fieldIsText
        else {
            //allow vanilla literals
            result = value.trim(); //allow vanilla literals
        }

        return result;
    }

    /**
     * Adds a LIKE condition when allowed and the value contains '%', and an equality condition
     * otherwise; it always returns true.
     */
    public final boolean condition(final ConditionalExpression oConditionalExpression, final String sKey, final String sValue, final boolean bAllowLike) {
        if (bAllowLike && (sValue.indexOf('%') >= 0)) {
            oConditionalExpression.add(new LikeCondition(sKey, true, sValue));
        } else {
            oConditionalExpression.add(new ComparisonCondition(sKey, Operator.EQUAL, sValue));
        }
        return true;
    }

    public final ConditionalExpression condition(final String sKey, final String sValue, final boolean bAllowLike) {
        final ConditionalExpression oConditionalExpression = new ConditionalExpression();
        return (condition(oConditionalExpression, sKey, sValue, bAllowLike) ? oConditionalExpression : null);
    }

    /**
     * Joins table and column with a dot, e.g. "Items" and "name" give "Items.name".
     */
    protected static final String qualified(final String sTable, final String sColumn) {
        return new StringBuilder(sTable).append('.').append(sColumn).toString();
    }

    protected final String qualified(final String sColumn) {
        return qualified(getName(), sColumn);
    }

    /**
     * Adds one condition per column with a non-empty value, taken from the list or, when the list
     * is null, from the request parameters. The result may be an empty expression.
     */
    public final ConditionalExpression where(final FTValList oFTValList) {
        ConditionalExpression result = new ConditionalExpression();
        int i;
        int count;
        String sName;
        String sValue;

        for (i = 0, count = getColumnCount(); (i < count) && (result != null); i++) {
            sName = getColName(i);
            sValue = (oFTValList == null ? app.param(sName) : oFTValList.getValString(sName));

            if (ftUtil.goodString(sValue)) {
                if (!condition(result, sName, sValue, true)) {
                    log.error("Could not generate where clause for column " + sName + " in table " + getName());
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Every listed column must exist and have a value, otherwise the whole result is null. A null
     * column list yields an empty expression.
     */
    public final ConditionalExpression where(final String sColumnList, final FTValList oFTValList) {
        ConditionalExpression result = new ConditionalExpression();
        String sName;
        String sValue;

        if (sColumnList != null) {
            for (final Iterator iterator = ftUtil.arguments(new ArrayList(), sColumnList, comma).iterator(); iterator.hasNext() && (result != null);) {
                sName = (String) iterator.next();

                if (hasColumn(sName)) {
                    sValue = (oFTValList == null ? app.param(sName) : oFTValList.getValString(sName));

                    if (ftUtil.goodString(sValue)) {
                        if (!condition(result, sName, sValue, true)) {
                            log.error("Could not generate where clause for column " + sName + " in table " + getName());
                            result = null;
                        }
                    } else {
                        log.error("No where clause value for column " + sName + " in table " + getName());
                        result = null;
                    }
                } else {
                    log.error("Invalid where clause column " + sName + " for table " + getName());
                    result = null;
                }
            } // end argument iterator
        }

        return result;
    }

    /**
     * ************************** primitives *******************************
     */
    public IDBResult doselect(String what, final String where, final String order, final int maxRows) {
        if (!validCols.bDefined) {
            if (log.isDebugEnabled()) {
                log.debug("Loading meta data for table " + getName());
            }

            grab(); // grab the meta data if needed so we can come up with a column list;

            if (!validCols.bDefined) {
                log.error("Unable to load meta data for table " + getName());
                return null;
            }
        }

        ensureconn();
        IDBResult rs = null;
        try {
            StringBuilder oStringBuffer = new StringBuilder();
            oStringBuffer.append("SELECT ");

            if (what == null) {
                what = m_sAllColumns;
            }

            what = convertedWhatList(what);
            oStringBuffer.append(what.trim());

            oStringBuffer.append(" FROM ");
            oStringBuffer.append(tableName);

            if (ftUtil.goodString(where)) {
                oStringBuffer.append(" WHERE ");
                oStringBuffer.append(where.trim());
            }

            if (ftUtil.goodString(order)) {
                oStringBuffer.append(" ORDER BY ");
                oStringBuffer.append(order.trim());
            }

            GregorianCalendar gcBefore = null;

            // Query time and count are added to the app's counters only while the timing log is at
            // debug level.
            if (log_time.isDebugEnabled()) {
                gcBefore = new GregorianCalendar();
            }

            // A static query null is passed for the transaction.
            rs = _dbcon.ExecuteQuery(oStringBuffer.toString(), null, maxRows);

            if (gcBefore != null) {
                final GregorianCalendar gcAfter = new GregorianCalendar();
                app.perfTimeSpentInQueries += ftUtil.deltaTime(gcBefore, gcAfter);
                ++app.perfNumberOfQueries;
            }
        } catch (Exception e) {
            log.error("Exception in query of table " + getName(), e);
        }

        return rs;
    }

    /**
     * Sends the statement through the DDL call, which this class also uses for DELETE and
     * INSERT...SELECT. Any exception yields false.
     */
    public final boolean execute(final String sSql) {
        boolean result = false;

        try {
            ensureconn();
            result = _dbcon.executeDDL(sSql);
        } catch (Exception ex) {
            log.error("Exception executing sql statement: " + sSql, ex);
        }

        return result;
    }

    /**
     * Returns the connection's DML result, or -1 when an exception occurs.
     */
    protected int executeDML(final String sql, final IDBTrans trans) {
        int result;

        try {
            ensureconn();
            result = _dbcon.executeDML(sql, trans);
        } catch (Exception ex) {
            log.error("Exception executing sql statement: " + sql, ex);
            result = -1;
        }

        return result;
    }

    public IDBResult doSQL(String sql, IDBTrans trans) {
        return doSQL(sql, trans, -1);
    }

    /**
     * Both an exception and a null result from the connection give null; only the exception is
     * logged at error level.
     */
    public IDBResult doSQL(String sql, IDBTrans trans, int maxRows) {
        IDBResult result;

        try {
            ensureconn();
            result = _dbcon.ExecuteQuery(sql, trans, maxRows);
            if (result == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Error on sql statement: " + sql);
                }
            }
        } catch (Exception ex) {
            log.error("Exception executing sql statement: " + sql, ex);
            result = null;
        }

        return result;
    }

    /**
     * A null column list means all defined columns; the result is null when no table handle is
     * available or the select throws.
     */
    public final IDBResult selectTo(final ConditionalExpression oConditionalExpression, final String sColumnList, final boolean bDistinct, final String sTable, final String sOrderBy, final int iMaxRows, final IDBTrans oIDBTrans) {
        IDBResult result = null;

        try {
            ensureconn();

            if (iTable != null) {
                iTable.AllocateTableRow();
                result = iTable.SelectRow(oConditionalExpression, ((sColumnList != null) ? sColumnList : whatlist()), bDistinct, sTable, sOrderBy, iMaxRows, oIDBTrans);
            }
        } catch (Exception ex) {
            log.error("Exception in query of " + tableName + " with where clause " + oConditionalExpression, ex);
        }
        return result;
    }

    /**
     * Drops run first, and adds run only if the drops succeeded. On failure the table's error code
     * goes to the app. All cached definitions are cleared afterwards, whatever the outcome.
     */
    public final boolean alterTable(final List oListAdd, final List oListDrop) {
        boolean result = true;
        ensureconn();

        if (!oListDrop.isEmpty()) {
            result = iTable.alterTable(false, oListDrop);
        }

        if (result && !oListAdd.isEmpty()) {
            result = iTable.alterTable(true, oListAdd);
        }

        if (!result) {
            final StringBuffer oStringBuffer = new StringBuffer();
            app.setError(iTable.GetLastError(oStringBuffer));
            log.error("Error " + app.getError() + " on attempt to alter table " + getName() + ": " + oStringBuffer);
        }

        // the cached table definitions are stale after an alter
        clearTableDefs();
        return result;
    }

    public boolean createTable(final List oList) {
        return createTable(oList, true);
    }

    /**
     * Refuses to create a table already registered as a catalog. Otherwise it checks the key
     * columns, runs CREATE TABLE, verifies the table by grabbing it, and registers it in system
     * info when asked. If registration fails, the new table is dropped again.
     */
    public boolean createTable(final List oList, final boolean addToSysCatalog) {
        boolean result = true;

        ensureconn();

        try {
            if (app.getSysInfo().IsCatalog(getName())) {
                final ftStatusCode estatus = new ftStatusCode();
                estatus.setCommand("createtable");
                estatus.setError(ftErrors.tableAreadyExists);
                estatus.setResult(false);
                estatus.setReason("Can't create existing " + getName());
                app.dump(estatus.getString());
                log.error("Can't create existing " + getName());
                app.setError(ftErrors.tableAreadyExists);
                result = false;
            } else
            {
                try {
                    // every key column must be among the column definitions
                    for (final Iterator iterator1 = keys().iterator(); iterator1.hasNext() && result;) {
                        final String sKey = (String) iterator1.next();

                        result = false;
                        for (final Iterator iterator2 = oList.iterator(); iterator2.hasNext() && !result;) {
                            final ColumnElement oColumnElement = (ColumnElement) iterator2.next();
                            result = oColumnElement.contains(sKey);
                        }
                    }

                    if (result) // create statement
                    {
                        TransactionalCacheHelper.markTablesWrittenTo(dsnKey(getName()));
                        result = _dbcon.executeDDL(this.createTableCreateCmd(oList));

                        if (result) {
                            // Grabbing loads and publishes the new definition, and ungrab then
                            // releases the handle so later calls reconnect.
                            if (grab()) {
                                ungrab();
                            } else {
                                result = false;
                                log.error("Can't grab newly created table " + getName());
                            }
                        }

                        if (result && addToSysCatalog) {
                            final ftSysInfo si = app.getSysInfo();
                            if (!seedSysInfo(si, this.getName(), ftSysInfo.typeFromTable(this), true)) {
                                deleteTable(false);
                                result = false;
                            }
                        }
                    } else {
                        log.error("Missing required key columns in creation of table " + getName());
                        app.dump("<br>\nMissing definitions for catalog fields.<br>\n");
                    }
                } catch (Exception e) {
                    log.error("Exception in creating table " + getName(), e);
                    result = false;
                }
            }

            ensureconn();
        } catch (Exception e) {
            log.error("Exception checking for existing table " + getName(), e);
            result = false;
        }
        return result;
    }

    /**
     * Drops the inherited result cache before the drop statement runs. After the drop it clears
     * every cached definition and removes the linked cache named by the connection-qualified table
     * name, even if the drop failed.
     */
    public boolean deleteTable(final boolean bRemoveFromSysCatalog) {
        boolean result = false;
        killCacheHash();
        try {
            ensureconn();
            TransactionalCacheHelper.markTablesWrittenTo(dsnKey(getName()));
            result = _dbcon.executeDDL("drop table " + tableName);

            if (result && bRemoveFromSysCatalog) {
                seedSysInfo(app.getSysInfo(), this.getName(), -1, false);
            }

            clearTableDefs();
            // drop the linked cache of the table as well
            LinkedCacheProvider.INSTANCE.removeCache(dsnKey(tableName));
        } catch (Exception ex) {
            log.error("Exception deleting table " + getName(), ex);
        }

        return result;
    }

    /**
     * Builds an HTML form for an action, with one labeled input per column, prefilled from the
     * first matching row when a condition is given.
     */
    public String htmlForm(final String action, final ConditionalExpression oConditionalExpression) {
        final StringBuffer tabledef = new StringBuffer();
        final FStringBuffer head = new FStringBuffer();
        IDBResult rs = null;
        boolean hasUpload = false;

        // these actions require a where clause, except selection which then builds a blank form
        if (action.equals("updaterow") || action.equals("deleterow") || action.equals("updaterow2") || action.equals("replacerow") || action.equals("getchildren") || action.equals("selectrow(s)")) {
            final String quote = "'";

            if (oConditionalExpression.isEmpty()) {
                if (action.equals("selectrow(s)") || action.equals("getchildren")) {
                    oConditionalExpression.clear(); // build blank form using default table info
                } else {
                    return (" Missing definition for " + quote + getKey() + quote);
                }
            }
        }

        // Adding a row cannot start from existing values, so a condition is rejected.
        if (!oConditionalExpression.isEmpty() && action.equals("addrow")) {
            return ("Can't preload values for add record<br>\nFailed to make form for " + getName() + ";" + "Syntax error");
        }

        if (!grab()) {
            return ("Unable to locate catalog information : " + Util.encode(getName()));
        }

        rs = selectTo(oConditionalExpression, null, false, null, null, 1, null);

        boolean failure = false;

        if (rs == null) {
            failure = true;
        }

        // An empty result fails only when a condition was given; with no condition the form is
        // built blank.
        if (rs != null && !rs.HasData() && !oConditionalExpression.isEmpty()) {
            failure = true;
        }

        if (failure) {
            if (rs != null) {
                rs.Release();
            }
            return (ftHTML.breakthis("No rows found matching input.") + "Failed to make form for " + getName());
        } // error

        try {
            // Widths per type are 8 for integers, 16 for doubles, 48 for dates and the column size
            // for text. A binary column reuses whatever width the previous column left.
            int size = 8;
            boolean foundcol;

            final Collection keys = keys();
            final int fcount = validCols.size();

            for (int fnum = 0; fnum < fcount; fnum++) {
                final String colname = validCols.get(fnum);
                final IDBCol col = rs.GetColInResultSet(colname);

                if (col == null) {
                    log.error("Unknown column " + colname + " in table " + getName());
                    rs.Release();
                    rs = null;
                    return ("Unable to locate catalog information :" + getName());
                }

                foundcol = true;
                String label = "";

                // Key columns get a leading "*" in their label.
                if (keys.contains(colname)) {
                    label += ("*&nbsp;");
                }

                if (fieldIsText(fnum)) {
                    size = col.GetColSize();
                    label += ("(text)");
                } //
                else if (fieldIsNumber(fnum)) {

                    size = 8;
                    label += ("(integer)");
                } //
                else if (fieldIsDouble(fnum)) {
                    size = 16;
                    label += ("(double)");
                } //
                else if (fieldIsDateTime(fnum)) {
                    final FStringBuffer bf = new FStringBuffer();
                    bf.append("(date/time)");
                    bf.append("&nbsp;");
                    bf.append("&nbsp;");
                    bf.append("[");
                    bf.append("1997-10-01 14:35:59");
                    bf.append("]");
                    label += bf.toString();
                    size = 48;
                } else if (fieldIsBinary(fnum)) { //fieldIsBinary
                    label += ("(binary)");
                    if (log.isDebugEnabled()) {
                        log.debug("Binary upload for column " + colname + " in table " + getName());
                    }

                } //fieldIsBinary
                else {
                    foundcol = false;
                    log.error("Unknown data type for column " + colname + " in table " + getName());
                } //

                if (foundcol) {
                    label = ("&nbsp;") + label + ("&nbsp;");

                    // makeField reports whether it emitted a file input; any such input makes the
                    // form multipart.
                    if (makeField(rs, colname, action, tabledef, label, size, !oConditionalExpression.isEmpty())) {
                        hasUpload = true;
                    }
                    tabledef.append("<br>\n");
                    tabledef.append("<br>\n");
                }
            } // end of column for loop

            tabledef.append("<hr>\n");
            makeFormButtons(action, tabledef);
            tabledef.append(ftHTML.endForm());

            head.append(tableName);

            String extra = null;
            if (hasUpload) {
                extra = ftHTML.multiPart();
            }
            String guid;

            // The form targets the tree handler for getchildren and the catalog handler for every
            // other action.
            if ("getchildren".equals(action)) {
                guid = "TreeManager";
            } else {
                guid = "CatalogManager";
            }

            head.append("<br>\n" + ftHTML.beginForm(guid, extra, app.cgipath()));
            head.append(ftHTML.hiddenVariable("tablename", tableName));
            head.append(ftHTML.hiddenVariable("_authkey_", app.getICS().GetSSVar("_authkey_")));

            if (foreign()) {
                final String tkey = this.getKey();
                if (ftUtil.goodString(tkey)) {
                    head.append("<br>\n");
                    head.append(ftHTML.hiddenVariable("tablekey", tkey));
                    head.append("Specified Catalog Key: ");
                    head.append(tkey);
                    head.append("<br>\n");
                    head.append("<br>\n");
                }
            }

            // The finally block still releases the result set after this return. On an exception
            // the partial field markup built so far is returned instead.
            return (head.toString() + tabledef.toString());
        } // end of row
        catch (Exception ex) {
            log.error("Exception creating an HTML form for table " + getName(), ex);
        } finally {
            if (rs != null) {
                rs.Release();
            }
        }
        return tabledef.toString();
    }

    //VALIDATEPARAM
    //this method is applied to any parameter that might receive a new value in the database;
    //a status value is translated to an official member of the choice list.
    protected String validateParam(int colnum, final String n, final String v, final int type) throws Exception {
        if (!foreign()) {
            if (csStatus.equals(n)) {
                final Vector vec = getStatusChoices();
                final int size = vec.size();

                for (int i = 0; i < size; i++) { /* iterate string items */

                    //get the next legal value
                    String property = (String) vec.elementAt(i);

                    if (v.equalsIgnoreCase(property)) {
                        return v;
                    }
                }
                for (int i = 0; i < size; i++) {
                    String property = (String) vec.elementAt(i);

                    if (!ftUtil.emptyString(property)) {
                        return property;
                    }
                }//set default
            } // end of if
        } // Not Foreign Table

        return (v);
    }

    /**
     * Reads at most one row and returns that column's value as a string, or null when nothing
     * matches or reading fails.
     */
    public String valueFromCol(final String sColumn, final ConditionalExpression oConditionalExpression) {
        String result = null;

        final IDBResult oIDBResult = selectTo(oConditionalExpression, sColumn, false, null, null, 1, null);

        try {
            if (oIDBResult != null) {
                if (oIDBResult.HasData()) {
                    final FResultSet oFResultSet = new FResultSet(app, oIDBResult, false, -1, this);
                    result = oFResultSet.getStringValue(sColumn);
                    oFResultSet.flush();
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (oIDBResult != null) {
                oIDBResult.Release();
            }
        }

        return result;
    }

    //SEEDSYSINFO
    public boolean seedSysInfo(final ftSysInfo si, final String tblname, final int systemstate, final boolean add) {
        final String defdir = app.param("uploadDir");
        final String acl = ftUtil.safeString(app.param("aclList"));
        final String metaData = app.param("metadata");

        return seedSysInfo(si, tblname, systemstate, defdir, acl, metaData, add);
    }

    /**
     * Does nothing unless this table can be grabbed. Adding inserts one system info row; removing
     * deletes rows by exact equality on the table name, so '%' in a name is not treated as a
     * pattern.
     */
    private final boolean seedSysInfo(final ftSysInfo si, final String tblname, final int systemstate, final String sFolder, final String sAcl, final String sMeta, final boolean add) {
        boolean result = false;

        if (grab()) {
            if (add) {
                final FTValList list = new FTValList();
                list.setValString(ftSysInfo.tablename(), tblname);

                if (seedir() && !ftUtil.goodString(sFolder)) {
                    app.dump("INFO: No default storage folder indicated for: " + tblname + "<br>\n");
                }

                list.setValString(ftSysInfo.defaultDir(), ftUtil.safeString(sFolder));
                list.setValString(ftSysInfo.systemTable(), ftSysInfo.stringFromState(systemstate));
                list.setValString(ftSysInfo.acl(), sAcl);

                if (ftUtil.goodString(sMeta)) {
                    // Metadata is stored only when the system info table reports a type for its
                    // metadata column; otherwise the missing column is logged and the row is
                    // inserted without it.
                    if (si.getColType(si.findCol(ftSysInfo.metadata())) != -1)
                        list.setValString(ftSysInfo.metadata(), sMeta);
                    else
                        log.error("Missing metadata column in SystemInfo table");
                }

                if (si.grab()) {
                    if (!si.insertRow(list, true)) {
                        app.dump("ERROR: Unable to initialize system info for new catalog.");
                    } else {
                        result = true;
                    }
                }
            } else {
                result = si.deleteRow(condition(ftSysInfo.tablename(), tblname, false), false, false);
            }
        }

        return result;
    }

    /**
     * The delete form adds a checkbox for removing uploaded files. The getchildren form adds a
     * depth field and submits with the select button. Unrecognized actions add no button.
     */
    void makeFormButtons(final String action, final StringBuffer bf) {
        if (action.equals("addrow")) {
            bf.append(ftHTML.button("addrow"));
        } else if (action.equals("updaterow")) {
            bf.append(ftHTML.button("updaterow"));
        } else if (action.equals("updaterow2")) {
            bf.append(ftHTML.button("updaterow2"));
        } else if (action.equals("replacerow")) {
            bf.append(ftHTML.button("replacerow"));
        } else if (action.equals("deleterow")) {
            bf.append(ftHTML.checkbox("Delete uploaded file(s)", "yes"));
            bf.append(ftHTML.button("deleterow"));
        } else if (action.equals("selectrow(s)")) {
            bf.append(ftHTML.button("selectrow(s)"));
        } else if (action.equals("getchildren")) {
            bf.append(ftHTML.textEntry("depth", "getchildren", "", 8));
            bf.append("<br>\n");
            bf.append(ftHTML.button("selectrow(s)"));
        }
    }

    //HELPER MAKEFIELD
    protected boolean makeField(final IDBResult rs, final String colname, final String action, final StringBuffer tabledef, String label, final int size, final boolean bHasKey) {
        String value = "";
        Vector n, v;
        int i, sz, index;
        boolean isUpload = false;

        final int colnumber = findCol(colname);
        final FResultSet frs = new FResultSet(app, rs, false, -1, this);

        if (fieldIsStatus(colname)) { // on csStatus
            n = new Vector(4);
            v = new Vector(4);
            tabledef.append(colname).append(":").append("<br>\n");

            Vector choices = getStatusChoices();
            sz = choices.size();

            for (i = 0; i < sz; i++) {
                final String c = (String) choices.elementAt(i);
                n.addElement(c.toLowerCase());
                v.addElement(c);
            }
            value = ("");
            if (bHasKey) {
                try {
                    value = frs.getStringValue(colname);
                } catch (Exception ex) {
                    log.error("Exception getting value for column " + colname + " in table " + getName(), ex);
                }
            }

            tabledef.append(ftHTML.choiceBox(n, v, colname, value.toLowerCase(), 1, action.equals("selectrow(s)") || action.equals("getchildren")));
        } // on csStatus
        else if (fieldIsBinary(colnumber)) {
            if (action.equals("addrow") || action.equals("updaterow") || action.equals("updaterow2") || action.equals("replacerow")) {
                tabledef.append(colname).append(":").append("<br>\n");
                tabledef.append(ftHTML.multipart(label, colname, "binary filename"));
                isUpload = true;
            }
        } else if (fieldIsUpload(colname)) {
            if (action.equals("addrow") || action.equals("replacerow") || action.equals("updaterow2") || action.equals("updaterow")) {
                label = colname + " (upload):";
                isUpload = true;
                tabledef.append(ftHTML.multipart(label, colname, "filename"));
                tabledef.append(ftHTML.textEntry(colname + " sub folder(optional)", colname + filefolder(), "", 33));
                tabledef.append("<br>\n");
            }
        } else { // on not csStatus
            if (bHasKey) {
                try {
                    value = frs.getStringValue(colname);
                } catch (Exception ex) {
                    log.error("Exception getting value for column " + colname + " in table " + getName(), ex);
                }

                index = findCol(colname);

                try {
                    // The showing code passes the value through the same status normalization used
                    // on writes, so an unknown status is shown as the first choice.
                    value = validateParam(index, colname, value, showing);
                } catch (Exception ex) {
                    log.error("Exception validating value " + value + " for column " + colname + " in table " + getName(), ex);
                }
            }

            value = ftUtil.safeString(value);
            label = colname + (" ") + label;
            tabledef.append(ftHTML.textEntry(label, colname, value, size));
        } // on not csStatus
        frs.flush();
        return isUpload;
    }

    /**
     * Loads the definition if it is missing; otherwise it only makes sure a connection is held.
     */
    protected final void ensureCols() {
        // load the table definition if it is not there yet, otherwise just make sure of the connection
        if (!validCols.bDefined) {
            if (log.isDebugEnabled()) {
                log.debug("Column check required load of meta data for table " + getName());
            }

            grab();
        } else {
            ensureconn();
        }
    }

    /**
     * Appends the SQL type and prefixed name of a revision-tracking column. Uploads and binaries
     * become url columns of the app's 255 varchar size. Scalars become rev columns of the matching
     * type. Text is sized by width: width 100 gives a url column, width 40 gives "rev" plus the
     * name as varchar(40). Unknown types and exceptions return false.
     */
    public boolean trackingSQLFromCol(final int colIndex, final StringBuffer colName, final StringBuffer colSQL) {
        final String colname = getColName(colIndex);
        int colsize;

        try {
            if (fieldIsUpload(colIndex)) {
                colSQL.append(ftSchemaMap.getVarChar(app.intVarChar255())).append(ftSchemaMap.getNull());
                colName.append(url).append(colname);
                return true;
            }
            if (fieldIsBinary(colIndex)) {

                colSQL.append(ftSchemaMap.getVarChar(app.intVarChar255())).append(ftSchemaMap.getNull());
                colName.append(url).append(colname);
                return true;
            }
            if (fieldIsDateTime(colIndex)) {
                colSQL.append(ftSchemaMap.getTimestamp()).append(ftSchemaMap.getNull());
                colName.append(rev).append(colname);
                return true;
            }
            if (fieldIsInteger(colIndex)) {
                colSQL.append(ftSchemaMap.getInteger()).append(ftSchemaMap.getNull());
                colName.append(rev).append(colname);
                return true;
            }
            if (fieldIsLong(colIndex)) {
                colSQL.append(ftSchemaMap.getBigInt()).append(ftSchemaMap.getNull());
                colName.append(rev).append(colname);
                return true;
            }
            if (fieldIsDouble(colIndex)) {
                colSQL.append(ftSchemaMap.getDouble()).append(ftSchemaMap.getNull());
                colName.append(rev).append(colname);
                return true;
            }
            if (!fieldIsText(colIndex)) {
                return false;
            }
            // ordinary text field; large ones are tracked as a url column
            colsize = iTable.GetColSize(colname);
            if (colsize > revColThreshold) {
                colSQL.append(ftSchemaMap.getVarChar(app.intVarChar255())).append(ftSchemaMap.getNull());
                colName.append(url).append(colname);
            } else {
                colSQL.append(ftSchemaMap.getVarChar(colsize)).append(ftSchemaMap.getNull());
                colName.append(rev).append(colname);
            }

            return true;
        } //try
        catch (Exception e) {
            return false;
        }
    }

    public String sqlFromCol(final String sName) {
        return sqlFromCol(sName, true);
    }

    // Creates a String with the SQL datatype of the column and its key or null constraint.
    public final String sqlFromCol(final String sName, final boolean bIncludeKeys) {
        String sql = null;

        try {
            final int index;

            if ((index = findCol(sName)) >= 0) {
                if (fieldIsUpload(index)) {
                    sql = ftSchemaMap.getVarChar(app.intVarChar255());
                } else if (fieldIsBinary(index)) {
                    sql = ftSchemaMap.getBinary(getColSize(index));
                } else if (fieldIsDateTime(index)) {
                    sql = ftSchemaMap.getTimestamp();
                } else if (fieldIsInteger(index)) {
                    sql = ftSchemaMap.getInteger();
                } else if (fieldIsLong(index)) {
                    sql = ftSchemaMap.getBigInt();
                } else if (fieldIsDouble(index)) {
                    sql = ftSchemaMap.getDouble();
                } else if (fieldIsText(index)) {
                    sql = ftSchemaMap.getVarChar(getColSize(index));
                }
            } else {
                log.error("No such column as " + sName + " in table " + getName());
            }

            if (sql == null) {
                throw new Exception("Unknown Catalog column type");
            }

            if (bIncludeKeys && keys().contains(sName)) {
                sql += (' ' + ftSchemaMap.getPrimaryKey());
            } else if (!getColNull(index)) {
                sql += (' ' + ftSchemaMap.getNotNull());
            } else {
                sql += (' ' + ftSchemaMap.getNull());
            }
        } catch (Exception ex) {
            log.error("Exception creating table info hint for column " + sName + " in table " + getName(), ex);
        }
        return sql;
    }

    /**
     * Joins table, key and "_idx", with commas turned into underscores; "items" and "a,b" give
     * "items_a_b_idx". Beyond 18 characters the key is replaced by the absolute value of its hash
     * code and the result is cut to 18; e.g. "customers" with a 9-digit hash gives 22 characters,
     * trimmed to the first 18.
     */
    private String indexName(String sKeyname) {
        String name = this.getName();

        if (sKeyname.indexOf(',') > -1) {
            sKeyname = sKeyname.replace(',', '_');
        }
        String index = name + "_" + sKeyname + "_idx";
        if (index.length() > indexNameLimit) {
            int hash = sKeyname.hashCode();
            if (hash < 0)
                hash = -hash;
            index = name + Integer.toString(hash) + "_idx";
            final int cut = index.length() - indexNameLimit;
            if (cut > 0) {
                if (cut > name.length()) {
                    hash = index.hashCode();
                    if (hash < 0)
                        hash = -hash;
                    index = Integer.toString(hash);
                }
                index = index.substring(0, indexNameLimit);
            }
        }
        return index;
    }

    // keyname is a comma separated list of the columns to index
    public boolean createIndex(final String keyname, final boolean bUnique) {
        return iTable.createIndex(indexName(keyname), ftUtil.arguments(new ArrayList(), keyname, comma), bUnique);
    }

    /**
     * The index name is derived from indexname, while the column list comes from keyname.
     */
    public boolean createIndex(final String indexname, final String keyname, final boolean bUnique) {
        return iTable.createIndex(indexName(indexname), ftUtil.arguments(new ArrayList(), keyname, comma), bUnique);
    }

    /**
     * The name must be the same string used to create the index, so that indexName derives the
     * same database name.
     */
    public boolean deleteIndex(final String indexname) {
        return iTable.dropIndex(indexName(indexname));
    }

    private String convertedWhatList(String what) {
        if (m_sAllColumns.equals(what)) {
            what = whatlist();
        }
        return what;
    }

    public final String whatlist() {
        ensureCols(); // if we haven't inventoried yet then grab
        return validCols.columnList();
    }

    /**
     * Reservation outcomes: success, name already taken (try another name) and failure
     * (processUploadData stops searching).
     */
    private final int RESERVE_SUCCESS = 0;
    private final int RESERVE_FAILURE = -1;
    private final int RESERVE_USED = 1;

    // Reserves a file name, with file locks when a sync key is configured, otherwise in the local table.
    private final int reserveFileName(final String name) {
        int result = RESERVE_SUCCESS;

        final String server = app.getSyncKey();

        if (ftUtil.goodString(server)) {
            if (log_sync.isDebugEnabled()) {
                log_sync.debug("Reserving file name " + name + " for table " + getName());
            }
            switch (ftFileLock.lockFileName(name, true)) {
                case ftFileLock.FILELOCKALREADYLOCKED: {
                    if (log_sync.isDebugEnabled()) {
                        log_sync.debug("File locked on reserve of file name " + name + " for table " + getName());
                    }
                    result = RESERVE_USED;
                }
                break;

                case ftFileLock.FILELOCKSUCCESS: {
                    if (log_sync.isDebugEnabled()) {
                        log_sync.debug("Successfully reserved file name " + name + " for table " + getName());
                    }
                }
                break;

                default: {
                    if (log_sync.isDebugEnabled()) {
                        log_sync.error("Could not reserve file name " + name + " for table " + getName());
                    }
                    result = RESERVE_FAILURE;
                } break;
            } // switch on error
        }
        // This is the local implementation, just synchronize on the fn list
        else {
            synchronized (fnameList) {
                if (fnameList.get(name) == null) {
                    fnameList.put(name, ftUtil.getContextId());
                } else {
                    result = RESERVE_USED;
                }
            }
        }

        return (result);
    }

    // Releases a reserved file name; locally only the reserving context is expected to do so.
    private final void unReserveFileName(final String name) {
        final String server = app.getSyncKey();

        if (ftUtil.goodString(server)) {
            switch (ftFileLock.lockFileName(name, false)) {
                case ftFileLock.FILELOCKSUCCESS: {
                    if (log_sync.isDebugEnabled()) {
                        log_sync.debug("Unreserved file " + name + " for table " + getName());
                    }
                }
                break;

                default: {
                    log_sync.error("Unable to release lock on file " + name + " for table " + getName());
                }
                break;
            }
        } else // local implementation
        {
            synchronized (fnameList) {
                final Integer contextId = (Integer) fnameList.remove(name); // unlock name

                if (!ftUtil.getContextId().equals(contextId)) {
                    log_sync.error("The wrong thread unreserved file " + name + " for table " + getName());
                }
            }
        }
    }

    //RECORDFILENAMESINLIST

    public final void recordFilenamesInList(final IDBResult oIDBResult, final String sBase, final Collection oCollection, final boolean bReserve) {
        final Map oMap = new HashMap();
        this.recordFilenamesInList(oIDBResult, sBase, new ConditionalExpression(), oMap, bReserve);
        oCollection.addAll(oMap.keySet());
    }

    /**
     * Walks every row and every column, numbered from 1. Non-empty upload values are resolved
     * under the base, and only files that exist are recorded. With bReserve set, only names
     * reserved successfully here are kept, so files another caller holds are left out. Each map
     * entry stores the condition and column for removeFiles. Exceptions give false.
     */
    private final boolean recordFilenamesInList(final IDBResult oIDBResult, final String sBase, final ConditionalExpression oConditionalExpression, final Map oMap, final boolean bReserve) {
        boolean result = true;

        try {
            if (oIDBResult.HasData()) {
                final int fcount = oIDBResult.GetNumCols();

                do {
                    for (int i = 1; i <= fcount; i++) {
                        String data = oIDBResult.GetColName(i);

                        if (app.forceLower()) {
                            data = data.toLowerCase();
                        }

                        if (fieldIsUpload(data)) {
                            String value = oIDBResult.GetColumnValueString(data);

                            if (ftUtil.goodString(value)) {
                                value = ftUtil.fileName(sBase, value);

                                if (ftUtil.fileExists(value)) {
                                    if (!bReserve) {
                                        oMap.put(value, new Object[]{oConditionalExpression, data});
                                    } else if (reserveFileName(value) == RESERVE_SUCCESS) {
                                        oMap.put(value, new Object[]{oConditionalExpression, data});
                                    }
                                }
                            }
                        }
                    }
                } while (oIDBResult.NextRow());
            }
        } catch (Exception ex) {
            log.error("Exception recording file names for table " + getName(), ex);
            result = false;
        }

        return result;
    }

    // CLEARFILESFROMLIST
    // unreserves the listed files and deletes them from disk if deleteFile is set
    public final void clearFilesFromList(final Collection v, final boolean deleteFile) {
        if (v != null) {
            try {
                for (final Iterator iterator = v.iterator(); iterator.hasNext();) {
                    final String fname = (String) iterator.next();
                    final File f = new File(fname);
                    try {
                        if (deleteFile) {
                            f.delete();
                        }
                    } catch (Exception ex) {
                        log.error("Exception deleting file " + fname, ex);
                    }
                    unReserveFileName(fname);
                }
                v.clear();
            } catch (Exception ex) {
                log.error("Exception deleting files for table " + getName(), ex);
            }
        }
    }

    /**
     * The property is "cc.<table>CSState", e.g. "cc.ItemsCSState" for table "Items", split on
     * commas; without it, defStatus() supplies the list.
     */
    Vector getStatusChoices() {
        String property = "cc." + getName() + "CSState";
        property = app.getProperty(property);
        if (!ftUtil.goodString(property)) {
            property = defStatus();
        }
        return ftUtil.arguments(property, comma);
    }

    public boolean updateDB() {
        return true;
    }

    //RENAMETABLE
    public final boolean renameTable(final String sName) throws Exception {
        boolean result = false;

        ensureconn();

        // remember
        final ftSysInfo oftSysInfo = app.getSysInfo();
        final String sFolder = oftSysInfo.getDocBase(getName());
        final String sAcl = oftSysInfo.getTableACL(getName());
        final int iType = oftSysInfo.getTableState(getName());
        final String sMeta = oftSysInfo.getMetaData(getName());

        // alter
        final FStringBuffer buffer = new FStringBuffer(app.getProperty("cc.rename"));

        if (buffer.length() > 0) {
            buffer.replaceAll("%1", getName());
            buffer.replaceAll("%2", sName);

            try {
                if (result = _dbcon.executeDDL(buffer.toString()))
                {
                    seedSysInfo(oftSysInfo, this.getName(), -1, false); // remove current
                    tableName = sName;
                    seedSysInfo(oftSysInfo, sName, iType, sFolder, sAcl, sMeta, true); // add new
                    clearTableDefs(); // need to clear out old definition cache
                }
            } catch (Exception ex) {
                log.error("Exception during rename of table " + getName(), ex);
            }

            return result;
        }

        throw new Exception(" Missing definition for cc.rename");

    }

    //RECREATE

    protected boolean recreate() {
        boolean result = false;
        IDBResult rs = null;
        FResultSet frs = null;

        try {
            String tnamesave;
            final String tname = getName();

            // The full select is taken only so graboldrows can read the old column names before
            // the result is released.
            rs = selectTo(null, m_sAllColumns, false, null, null, -1, null); // get contents of present table

            if (rs != null) {
                frs = graboldrows(rs); // grab the old rows and their column names
                rs.Release();
                rs = null;
            }

            // Candidates are tried in order, "txItems", then "tx2Items", "tx3Items" and so on,
            // each probed by grabbing a throwaway instance.
            int i = 2;

            tnamesave = "tx" + tname;
            do {
                // find a free name for the old table
                final ftDBTable dbt = new ftDBTable(app, tnamesave);
                boolean bExistsInDb = dbt.grab();
                dbt.destroy();

                if (!bExistsInDb) {
                    break;
                }

                tnamesave = "tx" + i + tname;
                i++;

            } while (true);

            if (!renameTable(tnamesave))
            {
                throw new Exception("<br>Unable to Rename Catalog: " + tname);
            }

            ungrab();

            // renameTable switched tableName to the saved name, so the original name is restored
            // before the table is created again.
            tableName = tname;

            if (!createTable(new ArrayList())) {
                throw new Exception("<br>Unable to create new catalog " + tname);
            }

            // Cached definitions are dropped and this object regrabs, so the new table's columns
            // are known before the copy.
            clearTableDefs();
            regrab();
            recreaterows(frs, tname, tnamesave);

            result = true;

            clearTableDefs();
        }//try
        catch (Exception ex) {
            // Failures are dumped to the output, and false is returned.
            app.dump("Exception recreating table " + getName() + ": " + ex);
        } finally {
            if (rs != null)
                rs.Release();
            if (frs != null)
                frs.flush();
        }

        return result;
    }

    //GRABOLDROWS
    protected FResultSet graboldrows(final IDBResult rs) {
        final FResultSet frs;

        frs = new FResultSet(app, rs, false, -1, this);
        frs.colnames();
        return frs;
    }

    /**
     * Copies only the old columns that also exist in the new table. Old id, name and extra with a
     * new table of id and name give "INSERT into Items (id,name) SELECT id,name FROM txItems". The
     * loop empties srcCols as it goes.
     */
    protected void recreaterows(final FResultSet frs, final String tname, final String tnamesave) throws Exception {
        final List srcCols = frs.colnames(); // do column names
        boolean bAdded;
        int j;
        final StringBuilder ins = new StringBuilder();
        FStringBuffer sql;

        // Fewer columns in the new table means some old data is not carried over, which is
        // reported but does not stop the copy.
        if (getColumnCount() < srcCols.size()) {
            app.dump("User modifications to catalog not duplicated: " + tname);
        }

        // copy only the columns that still exist
        bAdded = false;
        while (srcCols.size() > 0) {
            final String colname = (String) srcCols.get(0);

            if ((j = findCol(colname)) >= 0)
            // preserve original data
            {
                if (bAdded) {
                    ins.append(',');
                }
                ins.append(colname);
                bAdded = true;
            }
            srcCols.remove(0);
        }

        if (bAdded) // something to copy!
        {
            final BoolStatus bs = new BoolStatus();

            sql = new FStringBuffer("INSERT into $ts ($c) SELECT $c FROM $td");
            sql.replaceAll("$ts", tname, bs);
            sql.replaceAll("$c", ins.toString(), bs);
            sql.replaceAll("$td", tnamesave, bs);
            if (log.isDebugEnabled()) {
                log.debug("Copy data from old table using: " + sql.toString());
            }
            if (!this.execute(sql.toString())) {
                log.error("Unable to copy old data for table " + getName() + " using statement: " + sql);
            }
        }
    }
    //RECREATEROWS

    //HELPER DO DOUBLE
    private final boolean doDouble(final int i, final int type, final int col, final String colname, final FTValList input) throws Exception {
        String value;

        value = input.getValString(colname);

        if (ftUtil.goodString(value)) {
            value = validateParam(i, colname, value, type);
            iTable.SetInputValue(col, value);
            return true;
        }

        return false;
    }

    //HELPER DO NUMBER
    private final boolean doNumber(final int i, final int type, final int col, final String colname, final FTValList input) throws Exception {
        String value;

        if (ftUtil.goodString(value = input.getValString(colname))) {
            value = validateParam(i, colname, value, type);
            iTable.SetInputValue(col, value);
            return true;
        }

        return false;
    }

    /**
     * Stages the validated text only when it is non-empty, and returns the table's own result for
     * the set call. Exceptions are logged and give false.
     */
    private boolean getTextData(final FTValList input, final String colname, final int col, final int i, final int type) {
        boolean result = false;
        String sValue;
        FTVAL value;

        try {
            if ((value = input.getVal(colname)) != null) {
                sValue = value.toString();

                if (ftUtil.goodString(sValue)) {
                    sValue = validateParam(i, colname, sValue, type);

                    if (sValue.length() > 0) {
                        result = iTable.SetInputValue(col, sValue);
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Exception setting text data for table " + getName() + " and column " + colname, ex);
        }

        return result;
    }

    /**
     * Uses the file path carried by the value. The File is staged only when its length is above
     * zero, which also excludes files that do not exist.
     */
    private boolean getBinaryData(final FTValList input, final String colname, final int col) {
        boolean result = false;
        FTVAL oFTVAL;
        String sFile;

        try {
            // only set the value when a non-empty file was supplied
            if (((oFTVAL = input.getVal(colname)) != null) && (sFile = oFTVAL.getFile()) != null) {
                final File oFile = new File(sFile);

                if (oFile.length() > 0) {
                    result = iTable.SetInputValue(col, oFile);
                }
            }
        } catch (Exception ex) {
            log.error("Exception setting binary data for table " + getName() + " and column " + colname, ex);
        }

        return result;
    }

    /**
     * The tracking info object is destroyed in every case, including when the lookup throws.
     */
    public final boolean isTracked() {
        boolean result = false;
        RevisionTrackingInfo oRevisionTrackingInfo = null;

        try {
            if ((oRevisionTrackingInfo = RevisionTrackingEngine.GetRevisionTrackingInfo(app)) != null) {
                result = oRevisionTrackingInfo.isTracked(this.getName());
            }
        } catch (Exception ex) {
            log.error("Exception checking tracking status for table" + getName(), ex);
        } finally {
            if (oRevisionTrackingInfo != null) {
                oRevisionTrackingInfo.destroy();
            }
        }
        return result;
    }

    protected boolean updateTrackingInfo(final boolean bTrackingUpdate) {
        return updateTrackingInfo(this.getName(), bTrackingUpdate);
    }

    /**
     * Returns true here; deleteRow calls it with false after each successful delete.
     */
    protected boolean updateTrackingInfo(final String tname, final boolean bTrackingUpdate) {
        return true;
    }

    /**
     * Acts only under partial updating and only for unmarked columns, setting them to SQL NULL.
     * For the add and full-update codes nothing is staged, so the column keeps whatever the
     * allocated row holds.
     */
    private void checkSetToNull(final int type, final int col, final int i) {
        if (type == updating2) {
            if (bNewData[i] == false) {
                iTable.SetInputNull(col);
            }
        }
    }

    /**
     * Splits getKey() on commas; a null key gives the shared immutable empty list.
     */
    public Collection keys() {
        final String key = this.getKey();
        Collection result;

        if (key != null) {
            result = ftUtil.arguments(new ArrayList(), key, comma);
        } else {
            result = Collections.EMPTY_LIST;
        }
        return result;
    }

    /**
     * Produces "CREATE TABLE <name> (<col1>, <col2>)" from the elements' string forms, or null for
     * an empty collection.
     */
    private final String createTableCreateCmd(final Collection oCollection) {
        String result = null;
        final StringBuilder oStringBuffer = new StringBuilder();

        for (final Iterator iterator = oCollection.iterator(); iterator.hasNext();) {
            final ColumnElement oColumnElement = (ColumnElement) iterator.next();

            if (oStringBuffer.length() == 0) {
                oStringBuffer.append("CREATE TABLE ").append(tableName).append(' ').append('(');
            } else {
                oStringBuffer.append(',').append(' ');
            }
            oStringBuffer.append(oColumnElement.toString());
        }

        if (oStringBuffer.length() > 0) {
            oStringBuffer.append(')');
            result = oStringBuffer.toString();
        }
        return result;
    }

    /**
     * Resets the per-instance lazy state; the connection and definition are not touched.
     */
    protected void initmembers() {
        grabbed = false;
        theACL = null;
        lastDump = null;
        docbase = null;
    }

    /**
     * Fetches a connection only when none is held, unlike getconn, which always fetches again.
     */
    private void ensureconn() {
        if (_dbcon == null) {
            getconn();
        }
    }

    /**
     * Replaces both the connection and the table handle with fresh ones from the app.
     */
    private final void getconn()
    {
        _dbcon = app.getDataConn();
        iTable = _dbcon.GetTable(tableName);
    }

    /**
     * Helpers that resolve the column number by name on every call; they stage values between
     * tablePrepare and tableAddRow.
     */
    protected boolean tableSetText(final String name, final String t) {
        return iTable.SetInputValue(iTable.GetColNum(name), t);
    }

    protected boolean tableSetInteger(final String name, final String i) {
        // A non-numeric string throws NumberFormatException from the Integer constructor.
        return tableSetInteger(name, new Integer(i));
    }

    protected boolean tableSetInteger(final String name, final Integer i) {
        return iTable.SetInputValue(iTable.GetColNum(name), i);
    }

    protected boolean tableSetLong(final String name, final String ll) {
        return iTable.SetInputValue(iTable.GetColNum(name), new Long(ll));
    }

    protected boolean tablePrepare() {
        iTable.AllocateTableRow();
        iTablePrepared = true;
        return iTablePrepared;
    }

    /* ***************etable methods ************** */
    protected boolean tableAddRow(final IDBTrans trans) {
        if (!iTablePrepared) {
            log.error("Error in tableAddRow, unprepared table");
            return false;
        }
        boolean bRes = (iTable.AddRow(trans) == 0);
        iTablePrepared = false;
        return bRes;
    }

    /* ***************end etable methods ************ */
    public ArrayList<String[]> getIndices() {
        return iTable.getIndices();
    }

}
