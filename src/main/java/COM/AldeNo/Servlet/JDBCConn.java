/*
 * Wraps a JDBC data source behind IDBConn. It runs plain queries, prepared statements, DML and
 * DDL, caches database metadata per data source name, and runs transactions on non-autocommit
 * connections. Each public entry point uses the runTransCode flag to pick one of two paths: one
 * opens connections with getConnection and closes them with releaseNative, the other acquires and
 * releases them through getConnectionPool(). When creating or preparing a statement fails, both
 * paths retry on a replacement connection from getCleanConnection. Failures are recorded in a
 * per-instance last-error code and message, which GetLastError reads. When a query yields a result
 * set, its connection is handed to JDBCResult and is not released here.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTable;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionUnit;
import com.fatwire.cs.core.util.BuildBase;
import com.sun.rowset.CachedRowSetImpl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  An IDBConn subclass responsible for making JDBC connections and
 * executing queries.
 *
 */
public class JDBCConn extends Database implements IDBConn, IProperties
{
        /**
         * Metadata cache keyed by name() and shared by every instance in the JVM. The synchronized
         * wrapper protects individual gets and puts. Two threads that miss at the same moment can
         * both load metadata, and the later put replaces the earlier one.
         */
        private static final Map m_mMeta =
    Collections.synchronizedMap(new HashMap());

        /**
         * Queries that begin with exactly this text, case-sensitive and with one space, go through
         * prepareCall as stored-procedure calls. All other queries use a plain Statement.
         */
        private static final String m_sProcedurePrefix = "{call ";

        /**
         * Holds only the keys listed in the constructor whose values were non-null. GetProperty
         * therefore returns null for any other key.
         */
        private final Map m_mProperty;

        /**
         * 1 means no error, the value clearLastError restores. Failures store
         * ftErrors.errDBExecuting or -3400.
         */
        private int m_nLastError = 1;

        private String m_sLastError = null;

	/**
	 * Read once when the class loads. An absent property selects the pool-based paths. Any value
	 * other than exactly "true" selects the _orig paths for the life of the JVM.
	 */
	private static final boolean runTransCode =
	    "true".equals(System.getProperty("runTransCode", "true"));
        /**
         *  Constructor hidden; copies the connector properties out of ftProps.
     * @param ftProps source of the connector properties
         */
        JDBCConn(IProperties ftProps)
        {
        // The superclass gets the full property source. Only the connector keys below are copied
        // into this instance.
        super(ftProps);
                m_mProperty = new HashMap();
        // The key names are joined with "/" and split back apart by ftUtil.arguments on that
        // separator. Adding a connector property means appending it here with its "/".
        Iterator ii =
            ftUtil.arguments(new ArrayList(),
                 // all of the properties
                 // used by the JDBC
                 // connector.
                 "/cs.dbtype/" +
                 "cc.primary/" + "cc.unique/" + "cc.null/" +
                 "cc.datetime/" +
                 "cc.datepicture/" +
                 "cc.stringpicture/" +
                 "cc.char/" + "cc.varchar/" +
                 "cc.bigtext/" + "cc.blob/" +
                 "cc.smallint/" + "cc.integer/" + "cc.bigint/" +
                 "cc.numeric/" + "cc.double/" +
                 "cc.maxvarcharsize/" +
                 "cc.rename/" +
                 "cc.forcelower/" + "cc.ignoreTblCase/" +
				 "cs.fetchsize",
                 "/").iterator();
                while (ii.hasNext()) {
                        String sKey = (String)ii.next();
                        String sValue;
                        // A missing property leaves no entry at all, rather than mapping the key
                        // to null.
                        if ((sValue = ftProps.GetProperty(sKey)) != null)
                                m_mProperty.put(sKey, sValue);
                }
		// In beta builds the wrapper is tracked until Release removes it, so dump can list
		// wrappers that were never released.
		if (BuildBase.isBeta())connectwrappers.put(this, this);
        }

        /**
         * Clears the last error code and message.
         */
        protected final void clearLastError()
        {
                setLastError(1, null);
        }

        /**
         * Empties sb before filling it, so a reused buffer never keeps an old message. A null sb
         * is allowed when only the code is wanted. The return value is 1 after a clean call.
         */
        public final int GetLastError(StringBuffer sb)
        {
                if (sb != null) {
                        sb.setLength(0);
                        if (m_sLastError != null)
                                sb.append(m_sLastError);
                }
                return m_nLastError;
        }

        /**
         * Saves the error code and message for later retrieval.
         * @param nError error code
         * @param sError error message
         */
        protected final void setLastError(int nError, String sError)
        {
                m_nLastError = nError;
                m_sLastError = sError;
        }

        /**
         * Obtains a new database connection and warns when acquiring it
         * was slow.
         */
        protected final Connection getConnection(boolean bAutoCommit)
        {
                long start = System.currentTimeMillis();
                // Resetting here means callers that open a connection through this method start
                // with no stale error.
                clearLastError();

                // May return null. Callers check for null, or let the NullPointerException from
                // using it trigger their clean-connection retry.
                Connection oConnection = getNewConnection(bAutoCommit);

                // Beta-only leak tracking. releaseNative removes the entry, so connections
                // obtained here and never closed show up in dump.
                if (BuildBase.isBeta() && oConnection != null)
                        connects.put(oConnection, oConnection);

                // Elapsed time is read twice, so the number logged can be slightly above the one
                // tested against 500 ms.
                if (System.currentTimeMillis() - start > 500)
                        log.warn("Acquiring db connection took " + (System.currentTimeMillis() - start) + "ms!!!");

                return oConnection;
        }

    /**
     *  This method returns an instance of
     * COM.AldeNo.Servlet.Meta(), which is a metadata object where you
     * can query about various characteristics of the target database.  Other
     * classes, mostly the COM.AldeNo.Servlet.JDBCTable class, use this
     * object as a sort of 'cached' metadata.  The metadata is loaded once
     * per data source name and cached.
     * @return
     * @see COM.AldeNo.Servlet.Meta
     * @see COM.AldeNo.Servlet.JDBCTable
     */
	protected final Meta getMeta() {
		// Both variants share the m_mMeta cache and differ only in how they get and return the
		// connection.
		return runTransCode ? getMeta_trans() : getMeta_orig();
	}

