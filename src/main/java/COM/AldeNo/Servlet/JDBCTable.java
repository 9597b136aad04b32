/*
 * Wraps one database table for callers: it reads the table's column definitions from JDBC metadata
 * and caches them, builds INSERT, UPDATE, DELETE, SELECT and index or ALTER statements, binds
 * queued values onto prepared statements, and records each outcome as a last-error code and
 * message. Callers queue column values with AllocateTableRow and the SetInputValue/SetInputNull
 * overloads. AddRow, UpdateRow, DeleteRow and SelectRow then emit ? placeholders in that queue's
 * order, and prepare binds the queued values first and the condition values after them. A system
 * property read once at class load picks the _trans methods, which use pooled connections and
 * transaction blocks, or the _orig methods, which use native or caller-transaction connections.
 * Column definitions are shared across instances through a cache keyed by connection name and
 * table name.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.IDBCol;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTable;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ColumnElement;
import COM.AldeNo.Sql.Condition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.TableConstraintDefinition;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;
import com.fatwire.cs.core.db.TransactionAbortException;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.fatwire.cs.core.db.TransactionUnit;
import com.sun.rowset.CachedRowSetImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances keep mutable per-call state (the queued statement values and the last error) without
 * synchronization, so one sequence of set, execute and error-read calls on an instance must finish
 * before the next one starts.
 */
