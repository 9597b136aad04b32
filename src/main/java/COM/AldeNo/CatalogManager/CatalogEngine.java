package COM.AldeNo.CatalogManager;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.Access.SystemUserAttr;
import COM.AldeNo.Access.ftACL;
import COM.AldeNo.Access.ftUsers;
import COM.AldeNo.CS.IList;
import COM.AldeNo.Cache.AbstractSysPage;
import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Cache.ISysPage;
import COM.AldeNo.Cache.SysItem;
import COM.AldeNo.Cache.SysPage;
import COM.AldeNo.Cache.SystemLocalAlias;
import COM.AldeNo.Cache.SystemRemoteAlias;
import COM.AldeNo.Cache.SystemSatellite;
import COM.AldeNo.Common.CatalogManager;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ForeignTable;
import COM.AldeNo.Common.SysIdGen;
import COM.AldeNo.Common.SystemLocaleString;
import COM.AldeNo.Common.SystemTransforms;
import COM.AldeNo.Common.TempTable;
import COM.AldeNo.Common.TreeManager;
import COM.AldeNo.Common.csstream;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSchemaMap;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.ContentServer.ContentCatalog;
import COM.AldeNo.ContentServer.ObjectCatalog;
import COM.AldeNo.ContentServer.SeedAccess;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Event.ftEvent;
import COM.AldeNo.Export.ftExpire;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Mobility.DeviceRepository;
import COM.AldeNo.RevisionTracking.IRevisionQuery;
import COM.AldeNo.RevisionTracking.RevisionTrackingEngine;
import COM.AldeNo.RevisionTracking.RevisionTrackingInfo;
import COM.AldeNo.RevisionTracking.RevisionTrackingStatus;
import COM.AldeNo.Sql.Condition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Tree.TemporaryTreeTable;
import COM.AldeNo.Tree.TreeTable;
import COM.AldeNo.Util.CollectionList;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionCallback;
import com.fatwire.cs.core.db.TransactionEvent;
import com.fatwire.cs.core.db.TransactionUnit;
import com.fatwire.cs.core.uri.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds per-command state in its instance fields. Each public command method resets dbt through
 * newTable before using it, and the helper methods below read that field instead of taking the
 * table as an argument.
 */
public class CatalogEngine {

    /**
     * Logger for table loading, transaction and command failures, and prepared-statement
     * validation errors.
     */
    protected static final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");

    /**
     * Logger for result-set cache lookups and flushes, used by getCached, cachedTableQuery and
     * flushCatalog.
     */
    protected static final Log log_rs = LogFactory.getLog("com.fatwire.logging.cs.cache.resultset");

    /**
     * Logger for page-cache flushing in clearFromCache.
     */
    protected static final Log log_page = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

    /**
     * The column labels of the list of tables.
     * 
     * @see CatalogEngine#getTables
     */
    private static final String[] m_asTableListLabel = { "table", "type", "tracked" };

    /**
     * Separator placed between the parts of a cache key built by cacheKey.
     */
    static final String dash = "-";

    /**
     * Reassigned by almost every command through newTable. It is also read by verifyRTAccess and
     * dumpIListAsTable, and it is captured by the commit and rollback callbacks at the moment they
     * are built.
     */
    protected ftDBTable dbt; // all commands require a table

    /**
     * Source of every request parameter, the output value list, the error number and the per-app
     * table cache.
     */
    protected final ftAppLogic app; // we need app for almost everything

    /**
     * Set by newTable to the requested name, and by some commands to dbt.getName(); used mainly in
     * log messages and for app.nukeTable.
     */
    protected String tblname;

    /**
     * Holds the key most recently built by cacheKey, so that a caller can save a freshly queried
     * result under the same key that the failed lookup used.
     */
    private String m_sLastKey = "";

    /**
     * Answers privilege checks; callers pass a numeric privilege code and a table object.
     */
    protected final AccessEngine accEngine;

    /**
     * Status block for the command in progress. The command name, result, error, reason and
     * parameters are written by cmdsuccess and failure and rendered with getString().
     */
    protected final ftStatusCode estatus;

    /**
     * Values copied into the status block on some failures and successes; deleteFromTable and
     * retrieve add the key conditions and column names to it.
     */
    protected FTValList params;

    /**
     * Returns the table resolved by the last command, or null before any command and after
     * createTable, createIndex and deleteIndex, whose finally blocks clear it.
     */
    public ftDBTable getTable() {
        return dbt;
    }

    /**
     * Readers such as queryTable, cachedTableQuery, query and processSQL call this right after the
     * lookup that built the key; any cacheKey call in between would replace it.
     */
    public String getLastKey() {
        // ensure we don't accidentally get an old value
        String k = m_sLastKey;
        m_sLastKey = "";
        return k;
    }

    /**
     * Creates a key suitable for use as a key into a hash of previous cached
     * queries. The query parameters and the table name serve to differentiate
     * query results objects.
     * 
     * @param sTable
     *            the name of a table
     * @param sColumnList
     *            the select list for the query
     * @param sWhere
     *            the where condition for the query - which is a ConditionalExpression
     *            that has been converted to a string, and is used in that form in
     *            the where
     * @param sOrderBy
     *            the order buy condition
     * 
     * @return a key suitable for use as a key into a hash of previous cached
     * queries
     */
    private final String cacheKey(final String sTable, final String sColumnList, final String sWhere,
            final String sOrderBy) {
        // Joins the current connection, the table and each non-empty part with dashes. For
        // example, connection conn, table Foo, list *, where id=1 and no order give
        // "conn-Foo-*-id=1". The key is also stored in m_sLastKey.
        final StringBuilder oStringBuffer = new StringBuilder();
        oStringBuffer.append(app.currentConnection());
        oStringBuffer.append(dash);
        oStringBuffer.append(sTable);
        if (ftUtil.goodString(sColumnList)) {
            oStringBuffer.append(dash);
            oStringBuffer.append(sColumnList);
        }
        if (ftUtil.goodString(sWhere)) {
            oStringBuffer.append(dash);
            oStringBuffer.append(sWhere);
        }
        if (ftUtil.goodString(sOrderBy)) {
            oStringBuffer.append(dash);
            oStringBuffer.append(sOrderBy);
        }
        m_sLastKey = oStringBuffer.toString();
        return m_sLastKey;

    }

    /**
     * Creates a key suitable for use as a key into a hash of previous cached
     * queries. The query parameters and the table name serve to differentiate
     * query results objects.
     * 
     * @param sTable
     *            the name of a table
     * @param sQuery
     *            a query string, often prepared SQL statement
     * 
     * @return a key suitable for use as a key into a hash of previous cached
     * queries
     */
    private final String cacheKey(final String sTable, final String sQuery) {
        // Always places all three parts. For example, connection conn, table Foo and query "select
        // * from Foo" give "conn-Foo-select * from Foo"; the key is also stored in m_sLastKey.
        final StringBuilder oStringBuffer = new StringBuilder();
        oStringBuffer.append(app.currentConnection());
        oStringBuffer.append(dash);
        oStringBuffer.append(sTable);
        oStringBuffer.append(dash);
        oStringBuffer.append(sQuery);
        m_sLastKey = oStringBuffer.toString();
        return m_sLastKey;

    }

    /**
     * Resolves the table named by the request parameter tablename, with caching enabled and
     * contenttable as the fallback type.
     */
    protected final ftDBTable newTable(final boolean grabit) {

        return newTable(app.param("tablename"), grabit, false, ftSysInfo.contenttable, true);
    }

    /**
     * Neither grabs metadata nor reads or writes the per-app table cache, so each call builds a
     * fresh table object.
     */
    public final ftDBTable uncachedNewTable(String tblname) {
        return newTable(tblname, false, false, ftSysInfo.contenttable, false);
    }

    /**
     * Grabs metadata and uses the per-app table cache for the given name.
     */
    public final ftDBTable newTable(final String tblname) {
        return newTable(tblname, true, false, ftSysInfo.contenttable, true);
    }

    /**
     * Resolution order is: argument checks, the per-app cache, the system tables by name, then a
     * class chosen from the table type. System tables are grabbed on the original connection. A
     * grabbed or ungrabbed object is stored back in the cache only when grabbing was not requested
     * or succeeded, and null is returned with an app error when the name is null, illegal or
     * already catalogued during creation.
     */
    protected final ftDBTable newTable(String t, final boolean grabit, final boolean bCreating, int iType,
            final boolean bCache) {
        // Recorded before validation, so tblname holds the requested name even when the table is
        // then rejected.
        this.tblname = t;
        ftDBTable dbt = null;
        String savedTable;

        /*
         * connection information is stored taking into consideration the
         * properties and connection name
         */
        if (!app.bootConfig()) {
            // Qualifying the cache name with the connection keeps tables of the same name on
            // different connections apart, e.g. "conn.Foo"; during boot configuration the bare
            // name is used.
            savedTable = app.currentConnection() + "." + this.tblname;
        } else {
            savedTable = this.tblname;
        }

        boolean system = true;
        final ftSysInfo sys = app.getSysInfo();

        if (tblname == null) {
            // called with null tablename - return null with an error
            app.setError(ftErrors.badparams);
            return null;
        }
        // Creating a table whose name is already registered in SystemInfo fails with
        // tableAreadyExists and no table object.
        if (bCreating) {
            if (sys.IsCatalog(tblname)) {
                app.setError(ftErrors.tableAreadyExists);
                return null;
            }
        }

        // reject table names containing illegal characters such as - : ' " ; %
        final Matcher matcher = _pattern.matcher(tblname);
        // find() matches anywhere in the name, so "my-table" or "a;b" is rejected with badparams.
        if (matcher.find()) {
            app.setError(ftErrors.badparams);
            log.error("Not a valid table name: " + tblname);
            return null;
        }
        try {
            // A cached object whose grab now fails is dropped and rebuilt below. Any exception
            // from the cache is also swallowed so that the normal construction path runs.
            if (bCache) {
                dbt = app.getTable(savedTable);
            }
            if (dbt != null) {
                if (grabit) {
                    if (!dbt.grab()) {
                        dbt = null;
                    }
                }
                if (dbt != null) {
                    if (log.isTraceEnabled()) {
                        log.trace("Getting cached table object for table " + savedTable);
                    }
                    return dbt;
                }
            }
        } catch (final Exception e) {
            // ignore because we will try again to get the table elsewhere
        }
        // The name is checked against the fixed set of system table names first; a non-null result
        // keeps system true and skips the type-based construction.
        dbt = getSysTable(tblname);

        if (dbt == null) {
            system = false;
            // When not creating, the caller's iType is replaced by the state registered for the
            // connection-qualified name, if there is one. A registered state outside the listed
            // types builds a ForeignTable.
            if (!bCreating) {
                try {
                    if (sys.IsCatalog(savedTable)) {
                        iType = sys.getTableState(savedTable);
                    }
                } catch (final Exception ignore) {
                }
                if (iType == ftSysInfo.treetable) {
                    dbt = new TreeTable(app, tblname);
                } else if (iType == ftSysInfo.objecttable) {
                    dbt = new ObjectCatalog(app, tblname);
                } else if (iType == ftSysInfo.temptable) {
                    dbt = new TempTable(app, tblname);
                } else if (iType == ftSysInfo.temptree) {
                    dbt = new TemporaryTreeTable(app, tblname);
                } else if (iType == ftSysInfo.contenttable) {
                    dbt = new ContentCatalog(app, tblname);
                } else {
                    dbt = new ForeignTable(app, tblname);
                }
            } else {
                // When creating, only the foreign, object and temp types pick a class here; any
                // other requested type falls through to the ContentCatalog default below.
                if (iType == ftSysInfo.foreigntable) {
                    dbt = new ForeignTable(app, tblname);
                } else if (iType == ftSysInfo.objecttable) {
                    dbt = new ObjectCatalog(app, tblname);
                } else if (iType == ftSysInfo.temptable) {
                    dbt = new TempTable(app, tblname);
                }
            }
            if (dbt == null) {
                dbt = new ContentCatalog(app, tblname);
            }
        }

        String config = null;
        if (system) {
            // system tables are loaded on the original connection, which is
            // restored here and switched back afterwards
            try {
                config = app.currentConnectionPropFiles();
                if (!app.currentConnection().equals(app.originalConnection())) {
                    app.restoreOriginalConnection(false);
                } else {
                    config = null;
                }
            } catch (final Exception ignore) {
            }
        }
        boolean bGrabbed = false;
        // A grab failure is logged rather than thrown; the ungrabbed object is still returned, and
        // callers test isGrabbed or verified before using it.
        if (grabit) {
            try {
                bGrabbed = dbt.grab();
            } catch (final Exception exception) {
                log.error("Exception loading meta information for table " + tblname, exception);
            }
        }
        if (config != null) {
            app.newConnectionInfo(config);
        }
        if (bCache) {
            // Caching only after a successful grab (or when no grab was asked for) keeps a table
            // whose metadata failed to load out of the per-app cache.
            if ((dbt != null) && (!grabit || (grabit && bGrabbed))) {
                app.putTable(savedTable, dbt);
            }
        }
        return dbt;
    }

    /**
     * With a null app, tblname stays null and only the status, table and parameter fields are set
     * up.
     */
    public CatalogEngine(final ftAppLogic app, final AccessEngine accEngine) {
        this.app = app;
        this.accEngine = accEngine;
        if (app != null) {
            this.tblname = app.param("tablename");
        }
        estatus = new ftStatusCode();
        this.dbt = null; // no table yet
        this.params = new FTValList();
    }

    /**
     * With the flag true, a database transaction is opened in m_oIDBTrans, and false is returned
     * if it cannot be created or begun. With the flag false, no transaction is opened and true is
     * returned. In both cases the file lists are created only for tables with a URL column and
     * stay null otherwise. endTransaction must follow in a finally block.
     */
    private final boolean beginTransaction(final boolean bDatabaseTransaction) {
        boolean result = true;
        if (bDatabaseTransaction) {
            if ((m_oIDBTrans = dbt.createTrans()) != null) {
                if (!m_oIDBTrans.Begin()) {
                    m_oIDBTrans = null;
                    result = false;
                }
            } else {
                result = false;
            }
        }
        if (result) {
            if (dbt.hasUrlColumn()) {
                m_asNewFile = new ArrayList<String>();
                m_mOldFile = new HashMap<String, String>();
            }
        }
        return result;
    }

    /**
     * Used by the block-based paths instead of beginTransaction. The callbacks copy dbt and the
     * two file collections when they are constructed, so the lists must be created before
     * registration and must not be replaced until the block ends.
     */
    private void transactionInit() {
        if (dbt.hasUrlColumn()) {
            m_asNewFile = new ArrayList<String>();
            m_mOldFile = new HashMap<String, String>();
        }

        /*
         * Register Tx callback to clear these files from list
         */
        final TransactionBlock block = TransactionBlockFct.getCurrentBlock();

        if (null != block) {
            // Both callbacks are registered in GLOBAL scope, so they run when the enclosing block,
            // not this command, commits or rolls back.
            block.registerCallback(TransactionEvent.POST_COMMIT, new PostCommit(this), TransactionBlock.Scope.GLOBAL);
            block.registerCallback(TransactionEvent.POST_ROLLBACK, new PostRollback(this),
                    TransactionBlock.Scope.GLOBAL);
        }
    }

    /**
     * Without an active block no callbacks were registered, so the matching cleanup runs now:
     * PostCommit when result is true, PostRollback otherwise. A failure inside it is printed and
     * does not change the command's result.
     */
    private void transactionCleanup(final boolean result) {
        final TransactionBlock block = TransactionBlockFct.getCurrentBlock();
        // inside a transaction block the registered callbacks do the cleanup
        if (null == block) {
            // perform cleanup immediately
            final TransactionCallback cleanupLogic = result ? new PostCommit(this) : new PostRollback(this);

            try {
                cleanupLogic.execute();

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean _shouldRegisterTxCallBack(final TransactionBlock block) {
        boolean ret = false;
        if (dbt.hasUrlColumn()) {
            // always register when file clean up is needed
            ret = true;
        } else {
            // register callback at most once per tx for non-file related
            // processing
            ArrayList<String> tbls = (ArrayList<String>) block.getParam("__TxCallbackTTracker__",
                    TransactionBlock.Scope.GLOBAL);

            if (null == tbls) {
                tbls = new ArrayList<String>();
            }

            if (!tbls.contains(dbt.getName())) {
                tbls.add(dbt.getName());
                block.setParam("__TxCallbackTTracker__", tbls, TransactionBlock.Scope.GLOBAL);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Runs after a commit. It passes false for the files added by the command and true for the
     * replaced files, as endTransaction does on success, and then flushes the table's cached
     * result sets.
     */
    private static class PostCommit implements TransactionCallback {

        /**
         * The table captured from the engine when the callback was built; later changes to dbt do
         * not affect it.
         */
        private ftDBTable table = null;

        private Collection newFiles;

        private Map oldFiles;

        PostCommit(final CatalogEngine instance) {
            this.table = instance.dbt;

            this.newFiles = instance.m_asNewFile;

            this.oldFiles = instance.m_mOldFile;
        }

        /**
         * The old-file map may be null for tables without a URL column; only its keys are handed
         * to clearFilesFromList.
         */
        public void execute() throws Exception {

            table.clearFilesFromList(newFiles, false);
            table.clearFilesFromList((oldFiles != null) ? oldFiles.keySet() : null, true);
            table.killCacheHash();
        }
    }

    /**
     * Runs after a rollback. The flags are the reverse of PostCommit's, and the cache is not
     * flushed because no rows changed.
     */
    private static class PostRollback implements TransactionCallback {

        private ftDBTable table = null;

        private Collection newFiles;

        private Map oldFiles;

        PostRollback(final CatalogEngine instance) {
            this.table = instance.dbt;
            this.newFiles = instance.m_asNewFile;
            this.oldFiles = instance.m_mOldFile;
        }

        public void execute() throws Exception {

            table.clearFilesFromList(newFiles, true);
            table.clearFilesFromList((oldFiles != null) ? oldFiles.keySet() : null, false);
        }
    }

    /**
     * The result only becomes false when a commit fails; a failed rollback is logged but leaves it
     * true. The file flags then follow: with bCommit true and a good commit, new files get false
     * and old files get true, and a failed commit swaps them. Because result stays true after a
     * rollback, the cache is also flushed in that case. Both lists and m_oIDBTrans are reset to
     * null so the next command starts clean.
     */
    private final boolean endTransaction(final boolean bCommit) {
        boolean result = true;
        if (m_oIDBTrans != null) {
            if (bCommit) {
                result = m_oIDBTrans.Commit();
                if (!result) {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to commit a transaction on table " + dbt.getName());
                    }
                }
            } else {
                if (!m_oIDBTrans.Rollback()) {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to roll back a transaction on table " + dbt.getName());
                    }
                }
            }
            m_oIDBTrans = null;
        }
        dbt.clearFilesFromList(m_asNewFile, (!bCommit) || !result);
        dbt.clearFilesFromList((m_mOldFile != null) ? m_mOldFile.keySet() : null, bCommit && result);
        m_asNewFile = null;
        m_mOldFile = null;
        if (result) {
            dbt.killCacheHash();
        }
        return result;
    }

    /**
     * Needs privilege code 4 and a grabbed table. The map given by the caller is handed straight
     * to the table's allocateRow, and a false answer is reported as badparams.
     */
    public final boolean allocateRow(final Map oMap) {
        boolean result = false;
        estatus.setCommand("allocaterow");
        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(4, dbt)) {
                    noprivs(dbt.getName());
                } else if (!dbt.isGrabbed()) {
                    grabfail("allocaterow", dbt.getName());
                } else {
                    result = dbt.allocateRow(oMap);
                    if (!result) {
                        cmdfailure("allocaterow", null, ftErrors.badparams);
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in allocating a row for table " + tblname, exception);
                }
                cmdfailure("allocaterow", null, ftErrors.exceptionerr);

            }
        }
        return result;
    }

    /**
     * runTransCode is read once from a system property at class load, so every instance uses the
     * same path.
     */
    public final boolean addToTable(final String sCommand) {
        return runTransCode ? addToTable_trans(sCommand) : addToTable_orig(sCommand);
    }

    /**
     * Adds a single row to a table.
     * 
     * @param sCommand
     *            the name of the command
     */
    public final boolean addToTable_orig(final String sCommand) {
        // Allocation is skipped only when the allocaterow parameter is exactly "false"; an absent
        // parameter means allocate.
        boolean result = false;
        estatus.setCommand(sCommand);
        final boolean bAllocate = !"false".equals(app.param("allocaterow"));
        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(4, dbt)) {
                    noprivs(dbt.getName());
                } else if (!dbt.isGrabbed()) {
                    grabfail(sCommand, dbt.getName());
                } else if (beginTransaction(false)) {
                    final FTValList ivl = new FTValList();
                    // Index -1 reads the unsuffixed parameter names, so this adds exactly one row.
                    buildParams(ivl, dbt, -1);
                    if (!bAllocate || dbt.allocateRow(ivl)) {
                        if (dbt.insertRow(ivl, false, m_asNewFile, null)) {
                            app.addToResults("<br><br>Operation Complete<br>");
                            cmdsuccess(sCommand, ivl);
                            result = true;
                        } else {
                            cmdfailure(sCommand, ivl, ftErrors.dberror);
                        }
                    } else {
                        cmdfailure(sCommand, ivl, ftErrors.badparams);
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to create a transaction for table " + dbt.getName());
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception adding a row to table " + tblname, exception);
                }
                cmdfailure(sCommand, null, ftErrors.exceptionerr);
            } finally {
                // Runs even when the privilege or grab checks failed. Then m_oIDBTrans is still
                // null and the file lists are whatever the last endTransaction left, which is
                // null.
                endTransaction(result);

            }
        } else {
            if (log.isErrorEnabled()) {
                log.error("Could not load table information for table " + tblname);
            }
            cmdfailure(sCommand, params, ftErrors.notable);
        }
        return result;
    }