    protected final Meta getMeta_orig()
        {
                Meta    oMeta;

                // A cache hit returns at once without touching the database. On a failed load
                // nothing is cached and null is returned, so the next call tries again.
                if ((oMeta = (Meta)m_mMeta.get(this.name())) == null) {
                        Connection      oConnection = null;
                        try {
                                // An autocommit connection is enough, because only
                                // DatabaseMetaData is read.
                                if ((oConnection = getConnection(true)) != null) {
                                        if (log.isDebugEnabled()) {
                                                log.debug("Loading meta data for " + name());
                        }
                                                DatabaseMetaData        oDBMeta = oConnection.getMetaData();
                                        oMeta = new Meta(oDBMeta);
                                        m_mMeta.put(this.name(), oMeta);
                                }
                        } catch (Exception e) {
                                log.fatal("Exception loading meta data for data source" + this.name(), e);
                        } finally {
                                try {
                                        // The connection is closed even when reading metadata
                                        // failed. Close errors are logged, not thrown.
                                        if (oConnection != null)
                                        releaseNative(oConnection);
                                } catch (Exception e) {
                                        log.error("Exception closing connection for meta data loading", e);
                                }
                        }
                }

                return oMeta;
        }

    protected final Meta getMeta_trans()
    {
	Meta    oMeta;

	// Same cache check as getMeta_orig. Only the way the connection is obtained differs.
	if ((oMeta = (Meta)m_mMeta.get(this.name())) == null) {
	    Connection      oConnection = null;
	    try {
		// The acquired connection may be stale. The inner catch covers that by loading the
		// metadata again on a replacement connection.
		if ((oConnection = getConnectionPool().acquire()) !=
		    null) {
                    try {
			if (log.isDebugEnabled()) {
			    log.debug("Loading meta data for " +
				      name());
			}
			DatabaseMetaData        oDBMeta = oConnection.getMetaData();
			oMeta = new Meta(oDBMeta);
			m_mMeta.put(this.name(), oMeta);
		
	       
                    } catch (Exception ex) {
                        log.trace("getMeta_trans() Got java.sql.SQLRecoverableException, so getting a  clean connection.");
                        // oConnection now refers to the replacement, so the finally block returns
                        // whichever connection was used last to the pool.
                        oConnection = getCleanConnection();
                        if (oConnection != null)
			    {
				if (log.isDebugEnabled()) {
				    log.debug("Loading meta data for " +
                                               name());
				}
                                DatabaseMetaData        oDBMeta = oConnection.getMetaData();
                                oMeta = new Meta(oDBMeta);
                                m_mMeta.put(this.name(), oMeta);
                    }
		 }
	       }
	    } catch (Exception e) {
		log.fatal("Exception loading meta data for data source" +
			  this.name(), e);
       
	    } finally {
		try {
		    // Release failures are logged and do not replace the metadata result.
		    if (oConnection != null)
			getConnectionPool().release(oConnection);
		} catch (Exception e) {
		    log.error("Exception closing connection for meta data loading", e);
		}
	    }
	}
	return oMeta;
    }

        /**
         * Retrieves a named connection property.
         * @param sName property name
     * @return
         */
        public final String GetProperty(String sName)
        {
                // Returns null for keys outside the constructor's list or left unset.
                return (String)m_mProperty.get(sName);
        }

        /**
         * Utility method used to close a connection without needing a
         * JDBCConn object; warns when releasing it was slow.
         * @param c
         */
	public static final void releaseNative(Connection c)
	{
		// Static so connections can be closed without a JDBCConn instance. The elapsed time is
		// checked against the same 500 ms threshold as getConnection.
		long start = System.currentTimeMillis();

		try {
			if (c != null) {
				// A connection still in autocommit=false mode has an open transaction that was
				// never committed or rolled back, so this is logged as an error before closing.
				if (! c.getAutoCommit())
					log.error("Releasing a connection in a transaction");

				if (BuildBase.isBeta()) {
					if (! c.getAutoCommit())
						transactions.remove(c);
					connects.remove(c);
				}
			}
		} catch (Exception e) {
			log.error("Exception releasing a database connection", e);
		} finally {
			try {
				// Runs in finally, so the connection is closed even when getAutoCommit or the beta
				// bookkeeping throws.
				if( null != c ) c.close();
			} catch (SQLException e) {
				log.error("Exception releasing a database connection", e);
			}
		}

		if (System.currentTimeMillis() - start > 500)
			log.warn("Releasing db connection took " +  (System.currentTimeMillis() - start) + "ms!!!");
	}

        /**
         * This interface method verifies that we can connect to the database
         * by acquiring and releasing a connection, then returns the error
         * code and message returned by the GetLastError method.
         * 
         * @throws SQLException
     * @return
         */
	public final int Ping() throws SQLException {
		// Success is reported as code 1 through GetLastError, not by an exception. Only the pool
		// path can throw SQLException.
		return runTransCode ? Ping_trans() : Ping_orig();
	}

    private final int Ping_orig()
        {
                // getConnection clears the last error first, so the returned code reflects this
                // connection attempt only.
                Connection      local = getConnection(true);
                if (local != null)
                        releaseNative(local);
                return GetLastError(null);
        }

    private final int Ping_trans() throws SQLException
    {
	// No clearLastError here, so the returned code is whatever was stored last. A failing acquire
	// throws instead of recording an error.
	Connection      local = getConnectionPool().acquire();
	if (local != null)
	    getConnectionPool().release(local);
	return GetLastError(null);
    }

    /* (non-Javadoc)
     * @see COM.AldeNo.Interfaces.IDBConn#executeStatement(com.fatwire.cs.core.db.PreparedStmt, com.fatwire.cs.core.db.StatementParam)
     */
	public IDBResult executeStatement(PreparedStmt stmt, StatementParam data) {
		// Both variants validate the arguments the same way and throw IllegalArgumentException on
		// bad input. Database failures surface as RuntimeException.
		return runTransCode ? executeStatement_trans(stmt,
				data) : executeStatetemt_orig(stmt, data);
	}
    