public class JDBCTable
	implements IDBTable
{
	/**
	 * Column metadata for one table, held both in reported order (1-based positions) and by name.
	 * It also records how the database stores identifier case, so name lookups can fold a caller's
	 * name the same way the stored names were reported.
	 */
	private static class Definition
	{
		/**
		 * Keys are column names exactly as the metadata reported them, so callers reach them
		 * through getColumnInfo(String), which folds the case first.
		 */
		private final Map m_mColumnInfo = new HashMap();
		private final List m_aColumnInfo = new ArrayList();
		/**
		 * Filled by load with one ColumnDefinition per column, in the same order as m_aColumnInfo.
		 */
		private final List m_aColumnElement = new ArrayList();
		private final boolean m_bUpperCaseIdentifiers, m_bLowerCaseIdentifiers;

		/**
		 * Reads the identifier-case flags once; a SQLException here escapes to load, which then
		 * returns no definition.
		 */
		Definition( Meta oMeta )
			throws SQLException
		{
			m_bUpperCaseIdentifiers = oMeta.storesUpperCaseIdentifiers();
			m_bLowerCaseIdentifiers = oMeta.storesLowerCaseIdentifiers();
		}
		
		final void add( String sName,
						int iType,
						int iSize,
						boolean fNull
						)
		{
			// The position is the current list size plus one, so the first column added gets 1,
			// the second 2, and so on, matching JDBC's 1-based column numbering. If the same name
			// is added twice, the list keeps both entries but the map points only at the later
			// one.
			IDBCol column = new JDBCCol( iSize,
										 m_aColumnInfo.size() + 1,
										 fNull,
										 iType,
										 sName
										 );
			m_aColumnInfo.add( column );
			m_mColumnInfo.put( sName, column );
		}

		final void add( ColumnElement oColumnElement )
		{
			m_aColumnElement.add( oColumnElement );
		}

		/**
		 * A table for which metadata reported no columns, such as a name matching no table, gives
		 * an invalid definition; load turns it into null, and the caller then records an error.
		 */
		final boolean isValid()
		{
			return !m_aColumnInfo.isEmpty();
		}


		/**
		 * Returns the column's 1-based position, or -1 when the folded name is not known.
		 */
		final int getIndex( String sName )
		{
			IDBCol col = getColumnInfo( sName );
			if ( col != null )
				return col.getIndex();
			return -1;
		}

		final int getColumnCount()
		{
			return m_aColumnInfo.size();
		}

		final String getColumnName( int index )
		{
			return getColumnInfo( index ).GetName();
		}

		final int getColumnType( int index )
		{
			return getColumnInfo( index ).GetType();
		}

		/**
		 * The index is 1-based; 0 or a value above getColumnCount makes the list throw
		 * IndexOutOfBoundsException.
		 */
		final IDBCol getColumnInfo( int index )
		{
			return (IDBCol) m_aColumnInfo.get( index - 1 );
		}

		/**
		 * Folds the name to match how the database stores identifiers: with upper-case storage
		 * "name" is looked up as "NAME". When the database reports neither flag, the name is used
		 * as given, so its case must match the metadata exactly.
		 */
		final IDBCol getColumnInfo( String sName )
		{
			String name = sName;
			if ( m_bUpperCaseIdentifiers )
				name = sName.toUpperCase();
			else if ( m_bLowerCaseIdentifiers )
				name = sName.toLowerCase();
			return (IDBCol) m_mColumnInfo.get( name );
		}

		/**
		 * Returns the live list shared with the cached definition, so a caller that modifies it
		 * changes the definition for every instance using the same cache entry.
		 */
		final Collection getColumnInfo()
		{
			return m_aColumnInfo;
		}
		final List getColumnElements()
		{
			return m_aColumnElement;
		}
	}
	/**
	 * Fallback store for cached definitions, used by get_orig and get_trans only while
	 * LinkedCacheProvider is inactive. It is looked up by name on every call, so each call reaches
	 * the same named instance.
	 */
	private static ftTimedHashtable getNativeTableDefHash()
	{
		return ftTimedHashtable.getInstance("native-cached-catalogs",
				-1,
				(long) 1000 * 60 * 30,
				true,
				false);	
	}
	/**
	 * Values queued for the next statement, one StatementData per SetInputValue/SetInputNull call,
	 * in call order. It stays null until AllocateTableRow and is set back to null by Release.
	 */
	private Collection m_vStatementData = null;
	private String m_sLastError = null;
	/**
	 * Code 1 means no error, which is what clearLastError stores. executeUpdate returns the stored
	 * code only when it is negative and 0 otherwise.
	 */
	private int m_nLastError = 1;
	
	private static final String m_sAlter = "ALTER TABLE ";
	private static final String m_sDelete = "DELETE FROM ";
	private static final String m_sInsert = "INSERT INTO ";
	private static final String m_sSelect = "SELECT ";
	private static final String m_sUpdate = "UPDATE ";
	private static final String m_sAdd = " ADD ";
	private static final String m_sDrop = " DROP ";
	private static final String m_sDistinct = "DISTINCT ";
	private static final String m_sFrom = " FROM ";
	private static final String m_sValues = " VALUES ";
	private static final String m_sSet = " SET ";
	private static final String m_sWhere = " WHERE ";
	private static final String m_sOrderBy = " ORDER BY ";
	private static final String m_sCreateIndex = "CREATE INDEX ";
	private static final String m_sCreateUniqueIndex = "CREATE UNIQUE INDEX ";
	private static final String m_sOn = " ON ";
	private static final String m_sDropIndex = "DROP INDEX ";

	/**
	 * Maps java.sql.Types codes to readable names; read only by getTypeName, which feeds log text.
	 */
	private static final Map m_mTypeName = new HashMap();
	
	/**
	 * 1-based positions of the result columns returned by DatabaseMetaData.getColumns, in the
	 * order JDBC defines for that result.
	 */
	private static final int COLUMNS_TABLE_CAT = 1;
	private static final int COLUMNS_TABLE_SCHEM = 2;
	private static final int COLUMNS_TABLE_NAME = 3;
	private static final int COLUMNS_COLUMN_NAME = 4;
	private static final int COLUMNS_DATA_TYPE = 5;
	private static final int COLUMNS_TYPE_NAME = 6;
	private static final int COLUMNS_COLUMN_SIZE = 7;
	private static final int COLUMNS_BUFFER_LENGTH = 8;
	private static final int COLUMNS_DECIMAL_DIGITS = 9;
	private static final int COLUMNS_NUM_PREC_RADIX = 10;
	private static final int COLUMNS_NULLABLE = 11;
	private static final int COLUMNS_REMARKS = 12;
	private static final int COLUMNS_COLUMN_DEF = 13;

	/**
	 * 1-based positions of the result columns returned by DatabaseMetaData.getIndexInfo.
	 */
	private static final int INDEX_INFO_TABLE_CAT = 1;
	private static final int INDEX_INFO_TABLE_SCHEM = 2;
	private static final int INDEX_INFO_TABLE_NAME = 3;
	private static final int INDEX_INFO_NON_UNIQUE = 4;
	private static final int INDEX_INFO_INDEX_QUALIFIER = 5;
	private static final int INDEX_INFO_INDEX_NAME = 6;
	private static final int INDEX_INFO_TYPE = 7;
	private static final int INDEX_INFO_ORDINAL_POSITION = 8;
	private static final int INDEX_INFO_COLUMN_NAME = 9;
	private static final int INDEX_INFO_ASC_OR_DESC = 10;
	
	/**
	 * 1-based positions of the result columns returned by DatabaseMetaData.getPrimaryKeys.
	 */
	private static final int PRIMARY_KEYS_TABLE_CAT = 1;
	private static final int PRIMARY_KEYS_TABLE_SCHEM = 2;
	private static final int PRIMARY_KEYS_TABLE_NAME = 3;
	private static final int PRIMARY_KEYS_COLUMN_NAME = 4;
	private static final int PRIMARY_KEYS_KEY_SEQ = 5;
	private static final int PRIMARY_KEYS_PK_NAME = 6;

	private static final Log log = LogFactory.getLog( "com.fatwire.logging.cs.db" );
	private static final Log log_time = LogFactory.getLog( "com.fatwire.logging.cs.time" );

    static {
        m_mTypeName.put( new Integer( Types.BIT ), "BIT" );
        m_mTypeName.put( new Integer( Types.TINYINT ), "TINYINT" );
        m_mTypeName.put( new Integer( Types.SMALLINT ), "SMALLINT" );
        m_mTypeName.put( new Integer( Types.INTEGER ), "INTEGER" );
        m_mTypeName.put( new Integer( Types.BIGINT ), "BIGINT" );
        m_mTypeName.put( new Integer( Types.FLOAT ), "FLOAT" );
        m_mTypeName.put( new Integer( Types.REAL ), "REAL" );
        m_mTypeName.put( new Integer( Types.DOUBLE ), "DOUBLE" );
        m_mTypeName.put( new Integer( Types.NUMERIC ), "NUMERIC" );
        m_mTypeName.put( new Integer( Types.DECIMAL ), "DECIMAL" );
        m_mTypeName.put( new Integer( Types.CHAR ), "CHAR" );
        m_mTypeName.put( new Integer( Types.VARCHAR ), "VARCHAR" );
        m_mTypeName.put( new Integer( Types.LONGVARCHAR ), "LONGVARCHAR" );
        m_mTypeName.put( new Integer( Types.DATE ), "DATE" );
        m_mTypeName.put( new Integer( Types.TIME ), "TIME" );
        m_mTypeName.put( new Integer( Types.TIMESTAMP ), "TIMESTAMP" );
        m_mTypeName.put( new Integer( Types.BINARY ), "BINARY" );
        m_mTypeName.put( new Integer( Types.VARBINARY ), "VARBINARY" );
        m_mTypeName.put( new Integer( Types.LONGVARBINARY ), "LONGVARBINARY" );
        m_mTypeName.put( new Integer( Types.OTHER ), "OTHER" );
        m_mTypeName.put( new Integer( Types.BLOB ), "BLOB" );
        m_mTypeName.put( new Integer( Types.CLOB ), "CLOB" );
    }

	/**
	 * Read once when the class loads. A missing property counts as "true". Since equals is
	 * case-sensitive, any other value, including "TRUE", selects the _orig variants for the life
	 * of the class.
	 */
	private static final boolean runTransCode = "true".equals(System.getProperty("runTransCode", "true"));
	/**
	 * Created on first use by get_orig or get_trans when the linked cache provider is active, and
	 * then shared by all instances.
	 */
	private static LinkedCache nativeTableDefCache = null;
	
	private final JDBCConn m_jdbcConn;
	private final String m_sName;
	private final Meta m_oMeta;
	private final Definition m_oDefinition;


	/**
	 * The definition comes from the shared cache or a fresh metadata load. When neither yields
	 * one, the connection's last error is copied into this table so GetLastError explains why isOK
	 * is false.
	 */
	JDBCTable( JDBCConn oJDBCConn,
			   String sName
			   )
	{
		m_sName = sName;
		m_jdbcConn = oJDBCConn;
		m_oMeta = oJDBCConn.getMeta();
		if ( ( m_oDefinition = get( oJDBCConn,
                                    sName
                                    )
                               ) == null )
        {
        	StringBuffer oStringBuffer = new StringBuffer();
            int iError = oJDBCConn.GetLastError( oStringBuffer );
            setLastError( iError, oStringBuffer.toString() );
        }
	}


	/**
	 * bAdd chooses between adding and dropping columns; each element of oList is written into the
	 * SQL through toString. Returns false and records an error when the driver reports no support
	 * for the operation, or when a statement or metadata call fails.
	 */
	public final boolean alterTable( boolean bAdd,
									 List oList
									 )
	{
		boolean result = true;
		clearLastError();
		try {
			if ( bAdd )
			{
				if ( m_oMeta.supportsAlterTableWithAddColumn() )
				{
					StringBuilder oStringBuffer = new StringBuilder();
					Iterator iterator = oList.iterator();
					while ( iterator.hasNext() )
					{
						// The ALTER TABLE prefix is written only when the first element arrives,
						// and later elements are joined with ", ". For example, two column
						// definitions "A INT" and "B INT" on table T give "ALTER TABLE T ADD (A
						// INT, B INT)".
						if ( oStringBuffer.length() == 0 )
							oStringBuffer.append( m_sAlter )
								.append( m_sName )
									.append( m_sAdd )
										.append( '(' );
						else
							oStringBuffer.append( ',' )
								.append( ' ' );
						oStringBuffer.append( iterator.next().toString() );
					}
					oStringBuffer.append( ')' );
					// One statement adds all columns at once; on failure executeDDL has already
					// copied the connection's error into this table.
					result = executeDDL( oStringBuffer.toString() );
				}
				else
				{
					setLastError( ftErrors.notsupported,
								  "The JDBC driver does not support ALTER TABLE with ADD"
						);
					result = false;
				}
			}
			else if ( m_oMeta.supportsAlterTableWithDropColumn() )
			{
				Iterator iterator = oList.iterator();
				// Each column is dropped by its own statement, and the loop stops at the first
				// failure, so drops that already ran stay applied. For example, dropping [A, B] on
				// T runs "ALTER TABLE T DROP A" and then "ALTER TABLE T DROP B".
				while ( iterator.hasNext() && result )
				{
					StringBuilder oStringBuffer = new StringBuilder();
					oStringBuffer.append( m_sAlter )
						.append( m_sName );
					oStringBuffer.append( m_sDrop )	
						.append( iterator.next().toString() );
					result = executeDDL( oStringBuffer.toString() );
				}
			}
			else
			{
				setLastError( ftErrors.notsupported,
							  "The JDBC driver does not support ALTER TABLE with DROP"
					);
				result = false;
			}
		} catch (Exception exception) {
			// Reached when a support check on the metadata or an element's toString throws; the
			// exception message becomes the last error.
			setLastError( ftErrors.dberror,
						  exception.getMessage()
				);
			log.error( "Exception altering table " + m_sName,
					   exception
				);
			result = false;
		}
		return result;
		
	}


	/**
	 * Builds the statement from the column names in iteration order. For example, ("IX_A", [A, B],
	 * true) on table T gives "CREATE UNIQUE INDEX IX_A ON T (A,B)". It runs through the connection
	 * directly, so this table's last error is neither cleared nor set.
	 */
	public final boolean createIndex( String sIndex,
									  Collection vsColumn,
									  boolean bUnique
									  )
	{
		StringBuilder buffer =
            new StringBuilder( bUnique ? m_sCreateUniqueIndex
                               : m_sCreateIndex
                               );
		buffer.append( sIndex );
        buffer.append( m_sOn ).append( m_sName ).append(' ');
        buffer.append( '(' );
        Iterator iterator = vsColumn.iterator();
        while ( iterator.hasNext() ) {
			buffer.append( iterator.next() );
			if ( iterator.hasNext() )
				buffer.append( ',' );
		}
        buffer.append( ')' );
		return m_jdbcConn.executeDDL( buffer.toString() );
	}

	/**
	 * Dispatches on runTransCode; both variants look up the index's qualifier before running DROP
	 * INDEX.
	 */
	public final boolean dropIndex( String sIndex )
	{
		return runTransCode ? dropIndex_trans( sIndex )
                            : dropIndex_orig( sIndex );
	}
	
	
	/**
	 * Uses a native connection only for the metadata lookup, and releases it before the DDL runs
	 * through m_jdbcConn. Failures are logged and give false, but are not stored as this table's
	 * last error.
	 */
	public final boolean dropIndex_orig( String sIndex )
	{
		boolean result = false;
		Connection oConnection = null;
		ResultSet oResultSet = null;
		try {
			if ( ( oConnection =
                   m_jdbcConn.getConnection( true )
                   ) != null )
			{
				String sQualifier = null;
				DatabaseMetaData oDatabaseMetaData =
                    oConnection.getMetaData();
				if ( ( oResultSet =
                       oDatabaseMetaData.getIndexInfo( null,	// catalog
                                                       null,	// schema
                                                       m_sName,	// table
                                                       false,	// unique
                                                       false	// approximate
                                                       ) ) != null )
				{
					// Stops at the first row whose index name equals sIndex exactly. A name in a
					// different case does not match, which leaves the qualifier null.
					while ( oResultSet.next() && sQualifier == null )
					{
						if ( sIndex.equals( oResultSet.getString(
                                                INDEX_INFO_INDEX_NAME ) ) )
							sQualifier =
                                oResultSet.getString( INDEX_INFO_INDEX_QUALIFIER );
					}
					// The result set and connection are released before executeDDL, which obtains
					// its own connection. Nulling both variables keeps the finally block from
					// closing or releasing them a second time.
					oResultSet.close();
					oResultSet = null;
					JDBCConn.releaseNative( oConnection );
					oConnection = null;
					// With qualifier S and index IX the statement is "DROP INDEX S.IX"; with no
					// qualifier found it is "DROP INDEX IX".
					StringBuilder buffer = new StringBuilder( m_sDropIndex );
					if ( sQualifier != null )
					{
                        buffer.append( sQualifier );
                        buffer.append( '.' );
					}
                    buffer.append( sIndex );
					result = m_jdbcConn.executeDDL( buffer.toString() );
				}
			}
		} catch (Exception exception ) {
			log.error( "Exception dropping index " + sIndex +
                       " on table " + m_sName,
					   exception
				);
		} finally {
			try {
				if ( oResultSet != null )
					oResultSet.close();
			} catch (Exception exception ) {}
			if ( oConnection != null )
				JDBCConn.releaseNative( oConnection );
		}
		return result;
	}


	/**
	 * Pooled-connection version of dropIndex_orig. It probes the acquired connection with
	 * getMetaData and, if that throws, asks the pool for a replacement before reading index
	 * information.
	 */
	public final boolean dropIndex_trans( String sIndex )
	{
		boolean result = false;
		Connection oConnection = null;
		ResultSet oResultSet = null;
		try {
			if ( ( oConnection = m_jdbcConn.getConnectionPool().acquire() ) != null ) {
				String sQualifier = null;
				DatabaseMetaData oDatabaseMetaData = null;
				try {
					oDatabaseMetaData = oConnection.getMetaData();
				} catch (Exception ex) {
					log.trace(" dropIndex_trans() Got Exception, so getting a  clean connection.");
					// getCleanConnection asks the pool for a replacement connection. If that also
					// fails, the exception reaches the outer catch and the method returns false.
					oConnection = getCleanConnection();
					oDatabaseMetaData = oConnection.getMetaData();
				}
				if ( ( oResultSet =
                       oDatabaseMetaData.getIndexInfo( null,	// catalog
                                                       null,	// schema
                                                       m_sName,	// table
                                                       false,	// unique
                                                       false	// approximate
                                                       ) ) != null )
				{
					while ( oResultSet.next() && sQualifier == null )
					{
						if ( sIndex.equals( oResultSet.getString( INDEX_INFO_INDEX_NAME ) ) )
							sQualifier = oResultSet.getString( INDEX_INFO_INDEX_QUALIFIER );
					}
					oResultSet.close();
					oResultSet = null;
					// The connection goes back to the pool before the DDL runs, and the variable
					// is nulled so the finally block does not release it again.
					m_jdbcConn.getConnectionPool().release(oConnection);
					oConnection = null;
					StringBuilder buffer = new StringBuilder( m_sDropIndex );
					if ( sQualifier != null )
					{
						buffer.append( sQualifier );
						buffer.append( '.' );
					}
					buffer.append( sIndex );
					result = m_jdbcConn.executeDDL( buffer.toString() );
				}
			}
		} catch (Exception exception ) {
			log.error( "Exception dropping index " + sIndex +
                       " on table " + m_sName,
					   exception
				);
		} finally {
			try {
				if ( oResultSet != null )
					oResultSet.close();
			} catch (Exception exception ) {
				log.warn("Exception closing statement", exception );
			}
			// Only reached with a live connection when an exception interrupted the method before
			// the explicit release.
			if ( oConnection != null) {
				try {
					m_jdbcConn.getConnectionPool().release(oConnection);
				} catch (SQLException e) {
					log.error("Exception returning connection back to the pool", e);
				}
			}
		}
		return result;
	}

	/**
	 * Runs DDL through the connection. On failure it copies the connection's error code and
	 * message into this table; on success it leaves the previous last error in place.
	 */
	public final boolean executeDDL( String statement )
	{
		boolean result = m_jdbcConn.executeDDL( statement );
		if ( !result ) {
			StringBuffer oStringBuffer = new StringBuffer();
            int iError = m_jdbcConn.GetLastError( oStringBuffer );
            setLastError( iError, oStringBuffer.toString() );
		}
		return result;
	}


	/**
	 * Stores code 1 and no message, the state that the execute methods check for when they compute
	 * their return value.
	 */
	protected final void clearLastError()
	{
		setLastError( 1, null );
	}


	protected final void setLastError( int nError,
									   String sError
									   )
	{
		m_nLastError = nError;
		m_sLastError = sError;
	}


	/**
	 * Empties the buffer before writing, so a reused buffer holds only the current message. A null
	 * buffer is allowed and returns just the code. When no message is stored the buffer is left
	 * empty.
	 */
	public final int GetLastError( StringBuffer sb )
	{
		if ( sb != null ) {
			sb.setLength( 0 );
			if ( m_sLastError != null )
				sb.append( m_sLastError );
		}
		return m_nLastError;
	}

	/**
	 * False when the constructor could not obtain a column definition; most column and row methods
	 * then dereference a null definition.
	 */
	protected final boolean isOK()
	{
		return m_oDefinition != null;
	}

	/**
	 * Dispatches on runTransCode; both variants check the shared cache before reading metadata.
	 */
	private static final Definition get( JDBCConn oJDBCConn,
										 String sTable
										 )
	{
		return runTransCode ? get_trans(oJDBCConn, sTable)
              				: get_orig(oJDBCConn, sTable);
		            		
	}
	
	private static final Definition get_orig( JDBCConn oJDBCConn,
										 String sTable
										 )
	{
		// The cache key joins the connection name and the table name with a comma, so "db1" and
		// "ORDERS" give "db1,ORDERS". Tables are cached separately per connection name, and tables
		// whose names differ only in case get separate entries.
		String sKey = oJDBCConn.name() + ',' + sTable;
		Definition result;
		if (LinkedCacheProvider.isActive()) {
			// The region is created lazily; createIfAbsent under the same name returns the region
			// that already exists, so two threads arriving here together end up with an equivalent
			// region.
			if (null == nativeTableDefCache) {
				CacheRegionConfig config =
					new CacheRegionConfigImpl(10000, false, 30 * 60, 30 * 60,
							false, false, 0);
				nativeTableDefCache =
					LinkedCacheProvider.INSTANCE.createIfAbsent(
							"native-cached-catalogs", config);
			}
			result = (Definition) nativeTableDefCache.get(sKey);			
		} else {
			result = (Definition) getNativeTableDefHash().get( sKey );
		}
		
		// Only successful loads are stored, so a missing table or a failed load is tried again on
		// the next call instead of being cached as absent.
		if ( result == null )
		{
			Connection oConnection = null;
			try {
				if ( ( oConnection =
                       oJDBCConn.getConnection( true )
                       ) != null &&
					 ( result = load( oJDBCConn,
									  oJDBCConn.getMeta(),
									  oConnection,
									  sTable
									  )
											   ) != null )
				{
					if (LinkedCacheProvider.isActive()) {
						nativeTableDefCache.put(sKey, result);
					} else {
						getNativeTableDefHash().put( sKey, result );
					}
				}
			} catch ( Exception exception ) {
				LogFactory.getLog( "com.fatwire.logging.cs.db" )
					.error( "Exception getting database connection", exception );
			} finally {
				if ( oConnection != null )
					JDBCConn.releaseNative( oConnection );
			}
		}
		return result;
	}


	/**
	 * Pooled-connection version of get_orig; the cache lookup and storage steps are the same.
	 */
	private static final Definition get_trans( JDBCConn oJDBCConn, String sTable )
	{
		String sKey = oJDBCConn.name() + ',' + sTable;
		Definition result;
		if (LinkedCacheProvider.isActive()) {
			if (null == nativeTableDefCache) {
				CacheRegionConfig config =
					new CacheRegionConfigImpl(10000, false, 30 * 60, 30 * 60,
							false, false, 0);
				nativeTableDefCache =
					LinkedCacheProvider.INSTANCE.createIfAbsent(
							"native-cached-catalogs", config);
			}
			result = (Definition) nativeTableDefCache.get(sKey);
		} else {
			result = (Definition) getNativeTableDefHash().get( sKey );
		}
		
		if ( result == null )
		{
			Connection oConnection = null;
			try {
				
				// getMetaData is called only as a probe. If it throws, the pool supplies a
				// replacement connection before load runs.
				if ( ( oConnection = oJDBCConn.getConnectionPool().acquire() ) != null ) {
					try {
						oConnection.getMetaData();
					} catch (Exception ex) {
						oConnection = oJDBCConn.getConnectionPool().replaceConn() ;
					}
					if ( ( result =
                           load( oJDBCConn,
                                 oJDBCConn.getMeta(),
                                 oConnection,
                                 sTable
                                 )
                           ) != null )
					{
						if (LinkedCacheProvider.isActive()) {
							nativeTableDefCache.put(sKey, result);
						} else {
							getNativeTableDefHash().put( sKey, result );
						}
					}
				}
			} catch ( Exception exception ) {
				LogFactory.getLog( "com.fatwire.logging.cs.db" )
					.error( "Exception getting database connection", exception );
			} finally {
				if ( oConnection != null )
					try {
						oJDBCConn.getConnectionPool().release(oConnection);
					} catch (SQLException e) {
						LogFactory.getLog("com.fatwire.logging.cs.db").error("Exception returning connection to pool", e);
					}
			}
		}
		return result;
	}

	/**
	 * Returns the 1-based position of the named column, or -1 when it is unknown.
	 */
	public final int getColumnInTable( String name )
	{
		return m_oDefinition.getIndex( name );
	}


	public final int GetColNum( String name )
	{
		return getColumnInTable( name );
	}


	public final Collection getColumnInfo()
	{
		return m_oDefinition.getColumnInfo();
	}


	/**
	 * A name such as "OTHER.COL" loads or reuses the definition of table OTHER and looks up COL in
	 * it; a plain name is looked up in this table. Any exception on the qualified path, including
	 * a NullPointerException when OTHER has no definition, is logged and rethrown.
	 */
	public final IDBCol getColumnInfo( String sColumn ) throws Exception {
		int iIndex;
		IDBCol result;
		// indexOf must be greater than 0, so a name with no dot, or one starting with a dot, takes
		// the unqualified branch.
		if ( ( iIndex = sColumn.indexOf( '.' ) ) > 0 ) {
			try {
				result = get( m_jdbcConn,
							  sColumn.substring( 0, iIndex )
					)
					.getColumnInfo( sColumn.substring( iIndex + 1 ) );
			} catch ( Exception exception ) {
				log.warn( "Exception getting column information for " + sColumn,
						  exception
					);
				throw exception;
			}
			
		} else {
			result = m_oDefinition.getColumnInfo( sColumn );
		}
		return result;
	}


	/**
	 * Starts a fresh, empty queue sized to the column count. prepare iterates this queue for every
	 * statement, including SELECT and DELETE, so this must be called before any execute method and
	 * before any SetInputValue call.
	 */
	public final void AllocateTableRow()
	{
		m_vStatementData = new ArrayList( m_oDefinition.getColumnCount() );
	}


	/**
	 * Returns -1 for an unknown column.
	 */
	public final int GetColSize( String sName )
	{
		IDBCol col = m_oDefinition.getColumnInfo( sName );
		if ( col != null )
			return col.GetColSize();
		return -1;
	}

	public final String getTableName() {
		return m_sName;
	}
	
	/**
	 * Returns -1 for an unknown column.
	 */
	public final int getColType( String sName )
	{
		IDBCol col = m_oDefinition.getColumnInfo( sName );
		if ( col != null )
			return col.GetColType();
		return -1;
	}


	/**
	 * The index is 1-based, and an index outside the column range throws from the underlying list.
	 */
	public final String getColName( int i )
	{
		return m_oDefinition.getColumnName( i );
	}


	/**
	 * An unknown column reports false, the same as a column declared NOT NULL.
	 */
	public final boolean NullAllowed( String sName )
	{
		IDBCol col = m_oDefinition.getColumnInfo( sName );
		if ( col != null )
			return col.ColAllowsNull();
		return false;
	}


	/**
	 * Drops the queued values. After this, SetInputValue calls return false, and execute methods
	 * fail until AllocateTableRow runs again.
	 */
	public final void Release()
	{
		m_vStatementData = null;
	}


	/**
	 * Lists the queued columns in queue order, followed by one placeholder per value. For example,
	 * values queued for columns 2 and 1 of table T give "INSERT INTO T (B,A) VALUES (?,?)". With
	 * an empty queue the statement is just "INSERT INTO T".
	 */
	public final int AddRow( IDBTrans trans )
	{
		StringBuilder buffer = new StringBuilder( m_sInsert );
		buffer.append( m_sName );
		if ( !m_vStatementData.isEmpty() )
		{
			buffer.append( ' ' );
			buffer.append( '(' );
			for (Iterator iterator = m_vStatementData.iterator(); iterator.hasNext();) {
				StatementData oStatementData = (StatementData) iterator.next();
				buffer.append( m_oDefinition
                               .getColumnName( oStatementData.m_iIndex + 1 )
                               );
				if (iterator.hasNext()) {
					buffer.append(',');
				}
			}
			buffer.append( ')' );
			buffer.append( m_sValues );
			buffer.append( '(' );
			for ( int i = 0; i < m_vStatementData.size(); i++ ) {
				if ( i > 0 )
					buffer.append( ',' );
				buffer.append( '?' );
			}
			buffer.append( ')' );
		}
		return executeUpdate( buffer.toString(), null, trans );
	}


	/**
	 * The statement text is "DELETE FROM" plus the table name, followed by a WHERE clause only
	 * when the expression is non-null and non-empty; any queued values are still bound ahead of
	 * the condition values.
	 */
	public final int DeleteRow( ConditionalExpression oConditionalExpression,
			IDBTrans oIDBTrans )
	{
		StringBuffer buffer = new StringBuffer( m_sDelete );
		buffer.append( m_sName );
		appendWhere( oConditionalExpression, buffer );
		return executeUpdate( buffer.toString(), oConditionalExpression,
				oIDBTrans );
	}


	/**
	 * With values queued for A and B and a condition on C, the text is "UPDATE T SET A=?,B=? WHERE
	 * ..." and prepare binds A to placeholder 1, B to 2 and the condition from 3 onward. With no
	 * queued values the SET clause is omitted.
	 */
	public final int UpdateRow( ConditionalExpression oConditionalExpression,
			IDBTrans oIDBTrans )
	{
		StringBuffer buffer = new StringBuffer( m_sUpdate );
		buffer.append( m_sName );
		if ( !m_vStatementData.isEmpty() )
		{
			buffer.append( m_sSet );
			for ( Iterator iterator = m_vStatementData.iterator(); iterator
					.hasNext(); ) {
				StatementData oStatementData =
                    (StatementData) iterator.next();
				buffer.append( m_oDefinition
                               .getColumnName( oStatementData.m_iIndex + 1 ) );
				buffer.append( '=' );
				buffer.append( '?' );
				if ( iterator.hasNext() )
					buffer.append( ',' );
			}
		}
		appendWhere( oConditionalExpression, buffer );
		return executeUpdate( buffer.toString(), oConditionalExpression, oIDBTrans );
	}


	/**
	 * sWhat and sOrderBy are copied into the SQL verbatim, and sTable, when non-null, replaces
	 * this table in FROM. Queued values are still bound ahead of the condition values, using this
	 * table's column types. iMaxRows of 0 or less means no row limit.
	 */
	public final IDBResult SelectRow( ConditionalExpression oConditionalExpression,
			String sWhat, boolean bDistinct, String sTable,
			String sOrderBy, int iMaxRows, IDBTrans oIDBTrans )
	{
		StringBuffer buffer = new StringBuffer( m_sSelect );
		if ( bDistinct ) {
			buffer.append( m_sDistinct );
		}
		buffer.append( sWhat );
		buffer.append( m_sFrom );
		buffer.append( sTable != null ? sTable : m_sName );

		appendWhere( oConditionalExpression, buffer );
		if ( ftUtil.goodString( sOrderBy ) )
		{
			// ORDER BY is added only when ftUtil.goodString accepts sOrderBy.
			buffer.append( m_sOrderBy );
			buffer.append( sOrderBy );
		}
		return executeQuery( buffer.toString(), oConditionalExpression,
				iMaxRows, oIDBTrans );
	}

	/**
	 * Adds " WHERE " plus the expression's own text only when the expression is non-null and
	 * non-empty; the return value is always true.
	 */
	private final boolean appendWhere(
			ConditionalExpression oConditionalExpression, StringBuffer buffer )
	{
		if( ( oConditionalExpression != null )
				&& ( !oConditionalExpression.isEmpty() ) ) {
			buffer.append( m_sWhere );
			oConditionalExpression.append( buffer );
		}
		return true;
	}


	/**
	 * Stores the 1-based column number as a 0-based index. A column number outside
	 * 1..getColumnCount returns false, and so does a null queue, because the exception from adding
	 * to it is caught.
	 */
	private final boolean setParameter( Collection oCollection,
										int iIndex,
										int iType,
										Object oObject
										)
	{
		boolean result = true;
		try {
			if ( iIndex > 0 && iIndex <= m_oDefinition.getColumnCount() )
				oCollection.add( new StatementData( iIndex - 1, iType, oObject ) );
			else
				result = false;
		} catch (Exception exception) {
			result = false;
		}
		return result;
	}


	/**
	 * Each overload queues one value tagged with its Java type. The call order fixes placeholder
	 * order, and setting the same column twice queues two entries, so that column appears twice in
	 * the generated SQL.
	 */
	public final boolean SetInputValue( int colnum, BigDecimal value )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iBigDecimal,	// BigDecimal
							 value
				);
	}
	
	public final boolean SetInputValue( int colnum, byte[] abValue )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iByteArray,	// bytes
							 abValue
				);
	}


	public final boolean SetInputValue( int colnum, Double dValue )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iDouble,	// double
							 dValue
				);
	}


	public final boolean SetInputValue( int colnum, File oFile )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iFile,	// file
							 oFile
				);
	}


	public final boolean SetInputValue( int colnum, Integer iValue )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iInteger,	// int
							 iValue
				);
	}


	public final boolean SetInputValue( int colnum, Long lValue )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iLong,	// long
							 lValue
							 );
	}


	public final boolean SetInputValue( int colnum, String sValue )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iString,	// string
							 sValue
				);
	}
	
	public final boolean SetInputValue( int colnum, Date value )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iDate,	// date
							 value
				);
	}
	
	public final boolean SetInputValue( int colnum, Time value )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iTime,	// time
							 value
				);
	}
	
	public final boolean SetInputValue( int colnum, Timestamp value )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iTimestamp,	// timestamp
							 value
				);
	}
	
	
	/**
	 * Queues a null that prepare binds with setNull, using the column's SQL type from the
	 * definition.
	 */
	public final boolean SetInputNull( int colnum )
	{
		return setParameter( m_vStatementData,
							 colnum,
							 StatementData.m_iNull,	// null
							 null
				);
	}


	/**
	 * Both paths return 0 on success or the negative error code stored on failure.
	 */
	private final int executeUpdate( String sStatement,
			 						 ConditionalExpression oConditionalExpression,
			 						 IDBTrans oIDBTrans ) {
		return runTransCode ? executeUpdate_trans( sStatement,		 					 					
												   oConditionalExpression,
												   oIDBTrans
												   )
							: executeUpdate_orig( sStatement,		 					 					
                                                  oConditionalExpression,
                                                  oIDBTrans
                                                  );
	}

	/**
	 * Uses the caller's transaction connection when one is given, otherwise a native connection. A
	 * native connection is released in the finally block; a transaction connection is never
	 * released here, because the transaction still owns it.
	 */
	private final int executeUpdate_orig( String sStatement,
										  ConditionalExpression oConditionalExpression,
										  IDBTrans oIDBTrans
										  )
	{
		boolean bTimeDebug = log_time.isDebugEnabled();
		long startTime = bTimeDebug? System.currentTimeMillis() : 0;
		PreparedStatement oPreparedStatement = null;
		Connection oConnection = null;
		List<InputStream> closeMe = new ArrayList<InputStream>();
		clearLastError();
		try {
			if ( oIDBTrans != null ) {
				oConnection = ( (JDBCTrans) oIDBTrans ).getConnection();
			} else {
				oConnection = m_jdbcConn.getConnection( true );
			}
			if ( oConnection != null )
			{
					try {
						oPreparedStatement =
							oConnection.prepareStatement( sStatement );
					} catch (Exception e) {
						// Inside a transaction, switching to another connection would run the
						// statement outside that transaction, so the failure is rethrown instead.
						// Without a transaction it retries once on a replacement connection.
						if ( oIDBTrans != null )
							throw e;
						oConnection = getCleanConnection() ;
						oPreparedStatement =
                            oConnection.prepareStatement( sStatement );
					}
					prepare( oPreparedStatement,
							 oConditionalExpression,
							 closeMe
							 );
					int iCount = oPreparedStatement.executeUpdate();
					if ( log.isDebugEnabled() )
					{
						log.debug( toString( sStatement,
											 oConditionalExpression
											 )
								   );
						log.debug( iCount + " rows affected." );
					}
			} else
			{
				// No connection was obtained, so the connection's own error explains the failure.
				StringBuffer oStringBuffer = new StringBuffer();
				int iError = m_jdbcConn.GetLastError( oStringBuffer );
				setLastError( iError, oStringBuffer.toString() );
			}
		} catch ( Exception exception ) {
			setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
			log.error( "Exception executing prepared statement: " +
                       toString( sStatement,
                                 oConditionalExpression
                                 ),
					   exception
				);
		} finally {
			try {
				if ( oPreparedStatement != null )
					oPreparedStatement.close();
			} catch ( Exception exception ) {
				setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
				log.error( "Exception closing prepared statement: " +
                           toString( sStatement,
                                     oConditionalExpression
                                     ),
						   exception
					);
			}
			try {
				if ( oConnection != null &&
					 oIDBTrans == null )
					JDBCConn.releaseNative( oConnection );
			} catch ( Exception exception ) {
				setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
				log.error( "Exception closing connection: " +
                           toString( sStatement,
                                     oConditionalExpression
                                     ),
						   exception
					);
			}
			// File streams opened by prepare stay open until the statement has executed, and are
			// closed here whether or not execution succeeded.
			_closeStreams(closeMe);
			if (bTimeDebug) {
				StringBuilder bf = new StringBuilder( "Executed query " );
				bf.append( sStatement ).append( " in " );
            	bf.append( System.currentTimeMillis() - startTime ).append( "ms." );
                log_time.debug(bf);
			}
		}
		// Success leaves code 1 from clearLastError, which maps to 0. An error stored by any catch
		// above, including one raised while closing, is returned as is when negative.
		return m_nLastError < 0 ? m_nLastError : 0;
		
	}
	/**
	 * Only the nullness of oIDBTrans matters here: with a transaction, the work runs inside a new
	 * transaction block, but it still uses its own pooled connection instead of the transaction's.
	 */
	private final int executeUpdate_trans( final String sStatement,
			 					 		   final ConditionalExpression oConditionalExpression,
			 					 		   IDBTrans oIDBTrans ) {
		if (null != oIDBTrans) {
            // A one-element array lets the anonymous unit hand its result back, since the unit
            // cannot assign a local variable directly.
            final int[] ret = new int[1];
            TransactionBlock block = TransactionBlockFct.newTransactionBlock();
            block.add(new TransactionUnit() {
                public void execute() throws TransactionAbortException {
                    ret[0] =
                        executeUpdate_trans_logic( sStatement,
                                                   oConditionalExpression
                                                   );
                }
            });
            try {
				block.execute();
			} catch (Exception e) {
				log.error("Exception executing transaction block ", e);
				setLastError( ftErrors.errDBExecutingPS, e.getMessage() );
				// An exception from the block itself is stored and its code returned; ret[0] would
				// otherwise stay 0, which reads as success.
				ret[0] = m_nLastError;
			}
			return ret[0];
		} else
			return executeUpdate_trans_logic(sStatement, oConditionalExpression);
	}
	/**
	 * Acquires and releases its own pooled connection on every call, so nothing is left held when
	 * it returns.
	 */
	private final int executeUpdate_trans_logic( String sStatement,
										  ConditionalExpression oConditionalExpression
										  )
	{
		boolean bTimeDebug = log_time.isDebugEnabled();
		long startTime = bTimeDebug? System.currentTimeMillis() : 0;
		PreparedStatement oPreparedStatement = null;
		Connection oConnection = null;
		List<InputStream> closeMe = new ArrayList<InputStream>();
		clearLastError();
		try {
			try {
				// An acquire failure is only traced. The null connection then leads to the else
				// branch, which copies the connection's last error.
				oConnection = m_jdbcConn.getConnectionPool().acquire();
			} catch (Exception e) {
				if (log.isTraceEnabled()) {
					log.trace("acquire db from pool failed, mostly due to DB outragen");
				}
			}
			if ( oConnection != null)
			{
					try {
						oPreparedStatement = oConnection.prepareStatement( sStatement );
					} catch (Exception ex) {
						// Retries once on a replacement connection; a second failure goes to the
						// outer catch.
						oConnection = getCleanConnection();
						oPreparedStatement = oConnection.prepareStatement( sStatement );
					}
					prepare( oPreparedStatement,
							 oConditionalExpression,
							 closeMe
							 );
					int iCount = oPreparedStatement.executeUpdate();
					if ( log.isDebugEnabled() )
					{
						log.debug( toString( sStatement,
											 oConditionalExpression
											 )
								   );
						log.debug( iCount + " rows affected." );
					}
			} else
			{
				StringBuffer oStringBuffer = new StringBuffer();
				int iError = m_jdbcConn.GetLastError( oStringBuffer );
				setLastError( iError, oStringBuffer.toString() );
			}
		} catch ( Exception exception ) {
			setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
			log.error( "Exception executing prepared statement: " +
                       toString( sStatement,
                                 oConditionalExpression
                                 ),
					   exception
				);
		} finally {
			try {
				if ( oPreparedStatement != null )
					oPreparedStatement.close();
			} catch ( Exception exception ) {
				setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
				log.error( "Exception closing prepared statement: " +
                           toString( sStatement,
                                     oConditionalExpression
                                     ),
						   exception
					);
			}
			try {
				if ( oConnection != null)
					m_jdbcConn.getConnectionPool().release(oConnection);
			} catch ( Exception exception ) {
				setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
				log.error( "Exception closing connection: " +
                           toString( sStatement,
                                     oConditionalExpression
                                     ),
						   exception
					);
			}
			_closeStreams(closeMe);
			if (bTimeDebug) {
				StringBuilder bf = new StringBuilder( "Executed query " );
				bf.append( sStatement ).append( " in " );
            	bf.append( System.currentTimeMillis() - startTime ).append( "ms." );
                log_time.debug(bf);
			}
		}
		return m_nLastError < 0 ? m_nLastError : 0;
		
	}
	
	/**
	 * Both paths return null on failure, with the reason stored as the last error when one is
	 * known.
	 */
	private final IDBResult executeQuery( String sStatement,
										  ConditionalExpression oConditionalExpression,
										  int iMaxRows,
										  IDBTrans oIDBTrans )
	{
		return runTransCode ? executeQuery_trans( sStatement,
										   		  oConditionalExpression,
										   		  iMaxRows,
										   		  oIDBTrans
										   		  )
                            : executeQuery_orig( sStatement,
                                                 oConditionalExpression,
                                                 iMaxRows,
                                                 oIDBTrans
                                                 );
	}

	
	/**
	 * On success the statement and result set pass to a JDBCResult. The connection passes with
	 * them only outside a transaction, so the result owns it; with a transaction the result gets
	 * null and the transaction keeps the connection.
	 */
	private final IDBResult executeQuery_orig( String sStatement,
										  ConditionalExpression oConditionalExpression,
										  int iMaxRows,
										  IDBTrans oIDBTrans )
	{
		boolean bTimeDebug = log_time.isDebugEnabled();
		long startTime = bTimeDebug? System.currentTimeMillis() : 0;
		IDBResult result = null;
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		List<InputStream> closeMe = new ArrayList<InputStream>();
		clearLastError();
		try {
			if ( log.isDebugEnabled() )
				log.debug( toString( sStatement,
									 oConditionalExpression
									 )
						   );
			try {
				if ( oIDBTrans != null ) {
					oConnection = ( (JDBCTrans) oIDBTrans ).getConnection();
				} else {
					oConnection = m_jdbcConn.getConnection( true );
				}
			} catch (Exception e) {
				if (log.isTraceEnabled()) {
					log.trace("get conncetion failure, mostly due to DB outrage");
				}
			}
			if ( oConnection != null )
			{
				try {
					oPreparedStatement =
						oConnection.prepareStatement( sStatement,
                                                      ResultSet
                                                      .TYPE_SCROLL_INSENSITIVE,
                                                      ResultSet.CONCUR_READ_ONLY
						);
				} catch (Exception ex) {
					// retry once on a fresh connection
					log.trace(" executeQuery_orig() Got Exception, so getting a  clean connection.");
					oConnection = getCleanConnection();
					// the replacement connection belongs to this call, not to the transaction
					oIDBTrans = null;
					oPreparedStatement =
						oConnection.prepareStatement( sStatement,
                                                      ResultSet.TYPE_SCROLL_INSENSITIVE,
                                                      ResultSet.CONCUR_READ_ONLY
						);
				}

				int siz ;
				// _getFetchSize returns -1 when the property is absent or unparsable, and the
				// driver's default fetch size is then left in place.
				if (-1 != ( siz = _getFetchSize() )  ) {
					oPreparedStatement.setFetchSize(siz);
				}
				
				prepare( oPreparedStatement,
						 oConditionalExpression,
						 closeMe
						 );
				// JDBC treats a maximum of 0 as no limit, so a negative iMaxRows is mapped to 0.
				oPreparedStatement.setMaxRows( iMaxRows < 0 ? 0 : iMaxRows );
				ResultSet oResultSet = oPreparedStatement.executeQuery();
				// Once result is non-null, the finally block skips closing, so the statement and
				// connection stay open for the caller to read through the result.
				result =
                    new JDBCResult( oIDBTrans == null ? oConnection
                                    : null,
                                    m_oMeta,
                                    oPreparedStatement,
                                    oResultSet,
                                    sStatement
                                    );
			} else
			{
				StringBuffer oStringBuffer = new StringBuffer();
				int iError = m_jdbcConn.GetLastError( oStringBuffer );
				setLastError( iError, oStringBuffer.toString() );
			}
		} catch ( SQLException exception ) {
             	 
			String msg = exception.getMessage();
			String className = exception.getClass().getName();
			// The retry runs only when the exception's class name has the checked driver prefix
			// and its message contains all three checked substrings; any other SQLException is
			// logged and stored as an error.
			if ( null != msg && className.startsWith("com.ibm.db2")
				 && msg.indexOf("63") != -1
				 && msg.indexOf("-270") != -1
				 && msg.indexOf("42997") != -1 ) {
				// DB2 rejected the scroll-insensitive cursor; retry with a forward-only one
                if ( oPreparedStatement != null ) {
					try {
						oPreparedStatement.close();
					} catch ( Exception ex )  {
						log.error( "Exception closing prepared statement", ex );
					}
				}
				// The same connection and transaction are reused for the forward-only attempt. The
				// early return still runs the finally block, which releases resources only if that
				// attempt also returned null.
				result = executeDB2Query( oConnection, sStatement, oConditionalExpression, iMaxRows, oIDBTrans );
				// on success the connection stays open with the returned result
                return result;
				
			}
			setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
			log.error( "SQLException in prepared execute on table " +
                       m_sName + ": " +
                       toString( sStatement,
                                 oConditionalExpression
                                 ),
					   exception
				);
		} catch ( Exception exception ) {
			setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
			log.error( "Exception in prepared execute on table " +
                       m_sName + ": " +
                       toString( sStatement,
                                 oConditionalExpression
                                 ),
					   exception
				);
		} finally {
			// Cleanup runs only on failure. A transaction's connection is never released here,
			// because the transaction still owns it.
			if ( result == null ) {
				try {
					if ( oPreparedStatement != null )
						oPreparedStatement.close();
				} catch ( Exception exception ) {}
				if ( oIDBTrans == null &&
					 oConnection != null )
					JDBCConn.releaseNative( oConnection );
			}
			_closeStreams(closeMe);
			if (bTimeDebug) {
				StringBuilder bf = new StringBuilder( "Executed query " );
				bf.append( sStatement );
            	bf.append(" in ").append( System.currentTimeMillis() - startTime ).append( "ms." );
                log_time.debug(bf);
			}
		}
		return result;
	}

	
	/**
	 * With a transaction, the query runs inside a new transaction block but still on a pooled
	 * connection of its own. An exception from the block is only logged, so res[0] stays null and
	 * the caller sees no result.
	 */
	private final IDBResult executeQuery_trans( final String sStatement,
										  final ConditionalExpression oConditionalExpression,
										  final int iMaxRows,
										  IDBTrans oIDBTrans )
	{
        if (null != oIDBTrans) {
            final IDBResult[] res = new IDBResult[1];
            TransactionBlock block = TransactionBlockFct.newTransactionBlock();
            block.add(new TransactionUnit() {
                public void execute() throws TransactionAbortException {
                    res[0] =
                        executeQuery_trans_logic( sStatement,
                                                  oConditionalExpression,
                                                  iMaxRows
                                                  );
                }
            });
            try {
				block.execute();
			} catch (Exception e) {
				log.error("Exception executing transaction block ", e);
			}
			return res[0];
		}
        else
			return executeQuery_trans_logic(sStatement, oConditionalExpression, iMaxRows);
	}

	/**
	 * Asks the pool for a replacement connection; callers use it after a statement or metadata
	 * call fails on the connection they have.
	 */
	private Connection getCleanConnection() throws Exception {
		log.trace("Getting a Clean connection");
		return m_jdbcConn.getConnectionPool().replaceConn();
	}
	
	
	/**
	 * Acquires a pooled connection. On success the connection, statement and result set, together
	 * with the pool, go to a JDBCResult and stay open; on failure this method closes the statement
	 * and returns the connection to the pool.
	 */
	private final IDBResult executeQuery_trans_logic( String sStatement,
										  ConditionalExpression oConditionalExpression,
										  int iMaxRows
												)
	{
		boolean bTimeDebug = log_time.isDebugEnabled();
		long startTime = bTimeDebug? System.currentTimeMillis() : 0;
		IDBResult result = null;
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		List<InputStream> closeMe = new ArrayList<InputStream>();
		clearLastError();
		try {
			if ( log.isDebugEnabled() )
				log.debug( toString( sStatement,
									 oConditionalExpression
									 )
						   );
			try {
				oConnection = m_jdbcConn.getConnectionPool().acquire();
			} catch (Exception e) {
				if (log.isTraceEnabled()) {
					log.trace("acquire connection failed, mostly due to db outrage");
				}
			}
			
			if ( oConnection != null)
			{
					try {
						oPreparedStatement =
							oConnection.prepareStatement( sStatement,
	                                                      ResultSet
	                                                      .TYPE_SCROLL_INSENSITIVE,
	                                                      ResultSet.CONCUR_READ_ONLY
							);
					} catch (Exception ex) {
						// retry once on a fresh connection
						log.trace(" executeQuery_trans_logic() Got Exception, so getting a  clean connection.");
						oConnection = getCleanConnection();
						oPreparedStatement =
							oConnection.prepareStatement( sStatement,
	                                                      ResultSet.TYPE_SCROLL_INSENSITIVE,
	                                                      ResultSet.CONCUR_READ_ONLY
							);
					}

					int siz ;
					if (-1 != ( siz = _getFetchSize() )  ) {
						oPreparedStatement.setFetchSize(siz);
					}
					prepare( oPreparedStatement,
							 oConditionalExpression,
							 closeMe
							 );
					oPreparedStatement.setMaxRows( iMaxRows < 0 ? 0 : iMaxRows );
					ResultSet oResultSet = oPreparedStatement.executeQuery();
					// The pool is handed over with the connection, since this connection came from
					// the pool rather than from a native call.
					result = new JDBCResult(oConnection, m_jdbcConn.getConnectionPool(),
							m_oMeta,
							oPreparedStatement,
							oResultSet,
							sStatement
					);

			} else
			{
				StringBuffer oStringBuffer = new StringBuffer();
				int iError = m_jdbcConn.GetLastError( oStringBuffer );
				setLastError( iError, oStringBuffer.toString() );
			}
		} catch ( SQLException exception ) {
			String msg = exception.getMessage();
			String className = exception.getClass().getName();
			if ( null != msg && className.startsWith("com.ibm.db2")
				 && msg.indexOf("63") != -1
				 && msg.indexOf("-270") != -1
				 && msg.indexOf("42997") != -1 )
			{
				// DB2 rejected the scroll-insensitive cursor; retry with a forward-only one
				if ( oPreparedStatement != null ) {
					try {
						oPreparedStatement.close();
					} catch ( Exception ex )  {
						log.error( "Exception closing prepared statement", ex );
					}
				}
				// null is passed for the transaction, so executeDB2Query builds a result that
				// keeps the pooled connection.
				result = executeDB2Query( oConnection, sStatement, oConditionalExpression, iMaxRows, null );
				// on success the connection stays open with the returned result
				return result;
				
			}
			setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
			log.error( "SQLException in prepared execute on table " +
                       m_sName + ": " +
                       toString( sStatement,
                                 oConditionalExpression
                                 ),
					   exception
				);
		} catch ( Exception exception ) {
			setLastError( ftErrors.errDBExecutingPS, exception.getMessage() );
			log.error( "Exception in prepared execute on table " +
                       m_sName + ": " +
                       toString( sStatement,
                                 oConditionalExpression
                                 ),
					   exception
				);
		} finally {
			// The inner finally returns the connection to the pool even when closing the statement
			// throws.
			if ( result == null ) {
				try {
					try {
						if ( oPreparedStatement != null ) {
							oPreparedStatement.close();
						}
					} finally {
						if ( oConnection != null  )
							m_jdbcConn.getConnectionPool().release(oConnection);
					}
				} catch ( Exception exception ) {
					log.error("Exception releasing connection back to pool", exception);
				}
			}
			_closeStreams(closeMe);
			if (bTimeDebug) {
				StringBuilder bf = new StringBuilder( "Executed query " );
				bf.append( sStatement );
            	bf.append( " in " ).append( System.currentTimeMillis() - startTime ).append( "ms." );
                log_time.debug(bf);
			}
		}
		return result;
	}


	/**
	 * Runs the statement with a forward-only cursor on the connection it is given. It never
	 * releases that connection; on failure it returns null and the caller's cleanup releases it.
	 */
	private IDBResult executeDB2Query( Connection oConnection,
									    String sStatement,
							   			ConditionalExpression oConditionalExpression,
							   			int iMaxRows,
							   			IDBTrans oIDBTrans
										)
	{
		log.debug("Executing executeDB2Query method from JDBCTable since the default prepared statement "
				  +"with TYPE_SCROLL_INSENSITIVE cursor failed to execute the query" );
		IDBResult result = null;
		PreparedStatement oPreparedStatement = null;
		List<InputStream> closeMe = new ArrayList<InputStream>();
		clearLastError();
		try {
			// The plain forward-only, read-only form is used here, in place of the
			// scroll-insensitive form that the callers tried first.
			oPreparedStatement = oConnection.prepareStatement( sStatement, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );

			int siz ;
			if (-1 != ( siz = _getFetchSize() )  ) {
				oPreparedStatement.setFetchSize(siz);
			}
			prepare( oPreparedStatement,
					 oConditionalExpression,
					 closeMe
					 );
			oPreparedStatement.setMaxRows( iMaxRows < 0 ? 0 : iMaxRows );
			ResultSet oResultSet = oPreparedStatement.executeQuery();
			// cache the forward-only rows so the result can be scrolled
			CachedRowSetImpl crsi = new CachedRowSetImpl();
			// populate reads every returned row into memory, so the row limit set above is what
			// bounds the memory used.
			crsi.populate(oResultSet);
			oResultSet = crsi;

			// runTransCode picks the constructor: the pooled form keeps the connection together
			// with its pool, and the other form keeps the connection only when there is no
			// transaction.
			result = runTransCode ? new JDBCResult( oConnection, m_jdbcConn.getConnectionPool(),
						m_oMeta,
						oPreparedStatement,
						oResultSet,
						sStatement
						)
					: new JDBCResult( oIDBTrans == null ? oConnection : null,
						m_oMeta,
						oPreparedStatement,
						oResultSet,
						sStatement
						);
		} catch (Exception ex) {
			setLastError( ftErrors.errDBExecutingPS, ex.getMessage() );
			log.error( "SQLException in prepared execute on table " +
                       m_sName + ": " +
                       toString( sStatement,
                                 oConditionalExpression
                                 ),
					   ex
				);
		} finally {
			// Only the statement is closed on failure; the connection is left to the calling
			// method.
			if ( result == null && oPreparedStatement != null ) {
				try {
					oPreparedStatement.close();
				} catch ( Exception exception ) {
					log.error( "Exception closing prepared statement", exception );
				}
			}
			_closeStreams(closeMe);
		}
		return result;
	}	
	
	/**
	 * Binds queued values first, numbering placeholders from 1 in queue order, then lets each
	 * condition bind its own values from the next free number. Binding follows the column's
	 * declared SQL type, so one Java value type can bind in different ways.
	 */
	private final void prepare( PreparedStatement oStatement,
								ConditionalExpression oConditionalExpression,
								List<InputStream> closeMe
								) throws Exception
	{
		int j = 1;
		for ( Iterator iterator = m_vStatementData.iterator(); iterator.hasNext(); ) {
			StatementData oStatementData = (StatementData) iterator.next();
			// The SQL type comes from the table definition for the queued column, not from the
			// Java value, and it steers the binding choices below.
			int type =
                m_oDefinition.getColumnInfo( oStatementData.m_iIndex + 1 )
                		.GetType();
			switch ( oStatementData.m_iType )
			{
			case StatementData.m_iNull:	// null
				oStatement.setNull( j, type );
				break;


			case StatementData.m_iString:	// string
                switch ( type )
                {
                // Long text columns receive a character stream of the string's length, not a plain
                // string.
                case Types.LONGVARCHAR:
                case Types.CLOB:
					oStatement.setCharacterStream( j, 
			                new StringReader((String)oStatementData.m_oObject),
			                ((String) oStatementData.m_oObject).length()
			                );
					break;
					
				case Types.DECIMAL:
				case Types.NUMERIC:
					// A string for a DECIMAL or NUMERIC column is parsed with new BigDecimal, so
					// "12.50" binds as 12.50; text that is not a number throws
					// NumberFormatException and fails the whole statement.
					oStatement.setBigDecimal( j, new BigDecimal((String)oStatementData.m_oObject));
					break;

                case Types.CHAR:
                case Types.VARCHAR:
					oStatement.setString( j, (String) oStatementData.m_oObject );
					break;

				// For other column types the driver is asked to convert the string to the column's
				// type; if it throws, the value is bound as a plain string instead.
				default:
					try {
						oStatement.setObject( j, oStatementData.m_oObject, type );
					} catch (Exception exception) {
						// Set as a String instead
						oStatement.setString( j, (String) oStatementData.m_oObject );
						if ( log.isDebugEnabled() ) {
							log.debug( "PreparedStatement set data as a String into a statement for which the field type was " +
								getTypeName( type ) + " for column " +
								m_oDefinition.getColumnName( oStatementData.m_iIndex + 1 ) +
								".  Content Server attempted to set the data as a native type but " +
								"the native type was not recognized, so an attempt was made to " +
								"set it as an object, and that attempt failed with an exception.  " +
								"Setting it as a string instead (as originally requested)." ,
								exception
								);
						}
					}
					break;
					
                }
				break;


			case StatementData.m_iInteger:	// int
				oStatement.setInt( j, ( (Integer) oStatementData.m_oObject )
						.intValue() );
				break;


			case StatementData.m_iLong:	// long
				oStatement.setLong( j, ( (Long) oStatementData.m_oObject )
						.longValue() );
				break;


			case StatementData.m_iDouble:	// double
				oStatement.setDouble( j, ( (Double) oStatementData.m_oObject )
						.doubleValue() );
				break;

			case StatementData.m_iDate:	// date
					oStatement.setDate( j, (java.sql.Date) oStatementData.m_oObject);
				break;

			case StatementData.m_iTime:	// time
					oStatement.setTime( j, (java.sql.Time) oStatementData.m_oObject);
				break;

			case StatementData.m_iTimestamp:	// timestamp
				oStatement.setTimestamp( j, (java.sql.Timestamp) oStatementData.m_oObject);
			break;

			case StatementData.m_iByteArray:	// bytes
				switch ( type )
				{
				case Types.LONGVARBINARY:
				case Types.BLOB:
					// Long binary and BLOB columns receive a stream over the byte array, with the
					// array's length as the stream length.
					oStatement.setBinaryStream( j,
							new ByteArrayInputStream((byte[]) oStatementData.m_oObject),
							((byte[]) oStatementData.m_oObject).length
							);
					break;
					
				case Types.BINARY:
				case Types.OTHER:
				default:
					oStatement.setBytes( j, (byte[]) oStatementData.m_oObject );
					break;
				}
				break;
					
					
			case StatementData.m_iBigDecimal:	// BigDecimal
				oStatement.setBigDecimal( j,
										  (BigDecimal) oStatementData.m_oObject
										  );
				break;
			case StatementData.m_iFile:	// file
				switch ( type ) {
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:

					// The file stream is recorded in closeMe rather than closed here, because the
					// driver may read it while the statement executes; the callers close it
					// afterward.
					InputStream s = 
						new FileInputStream((File) oStatementData.m_oObject);
					oStatement.setBinaryStream(
							j,
							s,
							(int) ((File) oStatementData.m_oObject).length() );
					closeMe.add(s);
					break;
					
				default :
					// files are only passed to binary columns
					break;
				}
				break;

			default:
				// A type tag outside the listed cases stops binding; the exception fails the whole
				// statement.
				throw new Exception( "Data type error!" );
			}
			// The placeholder number advances once per queued value, keeping queued values aligned
			// with the column list that the statement builders emitted.
			j++;
		}
		// For example, with two queued values j is 3 here, so the first condition binds its value
		// to placeholder 3, and each call returns the next free number.
		if ( oConditionalExpression != null )
		{
			for ( Iterator iterator = oConditionalExpression.iterator();
				  iterator.hasNext(); )
			{
				Condition oCondition = (Condition) iterator.next();
				// getColumnInfo also accepts "TABLE.COLUMN", so a condition can name a column of
				// another table and still get that column's type.
				int iType = getColumnInfo( oCondition.getColumn() ).GetType();
				j = oCondition.append( oStatement, iType, j );
			}
		}
	}


	/**
	 * Builds a Definition from DatabaseMetaData.getColumns and returns null when nothing usable
	 * was read or when any exception or Error occurs. Each column is recorded twice: as a JDBCCol
	 * for lookups and binding, and as a ColumnDefinition for the element list.
	 */
	private static final Definition load( IProperties oIProperties,
										  Meta oMeta,
										  Connection connection,
										  String sName
										  )
	{
		Log log = LogFactory.getLog( "com.fatwire.logging.cs.db" );
		Log log_time = LogFactory.getLog( "com.fatwire.logging.cs.time" );
		boolean bTimeDebug = log_time.isDebugEnabled();
		long startTime = bTimeDebug? System.currentTimeMillis() : 0;
		Definition result = null;
		ResultSet rs = null;
		try {
			result = new Definition( oMeta );
			String sTable = sName;
			// The table name is folded to the stored identifier case before the metadata query, so
			// a lower-case name still finds a table stored in upper case.
			if ( oMeta.storesUpperCaseIdentifiers() )
				sTable = sName.toUpperCase();
			else if ( oMeta.storesLowerCaseIdentifiers() )
				sTable = sName.toLowerCase();
			DatabaseMetaData dbmd = connection.getMetaData();
			// A null column pattern returns all columns. Catalog and schema are null, so the
			// lookup is not narrowed by either, and same-named tables in several schemas all
			// contribute rows.
			rs = dbmd.getColumns( null,	// catalog
								  null,	// schema
								  sTable,
								  null
					);
			log.trace( "Table definition for table " + sTable );
			while ( rs.next() )
			{
				String sColumn = rs.getString( COLUMNS_COLUMN_NAME );
				int iDataType;
				/*
				 * NUMERIC and DECIMAL columns without decimal digits are
				 * resolved to a native type by name and precision.
				 */
				
				switch ( iDataType = rs.getShort( COLUMNS_DATA_TYPE ) )
				{
				case Types.NUMERIC:
				case Types.DECIMAL:
					// Only whole-number NUMERIC/DECIMAL columns are remapped. For example, a
					// native type listed in Meta.types() with the same name and a precision equal
					// to the column size takes that entry's JDBC type; without such an entry the
					// type stays NUMERIC or DECIMAL.
					if ( rs.getInt( COLUMNS_DECIMAL_DIGITS ) == 0 )
                        iDataType =
                            getTypeByNameAndPrecision( oMeta,
                                                       rs.getString( COLUMNS_TYPE_NAME ),
                                                       rs.getInt( COLUMNS_COLUMN_SIZE ),
                                                       iDataType
							);
					break;


				case Types.OTHER:
					// An OTHER column is first mapped by its full native type name.
					if ( ( iDataType = getTypeByName( oMeta,
                                                      rs.getString( COLUMNS_TYPE_NAME )
                                                      ) ) ==
						 Types.OTHER )
					{
						String sTypeName = rs.getString( COLUMNS_TYPE_NAME );
						int iIndex;
						// If mapping by name still gives OTHER and the name has a parenthesis
						// after its first character, the part before it is tried with the column
						// size; for a name "T(10)" the lookup uses "T". An index of 0 means a
						// leading parenthesis and skips this step.
						if ( ( iIndex = sTypeName.indexOf( '(' ) ) > 0 )
                            iDataType =
                                getTypeByNameAndPrecision( oMeta,
                                                           sTypeName.substring( 0, iIndex ),
                                                           rs.getInt( COLUMNS_COLUMN_SIZE ),
                                                           iDataType
								);
					}
					break;
				}
				int iSize;
				// Only a reported size of 0 is replaced, and only for the four long types listed;
				// other types keep size 0.
				if ( ( iSize = rs.getInt( COLUMNS_COLUMN_SIZE ) ) == 0 )
				{
					switch ( iDataType )
					{
					case Types.LONGVARBINARY:
					case Types.LONGVARCHAR:
					case Types.CLOB:
					case Types.BLOB:

						// default size for long columns reported without one
						iSize = 65535;
						break;
					}
				}
				// Only columnNullable counts as nullable; columnNullableUnknown is treated like
				// NOT NULL.
				boolean bNull = rs.getInt( COLUMNS_NULLABLE ) == DatabaseMetaData.columnNullable;
				String sValue = rs.getString( COLUMNS_COLUMN_DEF );
				if (sValue != null)
					log.trace( "Default value is " + sValue );
				int iScale = rs.getInt( COLUMNS_DECIMAL_DIGITS );
				result.add( sColumn, iDataType, iSize, bNull );
				// Zero size or scale is passed as null, so a ColumnDefinition carries no size or
				// scale instead of a 0.
				result.add( new ColumnDefinition( oIProperties,
						sColumn,
						iDataType,
						(iSize != 0) ? new Integer( iSize ) : null,
						(iScale != 0 ) ? new Integer( iScale ) : null,
						sValue,
						new ColumnConstraint( oIProperties,
								bNull ? ColumnConstraint.SQL_NULL
										: ColumnConstraint.SQL_NOTNULL
								) )
								);

				if ( log.isTraceEnabled() )
				{
					String sCatalog = rs.getString( COLUMNS_TABLE_CAT );
					String sSchema = rs.getString( COLUMNS_TABLE_SCHEM );
					// With catalog C and schema S the trace shows "C.S.T.COL"; with only a catalog
					// it shows "C..T.COL".
					log
							.trace( ( sCatalog != null ? sCatalog + '.' : "" )
									+ ( sSchema != null ? sSchema + '.' : sCatalog != null ? "." : "" )
									+ sTable + '.' + sColumn + ' '
									+ getTypeName( iDataType ) + ' ' + iSize
									+ ( iScale > 0 ? "," + iScale : "" ) );
				}
			}
			rs.close();
			rs = null;
			// No rows means no such table, or no readable columns, under the folded name.
			if ( !result.isValid() )
			{
				log.trace( "No column information available for table " + sName );
				result = null;
			}
		} catch ( SQLException exception ) {
			result = null;
			log.error( "SQLException loading table definition for " + sName +
					" with state " + exception.getSQLState() + ": " +
                    exception.getMessage(),
                    exception
				);
		} catch ( Exception exception ) {
			result = null;
			log.error( "Exception loading table definition for " + sName +
                       ".",
					   exception
				);
		} catch ( Error error ) {
			// Error is caught as well, so a failure such as a class-loading problem inside the
			// driver gives a null definition instead of escaping to the constructor.
			result = null;
			log.error( "Error loading table definition for " + sName +
                       ".",
					   error
                       );
		} finally {
			try {
				if ( rs != null )
					rs.close();
			} catch ( Exception exception ) {
				log.error( "Exception closing column meta data result set for table " +
                           sName,
						   exception
					);
			}
			if (bTimeDebug) {
				StringBuilder bf = new StringBuilder( "Loaded table metadata for " );
				bf.append( sName ).append( " in " );
            	bf.append( System.currentTimeMillis() - startTime ).append( "ms." );
                log_time.debug(bf);
			}
		}
		return result;
	}


	/**
	 * Appends a primary-key constraint and one unique constraint per unique index to oList.
	 * Returns false after logging if any metadata call fails; constraints added before the failure
	 * stay in the list.
	 */
	private static final boolean loadKeys( String sTable,
										   IProperties oIProperties,
										   DatabaseMetaData oDatabaseMetaData,
										   List oList
										   )
	{
		Log log = LogFactory.getLog( "com.fatwire.logging.cs.db" );
		boolean result = true;
		ResultSet oResultSet = null;
		try {
			String sPrimaryKey = null;
			List asColumn = new ArrayList();
			oResultSet = oDatabaseMetaData.getPrimaryKeys( null,	// catalog
														   null,	// schema
														   sTable
														   );
			while ( oResultSet.next() )
			{
				String sColumn = oResultSet.getString( PRIMARY_KEYS_COLUMN_NAME );
				int iSequence = oResultSet.getInt( PRIMARY_KEYS_KEY_SEQ );
				sPrimaryKey = oResultSet.getString( PRIMARY_KEYS_PK_NAME );
				// Columns can arrive out of key order, so the list is padded with empty strings up
				// to the sequence number before setting. If sequence 2 (B) arrives before 1 (A),
				// the list goes ["", "B"] and then ["A", "B"].
				while ( asColumn.size() < iSequence )
					asColumn.add( "" );
				asColumn.set( iSequence - 1, sColumn );
			}
			if ( !asColumn.isEmpty() )
				oList.add( new TableConstraintDefinition( oIProperties,
														  TableConstraintDefinition.SQL_PRIMARYKEY,	// primary key
														  asColumn 
						)
						);		
			oResultSet.close();
			oResultSet = null;
			// Only unique indexes are requested here, non-approximate.
			oResultSet = oDatabaseMetaData.getIndexInfo( null,		// catalog
														 null,		// schema
														 sTable,
														 true,		// unique
														 false		// approximate
						);
			asColumn.clear();
			while ( oResultSet.next() )
			{
				String sColumn;
				// Rows without a column name are skipped; they carry no column for a constraint.
				if ( ( sColumn = oResultSet.getString( INDEX_INFO_COLUMN_NAME ) ) != null )
				{
					int iPosition = oResultSet.getInt( INDEX_INFO_ORDINAL_POSITION );
					String sKey = oResultSet.getString( INDEX_INFO_INDEX_NAME );
					// The index that backs the primary key is skipped, so its columns are not
					// reported again as a unique constraint.
					if ( sPrimaryKey == null ||
						 ! sPrimaryKey.equals( sKey ) ) {
						// A row with ordinal position 1 starts a new index, so the columns
						// gathered so far are emitted first. Rows I1:A, I1:B, I2:C give
						// UNIQUE(A,B) and then UNIQUE(C). This relies on the driver returning each
						// index's columns together and in ordinal order.
						if ( iPosition == 1 &&
							 !asColumn.isEmpty() )
						{
							oList.add( new TableConstraintDefinition( oIProperties,
																	  TableConstraintDefinition.SQL_UNIQUE,	// unique key
																	  asColumn
									) );
							asColumn.clear();
						}
						asColumn.add( sColumn );
					}
				}
			}
			// The last group has no following position-1 row to flush it, so it is emitted here.
			if ( !asColumn.isEmpty() )
				oList.add( new TableConstraintDefinition( oIProperties,
														  TableConstraintDefinition.SQL_UNIQUE,	// unique key
														  asColumn
								)							
							);
			oResultSet.close();
			oResultSet = null;
		} catch (Exception exception) {
			result = false;
			log.error("Exception loading keys for table " + sTable, exception);
		} finally {
			try {
				if ( oResultSet != null )
					oResultSet.close();
			} catch (Exception exception) {
				log.error("Exception closing meta data result set for table " + sTable, exception);
			}
		}
		return result;
	}


	/**
	 * Returns the JDBC type of the first Meta.types() entry whose native name equals sTypeName
	 * exactly, case included, or OTHER when none does. The loop ends as soon as a match changes
	 * the result.
	 */
	private static final int getTypeByName( Meta oMeta,
											String sTypeName )
	{
		Log log = LogFactory.getLog( "com.fatwire.logging.cs.db" );
		int result = Types.OTHER;
		for ( Iterator iterator = oMeta.types().iterator();
		iterator.hasNext() && result == Types.OTHER; )
		{
			Object[] aObject = (Object[]) iterator.next();
			// Each entry is read as an array holding the native type name at 1 and its
			// java.sql.Types code as an Integer at 2.
			if ( sTypeName.equals( aObject[1] ) ) {
				result = ((Integer) aObject[2]).intValue();
			}
		}

		if ( result == Types.OTHER )
		{
			// When no entry matches, BLOB and CLOB are still recognised by name in any case, for
			// example "blob".
			if ( "BLOB".equalsIgnoreCase( sTypeName ))
			{
				result = Types.BLOB;
			}
			else if ( "CLOB".equalsIgnoreCase( sTypeName ))
			{
				result = Types.CLOB;
			}
		}

		if ( log.isTraceEnabled() ) {
			if ( result != Types.OTHER )
				log.trace( "Native data type " + sTypeName + " was mapped to " + getTypeName( result ) );
			else
				log.trace( "Native data type " + sTypeName + " could not be mapped to a JDBC data type" );
		}
		return result;
	}


	/**
	 * Like getTypeByName, but an entry must match both the name and the precision, read as a Long
	 * at position 3; when nothing matches, the passed-in type is returned unchanged. The loop
	 * stops at the first match whose type differs from iType.
	 */
	private static final int getTypeByNameAndPrecision( Meta oMeta,
														String sTypeName,
														int iPrecision,
														int iType )
	{
		Log log = LogFactory.getLog( "com.fatwire.logging.cs.db" );
		int result = iType;
		for ( Iterator iterator = oMeta.types().iterator();
			  iterator.hasNext() && result == iType; )
		{
			Object[] aObject = (Object[]) iterator.next();
			if ( sTypeName.equals( aObject[1] ) &&
				 iPrecision == ( (Long) aObject[3] ).longValue() )
				result = ( (Integer) aObject[2] ).intValue();
		}
		
		if ( log.isTraceEnabled() )
		{
			if ( result != iType )
				log.trace( new StringBuilder()
								.append( "Native data type " )
								.append( sTypeName )
								.append( "(" )
								.append( iPrecision )
								.append( ")" )
								.append( " was mapped to " )
								.append( getTypeName( result ) )
								.toString() );
		}
		return result;
	}


	/**
	 * Names are used only in log text; codes not in m_mTypeName read as "UNKNOWN".
	 */
	private static final String getTypeName( int iType )
	{
		String result;
		if ( ( result = (String) m_mTypeName.get( new Integer( iType ) ) ) == null )
			result = "UNKNOWN";
		return result;
	}


	/**
	 * Builds log text: the SQL, then one "\ncolumn = value" line per queued value, then one line
	 * per condition. Long text and byte arrays appear only as lengths, for example "\nBODY =
	 * <character array of length 5000>", and nulls appear as NULL.
	 */
	private String toString( String sStatement,
							 ConditionalExpression oConditionalExpression )
	{
		StringBuilder bf = new StringBuilder( sStatement );
		if ( null != m_vStatementData && ! m_vStatementData.isEmpty() ) {
			for ( Iterator iterator = m_vStatementData.iterator(); iterator.hasNext(); )
			{
				StatementData oStatementData = (StatementData) iterator.next();
				String sColumn = m_oDefinition
						.getColumnName( oStatementData.m_iIndex + 1 );
                Object oObject = oStatementData.m_oObject;
				if ( oObject != null )
				{
					switch ( oStatementData.m_iType ) {
					case StatementData.m_iString:	// string
						switch ( m_oDefinition.getColumnType( oStatementData.m_iIndex + 1 ) )
						{
						case Types.LONGVARCHAR:
						case Types.CLOB:
							bf.append( '\n' + sColumn +
									   " = <character array of length " +
									   oObject.toString().length() + ">" );
							break;
						default:
							bf.append( '\n' + sColumn +
									   " = " +
									   oObject.toString() );
							break;
						}
						break;
						
					case StatementData.m_iByteArray:	// bytes
						bf.append( '\n' + sColumn +
								   " = <byte array of length " +
								   ( (byte[]) oObject ).length + ">" );
						break;


					default:
						bf.append( '\n' + sColumn +
								   " = " +
								   oObject.toString() );
						break;
						}
				} else
					bf.append( new StringBuilder( )
									   .append( '\n' )
									   .append( sColumn )
									   .append( " = " )
									   .append( "NULL" )
									   .toString() );
			}
		}
		if ( oConditionalExpression != null )
			for ( Iterator iterator = oConditionalExpression.iterator();
				  iterator.hasNext(); )
				bf.append( '\n' + iterator.next().toString() );
		return bf.toString();
	}

	/**
	 * Reads "cs.fetchsize" through the connection's properties; a missing or unparsable value
	 * gives -1, which callers treat as unset. A configured value of -1 is therefore also ignored.
	 */
	private int _getFetchSize() {
		int siz = -1;
		String sFetchSize ;
		
		if (null != (sFetchSize = m_jdbcConn.GetProperty("cs.fetchsize"))) {
			try {
				siz = Integer.parseInt(sFetchSize);
			} catch (NumberFormatException ex) {
				log.error(new StringBuilder().append("Illegal value ").append(sFetchSize).append(" for ")
						.append("cs.fetchsize").append(". Configuration ignored.").toString());				
			}
		}
		return siz;
	}

	
	/**
	 * A stream that fails to close is logged and the loop continues, so every stream in the list
	 * gets a close attempt.
	 */
	private void _closeStreams(List<InputStream> closeMe) {
		for (Iterator iterator = closeMe.iterator(); iterator.hasNext();) {
			InputStream is = (InputStream) iterator.next();
			try {
				is.close();
			} catch (IOException e) {
				log.warn("Cannot close all input streams after preparing statement.");
			}
		}
	}

	/**
	 * Returns one String[5] per index column: index name, index type code, column name, non-unique
	 * flag as "true" or "false", and ordinal position. Any failure is logged and returns the rows
	 * gathered so far, often none.
	 */
	public ArrayList<String[]> getIndices() {
		Connection oConnection = null;
		ArrayList<String[]> indices = new ArrayList<String[]>();
		
		try {

			if ( ( oConnection = m_jdbcConn.getConnectionPool().acquire() ) != null ) { // USE A POOLED CONNECTION
				
				DatabaseMetaData oDatabaseMetaData = null;
				try {
					oDatabaseMetaData = oConnection.getMetaData();
				} catch (Exception ex) {
					log.trace(" getIndices() Got Exception, so getting a  clean connection.");
					oConnection = getCleanConnection();
					oDatabaseMetaData = oConnection.getMetaData();
				}
				ResultSet oResultSet = null;
				try {

					// The table name is folded to lower case only when the database stores
					// lower-case identifiers and to upper case in every other case. approximate is
					// true, so the driver may return quick rather than exact statistics.
					if ( ( oResultSet =
	                       oDatabaseMetaData.getIndexInfo( null,	// catalog
	                                                       null,	// schema
	                                                       m_oMeta.storesLowerCaseIdentifiers() ? m_sName.toLowerCase() : m_sName.toUpperCase(),	// table
	                                                       false,	// unique
	                                                       true	// approximate
	                                                       ) ) != null ) {
						while (oResultSet.next()) {

							String indexType = oResultSet.getString("TYPE");
							// Type 0 is DatabaseMetaData.tableIndexStatistic, a statistics row
							// rather than an index column, so it is skipped.
							if ( 0 != Short.parseShort(indexType) ) {
								String[] ar_result =
									{
									oResultSet.getString("INDEX_NAME"),
									indexType,
									oResultSet.getString("COLUMN_NAME"),
									"" + oResultSet.getBoolean("NON_UNIQUE"),
									"" + oResultSet.getShort("ORDINAL_POSITION")
									};
								indices.add(ar_result);
							}
						}
						
						oResultSet.close();
						
						// Released and nulled here so the outer finally does not return the same
						// connection to the pool twice.
						if (oConnection != null) {
							m_jdbcConn.getConnectionPool().release(oConnection);
							oConnection = null;
						}
					}
					
					return indices;
					
				} catch (SQLException e) {
					log.error("Unexpected database SQL error while retrieving index information.", e);
					return indices;
				} finally {
					try {
						if ( oResultSet != null )
							oResultSet.close();
					} catch ( Exception exception ) {
						log.warn("Exception closing result set", exception );
					}
				}

			} else {
				log.error("Could not get connection from connection pool. Returning blank ArrayList<>()");
				return indices;
			}

		} catch (SQLException e) {
			log.error("Unexpected error while retrieving Database Metadata.", e);
			return indices;
		} catch (Exception e) {
			log.error("Unexpected error while retrieving Database Metadata.", e);
			return indices;			
		} finally {
			// Catches every path that still holds the connection, including a null result set from
			// getIndexInfo and any exception thrown before the explicit release.
			if ( oConnection != null ) {
				try {
					m_jdbcConn.getConnectionPool().release(oConnection);
				} catch (SQLException e) {
					log.error("Exception returning connection back to the pool", e);
				}
			}
		}
		
	}
	
}