    /**
     * No block is created here. transactionInit registers callbacks only when the caller already
     * has a TransactionBlock open; otherwise transactionCleanup in the finally block does the file
     * and cache work at once.
     */
    public final boolean addToTable_trans(final String sCommand) {
        boolean result = false;
        estatus.setCommand(sCommand);
        final boolean bAllocate = !"false".equals(app.param("allocaterow"));
        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(4, dbt)) {
                    noprivs(dbt.getName());
                } else if (!dbt.isGrabbed()) {
                    grabfail(sCommand, dbt.getName());
                } else {
                    transactionInit();
                    final FTValList ivl = new FTValList();
                    buildParams(ivl, dbt, -1);
                    if (!bAllocate || dbt.allocateRow(ivl)) {
                        if (dbt.insertRow(ivl, false, m_asNewFile, null)) {
                            app.addToResults("<br><br>Operation Complete<br>");
                            cmdsuccess(sCommand, ivl);
                            result = true;
                        } else {
                            cmdfailure(sCommand, ivl, ftErrors.dberror);
                        }
                    } else {
                        cmdfailure(sCommand, ivl, ftErrors.badparams);
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception adding a row to table " + tblname, exception);
                }
                cmdfailure(sCommand, null, ftErrors.exceptionerr);
            } finally {
                transactionCleanup(result);

            }
        } else {
            if (log.isErrorEnabled()) {
                log.error("Could not load table information for table " + tblname);
            }
            cmdfailure(sCommand, params, ftErrors.notable);
        }
        return result;
    }

    public final boolean addRowsToTable(final String sCommand) {
        return runTransCode ? addRowsToTable_trans(sCommand) : addRowsToTable_orig(sCommand);
    }

    /**
     * Adds multiple rows to a table.
     * 
     * @param sCommand
     *            the name of the command
     */
    public final boolean addRowsToTable_orig(final String sCommand) {
        // Starts true so that the row loop runs; every failure below sets it false, which ends the
        // loop and makes endTransaction roll back the whole batch.
        boolean result = true;
        estatus.setCommand(sCommand);
        final boolean bAllocate = !"false".equals(app.param("allocaterow"));
        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(4, dbt)) {
                    noprivs(dbt.getName());
                    result = false;
                } else if (!dbt.isGrabbed()) {
                    grabfail(sCommand, dbt.getName());
                    result = false;
                } else if (beginTransaction(true)) {
                    int i = 0;
                    final FTValList ivl = new FTValList();
                    // Rows are read with suffixes 0, 1, 2 and so on until buildParams finds
                    // nothing. For example, parameters name0 and name1 without name2 insert two
                    // rows; ivl is cleared after each row so that values do not leak between rows.
                    while (result && buildParams(ivl, dbt, i)) {
                        if (!bAllocate || dbt.allocateRow(ivl)) {
                            if (dbt.insertRow(ivl, false, m_asNewFile, m_oIDBTrans)) {
                                app.addToResults("<br><br>Operation Complete<br>Added row to table");
                                cmdsuccess("Added row to table", ivl);
                                i++;
                            } else {
                                cmdfailure(sCommand, ivl, ftErrors.dberror);
                                result = false;
                            }

                        } else {
                            cmdfailure(sCommand, ivl, ftErrors.badparams);
                            result = false;
                        }
                        ivl.clear();
                    } // while(buildParams

                    // Reaching here with i at 0 means not even row 0 had values, which is reported
                    // as badparams.
                    if (result && (i == 0)) {
                        if (log.isErrorEnabled()) {
                            log.error("No parameters passed for addrows to table " + dbt.getName());
                        }
                        cmdfailure(sCommand, ivl, ftErrors.badparams);
                        result = false;
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to create a transaction for table " + dbt.getName());
                    }
                    result = false;
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in addrows for table " + tblname, exception);
                }
                cmdfailure(sCommand, null, ftErrors.exceptionerr);
                result = false;

            } finally {
                endTransaction(result);

            }

        } else {
            if (log.isErrorEnabled()) {
                log.error("Could not load table information for table " + tblname);
            }
            cmdfailure(sCommand, params, ftErrors.notable);
            result = false;
        }
        return result;
    }

    /**
     * The one-element array lets the anonymous unit hand its result back. A false result is turned
     * into TransactionAbortException so that the block aborts, and the catch reports the app's
     * error number, or exceptionerr when that number is 0.
     */
    public final boolean addRowsToTable_trans(final String sCommand) {
        final boolean[] result = new boolean[1];
        estatus.setCommand(sCommand);
        if ((dbt = newTable(true)) != null) {
            final TransactionBlock block = TransactionBlockFct.newTransactionBlock();

            block.add(new TransactionUnit() {

                public void execute() throws TransactionAbortException {

                    result[0] = CatalogEngine.this._addRowsToTable(sCommand);

                    if (!result[0]) {
                        throw new TransactionAbortException("addrows failed");
                    }

                }
            });

            try {
                block.execute();
            } catch (final Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in addrows for table " + tblname, e);
                }
                int errno = app.getError();
                errno = (errno == 0) ? ftErrors.exceptionerr : errno;
                cmdfailure(sCommand, null, errno);
                result[0] = false;
            }

        } else {

            if (log.isErrorEnabled()) {
                log.error("Could not load table information for table " + tblname);
            }
            cmdfailure(sCommand, params, ftErrors.notable);
            result[0] = false;
        }

        return result[0];
    }

    /**
     * Runs as the body of the block built in addRowsToTable_trans, so transactionInit can register
     * its callbacks there. dummyTrans is passed where insertRow expects a transaction.
     */
    private boolean _addRowsToTable(final String sCommand) {
        boolean result = true;
        final boolean bAllocate = !"false".equals(app.param("allocaterow"));
        try {
            if (!accEngine.hasprivs(4, dbt)) {
                noprivs(dbt.getName());
                result = false;
            } else if (!dbt.isGrabbed()) {
                grabfail(sCommand, dbt.getName());
                result = false;
            } else {
                transactionInit();
                int i = 0;
                final FTValList ivl = new FTValList();
                while (result && buildParams(ivl, dbt, i)) {
                    if (!bAllocate || dbt.allocateRow(ivl)) {
                        if (dbt.insertRow(ivl, false, m_asNewFile, dummyTrans)) {
                            app.addToResults("<br><br>Operation Complete<br>Added row to table");
                            cmdsuccess("Added row to table", ivl);
                            i++;
                        } else {
                            cmdfailure(sCommand, ivl, ftErrors.dberror);
                            result = false;
                        }

                    } else {
                        cmdfailure(sCommand, ivl, ftErrors.badparams);
                        result = false;
                    }
                    ivl.clear();
                } // while(buildParams

                if (result && (i == 0)) {
                    if (log.isErrorEnabled()) {
                        log.error("No parameters passed for addrows to table " + dbt.getName());
                    }
                    cmdfailure(sCommand, ivl, ftErrors.badparams);
                    result = false;
                }
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception in addrows for table " + tblname, exception);
            }
            cmdfailure(sCommand, null, ftErrors.exceptionerr);
            result = false;

        } finally {
            transactionCleanup(result);
        }

        return result;
    }

    /**
     * Selects the block-based or the begin/end variant according to runTransCode.
     */
    public final boolean replaceRow(final String sCommand) {
        return runTransCode ? replaceRow_trans(sCommand) : replaceRow_orig(sCommand);
    }

    /**
     * Replaces a single row. If the row matching the query does not exist, a
     * new one is added.
     * 
     * @param sCommand
     *            the name of the command
     */
    public final boolean replaceRow_orig(final String sCommand) {
        // Needs privilege code 6. grab() is called again here rather than relying on the grab done
        // by newTable.
        boolean result = true;
        estatus.setCommand(sCommand);
        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(6, dbt)) {
                    noprivs(dbt.getName());
                    result = false;
                } else if (!dbt.grab()) {
                    grabfail(sCommand, dbt.getName());
                    result = false;
                } else if (beginTransaction(true)) {
                    final FTValList ivl = buildParams(dbt, -1);
                    if ((ivl != null) && (ivl.count() >= 1)) {
                        String sValue;
                        final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                        // Builds an equality condition from every key column that has a value in
                        // ivl. A row without any key value throws, and the catch reports it as a
                        // failure.
                        Iterator iterator = dbt.keys().iterator();
                        while (iterator.hasNext()) {
                            final String sKey = (String) iterator.next();
                            if ((sValue = ivl.getValString(sKey)) != null) {
                                dbt.condition(oConditionalExpression, sKey, sValue, false);
                            }
                        }
                        if (oConditionalExpression.isEmpty()) {
                            throw new Exception("No rows found matching input.");
                        }
                        // Computed before the lookup, but it only matters when a matching row
                        // exists. Temp tables and temp trees skip the revision-tracking check.
                        final boolean bFailIfExist = !(dbt.tempTable() || dbt.tempTree()) && !verifyRTAccess(ivl);
                        sValue = null;
                        // A true gather is treated as "row exists": the old row is deleted inside
                        // the same transaction and the replacement is inserted. Otherwise only the
                        // insert runs, and the message begins "Added row:" instead of "Replaced
                        // row:".
                        if (dbt.gather(oConditionalExpression, m_mOldFile, m_oIDBTrans)) {
                            if (bFailIfExist) {
                                noprivsrt();
                                result = false;
                            } else if (!dbt.deleteRow(oConditionalExpression, false, m_oIDBTrans)) {
                                cmdfailure(sCommand, ivl, ftErrors.dberror);
                                result = false;
                            } else {
                                sValue = "Replaced row: " + oConditionalExpression.toString();
                            }
                        }
                        if (result) {
                            if (dbt.insertRow(ivl, false, m_asNewFile, m_oIDBTrans)) {
                                if (sValue == null) {
                                    sValue = "Added row: " + oConditionalExpression.toString();
                                }
                                dumpResult(sValue);
                                estatus.setError(0);
                                estatus.setReason(sValue);
                                estatus.setResult(true);
                                dumpResult(estatus.getString());
                            } else {
                                cmdfailure(sCommand, ivl, ftErrors.dberror);
                                result = false;
                            }

                        }
                    } else {
                        throw new Exception("Missing definitions for catalog fields.");
                    }

                } else {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to create a transaction for table " + dbt.getName());
                    }
                    result = false;
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception replacing a row in table " + tblname, exception);
                }
                estatus.setError(ftErrors.exceptionerr);
                estatus.setReason("Command failed: replacerow" + exception.getMessage());
                estatus.setResult(false);
                dumpResult(estatus.getString());
                app.setError(estatus.getErrorID());
                app.getValOut().setValString("errno", app.param("errno"));
                result = false;

            } finally {
                endTransaction(result);
            }
        }
        return result;
    }

    /**
     * Wraps _replaceRow in a new TransactionBlock. A false result aborts the block, and the catch
     * rewrites the status with the exception message.
     */
    public final boolean replaceRow_trans(final String sCommand) {
        final boolean[] result = new boolean[] { true };
        estatus.setCommand(sCommand);
        if ((dbt = newTable(true)) != null) {
            final TransactionBlock block = TransactionBlockFct.newTransactionBlock();

            block.add(new TransactionUnit() {

                public void execute() throws TransactionAbortException {
                    result[0] = CatalogEngine.this._replaceRow(sCommand);

                    if (!result[0]) {
                        throw new TransactionAbortException("replacerow failed");
                    }

                }
            });
            try {
                block.execute();

            } catch (final Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("Exception replacing a row in table " + tblname, e);
                }
                int errno = app.getError();
                errno = (errno == 0) ? ftErrors.exceptionerr : errno;
                cmdfailure(sCommand, null, errno);
                estatus.setReason("Command failed: replacerow" + e.getMessage());
                estatus.setResult(false);
                dumpResult(estatus.getString());
                app.setError(estatus.getErrorID());
                app.getValOut().setValString("errno", app.param("errno"));
                result[0] = false;
            }

        }
        return result[0];

    }

    /**
     * Same steps as replaceRow_orig, but the transaction argument is dummyTrans and cleanup goes
     * through transactionCleanup instead of endTransaction.
     */
    private boolean _replaceRow(final String sCommand) {
        boolean result = true;
        try {
            if (!accEngine.hasprivs(6, dbt)) {
                noprivs(dbt.getName());
                result = false;
            } else if (!dbt.grab()) {
                grabfail(sCommand, dbt.getName());
                result = false;
            } else {
                transactionInit();
                final FTValList ivl = buildParams(dbt, -1);
                if ((ivl != null) && (ivl.count() >= 1)) {
                    String sValue;
                    final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                    Iterator iterator = dbt.keys().iterator();
                    while (iterator.hasNext()) {
                        final String sKey = (String) iterator.next();
                        if ((sValue = ivl.getValString(sKey)) != null) {
                            dbt.condition(oConditionalExpression, sKey, sValue, false);
                        }
                    }
                    if (oConditionalExpression.isEmpty()) {
                        throw new Exception("No rows found matching input.");
                    }
                    final boolean bFailIfExist = !(dbt.tempTable() || dbt.tempTree()) && !verifyRTAccess(ivl);
                    sValue = null;
                    if (dbt.gather(oConditionalExpression, m_mOldFile, dummyTrans)) {
                        if (bFailIfExist) {
                            noprivsrt();
                            result = false;
                        } else if (!dbt.deleteRow(oConditionalExpression, false, dummyTrans)) {
                            cmdfailure(sCommand, ivl, ftErrors.dberror);
                            result = false;
                        } else {
                            sValue = "Replaced row: " + oConditionalExpression.toString();
                        }
                    }
                    if (result) {
                        if (dbt.insertRow(ivl, false, m_asNewFile, dummyTrans)) {
                            if (sValue == null) {
                                sValue = "Added row: " + oConditionalExpression.toString();
                            }
                            dumpResult(sValue);
                            estatus.setError(0);
                            estatus.setReason(sValue);
                            estatus.setResult(true);
                            dumpResult(estatus.getString());
                        } else {
                            cmdfailure(sCommand, ivl, ftErrors.dberror);
                            result = false;
                        }
                    }
                } else {
                    throw new Exception("Missing definitions for catalog fields.");
                }
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception replacing a row in table " + tblname, exception);
            }
            estatus.setError(ftErrors.exceptionerr);
            estatus.setReason("Command failed: replacerow" + exception.getMessage());
            estatus.setResult(false);
            dumpResult(estatus.getString());
            app.setError(estatus.getErrorID());
            app.getValOut().setValString("errno", app.param("errno"));
            result = false;

        } finally {
            transactionCleanup(result);
        }
        return result;
    }

    public final boolean replaceRows(final String sCommand) {
        return runTransCode ? replaceRows_trans(sCommand) : replaceRows_orig(sCommand);
    }

    /**
     * Replaces specifed rows. New rows are added as needed. If the original
     * row exists, it is removed before the replacement is added.
     * 
     * @param sCommand
     *            the name of the command
     */
    public final boolean replaceRows_orig(final String sCommand) {
        // Runs in three passes over the numbered rows: collect a key condition per row and note
        // which rows already exist, delete every existing row, then insert all rows. All of this
        // happens in one database transaction.
        boolean result = true;
        boolean bUseAdd = false;
        estatus.setCommand(sCommand);
        // The status is preset to replaceRowsID and success so that a command that completes
        // without writing any status still reports that state.
        estatus.setError(ftErrors.replaceRowsID);
        estatus.setReason("");
        estatus.setResult(true);
        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(6, dbt)) {
                    noprivs(dbt.getName());
                    result = false;
                } else if (!dbt.grab()) {
                    grabfail(sCommand, dbt.getName());
                    result = false;
                } else if (beginTransaction(true)) {
                    // Temp tables and temp trees are never checked for existing rows, so every row
                    // is only inserted.
                    if (dbt.tempTable() || dbt.tempTree()) {
                        bUseAdd = true;
                    }
                    final List oList1 = new ArrayList();
                    final List oList2 = new ArrayList();
                    int i = 0;
                    final FTValList ivl = new FTValList();
                    while (result && buildParams(ivl, dbt, i)) {
                        String sValue;
                        final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                        final Iterator iterator = dbt.keys().iterator();
                        while (iterator.hasNext()) {
                            final String sKey = (String) iterator.next();
                            if ((sValue = ivl.getValString(sKey)) != null) {
                                dbt.condition(oConditionalExpression, sKey, sValue, false);
                            }
                        }
                        if (oConditionalExpression.isEmpty()) {
                            throw new Exception("No rows found matching input.");
                        }
                        // oList1 keeps one condition per row index; oList2 keeps the same
                        // condition objects for the rows found to exist.
                        oList1.add(oConditionalExpression);
                        if (!bUseAdd) {
                            if (dbt.gather(oConditionalExpression, m_mOldFile, m_oIDBTrans)) {
                                // An existing row whose revision-tracking check fails stops the
                                // first pass with noprivsrt, before anything is deleted.
                                if (verifyRTAccess(ivl)) {
                                    oList2.add(oConditionalExpression);
                                } else {
                                    noprivsrt();
                                    result = false;
                                }
                            }
                        }
                        i++;
                        ivl.clear();
                    }
                    // All existing rows are deleted before any insert, so the inserts in the third
                    // pass do not collide with the rows they replace.
                    final Iterator iterator = oList2.iterator();
                    while (result && iterator.hasNext()) {
                        final ConditionalExpression oConditionalExpression = (ConditionalExpression) iterator.next();
                        if (oConditionalExpression != null) {
                            if (!dbt.deleteRow(oConditionalExpression, false, m_oIDBTrans)) {
                                cmdfailure(sCommand, ivl, ftErrors.dberror);
                                result = false;
                            }
                        }
                    }
                    i = 0;
                    ivl.clear();
                    String sValue;
                    // The third pass rebuilds each row from the same request parameters, so index
                    // i lines up with the condition stored at oList1.get(i).
                    while (result && buildParams(ivl, dbt, i)) {
                        if (dbt.insertRow(ivl, false, m_asNewFile, m_oIDBTrans)) {
                            // contains() finds the very condition object added in the first pass.
                            // For example, with rows 0 and 1 where only row 0 existed, row 0
                            // reports "Replaced row:" and row 1 reports "Added row:".
                            if (oList2.contains(oList1.get(i))) {
                                sValue = "Replaced row: " + oList1.get(i).toString();
                            } else {
                                sValue = "Added row: " + oList1.get(i).toString();
                            }
                            dumpResult(sValue);
                            estatus.setError(0);
                            estatus.setReason(sValue);
                            estatus.setResult(true);
                            dumpResult(estatus.getString());
                            i++;
                            ivl.clear();
                        } else {
                            cmdfailure(sCommand, ivl, ftErrors.dberror);
                            result = false;
                        }
                    }
                    // oList1 is empty only when row 0 had no values, which is reported as
                    // badparams.
                    if (result && oList1.isEmpty()) {
                        if (log.isErrorEnabled()) {
                            log.error("No parameters passed for " + sCommand + " to table " + dbt.getName());
                        }
                        cmdfailure(sCommand, ivl, ftErrors.badparams);
                        result = false;
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to create a transaction for table " + dbt.getName());
                    }
                    result = false;
                } // using transactions
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception replacing rows in table " + tblname, exception);
                }
                estatus.setError(ftErrors.exceptionerr);
                estatus.setReason("Command failed: " + sCommand + exception.getMessage());
                estatus.setResult(false);
                dumpResult(estatus.getString());
                app.setError(estatus.getErrorID());
                app.getValOut().setValString("errno", app.param("errno"));
                result = false;

            } finally {
                endTransaction(result);

            }
        }
        return result;
    }

    /**
     * Wraps _replaceRows in a new TransactionBlock and reports the app's error number, or
     * exceptionerr when it is 0, if the block aborts.
     */
    public final boolean replaceRows_trans(final String sCommand) {
        final boolean[] result = new boolean[] { true };
        boolean bUseAdd = false;
        estatus.setCommand(sCommand);
        estatus.setError(ftErrors.replaceRowsID);
        estatus.setReason("");
        estatus.setResult(true);
        if ((dbt = newTable(true)) != null) {
            final TransactionBlock block = TransactionBlockFct.newTransactionBlock();

            block.add(new TransactionUnit() {

                public void execute() throws TransactionAbortException {
                    result[0] = CatalogEngine.this._replaceRows(sCommand);

                    if (!result[0]) {
                        throw new TransactionAbortException("replacerows failed");
                    }

                }
            });
            try {
                block.execute();

            } catch (final Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("Exception updating a row in table " + tblname, e);
                }
                int errno = app.getError();
                errno = (errno == 0) ? ftErrors.exceptionerr : errno;
                result[0] = false;
                cmdfailure(sCommand, null, errno);

            }

        }
        return result[0];
    }

    /**
     * Block-based counterpart of replaceRows_orig with the same three passes, passing dummyTrans
     * to gather, deleteRow and insertRow.
     */
    private boolean _replaceRows(final String sCommand) {
        boolean result = true;
        boolean bUseAdd = false;
        try {
            if (!accEngine.hasprivs(6, dbt)) {
                noprivs(dbt.getName());
                result = false;
            } else if (!dbt.grab()) {
                grabfail(sCommand, dbt.getName());
                result = false;
            } else {
                transactionInit();
                if (dbt.tempTable() || dbt.tempTree()) {
                    bUseAdd = true;
                }
                final List oList1 = new ArrayList();
                final List oList2 = new ArrayList();
                int i = 0;
                final FTValList ivl = new FTValList();
                while (result && buildParams(ivl, dbt, i)) {
                    String sValue;
                    final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                    final Iterator iterator = dbt.keys().iterator();
                    while (iterator.hasNext()) {
                        final String sKey = (String) iterator.next();
                        if ((sValue = ivl.getValString(sKey)) != null) {
                            dbt.condition(oConditionalExpression, sKey, sValue, false);
                        }
                    }
                    if (oConditionalExpression.isEmpty()) {
                        throw new Exception("No rows found matching input.");
                    }
                    oList1.add(oConditionalExpression);
                    if (!bUseAdd) {
                        if (dbt.gather(oConditionalExpression, m_mOldFile, dummyTrans)) {
                            if (verifyRTAccess(ivl)) {
                                oList2.add(oConditionalExpression);
                            } else {
                                noprivsrt();
                                result = false;
                            }
                        }
                    }
                    i++;
                    ivl.clear();
                }
                final Iterator iterator = oList2.iterator();
                while (result && iterator.hasNext()) {
                    final ConditionalExpression oConditionalExpression = (ConditionalExpression) iterator.next();
                    if (oConditionalExpression != null) {
                        if (!dbt.deleteRow(oConditionalExpression, false, dummyTrans)) {
                            cmdfailure(sCommand, ivl, ftErrors.dberror);
                            result = false;
                        }
                    }
                }
                i = 0;
                ivl.clear();
                String sValue;
                while (result && buildParams(ivl, dbt, i)) {
                    if (dbt.insertRow(ivl, false, m_asNewFile, dummyTrans)) {
                        if (oList2.contains(oList1.get(i))) {
                            sValue = "Replaced row: " + oList1.get(i).toString();
                        } else {
                            sValue = "Added row: " + oList1.get(i).toString();
                        }
                        dumpResult(sValue);
                        estatus.setError(0);
                        estatus.setReason(sValue);
                        estatus.setResult(true);
                        dumpResult(estatus.getString());
                        i++;
                        ivl.clear();
                    } else {
                        cmdfailure(sCommand, ivl, ftErrors.dberror);
                        result = false;
                    }
                }
                if (result && oList1.isEmpty()) {
                    if (log.isErrorEnabled()) {
                        log.error("No parameters passed for " + sCommand + " to table " + dbt.getName());
                    }
                    cmdfailure(sCommand, ivl, ftErrors.badparams);
                    result = false;
                }
            } // using transactions
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception replacing rows in table " + tblname, exception);
            }
            estatus.setError(ftErrors.exceptionerr);
            estatus.setReason("Command failed: " + sCommand + exception.getMessage());
            estatus.setResult(false);
            dumpResult(estatus.getString());
            app.setError(estatus.getErrorID());
            app.getValOut().setValString("errno", app.param("errno"));
            result = false;

        } finally {
            transactionCleanup(result);
        }
        return result;
    }

    public final boolean updateTable(final String sCommand) {
        return runTransCode ? updateTable_trans(sCommand) : updateTable_orig(sCommand);
    }

    /**
     * Updates a single row in a table.
     * 
     * @param sCommand
     *            the name of the command
     */
    public final boolean updateTable_orig(final String sCommand) {
        boolean result = false;
        estatus.setCommand(sCommand);
        if ((dbt = newTable(true)) != null) {
            try {
                // The values are built before the privilege check because allowUpdateRow judges
                // the row itself. Access is granted when either privilege code 2 or allowUpdateRow
                // passes.
                final FTValList vl = buildParams(dbt, -1);
                if (!accEngine.hasprivs(2, dbt) && !dbt.allowUpdateRow(vl)) {
                    noprivs(dbt.getName());
                } else if (!dbt.isGrabbed()) {
                    grabfail(sCommand, dbt.getName());
                } else if (beginTransaction(false)) {
                    String t = null;
                    // Only the updaterow2 command passes the updaterowNullColumns parameter on,
                    // inside vl, for updateRow to read.
                    if (sCommand.equals("updaterow2")) {
                        t = app.param("updaterowNullColumns");
                        if (ftUtil.goodString(t)) {
                            vl.setValString("updaterowNullColumns", t);
                        }
                    }
                    // The revision-tracking check runs before the row is located, so a locked row
                    // is refused even when the where condition would match nothing.
                    if (!verifyRTAccess(vl)) {
                        noprivsrt();
                    } else {

                        final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                        // Uses the tablekey and tablekeyvalue pair if both are given, otherwise
                        // the key columns found in vl.
                        whereOverride(dbt, oConditionalExpression, vl);
                        // A false gather is reported with the literal code -105 and two dump lines
                        // that show the condition.
                        if (dbt.gather(oConditionalExpression, m_mOldFile, null)) {
                            if (dbt.updateRow(oConditionalExpression, vl, sCommand, false, m_asNewFile, m_mOldFile,
                                    null)) {
                                app.addToResults("<br><br>Operation Complete<br>");
                                cmdsuccess(sCommand, vl);
                                result = true;
                            } else {
                                cmdfailure(sCommand, vl, ftErrors.dberror);
                            }
                        } else {
                            app.dump("No rows found matching input. " + oConditionalExpression.toString());
                            app.dump(" ERROR: Could not complete database request: " + sCommand);
                            cmdfailure(sCommand, vl, -105);
                        }
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception updating a row in table " + tblname, exception);
                }
                cmdfailure(sCommand, null, ftErrors.exceptionerr);

            } finally {
                endTransaction(result);

            }
        }
        return result;
    }

    public final boolean updateTable_trans(final String sCommand) {
        boolean result = false;
        estatus.setCommand(sCommand);
        if ((dbt = newTable(true)) != null) {
            try {
                final FTValList vl = buildParams(dbt, -1);
                if (!accEngine.hasprivs(2, dbt) && !dbt.allowUpdateRow(vl)) {
                    noprivs(dbt.getName());
                } else if (!dbt.isGrabbed()) {
                    grabfail(sCommand, dbt.getName());
                } else {
                    transactionInit();
                    String t = null;
                    if (sCommand.equals("updaterow2")) {
                        t = app.param("updaterowNullColumns");
                        if (ftUtil.goodString(t)) {
                            vl.setValString("updaterowNullColumns", t);
                        }
                    }
                    if (!verifyRTAccess(vl)) {
                        noprivsrt();
                    } else {

                        final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                        whereOverride(dbt, oConditionalExpression, vl);
                        if (dbt.gather(oConditionalExpression, m_mOldFile, null)) {
                            if (dbt.updateRow(oConditionalExpression, vl, sCommand, false, m_asNewFile, m_mOldFile,
                                    null)) {
                                app.addToResults("<br><br>Operation Complete<br>");
                                cmdsuccess(sCommand, vl);
                                result = true;
                            } else {
                                cmdfailure(sCommand, vl, ftErrors.dberror);
                            }
                        } else {
                            app.dump("No rows found matching input. " + oConditionalExpression.toString());
                            app.dump(" ERROR: Could not complete database request: " + sCommand);
                            cmdfailure(sCommand, vl, -105);
                        }
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception updating a row in table " + tblname, exception);
                }
                cmdfailure(sCommand, null, ftErrors.exceptionerr);

            } finally {
                transactionCleanup(result);

            }
        }
        return result;
    }

    /**
     * Selects the block-based or the begin/end variant; the begin/end one is private, so outside
     * callers always go through this method.
     */
    public final boolean touchTable(final String sCommand) {
        return runTransCode ? touchTable_trans(sCommand) : touchTable_orig(sCommand);
    }

    /**
     * Updates a single row in a table.
     * 
     * @param sCommand
     *            the name of the command
     */
    private final boolean touchTable_orig(final String sCommand) {
        // Same flow as updateTable_orig except that no revision-tracking check is made before
        // updating.
        boolean result = false;
        estatus.setCommand(sCommand);
        if ((dbt = newTable(true)) != null) {
            try {
                final FTValList vl = buildParams(dbt, -1);
                if (!accEngine.hasprivs(2, dbt) && !dbt.allowUpdateRow(vl)) {
                    noprivs(dbt.getName());
                } else if (!dbt.isGrabbed()) {
                    grabfail(sCommand, dbt.getName());
                } else if (beginTransaction(false)) {
                    if (sCommand.equals("updaterow2")) {
                        final String t = app.param("updaterowNullColumns");
                        if (ftUtil.goodString(t)) {
                            vl.setValString("updaterowNullColumns", t);
                        }
                    }
                    final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                    whereOverride(dbt, oConditionalExpression, vl);
                    if (dbt.gather(oConditionalExpression, m_mOldFile, null)) {
                        if (dbt.updateRow(oConditionalExpression, vl, sCommand, false, m_asNewFile, m_mOldFile, null)) {
                            app.addToResults("<br><br>Operation Complete<br>");
                            cmdsuccess(sCommand, vl);
                            result = true;
                        } else {
                            cmdfailure(sCommand, vl, ftErrors.dberror);
                        }
                    } else {
                        app.dump("No rows found matching input. " + oConditionalExpression.toString());
                        app.dump(" ERROR: Could not complete database request: " + sCommand);
                        cmdfailure(sCommand, vl, -105);
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception updating a row in table " + tblname, exception);
                }
                cmdfailure(sCommand, null, ftErrors.exceptionerr);

            } finally {
                endTransaction(result);

            }
        }
        return result;
    }

    /**
     * Like touchTable_orig but block-based; here the updaterowNullColumns parameter is passed on
     * for touchrow as well as for updaterow2.
     */
    public final boolean touchTable_trans(final String sCommand) {
        boolean result = false;
        estatus.setCommand(sCommand);
        if ((dbt = newTable(true)) != null) {
            try {
                final FTValList vl = buildParams(dbt, -1);
                if (!accEngine.hasprivs(2, dbt) && !dbt.allowUpdateRow(vl)) {
                    noprivs(dbt.getName());
                } else if (!dbt.isGrabbed()) {
                    grabfail(sCommand, dbt.getName());
                } else {
                    transactionInit();

                    if (sCommand.equals("updaterow2") || sCommand.equals("touchrow")) {
                        final String t = app.param("updaterowNullColumns");
                        if (ftUtil.goodString(t)) {
                            vl.setValString("updaterowNullColumns", t);
                        }
                    }
                    final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                    whereOverride(dbt, oConditionalExpression, vl);
                    if (dbt.gather(oConditionalExpression, m_mOldFile, null)) {
                        if (dbt.updateRow(oConditionalExpression, vl, sCommand, false, m_asNewFile, m_mOldFile, null)) {
                            app.addToResults("<br><br>Operation Complete<br>");
                            cmdsuccess(sCommand, vl);
                            result = true;
                        } else {
                            cmdfailure(sCommand, vl, ftErrors.dberror);
                        }
                    } else {
                        app.dump("No rows found matching input. " + oConditionalExpression.toString());
                        app.dump(" ERROR: Could not complete database request: " + sCommand);
                        cmdfailure(sCommand, vl, -105);
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception updating a row in table " + tblname, exception);
                }
                cmdfailure(sCommand, null, ftErrors.exceptionerr);

            } finally {
                transactionCleanup(result);

            }
        }
        return result;
    }

    public final boolean updateTableRows(final String sCommand) {

        return runTransCode ? updateTableRows_trans(sCommand) : updateTableRows_orig(sCommand);
    }

    /**
     * Updates single or multiple rows in a table. The WHERE condition for each
     * row is built from the table key columns in the argument list.
     * 
     * @param sCommand
     *            the name of the command
     */
    public final boolean updateTableRows_orig(final String sCommand) {
        // Runs in two passes inside one database transaction: locate every row first, then update
        // them, so no update runs unless every row was found.
        boolean result = true;
        estatus.setCommand(sCommand);

        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(2, dbt)) {
                    noprivs(dbt.getName());
                    result = false;
                } else if (!dbt.isGrabbed()) {
                    grabfail(sCommand, dbt.getName());
                    result = false;
                } else if (beginTransaction(true)) {

                    String cmd2 = "updaterow";
                    String nullArgs = null;

                    // updaterows2 maps to the single-row command name updaterow2 for updateRow,
                    // and takes the null-column list from the request for every row.
                    if (sCommand.equals("updaterows2")) {
                        nullArgs = app.param("updaterowNullColumns");
                        cmd2 = "updaterow2";
                    }
                    int i = 0;
                    final List oList = new ArrayList();
                    final FTValList ivl = new FTValList();

                    // Each numbered row builds its own condition from its own values. If tablekey
                    // and tablekeyvalue are present in the request, whereOverride gives every row
                    // the same condition.
                    while (result && buildParams(ivl, dbt, i)) {
                        final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                        whereOverride(dbt, oConditionalExpression, ivl);
                        // A row without any usable key value ends the loop with result false and
                        // no status message of its own.
                        if (oConditionalExpression.isEmpty()) {
                            result = false;
                        } else if (dbt.gather(oConditionalExpression, m_mOldFile, m_oIDBTrans)) {
                            oList.add(oConditionalExpression);
                            i++;
                            ivl.clear();
                        } else {
                            app.dump("No rows found matching input. " + oConditionalExpression.toString());
                            app.dump(" ERROR: Could not complete database request: " + sCommand);
                            cmdfailure(sCommand, ivl, -105);
                            result = false;
                        }
                    }
                    i = 0;
                    ivl.clear();
                    // The second pass re-reads the same numbered parameters, so index i matches
                    // the condition stored by the first pass.
                    while (result && buildParams(ivl, dbt, i)) {
                        if (ftUtil.goodString(nullArgs)) {
                            ivl.setValString("updaterowNullColumns", nullArgs);
                        }
                        if (!verifyRTAccess(ivl)) {
                            noprivsrt();
                            result = false;
                        } else if (dbt.updateRow((ConditionalExpression) oList.get(i), ivl, cmd2, false, m_asNewFile,
                                m_mOldFile, m_oIDBTrans)) {
                            app.addToResults("<br><br>Operation Complete<br> " + oList.get(i));
                            cmdsuccess(sCommand, ivl);
                            i++;
                            ivl.clear();
                        } else {
                            cmdfailure(sCommand, ivl, ftErrors.dberror);
                            result = false;
                        }
                    }
                    // i is 0 here only when row 0 had no values at all, which is reported as
                    // badparams.
                    if (result && (i == 0)) {
                        if (log.isErrorEnabled()) {
                            log.error("No parameters passed for " + sCommand + " to table " + dbt.getName());
                        }
                        cmdfailure(sCommand, ivl, ftErrors.badparams);
                        result = false;
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to create a transaction for table " + dbt.getName());
                    }
                    result = false;
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception updating rows in table " + tblname, exception);
                }
                cmdfailure(sCommand, null, ftErrors.exceptionerr);
                result = false;

            } finally {
                endTransaction(result);

            }
        }

        return result;
    }

    /**
     * Wraps _updateTableRows in a new TransactionBlock; an aborted block is reported with the
     * app's error number or exceptionerr.
     */
    public final boolean updateTableRows_trans(final String sCommand) {
        final boolean[] result = new boolean[] { true };
        estatus.setCommand(sCommand);

        if ((dbt = newTable(true)) != null) {

            final TransactionBlock block = TransactionBlockFct.newTransactionBlock();

            block.add(new TransactionUnit() {

                public void execute() throws TransactionAbortException {
                    result[0] = CatalogEngine.this._updateTableRows(sCommand);

                    if (!result[0]) {
                        throw new TransactionAbortException("updaterows failed");
                    }

                }
            });
            try {
                block.execute();

            } catch (final Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("Exception updating rows in table " + tblname, e);
                }
                int errno = app.getError();
                errno = (errno == 0) ? ftErrors.exceptionerr : errno;
                result[0] = false;
                cmdfailure(sCommand, null, errno);

            }

        }
        return result[0];

    }

    /**
     * Block-based counterpart of updateTableRows_orig; the first pass passes dummyTrans to gather.
     */
    private boolean _updateTableRows(final String sCommand) {
        boolean result = true;

        try {
            if (!accEngine.hasprivs(2, dbt)) {
                noprivs(dbt.getName());
                result = false;
            } else if (!dbt.isGrabbed()) {
                grabfail(sCommand, dbt.getName());
                result = false;
            } else {
                transactionInit();

                String cmd2 = "updaterow";
                String nullArgs = null;

                if (sCommand.equals("updaterows2")) {
                    nullArgs = app.param("updaterowNullColumns");
                    cmd2 = "updaterow2";
                }
                int i = 0;
                final List oList = new ArrayList();
                final FTValList ivl = new FTValList();

                while (result && buildParams(ivl, dbt, i)) {
                    final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                    whereOverride(dbt, oConditionalExpression, ivl);
                    if (oConditionalExpression.isEmpty()) {
                        result = false;
                    } else if (dbt.gather(oConditionalExpression, m_mOldFile, dummyTrans)) {
                        oList.add(oConditionalExpression);
                        i++;
                        ivl.clear();
                    } else {
                        app.dump("No rows found matching input. " + oConditionalExpression.toString());
                        app.dump(" ERROR: Could not complete database request: " + sCommand);
                        cmdfailure(sCommand, ivl, -105);
                        result = false;
                    }
                }
                i = 0;
                ivl.clear();
                while (result && buildParams(ivl, dbt, i)) {
                    if (ftUtil.goodString(nullArgs)) {
                        ivl.setValString("updaterowNullColumns", nullArgs);
                    }
                    if (!verifyRTAccess(ivl)) {
                        noprivsrt();
                        result = false;
                    } else if (dbt.updateRow((ConditionalExpression) oList.get(i), ivl, cmd2, false, m_asNewFile,
                            m_mOldFile, m_oIDBTrans)) {
                        app.addToResults("<br><br>Operation Complete<br> " + oList.get(i));
                        cmdsuccess(sCommand, ivl);
                        i++;
                        ivl.clear();
                    } else {
                        cmdfailure(sCommand, ivl, ftErrors.dberror);
                        result = false;
                    }
                }
                if (result && (i == 0)) {
                    if (log.isErrorEnabled()) {
                        log.error("No parameters passed for " + sCommand + " to table " + dbt.getName());
                    }
                    cmdfailure(sCommand, ivl, ftErrors.badparams);
                    result = false;
                }

            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception updating rows in table " + tblname, exception);
            }
            cmdfailure(sCommand, null, ftErrors.exceptionerr);
            result = false;

        } finally {
            transactionCleanup(result);

        }
        return result;
    }

    /**
     * Reads rows from the table named in the request. The where clause is
     * either taken from the selwhere argument or built from the table columns
     * in the argument list.
     * 
     * @return the result set, or null
     */
    public final FResultSet queryTable() {
        // There are two routes. With a selwhere string, the raw where goes through
        // cachedTableQuery. Without it, a condition is built from the request by dbt.where(null),
        // looked up in the cache and, on a miss, selected and saved under the key from that
        // lookup.
        FResultSet result = null;
        String where, what;

        estatus.setCommand(app.param("ftcmd"));

        where = app.param("selwhere");

        dbt = newTable(true);
        ftUtil.seedTo(where, params, true);
        if (dbt != null) {
            // Needs privilege code 1 and verified metadata; both failures return null after
            // writing the status.
            if (!accEngine.hasprivs(1, dbt)) {
                noprivs(dbt.getName());
                return null; // nothing else to say
            } else if (!dbt.verified()) {
                grabfail("selectrow(s)", dbt.getName());
                return null; // not much more to say
            } else {

                what = app.param("selwhat");

                IDBResult oIDBResult = null;
                try {

                    if (ftUtil.goodString(where)) {
                        // A missing select list defaults to "*" when a where string is given.
                        if (!ftUtil.goodString(what)) {
                            what = "*";
                        }

                        result = cachedTableQuery(dbt, what, where, null, -1);

                    } // string with a where clause
                    else {
                        final ConditionalExpression oConditionalExpression = dbt.where(null);
                        // queryFRSworker leaves its key in m_sLastKey, and getLastKey reads it
                        // back for saveFRS, so a miss is stored under the same key that the lookup
                        // used.
                        if ((result = queryFRSworker(dbt, what, oConditionalExpression.toString(), null,
                                -1)) == null) {
                            if ((oIDBResult = dbt.selectTo(oConditionalExpression, what, false, null, null, -1,
                                    null)) != null) {
                                result = new FResultSet(app, oIDBResult, true, -1, dbt);
                                dbt.saveFRS(getLastKey(), result);
                            }
                        }
                    }

                } catch (final Exception exception) {
                    if (log.isErrorEnabled()) {
                        log.error("Exception querying table " + tblname, exception);
                    }
                    cmdfailure(app.param("ftcmd"), params, ftErrors.exceptionerr);
                } finally {
                    if (oIDBResult != null) {
                        oIDBResult.Release();
                    }
                }
            }

            // Success or norows is decided by the row count of the final result set, whether it
            // came from the cache or the database.
            if (result != null) {
                if (result.getRowCount() > 0) {
                    cmdsuccess(app.param("ftcmd"), params);
                } else {
                    cmdfailure(app.param("ftcmd"), params, ftErrors.norows);
                }
            }

        } else {
            if (log.isErrorEnabled()) {
                log.error("Could not load table information for table " + tblname);
            }

            cmdfailure(app.param("ftcmd"), params, ftErrors.notable);
        }
        return result;
    }

    /**
     * The caller supplies the table and condition, and the condition must not be null because its
     * text forms the cache key. A hit is registered from the cached FResultSet; a miss queries the
     * database inside a transaction block.
     */
    public IList query(final String sName, final ftDBTable oftDBTable, final String sColumnList,
            final ConditionalExpression oConditionalExpression, final String sOrderBy, final int iLimit,
            final boolean bCache) {
        IList result = null;
        dbt = oftDBTable;
        if (accEngine.hasprivs(1, dbt)) {
            FResultSet oFResultSet;
            if ((oFResultSet = queryFRSworker(dbt, sColumnList, oConditionalExpression.toString(), sOrderBy,
                    iLimit)) == null) {
                /*
                 * Not in the cache. Run the query and add to result set list.
                 */
                result = _selectToAndCacheTrans(sName, oftDBTable, sColumnList, oConditionalExpression, sOrderBy,
                        iLimit, bCache);
            } else {
                // The key read here is the one just built by queryFRSworker.
                result = addQuery(sName, oFResultSet, oftDBTable, iLimit, getLastKey());
            }
        } else {
            noprivs(dbt.getName());
        }
        return result;
    }

    /**
     * Reuses the caller's open block if there is one; otherwise it wraps the select in a new block
     * and logs any exception, in which case null is returned.
     */
    private IList _selectToAndCacheTrans(final String sName, final ftDBTable oftDBTable, final String sColumnList,
            final ConditionalExpression oConditionalExpression, final String sOrderBy, final int iLimit,
            final boolean bCache) {
        final IList[] result = new IList[1];

        if (null != TransactionBlockFct.getCurrentBlock()) {
            result[0] = _selectToAndCache(sName, oftDBTable, sColumnList, oConditionalExpression, sOrderBy, iLimit,
                    bCache);

        } else {

            final TransactionBlock tBlock = TransactionBlockFct.newTransactionBlock();

            tBlock.add(new TransactionUnit() {

                public void execute() throws TransactionAbortException {
                    result[0] = CatalogEngine.this._selectToAndCache(sName, oftDBTable, sColumnList,
                            oConditionalExpression, sOrderBy, iLimit, bCache);

                }
            });

            try {
                tBlock.execute();
            } catch (final Exception e) {
                log.error(e);
            }
        }

        return result[0];
    }

    /**
     * Reads dbt, which query set to oftDBTable just before. The cache key is passed only when
     * bCache is true, so uncached results are registered without a key.
     */
    private IList _selectToAndCache(final String sName, final ftDBTable oftDBTable, final String sColumnList,
            final ConditionalExpression oConditionalExpression, final String sOrderBy, final int iLimit,
            final boolean bCache) {

        IList result = null;
        IDBResult oIDBResult;
        if ((oIDBResult = dbt.selectTo(oConditionalExpression, sColumnList, false, null, sOrderBy, iLimit, null)) != null) {
            result = addQuery(sName, oIDBResult, oftDBTable, iLimit,
                    bCache ? cacheKey(dbt.getName(), sColumnList, oConditionalExpression.toString(), sOrderBy) : null,
                    true, null);
        }

        return result;
    }

    /**
     * Queries a table and gets a FRS which can be cached for reuse.
     * 
     * @param dbt
     *            the table to query
     * @param what
     *            the select list
     * @param where
     *            the query
     * @param order
     *            the order list
     * @param limit
     *            the row limit
     * @return a result set
     */
    protected final FResultSet cachedTableQuery(final ftDBTable dbt, final String what, final String where,
            final String order, final int limit) {

        FResultSet result = null;
        IDBResult oIDBResult = null;
        try {
            if (!accEngine.hasprivs(1, dbt)) {
                noprivs(dbt.getName());
            } else if ((result = queryFRSworker(dbt, what, where, order, limit)) == null) {
                if ((oIDBResult = queryTable(dbt, what, where, order, limit, this.params)) != null) {
                    result = new FResultSet(app, oIDBResult, true, limit, dbt);
                    // Released here, after the FResultSet has been built from it, and nulled so
                    // that the finally block does not release it twice.
                    oIDBResult.Release();
                    oIDBResult = null;
                    dbt.saveFRS(getLastKey(), result);
                }
            }
        } catch (final Exception exception) {
            if (log_rs.isErrorEnabled()) {
                log_rs.error("Exception in processing a cached query for table " + tblname, exception);
            }

        } finally {
            if (oIDBResult != null) {
                oIDBResult.Release();
            }
        }
        return result;
    }

    /**
     * Both builds the key and performs the lookup; callers depend on the key staying in m_sLastKey
     * afterwards.
     */
    private final FResultSet queryFRSworker(final ftDBTable dbt, final String what, final String where,
            final String order, final int limit) {
        m_sLastKey = cacheKey(dbt.getName(), what, where, order);

        return getCached(dbt, m_sLastKey, limit);
    }

    private FResultSet getCached(final ftDBTable dbt, final String sKey, final int iLimit) {
        FResultSet result = null;
        try {
            if ((result = (FResultSet) dbt.cachedFRS(sKey)) != null) {
                // A cached set that was fetched with a limit only serves requests for at most that
                // many rows. For example, a set cached with limit 10 serves a request for 5, but
                // not one for 20 or one with no limit (-1). A set cached with -1 serves every
                // request.
                if ((result.getLimit() != -1) && ((iLimit == -1) || (iLimit > result.getLimit()))) {
                    if (log_rs.isDebugEnabled()) {
                        log_rs.debug("Cached result set has too few rows [" + sKey + "]");
                    }
                    result = null;
                }
            }
        } catch (final Exception exception) {
            // Any exception during the lookup, such as a stored value that is not an FResultSet,
            // is logged and treated as a miss.
            if (log_rs.isErrorEnabled()) {
                log_rs.error(
                        "Exception checking result set cache for table " + dbt.getName() + " and key " + sKey, exception);
            }

        }
        return result;

    }

    /**
     * Runs the select with the raw where and order strings and reports success or norows by
     * whether the result has data. The caller owns and must release the returned result.
     */
    private IDBResult queryTable(final ftDBTable dbt, final String what, final String where, final String order,
            final int limit, final FTValList params) {
        IDBResult rs = null;
        try {
            if (!accEngine.hasprivs(1, dbt)) {
                this.noprivs(dbt.getName());
                return rs; // and its all done
            }
            if (!dbt.verified()) {
                grabfail("SQL", dbt.getName());
                return rs; // not much more to say
            }
            rs = dbt.doselect(what, where, order, limit);

            if (rs != null) {
                if (rs.HasData()) {
                    cmdsuccess("selectrow(s)", params);
                } else {
                    cmdfailure("selectrow(s)", params, ftErrors.norows);
                }
            }

        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Query exception: " + what + "," + where + "," + order, exception);
            }
            cmdfailure("selectrow(s)", params, ftErrors.exceptionerr);

        }
        return rs;
    }

    /**
     * Only consults the cache and never runs the SQL. The table comes from the tablename parameter
     * and is not grabbed, and the key is "connection-table-sql" as built by the two-argument
     * cacheKey.
     */
    public FResultSet runSQLFRS(final String sql, final int limit) {
        this.estatus.setCommand("SQL");
        FResultSet frs = null;
        try {
            dbt = this.newTable(false);// do not grab
            if (!accEngine.hasprivs(1, dbt)) {
                this.noprivs(dbt.getName());
                return null;
            }
            if (!dbt.verified()) {
                grabfail("SQL", dbt.getName());
                return frs; // not much more to say
            }
            m_sLastKey = cacheKey(dbt.getName(), sql);
            frs = getCached(dbt, m_sLastKey, limit);

        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Query exception: " + sql, exception);
            }
            this.params.setValString("SQL", sql);
            cmdfailure("SQL", params, ftErrors.exceptionerr);
        }
        return frs;

    }

    /**
     * Grabs the table named by the tablename parameter, checks privilege code 1 and runs the SQL
     * with the given transaction and row limit. The caller must release the returned result.
     */
    public IDBResult runSQL(final String sql, final IDBTrans trans, final int maxRows) {
        this.estatus.setCommand("SQL");
        IDBResult rs = null;
        try {
            dbt = this.newTable(true);
            if (!accEngine.hasprivs(1, dbt)) {
                this.noprivs(dbt.getName());
                return null;
            }
            if (!dbt.verified()) {
                grabfail("SQL", dbt.getName());
                return rs;
            }
            rs = dbt.doSQL(sql, trans, maxRows);

        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Query exception: " + sql, exception);
            }
            this.params.setValString("SQL", sql);
            cmdfailure("SQL", params, ftErrors.exceptionerr);
        }
        return rs;
    }

    /**
     * Temporarily sets the tablename variable to the given table so that runSQLFRS and runSQL
     * resolve it, and restores the previous value in the finally block. A cache miss runs the
     * query and saves the wrapped result on the table under the query text.
     */
    public FResultSet cachedSQL(String table, final String q, final int limit) {

        FResultSet frs = null;
        IDBResult rs = null;
        String tblname = null;

        try {
            tblname = app.param("tablename");
            app.addNewVariable("tablename", table);
            frs = runSQLFRS(q, limit);
            if (frs != null) {
                return frs;
            } else {
                rs = runSQL(q, null, limit);
                if (rs != null) {
                    frs = new FResultSet(app, rs, true, limit, this.dbt);
                    dbt.saveFRS(q, frs);
                    return frs;
                } else {
                    return frs;
                }
            }
        } catch (final Exception e) {
            return frs;
        } finally {
            if (rs != null) {
                rs.Release();
            }
            app.addNewVariable("tablename", tblname);
        }

    }

    /**
     * Selects the block-based or the begin/end variant according to runTransCode.
     */
    public final boolean deleteFromTable(final String sCommand) {

        return runTransCode ? deleteFromTable_trans(sCommand) : deleteFromTable_orig(sCommand);
    }

    /**
     * Deletes a row from a table.
     * 
     * @param sCommand
     *            the name of the command
     */
    public final boolean deleteFromTable_orig(final String sCommand) {
        boolean result = false;
        estatus.setCommand(sCommand);
        // Both switches are on when the parameter with that exact name has any non-empty value.
        final boolean bDeleteFile = ftUtil.goodString(app.param("Delete uploaded file(s)"));
        final boolean bDontFailIfNotFound = ftUtil.goodString(app.param("Dont fail if row not found"));

        if ((dbt = newTable(true)) != null) {
            try {
                // Needs privilege code 8 and verified metadata. The key condition comes straight
                // from the request parameters because cols is null.
                if (!accEngine.hasprivs(8, dbt)) {
                    noprivs(dbt.getName());
                } else if (!dbt.verified()) {
                    grabfail(sCommand, dbt.getName());
                } else if (beginTransaction(false)) {
                    final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                    whereOverride(dbt, oConditionalExpression, null);
                    Condition oCondition;
                    final Iterator iterator = oConditionalExpression.iterator();
                    // Copies each condition into params under its column name so that the status
                    // block shows which row was targeted.
                    while (iterator.hasNext()) {
                        oCondition = (Condition) iterator.next();
                        params.setValString(oCondition.getColumn(), oCondition.toString());
                    }
                    // With "don't fail" on and file deletion off, the existence check is skipped
                    // and the delete runs directly. Otherwise gather checks for the row and, only
                    // when files are to be deleted, records the old file names.
                    if ((bDontFailIfNotFound && !bDeleteFile)
                            || dbt.gather(oConditionalExpression, bDeleteFile ? m_mOldFile : null, null)) {
                        if (dbt.deleteRow(oConditionalExpression, false, null)) {
                            app.addToResults("<br><br>Operation Complete<br>");
                            cmdsuccess(sCommand, params);
                            result = true;
                        } else {
                            cmdfailure(sCommand, params, ftErrors.dberror);
                        }
                    } else if (bDontFailIfNotFound) {
                        app.addToResults("<br><br>No rows found to delete: ");
                        cmdsuccess(sCommand, params);
                        result = true;
                    } else {
                        if (log.isErrorEnabled()) {
                            log.error("Failed to remove row in deleterow for table " + tblname);
                        }
                        cmdfailure(sCommand, params, -105);
                        result = false;
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to create a transaction for table " + dbt.getName());
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in deleteing a row in table " + tblname, exception);
                }
                cmdfailure(sCommand, params, ftErrors.exceptionerr);

            } finally {
                endTransaction(result);

            }
        }
        return result;
    }

    /**
     * Same decision logic as deleteFromTable_orig, with callback-based cleanup.
     */
    public final boolean deleteFromTable_trans(final String sCommand) {
        boolean result = false;
        estatus.setCommand(sCommand);
        final boolean bDeleteFile = ftUtil.goodString(app.param("Delete uploaded file(s)"));
        final boolean bDontFailIfNotFound = ftUtil.goodString(app.param("Dont fail if row not found"));

        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(8, dbt)) {
                    noprivs(dbt.getName());
                } else if (!dbt.verified()) {
                    grabfail(sCommand, dbt.getName());
                } else {
                    transactionInit();
                    final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                    whereOverride(dbt, oConditionalExpression, null);
                    Condition oCondition;
                    final Iterator iterator = oConditionalExpression.iterator();
                    while (iterator.hasNext()) {
                        oCondition = (Condition) iterator.next();
                        params.setValString(oCondition.getColumn(), oCondition.toString());
                    }
                    if ((bDontFailIfNotFound && !bDeleteFile)
                            || dbt.gather(oConditionalExpression, bDeleteFile ? m_mOldFile : null, null)) {
                        if (dbt.deleteRow(oConditionalExpression, false, null)) {
                            app.addToResults("<br><br>Operation Complete<br>");
                            cmdsuccess(sCommand, params);
                            result = true;
                        } else {
                            if (log.isErrorEnabled()) {
                                log.error("Failed to remove row in deleterow for table " + tblname);
                            }
                            cmdfailure(sCommand, params, ftErrors.dberror);
                        }

                    } else if (bDontFailIfNotFound) {
                        app.addToResults("<br><br>No rows found to delete: ");
                        cmdsuccess(sCommand, params);
                        result = true;
                    } else {
                        cmdfailure(sCommand, params, -105);
                        result = false;
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in deleteing a row in table " + tblname, exception);
                }
                cmdfailure(sCommand, params, ftErrors.exceptionerr);

            } finally {
                transactionCleanup(result);

            }
        }
        return result;
    }

    public final boolean deleteRowsFromTable(final String sCommand) {
        return runTransCode ? deleteRowsFromTable_Trans(sCommand) : deleteRowsFromTable_orig(sCommand);
    }

    /**
     * Deletes rows from a table.
     * 
     * @param sCommand
     *            the name of the command
     */
    public final boolean deleteRowsFromTable_orig(final String sCommand) {
        // Two passes inside one database transaction: the first checks every numbered row, the
        // second deletes the collected conditions, so no delete runs if a required row is missing.
        boolean result = true;
        estatus.setCommand(sCommand);
        final boolean bDeleteFile = ftUtil.goodString(app.param("Delete uploaded file(s)"));
        final boolean bDontFailIfNotFound = ftUtil.goodString(app.param("Dont fail if row not found"));
        if ((dbt = newTable(true)) != null) {
            try {
                if (!accEngine.hasprivs(8, dbt)) {
                    noprivs(dbt.getName());
                    result = false;
                } else if (!dbt.verified()) {
                    grabfail(sCommand, dbt.getName());
                    result = false;
                } else if (beginTransaction(true)) {
                    int i = 0;
                    final FTValList ivl = new FTValList();
                    final Collection oCollection = new ArrayList();

                    while (result && buildParams(ivl, dbt, i)) {
                        final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                        whereOverride(dbt, oConditionalExpression, ivl);
                        // When "don't fail" is on and file deletion is off, the row is collected
                        // without any check. The else-if below is therefore reachable only when
                        // file deletion is on.
                        if ((bDontFailIfNotFound && !bDeleteFile)
                                || dbt.gather(oConditionalExpression, bDeleteFile ? m_mOldFile : null, m_oIDBTrans)) {
                            i++;
                            ivl.clear();
                            oCollection.add(oConditionalExpression);
                        } else if (bDontFailIfNotFound) {
                            app.addToResults("<br><br>No rows found to delete: ");
                            cmdsuccess(sCommand, params);
                            result = true;
                            // move on to the next row
                            i++;
                            ivl.clear();
                        } else {
                            if (log.isErrorEnabled()) {
                                log.error("Failed to find a row to delete for table " + tblname
                                        + " and condition " + oConditionalExpression);
                            }
                            cmdfailure(sCommand, params, -105);
                            result = false;
                        }
                    }
                    Condition oCondition;
                    final Iterator iterator = oCollection.iterator();
                    while (result && iterator.hasNext()) {
                        final ConditionalExpression oConditionalExpression = (ConditionalExpression) iterator.next();
                        final Iterator iterator2 = oConditionalExpression.iterator();
                        // Before each delete, the row's conditions are copied into params so that
                        // the per-row success or failure status names it.
                        while (iterator2.hasNext()) {
                            oCondition = (Condition) iterator2.next();
                            params.setValString(oCondition.getColumn(), oCondition.toString());
                        }
                        if (dbt.deleteRow(oConditionalExpression, false, m_oIDBTrans)) {
                            app.addToResults("<br>Operation Complete<br>");
                            cmdsuccess(sCommand, params);
                        } else {
                            if (log.isErrorEnabled()) {
                                log.error("Failed to remove row in deleterows for table " + tblname);
                            }
                            cmdfailure("deleterow", params, ftErrors.dberror);
                            result = false;
                        }
                    }
                    // Nothing was collected, which is reported as badparams.
                    if (result && oCollection.isEmpty()) {
                        if (log.isErrorEnabled()) {
                            log.error("No parameters passed for deleterows to table " + dbt.getName());
                        }
                        cmdfailure(sCommand, ivl, ftErrors.badparams);
                        result = false;
                    }
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("Unable to create a transaction for table " + dbt.getName());
                    }
                    result = false;
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in deleting rows in table " + tblname, exception);
                }
                cmdfailure(sCommand, params, ftErrors.exceptionerr);
                result = false;

            } finally {
                endTransaction(result);

            }
        }

        return result;
    }

    /**
     * Wraps _deleteRows in a new TransactionBlock; an aborted block is reported with the app's
     * error number or exceptionerr.
     */
    public final boolean deleteRowsFromTable_Trans(final String sCommand) {
        final boolean[] result = new boolean[] { true };
        estatus.setCommand(sCommand);

        if ((dbt = newTable(true)) != null) {
            final TransactionBlock block = TransactionBlockFct.newTransactionBlock();

            block.add(new TransactionUnit() {

                public void execute() throws TransactionAbortException {
                    result[0] = CatalogEngine.this._deleteRows(sCommand);

                    if (!result[0]) {
                        throw new TransactionAbortException("deleterows failed");
                    }

                }
            });
            try {
                block.execute();

            } catch (final Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in deleting rows in table " + tblname, e);
                }
                int errno = app.getError();
                errno = (errno == 0) ? ftErrors.exceptionerr : errno;
                result[0] = false;
                cmdfailure(sCommand, null, errno);
            }
        }
        return result[0];
    }

    /**
     * Block-based counterpart of deleteRowsFromTable_orig with the same two passes; the first pass
     * passes dummyTrans to gather.
     */
    private boolean _deleteRows(final String sCommand) {
        boolean result = true;
        final boolean bDeleteFile = ftUtil.goodString(app.param("Delete uploaded file(s)"));
        final boolean bDontFailIfNotFound = ftUtil.goodString(app.param("Dont fail if row not found"));

        try {
            if (!accEngine.hasprivs(8, dbt)) {
                noprivs(dbt.getName());
                result = false;
            } else if (!dbt.verified()) {
                grabfail(sCommand, dbt.getName());
                result = false;
            } else {
                transactionInit();
                int i = 0;
                FTValList ivl = new FTValList();
                final Collection oCollection = new ArrayList();

                while (result && buildParams(ivl, dbt, i)) {
                    final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                    whereOverride(dbt, oConditionalExpression, ivl);
                    if ((bDontFailIfNotFound && !bDeleteFile)
                            || dbt.gather(oConditionalExpression, bDeleteFile ? m_mOldFile : null, dummyTrans)) {
                        i++;
                        ivl.clear();
                        oCollection.add(oConditionalExpression);
                    } else if (bDontFailIfNotFound) {
                        app.addToResults("<br><br>No rows found to delete: ");
                        cmdsuccess(sCommand, params);
                        result = true;
                        // move on to the next row
                        i++;
                        ivl.clear();
                    } else {
                        if (log.isErrorEnabled()) {
                            log.error("Failed to find a row to delete for table " + tblname + " and condition "
                                    + oConditionalExpression);
                        }
                        cmdfailure(sCommand, params, -105);
                        result = false;
                    }
                }
                Condition oCondition;
                final Iterator iterator = oCollection.iterator();
                while (result && iterator.hasNext()) {
                    final ConditionalExpression oConditionalExpression = (ConditionalExpression) iterator.next();
                    final Iterator iterator2 = oConditionalExpression.iterator();
                    while (iterator2.hasNext()) {
                        oCondition = (Condition) iterator2.next();
                        params.setValString(oCondition.getColumn(), oCondition.toString());
                    }
                    if (dbt.deleteRow(oConditionalExpression, false, m_oIDBTrans)) {
                        app.addToResults("<br>Operation Complete<br>");
                        cmdsuccess(sCommand, params);

                    } else {
                        if (log.isErrorEnabled()) {
                            log.error("Failed to remove row in deleterows for table " + tblname);
                        }
                        cmdfailure("deleterow", params, ftErrors.dberror);
                        result = false;

                    }
                }
                if (result && oCollection.isEmpty()) {
                    if (log.isErrorEnabled()) {
                        log.error("No parameters passed for deleterows to table " + dbt.getName());
                    }
                    cmdfailure(sCommand, ivl, ftErrors.badparams);
                    result = false;
                }
            }

        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception in deleting rows in table " + tblname, exception);
            }
            cmdfailure(sCommand, params, ftErrors.exceptionerr);
            result = false;

        } finally {
            transactionCleanup(result);

        }

        return result;
    }

    /**
     * Alters a table definition. It takes the table not found return type if it
     * does not exist.
     */
    public final boolean alterTable() {
        // Needs privilege code 12 and verified metadata. It returns false without any status when
        // no colname parameters are given, and a thrown exception is only logged.
        boolean result = false;
        int count;
        estatus.setCommand("altertable");
        try {
            if ((dbt = newTable(true)) != null) {
                if (!accEngine.hasprivs(12, dbt)) {
                    noprivs(dbt.getName());
                } else if (!dbt.verified()) {
                    grabfail("altertable", tblname);
                } else {
                    String name, def, c, p, v;
                    final List oListAdd = new ArrayList();
                    final List oListDrop = new ArrayList();
                    // create the ddl
                    count = 0;
                    // Reads colname0, colname1 and so on until one is missing. A name with a
                    // colvalueN definition is mapped through ftSchemaMap and added; a name without
                    // one is dropped. For example, colname0 with colvalue0 set and colname1
                    // without colvalue1 add the first column and drop the second.
                    do {
                        c = Integer.toString(count);
                        p = "colname" + c;
                        name = app.param(p);
                        if (ftUtil.goodString(name)) {
                            v = "colvalue" + c;
                            def = app.param(v);
                            if (ftUtil.goodString(def)) {
                                oListAdd.add(ftSchemaMap.map(app, name, def));
                            } else {
                                oListDrop.add(name);
                            }
                            count++;
                        }
                    } while (ftUtil.goodString(name));

                    if (!oListAdd.isEmpty() || !oListDrop.isEmpty()) {
                        result = dbt.alterTable(oListAdd, oListDrop);
                        if (result) {
                            // After a successful change the name is handed to app.nukeTable, as
                            // deleteTable and renameTable also do.
                            app.nukeTable(tblname);
                            cmdsuccess("altertable", null);
                        } else {
                            if (log.isErrorEnabled()) {
                                log.error("Unable to alter table " + tblname);
                            }
                            cmdfailure("altertable", params, ftErrors.dberror);
                        }
                    }
                }
            } else {
                cmdfailure("altertable", params, ftErrors.notabledef);
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception altering table " + tblname, exception);
            }
        }
        return result;
    }

    /**
     * Needs privilege code 8 on SystemInfo and on the table itself.
     */
    public boolean deleteTable() {
        this.estatus.setCommand("deletetable");
        boolean result = false;
        try {
            dbt = newTable(true);
            // Recorded before the table is checked, so even the table-not-found failure reports
            // the requested name.
            this.params.setValString("tablename", tblname);
            if (dbt != null) {
                tblname = dbt.getName();
                if (!accEngine.hasprivs(8, app.getSysInfo()) || !accEngine.hasprivs(8, dbt)) {
                    noprivs(dbt.getName());
                    return false;
                } else if (!dbt.verified()) {
                    grabfail("deletetable", tblname);
                } else {
                    if (dbt.deleteTable(true)) {
                        result = true;
                        app.nukeTable(tblname);
                        cmdsuccess("deletetable", null);
                    } else {
                        if (log.isErrorEnabled()) {
                            log.error("Unable to drop table " + tblname);
                        }
                        cmdfailure("deletetable", params, ftErrors.dberror);
                    }
                }
            } else {
                cmdfailure("selectrow(s)", params, ftErrors.notabledef);
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception deleting table " + tblname, exception);
            }
            cmdfailure("selectrow(s)", this.params, ftErrors.exceptionerr);
        }
        return result;
    }

    /**
     * The table type is parsed from the request parameter whose name ftSysInfo.systemTable()
     * returns.
     */
    public final boolean createNewTable() {
        final int iType = ftSysInfo.typeFromString(app.param(ftSysInfo.systemTable()));
        return createTable(app.param("tablename"), iType);
    }

    /**
     * Create a new table with the parameters in the definition arguments
     * sequence.
     * 
     * @param tname
     *            the table name
     * @param iType
     *            the table type
     */
    protected final boolean createTable(final String tname, final int iType) {
        // Column definitions come from colname0/colvalue0, colname1/colvalue1 and so on. A name
        // without a definition fails the whole command before anything is created.
        boolean result = false;
        int count;

        dbt = null;
        if (log.isDebugEnabled() && (iType == ftSysInfo.foreigntable)) {
            log.debug("Foreign table create requested for " + tname);
        }
        this.estatus.setCommand("createtable");
        this.estatus.setError(ftErrors.tableCreated);
        try {
            // bCreating true makes newTable refuse names already registered, so a null here
            // reports the app error that newTable set.
            dbt = newTable(tname, true, true, iType, true);
            if (dbt == null) {
                cmdfailure("createtable", null, this.app.getError());
                return result;
            } else {
                // The privilege check is made on SystemInfo rather than on the new table.
                if (!accEngine.hasprivs(4, app.getSysInfo())) {
                    noprivs(app.getSysInfo().getName());
                    return result;
                } else {
                    String name, def, k, p, v;
                    final List oList = new ArrayList();
                    // create the ddl
                    if (!dbt.systemt() && !dbt.tempTable()) {
                        count = 0;
                        do {
                            k = Integer.toString(count);
                            p = "colname" + k;
                            v = "colvalue" + k;
                            name = app.param(p);
                            if (ftUtil.goodString(name)) {
                                def = app.param(v);
                                if (!ftUtil.goodString(def)) {
                                    app.addToResults(app.alias() + " Missing definition for " + p);
                                    cmdfailure("createtable", null, ftErrors.badparams);
                                    return false;
                                } else {
                                    count++;
                                    oList.add(ftSchemaMap.map(app, name, def));
                                }
                            }
                        } while (ftUtil.goodString(name));
                    }

                    result = dbt.createTable(oList); // create it
                    this.tblname = dbt.getName();
                    if (result) {
                        // A newly created SystemInfo is seeded; a seeding failure is reported, but
                        // result stays true.
                        if (tblname.equals("SystemInfo")) {
                            // SystemInfo requires seed data
                            if (!dbt.seedSysInfo((ftSysInfo) dbt, "SystemAssets", 0, true)) {
                                cmdfailure("ERROR: Unable to initialize system info for new catalog.", null, ftErrors.dberror);
                                app.dump("ERROR: Unable to initialize system info for new catalog.");
                            }
                        }
                        if (!dbt.tempTable()) {
                            final String sTableName = app.param("tablename");
                            if (ftUtil.goodString(sTableName)) {
                                final String sTemp = "Created table " + sTableName;
                                cmdsuccess(sTemp, null);
                            } else {
                                cmdsuccess("createtable", null);
                            }
                        }
                    } else {
                        // A shared app reads the error from its parent. A zero error is replaced
                        // by -100 so that the failure always carries a non-zero code.
                        int err = app.isShared ? app.parent().getError() : app.getError();
                        err = err == 0 ? -100 : err;
                        app.setError(err);
                        cmdfailure("createtable", null, err);
                        if (log.isErrorEnabled()) {
                            log.error("Error " + err + " creating table " + tname);
                        }
                    }
                }
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception creating table " + tname, exception);
            }
            cmdfailure("createtable", null, ftErrors.exceptionerr);

        } finally {
            // The table object is destroyed and dbt cleared whatever the outcome, so getTable
            // returns null after this command.
            if (dbt != null) {
                dbt.destroy();
            }
            dbt = null;
        }
        return result;
    }

    /**
     * Renames an existing table.
     */
    public final boolean renameTable() {
        // newtablename is required. The caller needs privilege code 12 on SystemInfo and code 8 on
        // the table.
        boolean result = false;
        String sName;
        estatus.setCommand("renametable");
        try {
            if ((sName = app.param("newtablename")) == null) {
                if (log.isErrorEnabled()) {
                    log.error("Missing required parameter newtablename for command renametable");
                }
                cmdfailure("renametable", params, ftErrors.badparams);
            } else {
                if ((dbt = newTable(true)) != null) {
                    if (accEngine.hasprivs(12, app.getSysInfo()) && accEngine.hasprivs(8, dbt)) {
                        if (!dbt.verified()) {
                            grabfail("renametable", tblname);
                        } else {
                            result = dbt.renameTable(sName);
                            if (result) {
                                app.nukeTable(tblname);
                                cmdsuccess("renametable", null);
                            } else {
                                if (log.isErrorEnabled()) {
                                    log.error("Unable to rename table " + tblname);
                                }
                                cmdfailure("renametable", params, ftErrors.dberror);
                            }
                        }
                    } else {
                        noprivs(dbt.getName());
                    }
                } else {
                    cmdfailure("renametable", params, ftErrors.notabledef);
                }
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception in attempt to rename table " + tblname, exception);
            }
            cmdfailure("renametable", params, ftErrors.exceptionerr);
        }
        return result;
    }

    /**
     * Dumps an HTML description of a table. The information is based on
     * database metadata.
     */
    public final boolean interrogateTable() {
        // An FResultSet built on a null result with this table, dumped header-only, renders the
        // column definitions from metadata without querying any rows.
        boolean result = false;
        estatus.setCommand("interrogatetbl");
        dbt = newTable(true);

        try {
            if (dbt != null) {
                if (!accEngine.hasprivs(1, dbt)) {
                    noprivs(dbt.getName());
                } else if (!dbt.verified()) {
                    grabfail("selectrow(s)", dbt.getName());
                } else {
                    final FResultSet oFResultSet = new FResultSet(app, null, true, -1, this.dbt);
                    final StringWriter oStringWriter = new StringWriter();
                    final PrintWriter oPrintWriter = new PrintWriter(oStringWriter);
                    if (dumpIListAsTable(oFResultSet, true, true, oPrintWriter)) {
                        oPrintWriter.flush();
                        app.dump(oStringWriter.toString());
                        cmdsuccess("interrogatetbl", null);
                        result = true;
                    }
                }
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception processing command interrogatetbl for table "
                        + app.param("tablename"), exception);
            }
            params.setValString("tablename", ftUtil.safeString(app.param("tablename")));
            cmdfailure("interrogatetbl", params, ftErrors.exceptionerr);
        }
        return result;
    }

    /**
     * Exports a ready to use HTML form based on the table definition.
     * 
     * @param action
     *            the action of the form
     */
    public boolean makeForm(final String action) {

        this.estatus.setCommand("exportform");
        dbt = newTable(false);
        try {
            if (!accEngine.hasprivs(1, dbt)) {
                noprivs(dbt.getName());
                return false;
            } else {
                final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                whereOverride(dbt, oConditionalExpression, null);
                final String s = dbt.htmlForm(action, oConditionalExpression);
                app.addToResults(s);
                cmdsuccess("exportform", null);
                return true;
            }

        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception makeing a form for table " + tblname, exception);
            }
            this.params.setValString("tablename", ftUtil.safeString(Util.encode(app.param("tablename"))));
            cmdfailure("exportform", params, ftErrors.exceptionerr);
            return false;
        }
    }

    /**
     * Writes an IList as an HTML table.
     * 
     * @param oIList
     *            the IList to write
     * @param bTable
     *            passed on when loading the table data
     * @param headerOnly
     *            true if only the header or field name row is to be printed
     * @param oPrintWriter
     *            the destination for the output
     * @return true if it worked
     */
    public final boolean dumpIListAsTable(final IList oIList, final boolean bTable, final boolean headerOnly,
            final PrintWriter oPrintWriter) {
        // Reads the current dbt as well as the list. The cs.dbtype parameter is passed to the
        // exporter, and the rows are written only when headerOnly is false.
        final TableData td = new TableData();
        boolean result;
        try {
            result = td.loadFromList(oIList, dbt, bTable, headerOnly);
            if (result) {
                final String sDBType = ftUtil.safeString(app.param("cs.dbtype"));
                td.exportHTML(null, sDBType, !headerOnly, oPrintWriter);
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception dumping a list to HTML for table " + tblname, exception);
            }

            result = false;
        }
        return result;
    }

    /**
     * Creates a FTValList object for a table based on VALUES from the request.
     * 
     * @param dbt
     *            the database table
     * @param i
     *            the row index, or fewer than 0 if there is only one row to
     *            retrieve
     * @return the FTValList object
     */
    private final FTValList buildParams(final ftDBTable dbt, final int i) {
        // Returns null both when the row is rejected and when no values were found.
        final FTValList oFTValList = new FTValList();
        return buildParams(oFTValList, dbt, i) ? oFTValList : null;
    }

    /**
     * Initializes a FTValList object for a table based on VALUES from the
     * request.
     * 
     * @param ivl
     *            an empty FTValList object
     * @param dbt
     *            the database table
     * @param i
     *            the row index, or fewer than 0 if there is only one row to
     *            retrieve
     * @return true if it works
     */
    private final boolean buildParams(final FTValList ivl, final ftDBTable dbt, final int i) {
        // Request names carry the row index right after the column name: with i = -1 a key column
        // id is read as "id", and with i = 3 as "id3". The result is false when a system table
        // lacks its key or when no value at all was set, which ends the row loops of callers.
        boolean result = true;
        // suffix of the request parameter names for this row
        final String digit = i < 0 ? "" : Integer.toString(i);
        boolean bKey = true;
        // Foreign tables take their key from tablekeyvalueN and copy it into the unsuffixed
        // tablekeyvalue variable; other tables need every key column present with the row suffix.
        if (dbt.foreign()) {
            String sValue = app.param("tablekeyvalue" + digit);
            if (ftUtil.goodString(sValue)) {
                app.addNewVariable("tablekeyvalue", sValue);
            } else {
                bKey = false;
            }
        } else {

            String sName;
            final Collection vKey = dbt.keys();
            bKey = !vKey.isEmpty();
            final Iterator iterator = vKey.iterator();
            while (bKey && iterator.hasNext()) {
                sName = iterator.next().toString() + digit;
                bKey = ftUtil.goodString(app.param(sName));
            }
        }
        // A missing key without an auto key only rejects the row for system tables; for other
        // tables it is just logged.
        if (!dbt.autoKey() && !bKey) {
            if (log.isDebugEnabled()) {
                log.debug("Missing value for key column " + dbt.getKey() + " in table " + dbt.getName());
            }
            if (dbt.systemt()) {
                result = false;
            }
        }
        int j = 0;
        while ((j < dbt.getColumnCount()) && result) {
            final String p = dbt.getColName(j);
            // An upload column is read only when its file-data parameter is present. Type, size
            // and folder are then optional, and a non-numeric size is left out.
            if (dbt.fieldIsUpload(j)) {
                String sName;
                String sValue;
                sName = p + digit + ftDBTable.filedata();
                sValue = app.param(sName);
                if (ftUtil.goodString(sValue)) {
                    ivl.setValString(p + ftDBTable.filedata(), sValue);
                    sName = p + digit + ftDBTable.filetype();
                    sValue = app.param(sName);
                    if (ftUtil.goodString(sValue)) {
                        ivl.setValString(p + ftDBTable.filetype(), sValue);
                    }
                    sName = p + digit + ftDBTable.filesize();
                    sValue = app.param(sName);
                    if (ftUtil.goodString(sValue)) {
                        try {
                            final int nfilesize = Integer.parseInt(sValue);
                            ivl.setValInt(p + ftDBTable.filesize(), nfilesize);
                        } catch (final NumberFormatException ex) {
                            // an invalid size is left out
                        }
                    }
                    // The folder is looked up as column+N+suffix first and then as
                    // column+suffix+N, with a warning. An empty string is stored when neither is
                    // present.
                    sName = p + digit + ftDBTable.filefolder();
                    sValue = app.param(sName);
                    if (ftUtil.goodString(sValue)) {
                        ivl.setValString(p + ftDBTable.filefolder(), sValue);
                    } else {
                        sName = p + ftDBTable.filefolder() + digit;
                        sValue = app.param(sName);
                        if (ftUtil.goodString(sValue)) {
                            ivl.setValString(p + ftDBTable.filefolder(), sValue);
                            log.warn(" Please use correct syntax <columnname>+N+_folder for folder value ");
                        } else {
                            ivl.setValString(p + ftDBTable.filefolder(), "");
                        }
                    }

                    sName = p + digit;
                    final FTVAL value = app.ftvalParam(sName);
                    if (value != null) {
                        ivl.setVal(p, value);
                    }
                }
            } else {
                final FTVAL value;
                String sName;
                // With a row index, upload-meta columns ending in _file, _size or _type take the
                // index before the suffix. For example, column img_file in row 2 is read from
                // "img2_file".
                if ((i < 0) || !dbt.fieldIsUploadMeta(j)) {
                    sName = p + digit;
                } else {
                    if (p.endsWith("_file")) {
                        sName = p.substring(0, p.length() - "_file".length()) + digit + "_file";
                    } else if (p.endsWith("_size")) {
                        sName = p.substring(0, p.length() - "_size".length()) + digit + "_size";
                    } else if (p.endsWith("_type")) {
                        sName = p.substring(0, p.length() - "_type".length()) + digit + "_type";
                    } else {
                        sName = p + digit;
                    }
                }
                if ((value = app.ftvalParam(sName)) != null) {
                    ivl.setVal(p, value);
                }
            }
            j++;
        }
        // An empty list turns the result false, which is how callers detect the end of the
        // numbered rows.
        result &= !ivl.isEmpty();
        return result;
    }

    /**
     * Streams one column of the row where the table key equals tablekeyvalue to the request's
     * output stream. The status string is also streamed afterwards when retrievestatus is "true".
     */
    public boolean retrieveBin() {
        String key, col, keyvalue;
        csstream stream;

        boolean results = false;
        this.estatus.setCommand("retrievebinary");
        this.estatus.setError(ftErrors.success);
        this.estatus.setReason("success");
        try {
            final ftDBTable dbt = newTable(true);
            key = dbt.getKey();
            col = app.param("columnname");
            keyvalue = app.param("tablekeyvalue");
            // A missing key column, column name or key value only sets badparams. results stays
            // false, so the reason becomes "failure".
            if (!ftUtil.goodString(keyvalue) || !ftUtil.goodString(key) || !ftUtil.goodString(col)) {
                this.estatus.setError(ftErrors.badparams);
            } else {
                if (!accEngine.hasprivs(17, dbt)) {
                    noprivs(dbt.getName());
                    return false;
                }
                app.clearError();
                stream = new csstream(app.iRequestObject);
                // results is set true once getBits returns without throwing.
                getBits(dbt, col, keyvalue, key, stream);
                results = true;
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception retrieving image for table " + tblname, exception);
            }
            this.estatus.setError(ftErrors.exceptionerr);
        }
        this.estatus.setResult(results);
        if (!results) {
            this.estatus.setReason("failure");
        }
        if ("true".equals(app.param("retrievestatus"))) {
            final byte[] b = this.estatus.getString().getBytes();
            app.streamResultBinary(b, 0, b.length);
        }
        return results;
    }

    /**
     * Writes the requested columns of the single row matched by the key, each wrapped in begin and
     * end comment markers, e.g. "<!--begin Foo/body data-->".
     */
    public boolean retrieve() {
        this.estatus.setCommand("retrieve");
        IDBResult rs = null;
        dbt = newTable(true);
        if (dbt != null) {
            tblname = dbt.getName();
            try {
                if (!accEngine.hasprivs(17, dbt)) {
                    noprivs(dbt.getName());
                    return false;
                }
                final ConditionalExpression oConditionalExpression = new ConditionalExpression();
                // A false return means no key condition could be built from tablekey/tablekeyvalue
                // or from the key column parameters, so the command fails with badparams.
                if (!whereOverride(dbt, oConditionalExpression, null)) {
                    if (log.isErrorEnabled()) {
                        log.error("Cannot locate table key for retrieve command on table " + tblname);
                    }
                    cmdfailure("retrieve", null, ftErrors.badparams);
                    return false;
                }

                int i = 0;
                final Vector list = new Vector(30, 4);
                String key, v;
                // Collects columnname0, columnname1 and so on until one is missing, and records
                // each in params for the status block.
                do {
                    key = "columnname" + Integer.toString(i);
                    v = app.param(key);
                    if (!ftUtil.goodString(v)) {
                        break;
                    } else {
                        list.addElement(v);
                        this.params.setValString(key, v);
                    }
                    i++;
                } while (true);

                final FStringBuffer what = new FStringBuffer();
                boolean comma = false;
                int k = list.size();

                for (i = 0; i < k; i++) {
                    final String c = (String) list.elementAt(i);
                    // Names not found in the table's metadata are left out of the select list.
                    if (dbt.findCol(c) >= 0) {
                        if (comma) {
                            what.append(",");
                        }
                        what.append(c);
                        comma = true;
                    }
                }
                // Limited to one row because the key condition identifies a single row.
                rs = dbt.selectTo(oConditionalExpression, what.toString(), false, null, null, 1, null);

                if ((rs != null) && rs.HasData()) {
                    k = rs.GetNumCols();
                    for (i = 1; i <= k; i++) {
                        String colname = rs.GetColName(i);
                        String d;
                        if (ftUtil.goodString(colname)) {
                            if (app.forceLower()) {
                                colname = colname.toLowerCase();
                            }
                            String tag;
                            // Binary columns are not converted; a fixed notice naming the column
                            // is written instead.
                            if (rs.GetColType(i) == FTVAL.BLOB) {
                                d = "No conversion of binary data to text: " + colname;
                            } else {
                                d = rs.GetColumnValueString(i);
                                if (ftUtil.goodString(d)) {
                                    // For upload columns the stored value is a file name under the
                                    // table's document base, and the file's content is written
                                    // instead. A missing file fails the whole command with
                                    // filenotfound.
                                    if (dbt.fieldIsUpload(colname)) {
                                        final String fname = app.getSysInfo().getDocBase(tblname) + d;
                                        if (!ftUtil.fileExists(fname)) {
                                            if (log.isErrorEnabled()) {
                                                log.error("Cannot retrieve upload file " + fname
                                                        + " for table " + tblname);
                                            }
                                            cmdfailure("retrieve", null, ftErrors.filenotfound);

                                            return false;
                                        } else {
                                            d = ftUtil.safeString(ftUtil.readFile(fname));
                                        }
                                    }

                                } else {
                                    d = ""; // empty string
                                }
                            }
                            tag = "<!--begin %s/%s data-->";
                            tag = ftUtil.replaceString(tag, "%s/%s", tblname + "/" + colname);
                            app.addToResults(tag);
                            app.addToResults(d);
                            tag = "<!--end %s/%s data-->";
                            tag = ftUtil.replaceString(tag, "%s/%s", tblname + "/" + colname);
                            app.addToResults(tag);
                            app.dump("\n\n");
                        }
                    }
                    cmdsuccess("retrieve", this.params);
                    return true;
                } else {
                    if (log.isErrorEnabled()) {
                        log.error("No matching row for retrieve " + oConditionalExpression);
                    }
                    cmdfailure("retrieve", this.params, ftErrors.norows);
                    return false;
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception retrieving upload column for table " + tblname,
                            exception);
                }
                cmdfailure("retrieve", params, ftErrors.exceptionerr);

            } finally {
                if (rs != null) {
                    rs.Release();
                }
            }
        } else {
            cmdfailure("retrieve", params, -105);
        }
        return false;
    }

    /**
     * Flushes the cached result sets of a table. This is used, for instance,
     * to flush stale queries from cache after a direct database update.
     * 
     * @return true if it failed
     */
    public boolean flushCatalog() {
        // Starts true and becomes false only on a successful flush, which is the reverse of the
        // other commands' return values.
        boolean error = true;
        String tbl;
        this.estatus.setCommand("flushcatalog");
        dbt = newTable(false);
        if ((dbt != null) && dbt.verified()) {
            try {
                tbl = dbt.getName();
                // Needs privilege code 10, checked with an extra false argument. A table whose
                // killCacheHash returns false is reported as notsupported.
                if (!accEngine.hasprivs(10, dbt, false)) {
                    noprivs(dbt.getName());
                } else if (!dbt.killCacheHash()) {
                    this.estatus.setResult(false);
                    this.estatus.setError(ftErrors.notsupported);
                    final String s = "FlushCatalog not supported by " + tbl;
                    this.estatus.setReason(s);
                    app.dump(s);
                    app.dump(this.estatus.getString());
                    if (log_rs.isErrorEnabled()) {
                        log_rs.error("Unable to flush cache for table " + tbl);
                    }
                    app.setError(ftErrors.notsupported);
                    app.getValOut().setValString("errno", app.param("errno"));
                } else {
                    if (log_rs.isDebugEnabled()) {
                        log_rs.debug("Flushed cache for table " + tbl);
                    }
                    cmdsuccess("flushcatalog", null);
                    error = false;
                }
            } catch (final Exception exception) {
                if (log_rs.isErrorEnabled()) {
                    log_rs.error("Exception in flushing cache for table " + tblname,
                            exception);
                }
                cmdfailure("flushcatalog", null, ftErrors.exceptionerr);
            }
        } else {
            cmdfailure("flushcatalog", null, ftErrors.notable);
        }
        return error;
    }

    /**
     * Clear pages from cache.
     * 
     * @param many
     *            true if more than one page will be cleared
     * @return true if it worked
     */
    public boolean clearFromCache(final boolean many) {
        // Both branches check privilege code 10 against the current site. Flushing many deletes
        // old pages with the "$$any$$" argument; flushing one page needs a pagename parameter.
        ISysPage syspage = null;
        String page;
        SiteCatalog site = null;
        boolean bRes = false;
        int error = 0;
        String c = many ? "flushpages" : "flushpage";
        this.estatus.setCommand(c);

        try {
            if (many) {
                site = new SiteCatalog(app); // current site
                if (!accEngine.hasprivs(10, site, false)) {
                    noprivs(site.getName());
                    bRes = false;
                } else {
                    final ISysPage sysPage = syspage = AbstractSysPage.getSysPage(app);
                    sysPage.deleteOldPages("$$any$$");
                    bRes = true;
                    sysPage.destroy();
                    // Cleared after the explicit destroy so that the finally block does not
                    // destroy the same object again.
                    syspage = null;
                }
            } else {
                site = new SiteCatalog(app); // current site
                if (!accEngine.hasprivs(10, site, false)) {
                    noprivs(site.getName());
                    bRes = false;
                } else {
                    page = app.param("pagename");
                    if (!ftUtil.goodString(page)) {
                        throw new Exception("No page specified!");
                    }

                    final ISysPage sysPage = syspage = AbstractSysPage.getSysPage(app);
                    sysPage.deletePagesName(page);

                    bRes = true;
                    sysPage.destroy();
                    syspage = null;
                }
            }
        } catch (final Exception exception) {
            if (log_page.isErrorEnabled()) {
                log_page.error("Exception flushing page", exception);
            }
            bRes = false;
            error = ftErrors.exceptionerr;
        } finally {
            if (site != null) {
                site.destroy();
            }
            if (syspage != null) {
                syspage.destroy();
            }
        }
        // A missing page name is thrown, so it ends here as exceptionerr.
        if (bRes) {
            cmdsuccess(c, null);
        } else {
            cmdfailure(c, null, error);
        }
        return bRes;
    }

    /**
     * Dumps a visible message and records noprivs, with the table name as the only status
     * parameter when one is given.
     */
    protected void noprivs(final String sTable) {
        app.dump(ftHTML.breakthis("No access allowed for requested action."));

        FTValList vl = null;
        if (sTable != null) {
            vl = new FTValList();
            vl.setValString("tablename", sTable);
        }
        failure(ftErrors.noprivs, "No access allowed for requested action.", vl);
    }

    /**
     * Used when a revision-tracking check refuses a change; it records noprivsrt with no
     * parameters.
     */
    protected void noprivsrt() {
        app.dump(ftHTML.breakthis("No access allowed for requested action from RevisionTracking."));
        failure(ftErrors.noprivsrt, "No access allowed for requested action from RevisionTracking.", null);
    }

    // command failure method
    public void cmdfailure(final String cmd, final FTValList params) {
        failure(ftErrors.dberror, "Command failed:" + cmd, params);

    }

    public void cmdfailure(final String cmd, final FTValList params, final int error) {
        failure(error, "Command failed:" + cmd, params);
    }

    // command success method
    // sets status
    // adds the status block to the results for CatalogManager and TreeManager
    public void cmdsuccess(final String cmd, final FTValList list) {

        this.estatus.setResult(true);
        this.estatus.setReason(cmd);
        setStatusBlockParams(list);
        if (((app instanceof CatalogManager) || (app instanceof TreeManager)) && !app.isShared) {
            app.addToResults(this.estatus.getString() + "\n");
        }
        app.clearError();
        app.getValOut().setValString("errno", app.param("errno"));
    }

    /**
     * The dumped name is URL-encoded, while the status reason keeps it unchanged.
     */
    protected void grabfail(final String cmd, final String name) {

        app.dump("Unable to locate catalog information " + Util.encode(name));
        failure(ftErrors.notable, "Unable to locate catalog information " + name, null);
    }

    /**
     * Unlike cmdsuccess, this always appends the status block to the results and sets the app
     * error to the given code.
     */
    private void failure(final int iError, final String sReason, final FTValList mParams) {
        this.estatus.setResult(false);
        this.estatus.setError(iError);
        this.estatus.setReason(sReason);
        setStatusBlockParams(mParams);

        app.addToResults(this.estatus.getString() + "\n");
        app.setError(iError);
        app.getValOut().setValString("errno", app.param("errno"));
        log.debug(this.estatus.getString());
    }

    protected void dumpResult(final String s) {
        app.dump(s);
    }

    protected void streamResult(final String s) {
        app.streamResult(s);
    }

    /**
     * Copies the string values of the list into the status block parameters.
     */
    private void setStatusBlockParams(final FTValList vlParams) {
        // A null list leaves whatever parameters the status block already had; entries with no
        // string value are skipped.
        if (vlParams != null) {
            final Enumeration e = vlParams.keys();
            final HashMap hmParams = new HashMap();
            while (e.hasMoreElements()) {
                final String sKey = (String) e.nextElement();
                final String sValue = vlParams.getValString(sKey);
                if (sValue != null) {
                    hmParams.put(sKey, sValue);
                }
            }
            this.estatus.setParams(hmParams);
        }
    }

    /**
     * Overrides the where clause with key and key value. The key defaults to
     * the table key if it is not in the command line arguments.
     * 
     * @param dbt
     *            the database table
     * @param oConditionalExpression
     *            the conditional expression to override
     * @param cols
     *            optional FTValList of columns to use as the source for the
     *            where clause
     * @return true if any condition is added
     */
    protected boolean whereOverride(final ftDBTable dbt,
            final ConditionalExpression oConditionalExpression, final FTValList cols) {
        // Returns true when at least one condition was added. For example, tablekey=id with
        // tablekeyvalue=7 gives the single condition id=7 and ignores cols and the table's key
        // columns.
        boolean result = false;
        String sKey, sValue;
        // tablekey and tablekeyvalue override the key columns
        sKey = app.param("tablekey");
        sValue = app.param("tablekeyvalue");
        if ((sKey != null) && (sValue != null)) {
            result |= dbt.condition(oConditionalExpression, sKey, sValue, true);
        } else {
            final Iterator iterator = dbt.keys().iterator();
            while (iterator.hasNext()) {
                sKey = (String) iterator.next();
                // With cols null the key values come from request parameters; otherwise they come
                // only from cols.
                if ((sValue = (cols == null ? app.param(sKey) : cols.getValString(sKey))) != null) {
                    result |= dbt.condition(oConditionalExpression, sKey, sValue, true);
                }
            }
        }
        return result;
    }

    /**
     * Determines whether the active session can modify the specified row in the
     * table. This depends on the revision tracking status. If revision tracking
     * is not enabled on this table, all access is granted.
     * 
     * @param oMap
     *            the set of columns
     * @return true if the active session can modify the row
     */
    private final boolean verifyRTAccess(final Map oMap) {
        // Untracked tables always allow the change. On a tracked table, the first key column's
        // value must have status UserLocked for the current user; a missing query object or any
        // exception means refusal.
        boolean result = true;
        Iterator iterator;
        try {
            if (dbt.isTracked()) {
                String curUser = app.ssparam("username");
                // An empty user name and the DefaultReader account are both queried as the empty
                // user.
                if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                    curUser = "";
                }
                final IRevisionQuery query = RevisionTrackingEngine.GetQuery(dbt.getName(), app, accEngine,
                        curUser);
                if (query != null) {
                    String sValue = null;
                    iterator = dbt.keys().iterator();
                    if (iterator.hasNext()) {
                        // A key value absent from the map makes this line throw, and the catch
                        // then returns false.
                        sValue = oMap.get(iterator.next()).toString();
                    }
                    if (sValue != null) {
                        result = query.GetStatus(sValue) == RevisionTrackingStatus.UserLocked;
                    }
                } else {
                    result = false;
                }
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception checking revision tracking access for " + dbt.getName(), exception);
            }
            result = false;
        }
        return result;
    }

    public ftDBTable getSysTable(final String tblname) {
        // Returns a fresh system-table object for a known system name, or null for any other name.
        // newTable treats a null here as a user table.
        ftDBTable dbt = null;
        int key;
        key = -1;
        try {
            final Object t = tableNameHash.get(tblname);
            if (t != null) {
                key = ((Integer) t).intValue();
            }
        } catch (final Exception ignore) {
        }
        switch (key) {
        case siteCatalog:
            dbt = new SiteCatalog(app);
            break;
        case elementCatalog:
            dbt = new ElementCatalog(app);
            break;
        case sysInfo:
            dbt = new ftSysInfo(app);
            break;
        case sysUsers:
            dbt = ftUsers.getUserManager(app);
            break;
        case sysACL:
            dbt = ftACL.getACLManager(app);
            break;
        case sysEvent:
            dbt = new ftEvent(app);
            break;
        case sysExpire:
            dbt = new ftExpire(app);
            break;
        case sysAss:
            app.dump("Unable to instantiate System Asset catalog.");
            // SystemAssets is recognised but returns null with a dump, so newTable goes on to
            // build it as an ordinary table.
            return null;
        case sysSQL:
            dbt = new ftSQL(app);
            break;
        case revTrackInfo:
            dbt = RevisionTrackingEngine.GetRevisionTrackingInfo(app);
            break;
        case sysSeedAccess:
            dbt = new SeedAccess(app);
            break;
        case sysPageCache:
            dbt = new SysPage(app);
            break;
        case sysItemCache:
            dbt = new SysItem(app);
            break;
        case sysUserAttr:
            dbt = new SystemUserAttr(app);
            break;
        case sysLocaleString:
            dbt = new SystemLocaleString(app);
            break;
        case sysTransforms:
            dbt = new SystemTransforms(app);
            break;
        case sysSatellites:
            dbt = new SystemSatellite(app);
            break;
        case sysLocalAlias:
            dbt = new SystemLocalAlias(app);
            break;
        case sysRemoteAlias:
            dbt = new SystemRemoteAlias(app);
            break;
        case sysGenId:
            dbt = new SysIdGen(app);
            break;
        case EHCacheInvalidationMemory:
            dbt = new EHCacheInvalidationMemory(app);
            break;
        case DeviceRepository:
            dbt = new DeviceRepository(app);
            break;
        default:
            break;
        }
        return dbt;
    }

    /**
     * Resolves the table by name with grab and caching and streams the key-matched column value.
     * Exceptions are turned into the exceptionerr return code.
     */
    public final int getBits(final String sTable, final String sColumn, final String sValue, final String sKey,
            final OutputStream oOutputStream) {
        final ftDBTable dbt = newTable(sTable, true, false, ftSysInfo.contenttable, true);
        int result;
        try {
            result = getBits(dbt, sColumn, sValue, sKey, oOutputStream);
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception loading image from table " + sTable + " where " + sKey + " is "
                        + sValue, exception);
            }

            result = ftErrors.exceptionerr;
        }
        return result;
    }

    private final int getBits(final ftDBTable dbt, final String sColumn, final String sValue, final String sKey,
            final OutputStream oOutputStream) throws Exception {
        // Returns 0 on success or an ftErrors code; the caller reads it as a status rather than a
        // byte count.
        int result = 0;
        IDBResult oIDBResult = null;
        try {
            if (!dbt.verified()) {
                if (log.isWarnEnabled()) {
                    log.warn("Could not find requested blob table " + dbt.getName());
                }
                result = ftErrors.notable;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Attempt to load blob column " + sColumn + " where " + sValue + " equals "
                            + sKey + " from table " + dbt.getName());
                }
                // Selects every column of the rows where the key equals the value; only the first
                // row is read.
                oIDBResult = dbt.selectTo(dbt.condition(sKey, sValue, false), null, false, null, null, -1, null);
                if ((oIDBResult != null) && oIDBResult.HasData()) {
                    if (dbt.fieldIsBinary(dbt.findCol(sColumn))) {
                        try {
                            final InputStream oInputStream = oIDBResult.GetColumnBinaryStream(sColumn);
                            // Binary columns are copied straight from the database stream in
                            // 1024-byte reads.
                            ftUtil.readFromInStream(oInputStream, 1024, oOutputStream);
                            oInputStream.close();
                        } catch (final Exception exception) {
                            if (log.isErrorEnabled()) {
                                log.error("Exception getting binary column value " + sColumn + " from table "
                                        + tblname, exception);
                            }

                            result = ftErrors.nocolvalue;
                        }
                    } else if (dbt.fieldIsUpload(sColumn)) {
                        // Upload columns store a file name relative to the table's document base.
                        // The result set is released before the file is read, so the connection
                        // resource is not held during file I/O.
                        final String dir = app.getSysInfo().getDocBase(dbt.getName());
                        final String spec = dir + oIDBResult.GetColumnValueString(sColumn);
                        oIDBResult.Release();
                        oIDBResult = null;
                        if (!ftUtil.readFile(spec, oOutputStream)) {
                            if (log.isWarnEnabled()) {
                                log.warn("Exception load upload file " + spec + " from table " + tblname);
                            }

                            result = ftErrors.nocolvalue;
                        }
                    } else {
                        if (log.isWarnEnabled()) {
                            log.warn("Requested column " + sColumn + " cannot be used to load a blob from table "
                                + tblname);
                        }

                        result = ftErrors.badparams;
                    }
                } else {
                    if (log.isWarnEnabled()) {
                        log.warn("Could not find a matching row for blob with " + sKey + " equal to " + sValue
                            + " in table " + tblname);
                    }

                    result = ftErrors.norows;
                }

            }
        } finally {
            if (oIDBResult != null) {
                oIDBResult.Release();
            }
        }
        return result;
    }

    /**
     * Registers a cached result set under the list name and returns the list even when it records
     * an error. Fewer than one column gives invalidList, no rows gives norows, and a null list or
     * an invalid underlying result gives dberror.
     */
    private final IList addQuery(final String sList, final FResultSet oFResultSet, final ftDBTable oftDBTable,
            final int iLimit, final String sKey) {
        IList result = app.addQuery(sList, oFResultSet, oftDBTable, iLimit, sKey);
        if ((result != null) && ((oFResultSet.getRS() == null) || oFResultSet.getRS().IsValid())) {
            if (result.numColumns() < 1) {
                app.setError(ftErrors.invalidList);
            } else if (!result.hasData()) {
                app.setError(ftErrors.norows);
            }
        } else {
            app.setError(ftErrors.dberror);
        }
        return result;
    }

    /**
     * Same error mapping as the FResultSet overload, for a live database result; the cache key,
     * load flag and linked tables are passed through to the app.
     */
    private final IList addQuery(final String sList, final IDBResult oIDBResult, final ftDBTable oftDBTable,
            final int iLimit, final String sCacheKey, final boolean bLoad, final List vTable) {
        IList result = app.addQuery(sList, oIDBResult, oftDBTable, iLimit, sCacheKey, bLoad, vTable);
        if ((result != null) && ((oIDBResult == null) || oIDBResult.IsValid())) {
            if (result.numColumns() < 1) {
                app.setError(ftErrors.invalidList);
            } else if (!result.hasData()) {
                app.setError(ftErrors.norows);
            }
        } else {
            app.setError(ftErrors.dberror);
        }
        return result;
    }

    /**
     * Builds and tests a db query action. The qry is left in the stack if it
     * works to make it available as the current query.
     * 
     * @param tablename
     *            the table name
     * @param qryname
     *            the name of the query
     * @param whatstr
     *            the select list
     * @param wherestr
     *            the where
     * @param orderstr
     *            the order list
     * @param sql_limit
     *            the limit
     * @param bCache
     *            true to cache the result
     * 
     * @return an IList
     * @throws Exception
     *             any uncaught exception
     */
    public final IList doPackagedQuery(final String tablename, final String qryname, final String whatstr,
            final String wherestr, final String orderstr, final int sql_limit, final boolean bCache)
            throws Exception {
        // Sets the tablename variable, which is not restored, and then loads the table without
        // grabbing. The query runs at most twice: an exception on the first try is retried once,
        // and a second exception reaches the caller.
        IList result = null;
        ftDBTable oftDBTable;
        ConditionalExpression oConditionalExpression;
        if (tablename != null) {
            app.addNewVariable("tablename", tablename);
        }
        // A missing or unverified table sets the literal code -105; a where string that cannot be
        // turned into a condition sets badparams.
        if (((oftDBTable = newTable(false)) != null) && oftDBTable.verified()) {
            if ((oConditionalExpression = oftDBTable.where(wherestr, null)) != null) {
                try {
                    result = query(qryname, oftDBTable, whatstr, oConditionalExpression, orderstr, sql_limit,
                            bCache);
                } catch (final Exception e) {
                    log.trace("replay the query after DB outrage!");
                    result = query(qryname, oftDBTable, whatstr, oConditionalExpression, orderstr, sql_limit,
                            bCache);
                }
                if (result == null) {
                    log.error(qryname + " returned null result set");
                    app.setError(ftErrors.dberror);
                }
            } else {
                log.error("Unable to build a where clause from columns " + wherestr + " for query " + qryname);
                app.setError(ftErrors.badparams);
            }

        } else {
            log.error("Missing or invalid table specified " + tablename + " for query " + qryname);
            app.setError(-105);
        }
        return result;
    }

    /**
     * Adds a query to cache. Runs the query and adds to cache if it does not
     * exist. Acts as if SQL were called when a query requiring a cached IList
     * can be used.
     * 
     * @param qryname
     *            the name to use for the query
     * @param cmd
     *            the SQL statement
     * @param limit
     *            the row imit
     * @param results
     *            unused
     * @param tables
     *            a comma delimited list of linked tables
     * @param bCache
     *            true if the FResultSet is to be cached
     * @param bLoad
     *            true if the list is to be loaded into the result set
     * @return true if it works
     * 
     * @throws Exception
     *             any uncaught exception
     */
    public final boolean processSQL(final String qryname, final String cmd, int limit, final StringBuffer results,
            final String tables, final boolean bCache, final boolean bLoad) throws Exception {
        // Tries the statement against the result-set cache first and otherwise runs it and
        // registers the list; the result reports only whether a list was registered.
        boolean result = false;
        FResultSet frs;
        String key;
        String savetbl = null;
        boolean bRestoreTable = false;
        ftDBTable tbl;
        String lowCmd;
        try {
            // Any limit below -1 is clamped to -1, which is treated as "no limit" elsewhere.
            if (limit < -1) {
                limit = -1; // -1 is used for strict rs return
            }
            if (ftUtil.emptyString(cmd)) {
                throw new Exception("Query data is invalid/missing: ");
            } else {
                List linkedTables = null;
                // The first name in tables becomes the tablename variable and the rest become
                // linked tables. For example, "Foo,Bar,Baz" selects Foo and links Bar and Baz,
                // while a single name leaves linkedTables null.
                if (ftUtil.goodString(tables)) {
                    linkedTables = new ArrayList();
                    ftUtil.arguments(linkedTables, tables, ",");
                    if (linkedTables.size() > 0) {
                        bRestoreTable = true;
                        savetbl = app.param("tablename");
                        app.addNewVariable("tablename", (String) linkedTables.get(0));
                        linkedTables.remove(0);
                    }
                    if (linkedTables.size() == 0) {
                        linkedTables = null;
                    }
                }
                frs = runSQLFRS(cmd, limit);
                // Read immediately, because the key built inside runSQLFRS would be replaced by
                // any later cacheKey call.
                key = getLastKey();
                tbl = getTable(); // current
                lowCmd = cmd.toLowerCase();
                // Statements starting with update, delete or insert, in any case, flush the
                // selected table's cached result sets.
                if (lowCmd.startsWith("update") || lowCmd.startsWith("delete")
                        || lowCmd.startsWith("insert")) {
                    tbl.killCacheHash();
                }
                if (frs != null) {

                    addQuery(qryname, frs, tbl, limit, key);
                    result = true;

                    if (log.isDebugEnabled()) {
                        log.debug("Found in rs cache " + cmd + " having " + frs.getRowCount() + " row(s)");
                    }
                } else {
                    result = _queryAndCacheTrans(qryname, key, cmd, limit, bCache, bLoad, linkedTables);
                }
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception in processing query " + cmd, exception);
            }
            app.setError(ftErrors.exceptionerr);
        } finally {
            // Puts back the previous tablename, or removes the variable if there was none, but
            // only when this method changed it.
            if (bRestoreTable) {
                if (savetbl == null) {
                    app.nukeVariable("tablename");
                } else {
                    app.addNewVariable("tablename", savetbl);
                }
            }
        }
        return result;
    }

    /**
     * Reuses the caller's open block if there is one; otherwise it wraps the work in a new block
     * and logs any exception, in which case false is returned.
     */
    private boolean _queryAndCacheTrans(final String qryname, final String key, final String cmd, final int limit,
            final boolean bCache, final boolean bLoad, final List linkedTables) {
        final boolean[] ret = new boolean[1];
        if (null != TransactionBlockFct.getCurrentBlock()) {
            ret[0] = _queryAndCache(qryname, key, cmd, limit, bCache, bLoad, linkedTables);
        } else {

            final TransactionBlock tBlock = TransactionBlockFct.newTransactionBlock();

            tBlock.add(new TransactionUnit() {

                public void execute() throws TransactionAbortException {
                    ret[0] = CatalogEngine.this._queryAndCache(qryname, key, cmd, limit, bCache, bLoad, linkedTables);

                }
            });

            try {
                tBlock.execute();
            } catch (final Exception e) {
                log.error(e);
            }

        }
        return ret[0];
    }

    private boolean _queryAndCache(final String qryname, final String key, final String cmd, final int limit,
            final boolean bCache, final boolean bLoad, final List linkedTables) {
        boolean result = false;

        // runSQL resolves the table from the tablename variable that processSQL may have just set.
        final IDBResult rs = runSQL(cmd, null, limit);

        if (rs != null) {
            // The cache key is passed only when bCache is true, so uncached results are registered
            // without one.
            final IList justAdded = addQuery(qryname, rs, getTable(), limit, bCache ? key : null, bLoad,
                    linkedTables);
            result = true;

            if (log.isDebugEnabled()) {
                log.debug("Didn't find in rs cache " + cmd + ". Ran and returned " + justAdded.numRows() + " row(s)");
            }

        } else {
            if (log.isErrorEnabled()) {
                log.error("Failed to execute query " + cmd + " for query " + qryname);
            }
            app.setError(ftErrors.dberror);
        }
        return result;
    }

    /**
     * Validates the statement and data, checks read privilege on every table the statement names,
     * and tries the first table's cache. On a miss it fills in missing parameter types and runs
     * the statement. Any statement not starting with select flushes all the named tables' caches
     * afterwards.
     */
    public final IList executeStatement(final PreparedStmt statement, final StatementParam data, final boolean bCache) {
        final String sStmt;

        // Each validation failure sets badparams and throws IllegalArgumentException, so callers
        // never receive null for bad input.
        if (null == statement) {
            final String msg = "Null PreparedStmt";
            log.error(msg);
            app.setError(ftErrors.badparams);
            throw new IllegalArgumentException(msg);
        }

        if (null == data) {
            final String msg = "Null parameters for executing PreparedStmt (" + statement.getStatement() + ")";
            log.error(msg);
            app.setError(ftErrors.badparams);
            throw new IllegalArgumentException(msg);
        }

        if (!statement.isComplete()) {
            final String msg = "Prepared statement is not complete.  Some field elements may not have been specified. ("
                    + statement.getStatement() + ")";
            log.error(msg);
            app.setError(ftErrors.badparams);
            throw new IllegalArgumentException(msg);
        }

        if (!data.isComplete()) {
            final String msg = "SatementParam data not complete for PreparedStmt.  Some parameters may not have been set. ("
                    + statement.getStatement() + ") " + data.toString();
            log.error(msg);
            app.setError(ftErrors.badparams);
            throw new IllegalArgumentException(msg);
        }

        // Both sides must report the same number of positions, e.g. a statement with two positions
        // needs data for exactly two.
        if (statement.getPositionsCount() != data.getPositionsCount()) {

            final String msg = "Number of positions does not match in PreparedStmt and StatementParam ("
                    + statement.getStatement() + ") " + data.toString();
            log.error(msg);
            app.setError(ftErrors.badparams);
            throw new IllegalArgumentException(msg);
        }

        // Metadata resolution below writes element types into stmt, and stmt is a clone rather
        // than the caller's statement.
        final PreparedStmt stmt = (PreparedStmt) statement.clone();

        final List<ftDBTable> ftDBTables = new ArrayList<ftDBTable>();

        final Iterator it = stmt.getTables().iterator();

        while (it.hasNext()) {
            final String sTableName = (String) it.next();
            final ftDBTable dbTable = this.newTable(sTableName);
            // A table the user cannot read stops the whole call with noprivs and an
            // IllegalStateException.
            if (!accEngine.hasprivs(1, dbTable)) {
                app.setError(ftErrors.noprivs);
                throw new IllegalStateException("User cannot read table " + sTableName);
            }
            ftDBTables.add(dbTable);

        }

        final String sCacheKey = _preparedStmtCacheKey(stmt, data);

        // The cache lookup uses the first named table and no row limit.
        final FResultSet res = getCached(ftDBTables.get(0), sCacheKey, -1);

        IList retVal = null;

        if (null != res) {// query in cache

            try {
                // The caller gets a clone of the cached list; if cloning is not supported, null is
                // returned.
                retVal = (IList) res.clone();
            } catch (final CloneNotSupportedException e) {

            }
        } else {

            // resolve the column types of the " ? " positions from the table
            // metadata
            _resolveMetadata(stmt, _dbtableByName(ftDBTables));

            if (bCache) {
                retVal = _executeQueryAndCacheTrans(stmt, data, ftDBTables, sCacheKey);

            } else {

                retVal = _executePreparedStmt(data, stmt);
            }

        }

        sStmt = stmt.getStatement().toLowerCase();

        if (!sStmt.startsWith("select")) {
            // make sure we clear the cache for all tables
            for (final ftDBTable tbl : ftDBTables) {
                tbl.killCacheHash();
            }
        }

        return retVal;
    }

    /**
     * Reuses the caller's open block if there is one; otherwise it wraps the work in a new block
     * and logs any exception, in which case null is returned.
     */
    private IList _executeQueryAndCacheTrans(final PreparedStmt stmt, final StatementParam data, final List ftDBTables,
            final String sCacheKey) {
        final IList[] retVal = new IList[1];
        if (null != TransactionBlockFct.getCurrentBlock()) {
            retVal[0] = _executeQueryAndCache(stmt, data, ftDBTables, sCacheKey);

        } else {
            final TransactionBlock tBlock = TransactionBlockFct.newTransactionBlock();

            tBlock.add(new TransactionUnit() {

                public void execute() throws TransactionAbortException {
                    retVal[0] = CatalogEngine.this._executeQueryAndCache(stmt, data, ftDBTables, sCacheKey);

                }
            });

            try {
                tBlock.execute();
            } catch (final Exception e) {
                log.error(e);
            }
        }

        return retVal[0];

    }

    /**
     * Saves the result on the first table and passes the names of the other tables as linked
     * tables to saveFRS, then returns a clone of the list.
     */
    private IList _executeQueryAndCache(final PreparedStmt stmt, final StatementParam data, final List ftDBTables,
            final String sCacheKey) {
        IList retVal = null;

        // place results in cache
        final FResultSet res = _executePreparedStmt(data, stmt);

        if (null != res) {

            final ftDBTable cachedTbl = (ftDBTable) ftDBTables.get(0);
            final List linkedTbls = ftDBTables.size() > 1 ? _toTableNames(ftDBTables.subList(1, ftDBTables.size()))
                    : null;

            cachedTbl.saveFRS(sCacheKey, res, linkedTbls);

            try {
                retVal = (IList) res.clone();
            } catch (final CloneNotSupportedException e) {

            }
        }

        return retVal;
    }

    /**
     * The FResultSet is built with no table, so no table metadata is attached; the database result
     * is released whether or not wrapping succeeds.
     */
    private FResultSet _executePreparedStmt(final StatementParam data, final PreparedStmt stmt) {
        FResultSet res = null;
        final IDBConn conn = app.getDataConn();
        IDBResult dbResult = null;
        try {
            dbResult = conn.executeStatement(stmt, data);

            if (null != dbResult) {
                // no table, so no metadata is grabbed
                res = new FResultSet(app, dbResult, true, -1, null);
            }
        } finally {
            if (null != dbResult) {
                dbResult.Release();
            }

        }
        return res;
    }

    private void _checkQueryType(final PreparedStmt stmt) {

        final String sStmt = stmt.getStatement().toLowerCase();

        if (!sStmt.startsWith("select")) {
            throw new IllegalArgumentException("Statement type not supported " + sStmt);
        }
    }

    /**
     * Returns a read-only view that fetches each name from the underlying list on access, rather
     * than a separate list of names.
     */
    private List _toTableNames(final List ftDBTblList) {

        return new AbstractList() {

            @Override
            public Object get(final int index) {

                return ((ftDBTable) ftDBTblList.get(index)).getName();
            }

            @Override
            public int size() {

                return ftDBTblList.size();
            }
        };
    }

    /**
     * Only positions whose type is still null are filled in, each from the column type of the
     * table and column the statement names at that position. For example, a position bound to
     * Foo.name takes the type of Foo's name column.
     */
    private void _resolveMetadata(final PreparedStmt stmt, final Map tables) {
        final List lTypes = stmt.getTypes();

        for (int x = 0; x < lTypes.size(); ++x) {
            final Integer type = (Integer) lTypes.get(x);
            if (null == type) {
                final String sTableAt = stmt.tableNameAt(x);
                final String sColumnAt = stmt.columnNameAt(x);

                final ftDBTable dbTable = (ftDBTable) tables.get(sTableAt);

                // An unknown table name, or a key column reporting a negative size, stops the
                // statement with badparams and an exception.
                if ((null == dbTable)
                        || ((null != dbTable.getKey()) && (dbTable.getColSize(dbTable.getKey()) < 0))) {
                    final String sErr = "Illegal table name " + sTableAt + " for PreparedStmt.";
                    app.setError(ftErrors.badparams);
                    log.error(sErr);
                    throw new IllegalStateException(sErr);
                }
                final int colAt = dbTable.findCol(sColumnAt);

                if (-1 == colAt) {
                    final String sErr = "Illegal column name " + sColumnAt + " in table " + sTableAt;
                    app.setError(ftErrors.badparams);
                    log.error(sErr);
                    throw new IllegalStateException(sErr);
                }

                final int sqlType = dbTable.getColType(colAt);

                stmt.setElement(x, sqlType);

            }
        }

    }

    /**
     * Maps each table object by its name; a repeated name keeps the last object.
     */
    private Map _dbtableByName(final List ftDBTables) {
        final Map ret = new HashMap(ftDBTables.size());
        final Iterator it = ftDBTables.iterator();
        while (it.hasNext()) {
            final ftDBTable tbl = (ftDBTable) it.next();
            ret.put(tbl.getName(), tbl);
        }
        return ret;
    }

    /**
     * Joins the connection, a dash, the upper-cased statement and the data's text. For example,
     * "select * from Foo where id=?" on connection conn gives "conn-SELECT * FROM FOO WHERE ID=?"
     * followed by the data text, so statements that differ only in letter case share one entry.
     */
    private String _preparedStmtCacheKey(final PreparedStmt stmt, final StatementParam data) {
        final StringBuilder buf = new StringBuilder(app.currentConnection());
        buf.append("-");
        buf.append(stmt.getStatement().toUpperCase());
        buf.append(data.toString());

        return buf.toString();
    }

    /**
     * Lists every registered table from SystemInfo, ordered by table name and cached, as rows of
     * table name, type and a "true"/"false" revision-tracking flag under the labels in
     * m_asTableListLabel.
     */
    public final IList getTables() {
        IList result = null;
        RevisionTrackingInfo oRevisionTrackingInfo = null;
        try {
            oRevisionTrackingInfo = RevisionTrackingEngine.GetRevisionTrackingInfo(app);
            IList oIList;
            if (((oIList = doPackagedQuery("SystemInfo", "SystemInfo", null, null, ftSysInfo.tablename(), -1, true)) != null)
                    && oIList.hasData()) {
                String sTable;
                String sType;
                final Collection oCollection = new ArrayList();
                // moveToRow(1, 0) advances one row and returns false after the last, so each row
                // is read exactly once.
                do {
                    sTable = oIList.getValue(ftSysInfo.tablename());
                    sType = oIList.getValue(ftSysInfo.systemTable());
                    oCollection.add(new String[] {
                            sTable,
                            sType,
                            (oRevisionTrackingInfo.isTracked(sTable) ? "true" : "false") });
                } while (oIList.moveToRow(1, 0));
                result = new CollectionList(oIList.getName(), Arrays.asList(m_asTableListLabel), oCollection);
            }
        } catch (final Exception exception) {
            if (log.isErrorEnabled()) {
                log.error("Exception getting list of tables", exception);
            }
        } finally {
            if (oRevisionTrackingInfo != null) {
                oRevisionTrackingInfo.destroy();
            }
        }
        return result;
    }

    /*
     * Index code begins
     */

    /**
     * Creates an index on the named table. The index name can be specified or
     * derived.
     * 
     * @return true if it works
     */
    public boolean createIndex() {

        // Needs the tablename parameter and privilege code 4 on the table. The table object is
        // destroyed and dbt cleared at the end, as in createTable.
        dbt = null;
        this.estatus.setCommand("creteIndex");
        this.estatus.setError(ftErrors.success);
        final String tname = app.param("tablename");
        if (!ftUtil.goodString(tname)) {
            log.error("Parameter tablename is missing");
            cmdfailure("creteIndex", null, ftErrors.badparams);
            return false;
        }

        dbt = newTable(true);
        if (dbt == null) {
            cmdfailure("creteIndex", null, this.app.getError());
            return false;
        } else {
            try {
                if (!accEngine.hasprivs(4, dbt)) {
                    noprivs(dbt.getName());
                    return false;
                } else {
                    String name, k, p, keyslist;
                    int count;

                    // collect the index columns
                    count = 0;
                    keyslist = "";
                    // Joins colname0, colname1 and so on with commas, e.g. "a,b". Collection stops
                    // at the first missing index, and an empty list fails with -100.
                    do {
                        k = Integer.toString(count);
                        p = "colname" + k;
                        name = app.param(p);
                        if (ftUtil.goodString(name)) {
                            if (keyslist.length() > 0) {
                                keyslist += ",";
                            }
                            keyslist += name;
                            count++;
                        } else {
                            break;
                        }
                    } while (true);
                    if (keyslist.length() == 0) {
                        log.error("No column definitions found");
                        cmdfailure(" Null column definition(s)", null, -100);
                        return false;
                    }
                    final boolean bUnique = "true".equals(app.param("uniqueIndex"));
                    final String indexName = app.param("indexName");
                    boolean res;
                    // An explicit indexName is used when given; otherwise the table derives the
                    // name from the columns. uniqueIndex must be exactly "true" for a unique
                    // index.
                    if (ftUtil.goodString(indexName)) {
                        res = dbt.createIndex(indexName, keyslist, bUnique);
                    } else {
                        res = dbt.createIndex(keyslist, bUnique);
                    }

                    if (res) {
                        cmdsuccess("creteIndex", this.params);
                        return true;
                    } else {
                        log.error("Failed to create index on table " + tname);
                        cmdfailure("creteIndex", this.params, ftErrors.dberror);
                        return false;
                    }

                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception creating index " + tname, exception);
                }
                cmdfailure("creteIndex", null, ftErrors.exceptionerr);
                return false;
            } finally {
                if (dbt != null) {
                    dbt.destroy();
                }
                dbt = null;
            }

        }
    }

    /**
     * Deletes an index on the named table. The index name can be specified or
     * derived
     * 
     * @return true if it works
     */
    public boolean deleteIndex() {

        // Needs either an indexName or at least one colname parameter; both are checked before the
        // table is loaded. It then needs privilege code 8.
        dbt = null;
        this.estatus.setCommand("deleteIndex");
        this.estatus.setError(ftErrors.success);
        final String tname = app.param("tablename");
        if (!ftUtil.goodString(tname)) {
            log.error("Parameter tablename is missing");
            cmdfailure("deleteIndex", null, ftErrors.badparams);
            return false;
        }
        final String indexName = app.param("indexName");
        String name, k, p, keyslist;
        keyslist = "";
        int count = 0;
        do {
            k = Integer.toString(count);
            p = "colname" + k;
            name = app.param(p);
            if (ftUtil.goodString(name)) {
                if (keyslist.length() > 0) {
                    keyslist += ",";
                }
                keyslist += name;
                count++;
            } else {
                break;
            }
        } while (true);
        if (!ftUtil.goodString(indexName) && (keyslist.length() == 0)) {
            log.error("Either indexName or columns must be specified");
            cmdfailure("deleteIndex", null, ftErrors.badparams);
            return false;
        }

        dbt = newTable(true);
        if (dbt == null) {
            cmdfailure("creteIndex", null, this.app.getError());
            return false;
        } else {
            try {
                if (!accEngine.hasprivs(8, dbt)) {
                    noprivs(dbt.getName());
                    return false;
                } else {

                    boolean res;
                    // The index name takes precedence; the comma-joined column list is used only
                    // when no name is given.
                    if (ftUtil.goodString(indexName)) {
                        res = dbt.deleteIndex(indexName);
                    } else {
                        res = dbt.deleteIndex(keyslist);
                    }

                    if (res) {
                        cmdsuccess("deleteIndex", this.params);
                        return true;
                    } else {
                        log.error("Failed to delete index on table " + tname);
                        cmdfailure("deleteIndex", this.params, ftErrors.dberror);
                        return false;
                    }
                }
            } catch (final Exception exception) {
                if (log.isErrorEnabled()) {
                    log.error("Exception deleting index " + tname, exception);
                }
                cmdfailure("deleteIndex", null, ftErrors.exceptionerr);
                return false;
            } finally {
                if (dbt != null) {
                    dbt.destroy();
                }
                dbt = null;
            }

        }
    }

    /*
     * Index code ends
     */
    private final static boolean runTransCode = (System.getProperty("runTransCode", "true")
            .equals("true") ? true : false);

    /**
     * Compiled once and shared by every instance; newTable creates a fresh matcher from it on each
     * call.
     */
    private static Pattern _pattern = Pattern.compile("(?i)[-:'\";\\%]");
    /**
     * Non-null only between a successful beginTransaction(true) and the following endTransaction.
     */
    private IDBTrans m_oIDBTrans = null;
    /**
     * Created per command only for tables with a URL column; filled by insertRow and updateRow and
     * cleared by endTransaction or the callbacks.
     */
    private Collection m_asNewFile = null;
    /**
     * Keyed by file name; filled by gather and updateRow. Only the keys are handed to
     * clearFilesFromList.
     */
    private Map m_mOldFile = null;

    /**
     * Selector values for the switch in getSysTable; they only need to be distinct from one
     * another.
     */
    static final int siteCatalog = 0;
    static final int elementCatalog = 1;
    static final int sysInfo = 2;
    static final int sysUsers = 3;
    static final int sysACL = 4;
    static final int sysEvent = 5;
    static final int sysExpire = 6;
    static final int sysAss = 7;
    static final int sysSQL = 8;
    static final int revTrackInfo = 9;
    static final int sysSeedAccess = 10;
    static final int sysPageCache = 11;
    static final int sysItemCache = 12;
    static final int sysUserAttr = 13;
    static final int sysLocaleString = 14;
    static final int sysTransforms = 15;
    static final int sysSatellites = 16;
    static final int sysLocalAlias = 17;
    static final int sysRemoteAlias = 18;
    static final int sysGenId = 19;
    static final int EHCacheInvalidationMemory = 20;
    static final int DeviceRepository = 21;

    /**
     * Maps exact, case-sensitive system table names to the selector values; filled once in the
     * static block below.
     */
    final static Map tableNameHash = new HashMap();
    static {
        tableNameHash.put("SiteCatalog", new Integer(siteCatalog));
        tableNameHash.put("ElementCatalog", new Integer(elementCatalog));
        tableNameHash.put("SystemInfo", new Integer(sysInfo));
        tableNameHash.put("SystemUsers", new Integer(sysUsers));
        tableNameHash.put("SystemACL", new Integer(sysACL));
        tableNameHash.put("SystemEvents", new Integer(sysEvent));
        tableNameHash.put("SystemExpire", new Integer(sysExpire));
        tableNameHash.put("SystemAssets", new Integer(sysAss));
        tableNameHash.put("SystemSQL", new Integer(sysSQL));
        tableNameHash.put("RTInfo", new Integer(revTrackInfo));
        tableNameHash.put("SystemSeedAccess", new Integer(sysSeedAccess));
        tableNameHash.put("SystemPageCache", new Integer(sysPageCache));
        tableNameHash.put("SystemItemCache", new Integer(sysItemCache));
        tableNameHash.put("SystemUserAttr", new Integer(sysUserAttr));
        tableNameHash.put("SystemLocaleString", new Integer(sysLocaleString));
        tableNameHash.put("SystemTransforms", new Integer(sysTransforms));
        tableNameHash.put("SystemSatellite", new Integer(sysSatellites));
        tableNameHash.put("SystemLocalAlias", new Integer(sysLocalAlias));
        tableNameHash.put("SystemRemoteAlias", new Integer(sysRemoteAlias));
        tableNameHash.put("SystemIdGenerator", new Integer(sysGenId));
        tableNameHash.put("DeviceRepository", new Integer(DeviceRepository));

    }

    /**
     * All three methods return false without doing anything; one shared instance is passed where a
     * transaction argument is required in the block-based paths.
     */
    private final static IDBTrans dummyTrans = new IDBTrans() {

        public boolean Commit() {

            return false;
        }

        public boolean Begin() {

            return false;
        }

        public boolean Rollback() {

            return false;
        }

    };

}