    public IDBResult executeStatetemt_orig(PreparedStmt stmt, StatementParam data) {
	final long startTime = timelog.isDebugEnabled() ? System
		.currentTimeMillis() : 0L;

	// These checks run before any connection is taken, so bad arguments never tie up a connection.
	if (null == stmt) {
	    String msg = "Null PreparedStmt";
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}
	if (null == data) {
	    String msg = "Null parameters for executing PreparedStmt ("
		    + stmt.getStatement() + ")";
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}

	if (!stmt.isComplete()) {
	    String msg = "Prepared statement is not complete.  Some field elements may not have been specified. ("
		    + stmt.getStatement() + ")";
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}
	if (!data.isComplete()) {
	    String msg = "SatementParam data not complete for PreparedStmt.  Some parameters may not have been set. ("
		    + stmt.getStatement() + ") " + data.toString();
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}
	// Positions must agree because _prepareStatement binds one value per type position from data.
	if (stmt.getPositionsCount() != data.getPositionsCount()) {
	    String msg = "Number of positions does not match in PreparedStmt and StatementParam ("
		    + stmt.getStatement() + ") " + data.toString();
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}

	IDBResult ret = null;
	Connection con = getConnection(true);
	try {
	    if (log.isDebugEnabled()) {
		log.debug("SQL for PreparedStatement " + stmt.getStatement()
			+ "\nData for PreparedStatement execution "
			+ data.toString());
	    }

	    // A null or failing connection makes _prepareStatement switch to a clean one. In that case
	    // the statement's connection differs from con.
	    PreparedStatement pStmt = _prepareStatement(con, stmt, data);
	    // The original connection is closed when the statement was prepared elsewhere, and the
	    // statement's own connection is adopted for everything after.
	    if (pStmt.getConnection() != con)
		releaseNative(con);
	    con = pStmt.getConnection();

	    // execute returns true only when there is a result set. In that case JDBCResult takes
	    // ownership of con and is responsible for releasing it.
	    if (pStmt.execute()) {
		ResultSet rs = pStmt.getResultSet();
		ret = new JDBCResult(con, getMeta(), pStmt, rs, stmt
			.getStatement());
	    }
	} catch (SQLException ex) {
	    // con is nulled after closing so the finally block does not release it a second time.
	    releaseNative(con);
	    con = null;
	    log.error("SQLException executing query: " + stmt.getStatement(),
		    ex);
	    setLastError(ftErrors.errDBExecuting,
		    "JDBCConn executeStatement:" + ex.getMessage() + " ["
			    + stmt.getStatement() + "]");

	    throw new RuntimeException(ex);
	} finally {
	    // Runs when no result set was produced, such as an update, or when preparing threw
	    // something other than SQLException. The connection goes back through the pool's release.
	    if (ret == null && con != null) {
		try {
		    getConnectionPool().release(con);
		} catch (SQLException e) {
		    log.error("SQLException releasing the connection: ", e);
		}
	    }
	}

	// startTime is non-zero only when timelog debug was enabled at entry, so timing costs nothing
	// otherwise.
	if (startTime > 0) {
	    StringBuilder bf = new StringBuilder(
		    "Executed prepared statement ").append(
		    stmt.getStatement()).append(" in ");
	    bf.append(System.currentTimeMillis() - startTime).append("ms");
	    timelog.debug(bf);
	}

	return ret;
    }

    public IDBResult executeStatement_trans(PreparedStmt stmt,
	    StatementParam data) {
	final long startTime = timelog.isDebugEnabled() ? System
		.currentTimeMillis() : 0L;

	if (null == stmt) {
	    String msg = "Null PreparedStmt";
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}
	if (null == data) {
	    String msg = "Null parameters for executing PreparedStmt ("
		    + stmt.getStatement() + ")";
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}

	if (!stmt.isComplete()) {
	    String msg = "Prepared statement is not complete.  Some field elements may not have been specified. ("
		    + stmt.getStatement() + ")";
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}
	if (!data.isComplete()) {
	    String msg = "SatementParam data not complete for PreparedStmt.  Some parameters may not have been set. ("
		    + stmt.getStatement() + ") " + data.toString();
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}
	if (stmt.getPositionsCount() != data.getPositionsCount()) {
	    String msg = "Number of positions does not match in PreparedStmt and StatementParam ("
		    + stmt.getStatement() + ") " + data.toString();
	    log.error(msg);
	    throw new IllegalArgumentException(msg);
	}

	IDBResult ret = null;
	Connection con = null;
	try {
	    // A failed acquire is swallowed and con stays null. _prepareStatement then fails on the
	    // null connection and retries with a clean one.
	    con = getConnectionPool().acquire();
	} catch (Exception e) {
	    if (log.isTraceEnabled()) {
		log
		    .trace("acuiqring conncetion failed, mostly due to DB outrage");
	    }
	}
	try {

	    if (log.isDebugEnabled()) {
		log.debug("SQL for PreparedStatement " + stmt.getStatement()
			+ "\nData for PreparedStatement execution "
			+ data.toString());
	    }

	    PreparedStatement pStmt;
	    try {
		// _prepareStatement already retries once internally. If it still fails, a fresh clean
		// connection is tried one more time, and a third failure propagates to the outer catch.
		pStmt = _prepareStatement(con, stmt, data);
	    } catch (Exception ex) {
		log
			.trace("executeStatement_trans() Got SQL Exception, so getting a  clean connection.");
		con = getCleanConnection();
		pStmt = _prepareStatement(con, stmt, data);
	    }
	    // Adopts whatever connection actually produced the statement, since either retry may have
	    // replaced con.
	    con = pStmt.getConnection();
	    if (pStmt.execute()) {

		ResultSet rs = pStmt.getResultSet();
		// the result returns the connection to the pool when released
		ret = new JDBCResult(con, getConnectionPool(), getMeta(),
			pStmt, rs, stmt.getStatement());
	    }
	} catch (Exception ex) {
	    try {
		// The release is best effort. It may be handed null when acquisition failed, and any error
		// from it is dropped.
		getConnectionPool().release(con);
	    } catch (Exception e) {
	    }
	    // Nulled so the finally block skips a second release.
	    con = null;
	    log.error("Exception executing query: " + stmt.getStatement(), ex);
	    setLastError(ftErrors.errDBExecuting,
		    "JDBCConn executeStatement:" + ex.getMessage() + " ["
			    + stmt.getStatement() + "]");

	    throw new RuntimeException(ex);
	} finally {
	    if (ret == null && con != null) {
		try {
		    getConnectionPool().release(con);
		} catch (Exception e) {
		    log.error("Exception releasing the connection: ", e);
		}
	    }
	}

	if (startTime > 0) {
	    StringBuilder bf = new StringBuilder(
		    "Executed prepared statement ").append(
		    stmt.getStatement()).append(" in ");
	    bf.append(System.currentTimeMillis() - startTime).append("ms");
	    timelog.debug(bf);
	}
	return ret;
    }

