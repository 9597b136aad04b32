/*
 * Wraps one executed JDBC query as an IDBResult: the constructor reads column names from the
 * result set metadata, folded to the database's identifier case, then moves to the first row so
 * HasData and the value getters work at once. Name-based getters turn a column name into its
 * 1-based JDBC index through getColNum and defer to the index-based getters, which read the live
 * ResultSet and log and swallow most failures, returning null, 0 or false. Release closes the
 * result set and statement and hands the connection back, and must come last because later calls
 * find null handles. In beta builds, static maps track open result sets and statements so dump can
 * log those not yet released.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.IDBCol;
import COM.AldeNo.Interfaces.IDBResult;

import com.fatwire.cs.core.db.ConnectionPool;
import com.fatwire.cs.core.db.ConnectionPoolFactory;
import com.fatwire.cs.core.db.Util;
import com.fatwire.cs.core.util.BuildBase;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDBCResult implements IDBResult {

	private static final Log log = LogFactory
	.getLog("com.fatwire.logging.cs.db");
	private final boolean m_bLowerCase, m_bUpperCase;
	/**
	 * -1 means not yet computed; GetRowCount caches the count here after its first successful
	 * scan.
	 */
	int rowCount = -1;
	ResultSet rs = null;
	ResultSetMetaData rsmd = null;
	Statement stmt = null;
	Connection conn = null;
	ConnectionPool pool = null;
	/**
	 * Cleared when the move to the first row fails, which includes the case where no result set
	 * was given.
	 */
	boolean valid = true;

	private boolean m_bHasData = false;
	private final String qry;

	/**
	 * Column names in JDBC order, folded to lower or upper case when the database stores
	 * identifiers that way, so list index plus one is the JDBC column index.
	 */
	private final List m_aColumn;

	public int GetCurrentRow(){
		int nRow = 0;

		try {
			// getRow is 1-based and gives 0 when there is no current row; any failure also leaves
			// 0.
			nRow = rs.getRow();
		} catch (SQLException exception) {
			log.error(
					"SQLException getting the current row in result set for query: "
					+ qry, exception);
		} catch (Exception e) {
			
		}

		return nRow;
	}

	public int GetRowCount(){
		// A cursor before the first row or past the last reports row 0, which skips the scan and
		// leaves -1, so the count is tried again on the next call.
		if (rowCount == -1) {

			int nCurrentRow = GetCurrentRow();
			if (nCurrentRow != 0) {
				try {
					// Needs a scrollable result set: it jumps to the last row and reads its
					// number, e.g. 25 rows gives 25, then MoveTo returns the cursor to where it
					// was.
					if (rs.last()) {
						rowCount = rs.getRow();
						MoveTo(nCurrentRow);
					}
				} catch (SQLException exception) {
					log.error(
							"SQLException getting the row count in result set for query: "
							+ qry, exception);
				} catch (Exception ee) {
					
				}
			}
		}

		return rowCount;
	}
	
	

	/**
	 * Returns the AldeNo data type index that corresponds with the
	 * specified JDBC type. See the java.sql.Types data type definitions. Both
	 * the JDBC types and the AldeNo ICS types are constants.
	 * 
	 * @param sqlType
	 *            The JDBC type definition
	 * @return A AldeNo type definition integer.
	 */
	public static int getFTType(final int sqlType) {
		// Character and CLOB types both map to strings, and exact and floating numerics both map
		// to double; any unlisted code, such as ARRAY, is logged and yields FTVAL.UNKNOWN.
		final int result;
		switch (sqlType) {
		case Types.BLOB:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
			result = FTVAL.BLOB;
			break;
		case Types.CHAR:
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.NCHAR:
			result = FTVAL.LPSTR;
			break;
		case Types.CLOB:
		case Types.NCLOB:
			result = FTVAL.LPSTR;
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			result = FTVAL.DOUBLE;
			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			result = FTVAL.DATE;
			break;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIT:
		case Types.ROWID:
			result = FTVAL.I4;
			break;
		case Types.BIGINT:
			result = FTVAL.LONG;
			break;
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.REAL:
			result = FTVAL.DOUBLE;
			break;

		default:
			log.error("Unmapped JDBC data type " + sqlType);
			result = FTVAL.UNKNOWN;
			break;
		}
		return (result);
	}

	/**
	 * Constructs the result using the specified error string.
	 * 
	 * @param data
	 *            Error text
	 */
	public JDBCResult(final String data) {
		m_bLowerCase = false;
		m_bUpperCase = false;
		rs = null;
		rsmd = null;
		stmt = null;
		conn = null;
		qry = data;
		// An error-only result has no metadata or cursor, so every column lookup misses and the
		// value getters fall back to their defaults.
		m_aColumn = Collections.EMPTY_LIST;

	}

	/**
	 * Constructs a JDBC result using the specified connection, result set,
	 * statement and query text.
	 * 
	 * @param _conn
	 *            Active connection that returned this result set
	 * @param oMeta
	 *            pre-fetched meta from connection
	 * @param _stmt
	 *            Currently active statement attached to the connection
	 * @param _rs
	 *            Result set created by executing the statement or
	 *            <CODE>null</CODE>.
	 * @param data
	 *            Text version of the query that was executed to create the
	 *            result set or error message
	 */
	public JDBCResult(final Connection _conn, final Meta oMeta,
			final Statement _stmt, final ResultSet _rs, final String data) {

		// Column names are stored in the identifier case the database uses
		m_bLowerCase = oMeta.storesLowerCaseIdentifiers();
		// Lowercase wins if the metadata reports both conventions, the same order that has and
		// getColNum test.
		m_bUpperCase = oMeta.storesUpperCaseIdentifiers();
		rs = _rs;
		stmt = _stmt;
		conn = _conn;
		qry = data;
		List aColumn = null;

		// Populate the column information array with the column metadata if
		// present
		try {
			try {
				if (rs != null) {
					final int iCount;

					// The assignments inside the condition keep rsmd set even when the column
					// count is zero; in that case no column list is built.
					if (((rsmd = rs.getMetaData()) != null)
							&& ((iCount = rsmd.getColumnCount()) > 0)) {
						aColumn = new ArrayList();

						for (int i = 1; i <= iCount; i++) {
							if (m_bLowerCase) {
								aColumn
								.add(rsmd.getColumnName(i).toLowerCase());
							} else if (m_bUpperCase) {
								aColumn
								.add(rsmd.getColumnName(i).toUpperCase());
							} else {
								aColumn.add(rsmd.getColumnName(i));
							}
						}
					}
				} else {
					rsmd = null;
				}
			} catch (Exception exception) {
				log
				.error(
						"Exception accessing meta data for query: "
						+ qry, exception);
			}

			// Beta-build tracking is keyed by the ResultSet and Statement objects and undone in
			// Release, so anything still listed shows up in dump as unreleased.
			if (BuildBase.isBeta()) {
				if (rs != null) {
					final String n = rs.toString() + ":" + qry;
					synchronized (results) {
						results.put(rs, n);
					}
				}
				if (stmt != null) {
					final String n = stmt.toString();
					synchronized (statements) {
						statements.put(stmt, n);
					}
				}
			}
		} catch (Exception exception) {
			log.error("Exception accessing result set for query: " + qry,
					exception);
		}

		try {
			// Moving to the first row makes row-one values readable right after construction;
			// HasData is false for an empty result.
			m_bHasData = rs.next();
		} catch (SQLException exception) {
			log.error(
					"SQLException moving to the first row in result set for query: "
					+ qry, exception);
			valid = false;
		} catch (Exception ee) {
			
			// A null result set ends up here through the failed next call, which marks the object
			// invalid.
			valid = false;
		}
		

		// Falling back to an empty list keeps GetNumCols, has and getColNum usable when the
		// metadata could not be read.
		m_aColumn = aColumn != null ? aColumn : Collections.EMPTY_LIST;
	}

	public JDBCResult(final Connection _conn, final ConnectionPool _pool, final Meta oMeta,
			final Statement _stmt, final ResultSet _rs, final String data) {
		this(_conn, oMeta, _stmt, _rs, data);
		pool = _pool;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#IsValid()
	 */
	@Override
	public final boolean IsValid() {
		return valid;
	}

	/**
	 * The argument is folded the same way as the stored names, so the match ignores case only when
	 * the database folds case.
	 */
	public final boolean has(String sColumn) {
		final boolean result;
		if (m_bLowerCase) {
			result = m_aColumn.contains(sColumn.toLowerCase());
		} else if (m_bUpperCase) {
			result = m_aColumn.contains(sColumn.toUpperCase());
		} else {
			result = m_aColumn.contains(sColumn);
		}

		return result;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#HasData()
	 */
	public final boolean HasData() {
		return m_bHasData;
	}

	private final int getColNum(final String sColumn) {
		final int result;
		if (m_bLowerCase) {
			result = m_aColumn.indexOf(sColumn.toLowerCase());
		} else if (m_bUpperCase) {
			result = m_aColumn.indexOf(sColumn.toUpperCase());
		} else {
			result = m_aColumn.indexOf(sColumn);
		}
		// Converts the 0-based list position to JDBC's 1-based index: the third name in the list
		// is column 3.
		if (result != -1) {
			// +1 here because the first column in the result set is indexed
			// using a value of 1 rather than 0.

			return (result + 1);
		} else {
			log
			.error("No column " + sColumn + " in result set for query: "
					+ qry);

		}

		// On a miss, the name-based callers pass this -1 straight on as the column number to the
		// index-based methods.
		return result;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#Release();
	 */
	public final void Release() {
		rsmd = null;

		// The tracking entries are removed before closing so that dump no longer lists these
		// objects.
		if (BuildBase.isBeta()) {
			if (rs != null) {
				synchronized (results) {
					results.remove(rs);
				}
			}
			if (stmt != null) {
				synchronized (statements) {
					statements.remove(stmt);
				}
			}
		}

		if (rs != null) {
			try {
				// The result set is closed before its statement, and each failed close is only
				// logged so the rest of the cleanup still runs.
				rs.close();
			} catch (Exception exception) {
				log.error("Exception closing result set for query: " + qry, exception);
			}
		}

		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception exception) {
				log.error("Exception closing statement for query: " + qry, exception);
			}
		}

		if (conn != null) {
			// The runTransCode system property defaults to true; only an explicit other value
			// sends the connection to JDBCConn.releaseNative instead of the pool.
			final boolean runTransCode = "true".equals(System.getProperty(
					"runTransCode", "true"));
			if (runTransCode) {
				try {
					// The pool is looked up from ConnectionPoolFactory at release time; if none is
					// found, the connection is not returned and only a warning is logged.
					final ConnectionPool pool = ConnectionPoolFactory.getConnectionPool();
					if (null != pool)
						pool.release(conn);
					else
						log.warn("No connection pool found for this thread" + Thread.currentThread());
				} catch (SQLException e) {

					log.error("Exception returning connection back to the pool ", e );

				}
			} else {
				JDBCConn.releaseNative(conn);
			}

		}

		// Nulling the handles makes a second Release skip closing, tracking and returning
		// altogether.
		rs = null;

		stmt = null;

		conn = null;

	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetNumCols()
	 */
	public final int GetNumCols() {
		return m_aColumn.size();

	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColType(String)
	 */

	public final int GetColType(final String name) {
		final int result;

		// An unknown column and an unmapped SQL type both end in FTVAL.UNKNOWN here, and that
		// outcome is logged with the name.
		if ((result = GetColType(getColNum(name))) == FTVAL.UNKNOWN) {
			log.error("Unknown column type for column " + name + " in query: " + qry);
		}

		return result;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColType(int)
	 */

	public final int GetColType(final int i) {
		int colType = FTVAL.UNKNOWN;
		try {

			// With no metadata, as in an error-only result, the silent catch leaves FTVAL.UNKNOWN.
			colType = getFTType(rsmd.getColumnType(i));

		} catch (SQLException exception) {
			log.error("SQLException getting column type for column " + i + " in query: " + qry, exception);
		} catch (Exception e) {
			
		}
		return colType;

	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColName(int);
	 */

	public String GetColName(final int i) {

		String name = null;

		try {
			name = rsmd.getColumnName(i);
		} catch (SQLException exception) {
			log.error("SQLException getting column name for column " + i + " in query: " + qry, exception);
		} catch (Exception e) {}
		
		return name;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnValueString(String)
	 */

	public String GetColumnValueString(final String name) {
		return GetColumnValueString(getColNum(name));
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnValueString(int)
	 */

	public String GetColumnValueString(final int col) {
		String result = null;

		try {
			// Dispatches on the raw java.sql.Types code: most types use getString as is, and the
			// cases below normalize the text.
			switch (rsmd.getColumnType(col)) {
			default:
				result = rs.getString(col);
				break;

			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.REAL:
				if ((result = rs.getString(col)) != null) {
					/*
					 * Values written in exponent notation are normalized
					 * through Double.toString
					 */
					if ((result.indexOf('e') > 0)
							|| (result.indexOf('E') > 0)) {
						try {
							final double value = rs.getDouble(col);

							if (Double.valueOf(result).doubleValue() == value) {
								result = Double.toString(value);
							}
						} catch (Exception exception) {
							log.error(
									"Exception on double conversion of "
									+ result + " from query "
									+ qry, exception);
						}
					}
				}
				break;

			case Types.CHAR:
				if (((result = rs.getString(col)) != null)
						&& (rsmd.getColumnDisplaySize(col) < result.length())) {
					result = result.substring(0, rsmd.getColumnDisplaySize(col));
				}
				break;
			case Types.CLOB:
				final Clob clob;
				if ((clob = rs.getClob(col)) != null) {
					// CLOB positions are 1-based, so this reads the whole text into one string.
					result = clob.getSubString(1, (int) clob.length());
				}
				break;
			case Types.DATE:
				final Date oDate;

				if ((oDate = rs.getDate(col)) != null) {
					result = oDate.toString();
				}

				break;

			case Types.TIME:
				final Time oTime;

				if ((oTime = rs.getTime(col)) != null) {
					result = oTime.toString();
				}

				break;

			case Types.TIMESTAMP:
				final Timestamp oTimestamp;

				if ((oTimestamp = rs.getTimestamp(col)) != null) {
					// Timestamp.toString ends in a fractional-seconds part after a dot; when
					// Util.USEMILLISECONDS is false, everything from the last dot is cut, leaving
					// whole seconds.
					result = oTimestamp.toString();
					int index;

					if (!Util.USEMILLISECONDS) {
						if ((index = result.lastIndexOf('.')) > 0) {
							result = result.substring(0, index);
						}
					}
				}

				break;
			}

			// wasNull refers to the last value read, so an SQL NULL returns null even if a branch
			// produced text.
			if (rs.wasNull()) {
				result = null;
			}
		} catch (SQLException exception) {
			log.error("SQLException getting a column value column " + col + " in query: " + qry, exception);
		} catch (Exception exception) {
			log.error("Exception get a value for column " + col + " from query: " + qry, exception);
		}

		return result;
	}

	/**
	 * @see
	 * COM.AldeNo.Interfaces.IDBResult#GetColumnValueInt(String)
	 */

	public int GetColumnValueInt(final String name) {
		return GetColumnValueInt(getColNum(name));
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnValueInt(int)
	 */

	public int GetColumnValueInt(final int col) {
		int i = 0;

		try {
			// JDBC returns 0 for SQL NULL, so 0 can mean a null, a real zero or a failed read;
			// ColumnEmpty tells a null apart.
			i = rs.getInt(col);
		} catch (SQLException exception) {
			log.error("SQLException getting an integer column value for column " + col + " in query: " + qry, exception);
		} catch (Exception e) {
			log.error("Exception getting an integer column value for column " + col + " in query: " + qry, e);
		}

		return i;
	}

	/**
	 * @see
	 * COM.AldeNo.Interfaces.IDBResult#GetColumnValueLong(String)
	 */

	public long GetColumnValueLong(final String name) {
		return GetColumnValueLong(getColNum(name));
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnValueLong(int)
	 */

	public long GetColumnValueLong(final int col) {
		long result = 0;

		try {
			result = rs.getLong(col);
		} catch (SQLException exception) {
			log.error("SQLException getting a long column value for column " + col + " in query: " + qry, exception);
		} catch (Exception e) {
			log.error("Exception getting a long column value for column " + col + " in query: " + qry, e);
		}

		return result;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnBLOB(String)
	 */

	public byte[] GetColumnBLOB(final String colname) throws Exception {
		return GetColumnBLOB(getColNum(colname));
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnBLOB(IDBCol)
	 */

	public byte[] GetColumnBLOB(final IDBCol icol) throws Exception {
		return GetColumnBLOB(icol.getIndex());
	}

	public byte[] GetColumnBLOB(final int index) throws Exception {
		byte[] result = null;

		try {
			// Only binary and BLOB columns yield bytes; any other type returns null without an
			// error.
			switch (rsmd.getColumnType(index)) {

			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				result = rs.getBytes(index);
				break;

			case Types.BLOB:
				final Blob blob;
				if ((blob = rs.getBlob(index)) != null) {
					// BLOB byte positions start at 1, so this copies the whole value.
					result = blob.getBytes(1, (int) blob.length());
				}
				break;
			}
		} catch (SQLException exception) {
			log.error("SQLException in getting blob value for column " + index + " in query: " + qry, exception);
		} catch (Exception exception) {
			log.error("Exception in getting blob value for column " + index + " in query: " + qry, exception);
		}

		return result;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnBinaryStream(IDBCol)
	 */
	public InputStream GetColumnBinaryStream(final IDBCol icol) throws Exception {
		return GetColumnBinaryStream(icol.getIndex());
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnBinaryStream(String)
	 */
	public InputStream GetColumnBinaryStream(final String name) throws Exception {
		return GetColumnBinaryStream(getColNum(name));
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColumnBinaryStream( int)
	 */
	public InputStream GetColumnBinaryStream(final int index) throws Exception {
		InputStream colstream = null;
		try {
			switch (rsmd.getColumnType(index)) {
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				colstream = rs.getBinaryStream(index);
				break;
			case Types.BLOB:
				final Blob blob = rs.getBlob(index);
				if (blob != null) {
					colstream = blob.getBinaryStream();
				}
				break;
			}
		} catch (SQLException exception) {
			log.error("SQLException getting stream for column " + index + " for query: " + qry, exception);
		} catch (Exception exception) {
			log.error("Exception getting stream for column " + index + " for query: " + qry, exception);
		}
		
		// Unlike the other getters, a missing stream throws: other column types, SQL NULL and
		// logged failures all end here.
		if (colstream == null) {
			throw new Exception("Failed to get input stream for column "
					+ index);
		}

		return colstream;
	}

	/**
	 * @see
	 * COM.AldeNo.Interfaces.IDBResult#GetColInResultSet(String)
	 */

	public IDBCol GetColInResultSet(final String name) {

		return GetColInResultSet(getColNum(name));

	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#GetColInResultSet(int)
	 */

	public IDBCol GetColInResultSet(final int i) {

		JDBCCol col = null;

		try {
			final String colName = rsmd.getColumnName(i);
			// isNullable returns columnNoNulls (0), columnNullable (1) or columnNullableUnknown
			// (2), so unknown counts as nullable.
			final boolean bNullable = rsmd.isNullable(i) != 0;
			final int colType = rsmd.getColumnType(i);
			int sz = 0;
			sz = determineSize(colName, colType, i, rsmd);
			col = new JDBCCol(sz, i, bNullable, colType, colName);

		} catch (SQLException exception) {
			// Only SQLException is caught and gives null; other failures, such as missing
			// metadata, reach the caller.
			log.error("Exception getting columm information for column " + i + " in query: " + qry, exception);
		}
		
		return col;

	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#ColumnEmpty(int columnno)
	 */

	public boolean ColumnEmpty(final int colnum) {
		boolean b = false;

		try {
			// Reads the value only so that wasNull reports on this column; the string itself is
			// discarded.
			GetColumnValueString(colnum);
			b = rs.wasNull();
		} catch (SQLException exception) {
			log.error("SQLException checking for an empty column " + colnum + " in query: " + qry, exception);
		} catch (Exception e) {}
		
		return b;
	}

	/**
	 * @see
	 * COM.AldeNo.Interfaces.IDBResult#ColumnEmpty(String colname)
	 */

	public boolean ColumnEmpty(final String colname) {
		boolean b = false;
		b = ColumnEmpty(getColNum(colname));
		return b;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#NextRow()
	 */

	public boolean NextRow() {
		boolean result = false;

		try {
			// Returns false past the last row and on any error, so a row loop ends in either case.
			result = rs.next();
		} catch (SQLException exception) {
			log.error("SQLException advancing to the next row in result set for query: " + qry, exception);
		} catch (Exception exception) {
			log.error("Exception advancing to the next row in result set for query: " + qry, exception);
		}

		return result;
	}

	/**
	 * @see COM.AldeNo.Interfaces.IDBResult#MoveTo(int)
	 */

	public boolean MoveTo(final int row) {
		boolean result = false;
		// Zero and negative row numbers are refused without moving, although JDBC absolute would
		// count negatives from the end.
		if (row > 0) {
			int nCurrentRow = 0;

			try {
				// Remembers the starting row so a failed absolute move can be undone.
				nCurrentRow = GetCurrentRow();

				result = rs.absolute(row);
			} catch (SQLException exception) {
				log.error("SQLException moving to row " + row + " in query: " + qry, exception);
			} catch (Exception exception) {
				log.error("Exception moving to row " + row + " in query: " + qry, exception);
			}

			// Return to the previous row if the move failed
			if (!result && (nCurrentRow != 0)) {
				try {
					rs.absolute(nCurrentRow);
				} catch (Exception exception) {
					
				}
			}

		}

		return result;
	}

	// Display size of the column; large types reporting no size get 0xFFFF.
	private static int determineSize(final String colName, final int colType,
			final int i, final ResultSetMetaData rsmd) {
		int sz = 0;
		try {
			sz = rsmd.getColumnDisplaySize(i);

		} catch (SQLException sqle) {
			// nothing
		} catch (Exception e) {

		} finally {
			// Placed in finally so the fallback also applies when the size call fails: large
			// binary and character types get 0xFFFF (65535), and other types keep 0.
			if (sz == 0) {
				switch (colType) {
				case Types.BLOB:
				case Types.LONGVARBINARY:
				case Types.LONGVARCHAR:
				case Types.CLOB:
					sz = 0xFFFF;
					break;
				}
			}
		}
		return sz;

	}

	/*
	 * Open result sets and statements, tracked in beta builds only
	 */
	private static final Map results = new Hashtable();
	/**
	 * Keyed by the tracked object, with its description as the value; the explicit locks in the
	 * constructor, Release and dump keep iteration from overlapping changes.
	 */
	private static final Map statements = new Hashtable();

	/*
	 * Logs any result sets and statements still in use
	 */
	public static final void dump() {
		// isEmpty is checked before taking the lock, so entries added or removed in between appear
		// only on the next dump; all output is at debug level.
		if (!results.isEmpty()) {
			synchronized (results) {
				log.debug("Result sets still in use: " + results.size());

				final Iterator iterator = results.values().iterator();

				while (iterator.hasNext()) {
					log.debug("Result set: " + iterator.next());
				}
			}
		} else {
			log.debug("All known result sets closed.");
		}

		if (!statements.isEmpty()) {
			synchronized (statements) {
				log.debug("Statements still in use :" + statements.size());

				final Iterator iterator = statements.values().iterator();

				while (iterator.hasNext()) {
					log.debug("Statement: " + iterator.next());
				}
			}
		} else {
			log.debug("All known statements closed.");
		}
	}
}