    /**
     * Retries prepareStatement once on a clean connection. That connection lives only in the local
     * con, so callers recover it through pStmt.getConnection().
     */
    private PreparedStatement _prepareStatement(Connection con,
	    PreparedStmt stmt, StatementParam data) throws SQLException {
	PreparedStatement pStmt = null;
	try {
	    try {
		pStmt = con.prepareStatement(stmt.getStatement());
	    } catch (Exception e) {
		log
			.trace("_executeDDLTrans() Got Exception, so getting a  clean connection.");
		con = getCleanConnection();
		pStmt = con.prepareStatement(stmt.getStatement());
	    }
	} catch (Exception e) {
	    log.error("Failed to get a clean conncetion", e);
	    // Any failure, including one from getting the clean connection, reaches the caller as an
	    // SQLException.
	    throw new SQLException(e);
	}
	// A statement value other than -1 is applied as is. For -1, cs.fetchsize is used when it
	// parses, and otherwise the driver default stays. Example: a statement value of -1 with
	// cs.fetchsize "200" gives 200.
	int siz = stmt.getFetchSize();
	if (-1 == siz)
	    siz = _getFetchSize();
	if (-1 != siz)
	    pStmt.setFetchSize(siz);
	// A limit of 0 or less becomes 0, which JDBC treats as no row limit. For example, -5 becomes 0
	// and 50 stays 50.
	final int limit = stmt.getLimit();
	pStmt.setMaxRows(limit > 0 ? limit : 0);
	pStmt.setFetchDirection(stmt.getFetchDirection());

	// JDBC parameters are 1-based, hence x + 1. A null value needs its declared SQL type for
	// setNull. For example, types [VARCHAR, INTEGER] with data ["a", null] give setObject(1, "a")
	// and setNull(2, INTEGER).
	List lTypes = stmt.getTypes();
	for (int x = 0; x < lTypes.size(); x++) {
	    Object posData = data.getAt(x);
	    if (null != posData) {
		pStmt.setObject(x + 1, posData);
	    } else {
		int sqlType = ((Integer) lTypes.get(x)).intValue();
		pStmt.setNull(x + 1, sqlType);
	    }
	}

	return pStmt;
    }

        /**
         * This interface method executes the specified query within a possible
         * transaction and returns a IDBResult object, which is the mechanism
         * used to iterate over the result set.
     * @param query
     * @param trans
     * @param maxRows
     * @return
         * @see COM.AldeNo.Interfaces.IDBResult
         */
        public final IDBResult ExecuteQuery(final String query,
					    IDBTrans trans,
					    final int maxRows)
    {

	// On the pool path, a non-null trans is used only as a signal to run the query inside a new
	// TransactionBlock. The trans object itself is never passed on.
	if (runTransCode) {
	    if (null != trans) {
		// A one-element array lets the anonymous TransactionUnit hand its result out, since the
		// unit can only capture final locals.
		final IDBResult[] ret = new IDBResult[1];
		TransactionBlock block = TransactionBlockFct
		    .newTransactionBlock();
		block.add(new TransactionUnit() {
			public void execute() throws TransactionAbortException {

			    ret[0] = ExecuteQuery_trans(query, maxRows);

			}
		    });
		try {
		    // Failures of the block are printed to stderr and swallowed. If the unit never
		    // assigned ret[0], the method returns null.
		    block.execute();
		} catch (Exception e) {
		    System.err.println(e);
		    e.printStackTrace();

		}
		return ret[0];
	    }
	    return ExecuteQuery_trans(query, maxRows);

	}

	// Only the _orig path runs on the transaction's own connection.
	return ExecuteQuery_orig(query, trans, maxRows);
    } 

	public final int executeDML(String statement, IDBTrans trans) {
	    // On the pool path the trans argument is ignored and the statement runs on its own pooled
	    // connection.
	    return runTransCode ? executeDML_trans(statement)
		    : executeDML_orig(statement, trans);
	}

	/**
	 * Returns the update count, or -1 on failure or when the statement produced a result set
	 * instead of a count.
	 */
	private int executeDML_orig(String statement, IDBTrans trans) {
	    final boolean bTimeDebug = timelog.isDebugEnabled();
	    final long startTime = bTimeDebug ? System.currentTimeMillis() : 0;

	    int rowCount = -1;
	    Statement stmt = null;
	    Connection conn = null;
	    boolean bRelease = true;

            clearLastError();
            try {

		// A transaction supplies the connection and keeps ownership of it, so it must not be
		// released here.
		if (trans != null) {
		    JDBCTrans jt = (JDBCTrans) trans;
		    conn = jt.getConnection();
		    bRelease = false;
		} else {
		    conn = getConnection(true);
		    bRelease = true;
		}
		if (log.isDebugEnabled()) {
		    log.debug("About to execute query: " + statement);
		}

		try {
		    stmt = conn.createStatement();
		} catch (Exception ex) {
		    // Inside a transaction the error is rethrown, because retrying on another connection
		    // would run the statement outside that transaction.
		    if (trans != null)
			throw ex;
		    log
			    .trace("_executeDDLTrans() Got Exception, so getting a  clean connection.");
		    // Also reached when getConnection returned null, since createStatement then throws a
		    // NullPointerException.
		    conn = getCleanConnection();
		    stmt = conn.createStatement();
		}

		stmt.execute(statement);
		rowCount = stmt.getUpdateCount();

                        if (log.isDebugEnabled())
							log.debug(rowCount + " row(s) affected");
            } catch (SQLException exception) {
                        rowCount = -1;
		log.error("SQLException executing query: " + statement, exception);
                        setLastError(ftErrors.errDBExecuting, "JDBCConn executequery:" + exception.getMessage() + " [" + statement + "]");
            } catch (Exception exception) {
                        rowCount = -1;
						log.error("Exception executing query: " + statement, exception);
                        setLastError(ftErrors.errDBExecuting, "ExecuteQuery exception:" + exception.getMessage() + " [" + statement + "] " + exception);
            } finally {
		try {
		    if (null != stmt)
							stmt.close();
		} catch (SQLException sqlEx) {
                        log.error("Exception releasing resources for failed query: " + statement, sqlEx);
		}
                }
		// Skipped for transaction connections. conn may be the clean replacement by now, and that
		// is the connection closed here.
		if (bRelease && conn != null)
                        releaseNative(conn);

            if (bTimeDebug) {
		StringBuilder bf = new StringBuilder("Executed query ").
		    append(statement).append(" in ");
		bf.append(System.currentTimeMillis() - startTime).append("ms");
                timelog.debug(bf);
	    }

		return rowCount;
	}

	private int executeDML_trans(String statement) {
	    final boolean bTimeDebug = timelog.isDebugEnabled();
	    final long startTime = bTimeDebug ? System.currentTimeMillis() : 0;

	    int rowCount = -1;
	    Statement stmt = null;
	    Connection conn = null;

	    clearLastError();
	    try {

		// Any acquire failure, including a null connection used below, ends in the generic catch
		// with -1 and a recorded error.
		conn = getConnectionPool().acquire();
		if (log.isDebugEnabled()) {
		    log.debug("About to execute query: " + statement);
		}

		try {
		    stmt = conn.createStatement();
		} catch (Exception ex) {
		    log
			    .trace("executeDML_trans() Got java.sql.SQLRecoverableException, so getting a  clean connection.");
		    conn = getCleanConnection();
		    stmt = conn.createStatement();
		}
		stmt.execute(statement);
		rowCount = stmt.getUpdateCount();

		if (log.isDebugEnabled())
		    log.debug(rowCount + " row(s) affected");
	    } catch (SQLException exception) {
		rowCount = -1;
		log.error("SQLException executing query: " + statement,
			exception);
		setLastError(ftErrors.errDBExecuting, "JDBCConn executequery:"
			+ exception.getMessage() + " [" + statement + "]");
	    } catch (Exception exception) {
		rowCount = -1;
		log.error("Exception executing query: " + statement, exception);
		setLastError(ftErrors.errDBExecuting, "ExecuteQuery exception:"
			+ exception.getMessage() + " [" + statement + "] "
			+ exception);
	    } finally {
		try {
		    if (null != stmt)
			stmt.close();
		} catch (SQLException sqlEx) {
		    log.error("Exception releasing resources for failed query: "
			    + statement, sqlEx);
		}
		// The pooled connection is always handed back, whether the statement succeeded or failed.
		// Release errors are only traced.
		if (null != conn)
		    try {
			getConnectionPool().release(conn);
		    } catch (Exception e) {
			if (log.isTraceEnabled())
			    log.trace("release conn failed");
		    }
	    }

	    if (bTimeDebug) {
		StringBuilder bf = new StringBuilder("Executed query ").append(
			statement).append(" in ");
		bf.append(System.currentTimeMillis() - startTime).append("ms");
		timelog.debug(bf);
	    }

	    return rowCount;
	}

    /**
     * Returns a JDBCResult over a result set, an empty JDBCResult when the statement produced no
     * rows, or null on failure with the error recorded.
     */
    private final IDBResult ExecuteQuery_orig(String query,
					      IDBTrans trans,
					      int maxRows)
    {
						final boolean bTimeDebug = timelog.isDebugEnabled();
						final long startTime = bTimeDebug ? System.currentTimeMillis() : 0;

        JDBCResult                      jdbcrs = null;
        ResultSet                       rs = null;
        Statement                       stmt = null;
        Connection                      conn = null;
						Connection rsconn = null;
        boolean                         bRelease = true;
        boolean                         failed = false;

        clearLastError();
                try {
                        if (trans != null) {
                                JDBCTrans       jt = (JDBCTrans)trans;
                                conn = jt.getConnection();
                                bRelease = false;
                        } else {
				// rsconn is set only when this method owns the connection. Under a transaction it
				// stays null, so the JDBCResult is built without a connection.
				rsconn = conn = getConnection(true);
                        }
                        // A null connection skips execution entirely. The method then returns
                        // null, with the error left to getConnection.
                        if (conn != null) {
                                if (log.isDebugEnabled())
                                        log.debug("About to execute query: " + query);
                                if (query.startsWith(m_sProcedurePrefix)) {
                                CallableStatement       cstmt;
                                        try {
                                                // Scroll-insensitive, read-only cursors let
                                                // JDBCResult move freely over the rows.
                                                cstmt = conn.prepareCall(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                                        }  catch (Exception ex) {
                                                if (trans != null)
                                                        throw ex;
                                                log.trace("ExecuteQuery_orig() Got Exception, so getting a  clean connection.");
                                                // The failed connection is closed before replacing
                                                // it, so it is not leaked.
                                                releaseNative(conn);
                                                conn = null;
                                                rsconn = conn = getCleanConnection();
                                                cstmt = conn.prepareCall(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                                        }
                                        stmt = cstmt;
                                // Negative maxRows becomes 0, meaning no limit. The fetch-size
                                // property is not applied on this stored-procedure branch.
                                cstmt.setMaxRows(maxRows < 0 ? 0 : maxRows);
                    cstmt.execute();
                        } else {
                            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                  stmt.setMaxRows(maxRows < 0 ? 0 : maxRows);
			    int siz;
			    if (-1 != (siz = _getFetchSize()))
				stmt.setFetchSize(siz);

                                        stmt.execute(query);
                                }
				    // A failure while fetching the result set is ignored and handled as if there
				    // were no result set.
				    try {
                                        rs = stmt.getResultSet();
 
				    }
				    catch (Exception e) {};

                                if (rs == null) {
                                        if (log.isDebugEnabled())
                                                log.debug(stmt.getUpdateCount() + " row(s) affected");
                                        stmt.close();
                                        jdbcrs = new JDBCResult(query);
                                        // With no result set the connection is released, unless it
                                        // belongs to a transaction.
                                        bRelease = trans == null;
                                } else {
                                        jdbcrs = new JDBCResult(rsconn, getMeta(), stmt, rs, query);
                                        // The open result set needs its connection, so ownership
                                        // passes to JDBCResult.
                                        bRelease = false;
                                }
                        }
                } catch (SQLException exception) {
                        log.error("SQLException executing query: " + query, exception);
                        setLastError(ftErrors.errDBExecuting, "JDBCConn executequery:" + exception.getMessage() + " [" + query + "]");
                        failed = true;
                } catch (Exception exception) {
                        log.error("Exception executing query: " + query, exception);
                        setLastError(ftErrors.errDBExecuting, "ExecuteQuery exception:" + exception.getMessage() + " [" + query + "] " + exception);
                        failed = true;
                } finally {
                        try {
                                // Cleanup happens only on failure. On success the statement and
                                // result set stay open for JDBCResult.
                                if (failed) {
                                        if (null != rs)
                                        rs.close();
                                        if (null != stmt)
                                        stmt.close();
                                }
                        } catch (SQLException sqlEx) {
                                log.error("Exception releasing resources for failed query: " + query, sqlEx);
                        }
                }
                // After a failure bRelease still has its starting value: true for an owned
                // connection, false under a transaction.
                if (bRelease && conn != null) {
                        releaseNative(conn);
                }

            if (bTimeDebug) {
		StringBuilder bf = new StringBuilder("Executed query ").
		    append(query).append(" in ");
		bf.append(System.currentTimeMillis() - startTime).append("ms");
                timelog.debug(bf);
            }

                return jdbcrs;
        }

    /**
     * This interface method executes the specified query and returns a 
     * IDBResult object, which is the mechanism
     * used to iterate over the result set.
     * @param query
     * @param maxRows
     * @return
     * @see COM.AldeNo.Interfaces.IDBResult
     */
    public final IDBResult ExecuteQuery_trans(String query,
					      int maxRows)
    {
	final boolean bTimeDebug = timelog.isDebugEnabled();
	final long startTime = bTimeDebug ? System.currentTimeMillis() : 0;

	JDBCResult jdbcrs = null;
	ResultSet rs = null;
	Statement stmt = null;
	Connection conn = null;
	Connection rsconn = null;
	boolean bRelease = true;
	boolean failed = false;

	clearLastError();

	try {
	    // conn and rsconn track the same connection, and both move together on every
	    // clean-connection retry.
	    rsconn = conn = getConnectionPool().acquire();
	    if (conn != null) {
		if (log.isDebugEnabled())
		    log.debug("About to execute query: " + query);
		if (query.startsWith(m_sProcedurePrefix)) {
		    CallableStatement cstmt;
		    try {
			cstmt = conn
				.prepareCall(
					query,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		    } catch (Exception ex) {
			log
				.trace("ExecuteQuery_trans() Got SQL Exception, so getting a  clean connection.");
			// Unlike the _orig path, the stale connection is not released before it is replaced.
			rsconn = conn = getCleanConnection();
			cstmt = conn.prepareCall(query,
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		    }

		    stmt = cstmt;
		    cstmt.setMaxRows(maxRows < 0 ? 0 : maxRows);
		    cstmt.execute();
		} else {
		    try {
			stmt = conn.createStatement(
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		    } catch (Exception ex) {
			log
				.trace("ExecuteQuery_trans() Got Exception, so getting a  clean connection.");
			rsconn = conn = getCleanConnection();
			stmt = conn.createStatement(
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		    }
		    stmt.setMaxRows(maxRows < 0 ? 0 : maxRows);

		    int siz;
		    if (-1 != (siz = _getFetchSize()))
			stmt.setFetchSize(siz);

		    stmt.execute(query);
		}

		try {
		    rs = stmt.getResultSet();

		} catch (Exception e) {
		}
		;

		// With no result set the statement is closed here and the connection is returned to the
		// pool below.
		if (rs == null) {
		    if (log.isDebugEnabled())
			log.debug(stmt.getUpdateCount() + " row(s) affected");
		    stmt.close();
		    jdbcrs = new JDBCResult(query);
		    bRelease = true;
		} else {
		    jdbcrs = new JDBCResult(rsconn, getConnectionPool(),
			    getMeta(), stmt, rs, query);
									bRelease = false;
								}
	    }
	} catch (SQLException exception) {

	    String msg = exception.getMessage();

	    String className = exception.getClass().getName();

	    // Recognises one specific DB2 failure by driver class and by three codes appearing in the
	    // message. When it matches, the query is retried with a forward-only cursor instead of
	    // failing.
	    if (msg != null && className.startsWith("com.ibm.db2")
		&& msg.indexOf("63") != -1 && msg.indexOf("-270") != -1
		&& msg.indexOf("42997") != -1) {

											// The failed scroll-insensitive statement is closed
											// before the retry reuses the same connection.
											if (stmt != null) {
		    try {
			stmt.close();
		    } catch (Exception ex) {
			log.error("Exception closing statement", ex);
		    };
											}
		// Runs on rsconn, which is the connection in use after any clean-connection retry.
		Statement db2stmt = executeDB2Query(rsconn, query, maxRows);

		try {
		    rs = db2stmt.getResultSet();
		    // copy the rows into a cached row set
		    CachedRowSetImpl crsi = new CachedRowSetImpl();
		    crsi.populate(rs);
		    rs = crsi;
		} catch (Exception sqex) {
		    log.error(
			    "Exception getting resultset from the db2 statement",
			    sqex);
		}
		// If the retry produced no rows, or copying them failed before rs was assigned, an empty
		// result is returned and the connection is released.
		if (rs == null) {

		    if (db2stmt != null) {
			try {
			    db2stmt.close();
			} catch (Exception ex) {
			    log.error("Exception closing statement", ex);
			}
		    }
		    jdbcrs = new JDBCResult(query);
		    bRelease = true;
									} else {
		    jdbcrs = new JDBCResult(rsconn, getConnectionPool(),
			    getMeta(), db2stmt, rs, query);
		    // failed stays false on this branch, so the finally block leaves the already closed
		    // first statement and the new result set alone.
		    bRelease = false;
	    }

	} else {
	    // Any other SQLException marks the query as failed, so the statement and result set are
	    // closed below.
	    failed = true;
	    setLastError(
		    ftErrors.errDBExecuting,
		    "JDBCConn executequery:" + exception.getMessage() + " ["
			    + query + "]");
	    log.error("SQLException executing query: " + query, exception);
			    } 

	} catch (Exception exception) {
	    log.error("Exception executing query: " + query, exception);
	    setLastError(ftErrors.errDBExecuting, "ExecuteQuery exception:"
		    + exception.getMessage() + " [" + query + "] "
		    + exception);
	    failed = true;
			    } finally {
	    try {
		if (failed) {
		    if (null != rs)
			rs.close();
		    if (null != stmt)
			stmt.close();
		}
	    } catch (SQLException sqlEx) {
		log.error("Exception releasing resources for failed query: "
			+ query, sqlEx);
	    }
	}
	// Only connections not handed to a JDBCResult go back to the pool here.
	if (bRelease && conn != null) {
	    try {
		getConnectionPool().release(conn);
	    } catch (Exception e) {
		log.error("Exception releasing connection back to the pool",
			e);
	    }
	}

	if (bTimeDebug) {
	    StringBuilder bf = new StringBuilder("Executed query ")
		    .append(query).append(" in ");
	    bf.append(System.currentTimeMillis() - startTime).append("ms");
	    timelog.debug(bf);
	}

	return jdbcrs;
    } 

    /**
     * Executes the query again with a forward-only cursor, for use when
     * DB2 rejects the default TYPE_SCROLL_INSENSITIVE statement.
     * @param conn
     * @param query
     * @param maxRows
     * @return
     */
    private Statement executeDB2Query(Connection conn,
	    String query, int maxRows) {
	log
		.debug("Executing executeDB2Query method from JDBCConn since the default statement with TYPE_SCROLL_INSENSITIVE cursor failed to execute the query");

	ResultSet rs = null;
	Statement stmt = null;

	// Clearing here means only an error from this retry is reported afterwards.
	clearLastError();

	try {
	    if (query.startsWith(m_sProcedurePrefix)) {
		CallableStatement cstmt = conn.prepareCall(query,
			ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY);
		stmt = cstmt;
		cstmt.setMaxRows(maxRows < 0 ? 0 : maxRows);
		cstmt.execute();
	    } else {
		// The same settings as the main query, except for the forward-only cursor.
		stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY);
		stmt.setMaxRows(maxRows < 0 ? 0 : maxRows);

		int siz;
		if (-1 != (siz = _getFetchSize()))
		    stmt.setFetchSize(siz);
		stmt.execute(query);
	    }
	    
	} catch (Exception ex) {
	    // On failure the returned statement may be null, or may exist without ever having
	    // executed. The caller's result-set handling has to cope with either.
	    setLastError(-3400, ex.getMessage());
	    log.error("SQLException in execute on executeDB2Query method", ex);
	}
	return stmt;
    }

	// get database statement fetch size property if it is set.
	private int _getFetchSize() {
	    // -1 means no fetch size is set and the driver default stays. For example, "abc" is logged
	    // and gives -1, and a configured "-1" also leaves the default.
	    int siz = -1;
	    String sFetchSize;
	    if (null != (sFetchSize = GetProperty("cs.fetchsize"))) {
		try {
		    siz = Integer.parseInt(sFetchSize);
		} catch (NumberFormatException ex) {
		    log.error("Illegal value " + sFetchSize + " for "
			+ "cs.fetchsize" + ". Configuration ignored.");
		}
	    }
	    return siz;
	}
    /**
     * Executes the specified DDL statement.
         * @param sStatement statement to execute
         */
	public final boolean executeDDL(String sStatement)
	{
	    // Returns true only when executeUpdate completed without an exception. Errors are stored
	    // with code -3400.
	    if (runTransCode) {
		return _executeDDLTrans(sStatement);
	    }
	    return _executeDDL_orig(sStatement);
	}

        private final boolean _executeDDL_orig(String sStatement)
	{
            final boolean bTimeDebug = timelog.isDebugEnabled();
            final long startTime = bTimeDebug ? System.currentTimeMillis() : 0;

            boolean result = false;
                Connection      oConnection = null;
                Statement               oStatement = null;

            try {
                        if (log.isDebugEnabled())
                log.debug("About to execute statement: " + sStatement);

                        // A null connection skips execution, so false is returned without a -3400
                        // error.
                        if ((oConnection = getConnection(true)) != null) {
                                try {
                                        oStatement = oConnection.createStatement();
                                } catch (Exception ex) {
                                        log.trace("_executeDDLTrans() Got Exception, so getting a  clean connection.");
                                        // The replacement is assigned to oConnection, so the
                                        // finally block closes the connection actually used.
                                        oConnection = getCleanConnection();
                                        oStatement = oConnection.createStatement();
                                }

                        oStatement.executeUpdate(sStatement);
                        result = true;
                }
                } catch (SQLException exception) {
                log.error("SQLException executing statement: " + sStatement, exception);
                // SQLExceptions store only the driver message. Other exceptions below store their
                // full toString.
                setLastError(-3400, exception.getMessage());
                } catch (Exception exception) {
                        log.error("Exception executing statement: " + sStatement, exception);
            setLastError(-3400, exception.toString());
                } finally {
                // Close errors are dropped so they cannot hide the result of the statement.
                if (oStatement != null)
                    try {
                        oStatement.close();
                    } catch (Exception e) {
                    }
                        if (oConnection != null)
                                releaseNative(oConnection);

                // The timing message is gated on debug but written at trace level.
                if (bTimeDebug) {
		    StringBuilder bf =
			new StringBuilder("Executed update statement ").append
			(sStatement);
		    bf.append("in ").append(System.currentTimeMillis() -
					    startTime).append("ms.");
                    timelog.trace(bf);
		}
                }

        return result;
    }
    
    /**
     * The shared fallback for every retry in this class. It asks the pool to replace a connection
     * and throws if that fails.
     */
    private Connection getCleanConnection() throws Exception {
			log.trace("Getting clean Connection");
			return getConnectionPool().replaceConn();
    }

    private final boolean _executeDDLTrans(String sStatement)
    {
            final boolean bTimeDebug = timelog.isDebugEnabled();
            final long startTime = bTimeDebug ? System.currentTimeMillis() : 0;

            boolean result = false;
                Connection      oConnection = null;
                Statement               oStatement = null;

            try {
                        if (log.isDebugEnabled())
                log.debug("About to execute statement: " + sStatement);

			// Identical to _executeDDL_orig except that the connection comes from the pool and
			// goes back to it.
			if ((oConnection = getConnectionPool().acquire()) !=
			    null) {
                                try {
                                        oStatement = oConnection.createStatement();
                                } catch (Exception ex) {
                    log
				.trace("_executeDDLTrans() Got java.sql.SQLRecoverableException, so getting a  clean connection.");
                                        oConnection = getCleanConnection();
                                        oStatement = oConnection.createStatement();
                                }

                        oStatement.executeUpdate(sStatement);
                        result = true;
                }
            } catch (SQLException exception) {
                log.error("SQLException executing statement: " + sStatement, exception);
                setLastError(-3400, exception.getMessage());
		}
		catch (Exception exception) {
                        log.error("Exception executing statement: " + sStatement,
                          exception);
		    setLastError(-3400, exception.toString());
		} finally {
		    if (oStatement != null)
                    try {
			oStatement.close();
                    } catch (Exception e) {
                    }
			if (oConnection != null) {
			    try {
				// Returning the connection to the pool can fail separately. That failure is logged
				// and does not change the result.
				getConnectionPool().release(oConnection);
			    } catch (Exception e) {
				log.error("Exception returning connection back to the pool", e);
			    }
			}

                if (bTimeDebug) {
		    StringBuilder bf =
			new StringBuilder("Executed update statement ").append
			(sStatement);
		    bf.append("in ").append(System.currentTimeMillis() -
					    startTime).append("ms.");
                    timelog.trace(bf);
	    }
                }

        return result;
    }

        /**
        * The GetTable(String) method is a consumer/generic method that is not
     * technology-specific. For JDBCConn, this method returns a 
     * COM.AldeNo.Servlet.JDBCTable instance, or null if the table
     * could not be opened.
     * @param name
     * @return
         * @see COM.AldeNo.Servlet.JDBCTable
         */
        public final IDBTable GetTable(String name)
        {
                // JDBCTable opens the named table against this connection wrapper. On failure its
                // resources are released and null is returned instead of an unusable table.
                JDBCTable t = new JDBCTable(this, name);
                if (!t.isOK()) {
                t.Release();
                        t = null;
                }

                return t;
        }

        /**
         * Releases any resources acquired by this instance.
         */
        public final void Release()
        {
		// Only the beta tracking entry is removed. No database connection is closed here.
		if (BuildBase.isBeta())connectwrappers.remove(this);
        }

        /**
     * Starts a transaction block on a new connection obtained with
     * autocommit set to false.
     * The transaction block will be committed or rolled back when 
     * commitTransaction or rollbackTransaction is called.
     * @return
         */
        protected final synchronized Object beginTransaction()
        {
                Object  result;
                // The connection comes back with autocommit off and is returned as an opaque
                // Object. The caller must later pass it to commitTransaction or
                // rollbackTransaction.
                if ((result = getConnection(false)) != null)
			if (BuildBase.isBeta())transactions.put(result, result);
                return result;
        }

        /**
         * Commits a 
     * previously started transaction block.
         */
        protected final synchronized boolean commitTransaction(Connection conn)
        {
                boolean rv = false;
                try {
                        // Autocommit is turned back on after the commit, so a later releaseNative
                        // does not report an open transaction. The connection itself stays open.
                        conn.commit();
                        conn.setAutoCommit(true);
                        rv = true;
                        // The beta entry is removed only when both the commit and the autocommit
                        // reset succeed. After a failure the connection still appears as pending
                        // in dump.
                        if (BuildBase.isBeta())transactions.remove(conn);
                } catch (SQLException exception) {
                        log.error("SQLException committing a transaction", exception);
                        rv = false;
                } catch (Exception exception) {
                        log.error("Exception committing a transaction", exception);
                        rv = false;
                }
                return rv;
    }

    /**
     * Aborts a previously started
     * transaction block.
         */
        protected final synchronized boolean rollbackTransaction(Connection conn)
    {
                boolean rv = false;
                try {
                        // Same order as commitTransaction: roll back, restore autocommit, then
                        // drop the beta tracking entry.
                        conn.rollback();
                        conn.setAutoCommit(true);
                        rv = true;
                        if (BuildBase.isBeta())transactions.remove(conn);
                } catch (SQLException exception) {
                        log.error("SQLException rolling back a transaction", exception);
                        rv = false;
                } catch (Exception exception) {
                        log.error("Exception rolling back a transaction", exception);
                        rv = false;
                }
                return rv;
    }

	/**
	 * Beta-only leak tracking, where each map holds the tracked object as both key and value.
	 * connects is filled only by getConnection, so pooled connections never appear here.
	 */
	private static final Map connects = new Hashtable();
	private static final Map connectwrappers = new Hashtable();
	private static final Map transactions = new Hashtable();

	/**
	 * The emptiness test runs outside the lock, so the logged count may differ if other threads
	 * change a map in between. Each map is locked while iterating, because Hashtable views are not
	 * safe to iterate while other threads modify them.
	 */
	public static final void dump() {
		if (! connectwrappers.isEmpty()) {
			synchronized (connectwrappers) {
				log.debug("Connection wrappers still in use: " + connectwrappers.size());
				Iterator ii = connectwrappers.values().iterator();
				while (ii.hasNext())
					log.debug("Connection: " + ii.next());
			}
		} else {
			log.debug("All known connection wrappers closed.");
		}

		if (! connects.isEmpty()) {
			synchronized (connects) {
				log.debug("Connections still in use: " + connects.size());
				Iterator ii = connects.values().iterator();
				while (ii.hasNext())
					log.debug("Connection: " + ii.next());
			}
		} else {
			log.debug("All known database connections closed.");
		}

		if (! transactions.isEmpty()) {
			synchronized (transactions) {
				log.debug("Transactions still pending on connections: " + transactions.size());
				Iterator ii = transactions.values().iterator();
				while (ii.hasNext())
					log.debug("Connection: " + ii.next());
			}
		} else {
			log.debug("All known transactions closed.");
		}
	}
}
