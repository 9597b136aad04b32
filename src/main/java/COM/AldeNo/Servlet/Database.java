/*
 * Base for database access that resolves a DSN name from properties into a DataSource, shares that
 * source across instances and links it to a named connection pool. The constructor reads the name,
 * credentials and connection picture. It obtains the source through getDataSource, which tries
 * JNDI, a DriverManager-backed _nativeDataSource or PooledDatasourceFactory, and caches any
 * non-null result in a static map. It then finds or creates the pool named after the DSN and
 * registers it for the calling thread. getNewConnection hands out connections from the source, and
 * lookup and connection failures are reported through the subclass's setLastError.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.db.ConnectionPool;
import com.fatwire.cs.core.db.ConnectionPoolFactory;
import com.fatwire.cs.core.db.DataSourceBackedPool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for database connectivity
 *
 */
abstract class Database
{
	/**
	 * Shared by all instances and keyed by DSN name. Only non-null sources are stored, so a failed
	 * lookup is retried by the next instance built for that name. Hashtable locks on itself, the
	 * same monitor the constructor's synchronized block uses.
	 */
	private static final Map m_hDataSources = new Hashtable();
	
	private final String m_sName;
	private final String m_sUsername;
	private final String m_sPassword;	
	private DataSource m_oDataSource;
	private ConnectionPool connPool;
	
	protected static final Log log = LogFactory.getLog("com.fatwire.logging.cs.db");
	protected static final Log  timelog= LogFactory.getLog("com.fatwire.logging.cs.time");

	protected Database( IProperties p )
	{
		m_sName = ftUtil.safeString( p.GetProperty( "cs.dsn" ) );
		m_sUsername = p.GetProperty( "cs.privuser" );		
		final String pass = p.GetProperty( "cs.privpassword" );
		// The password is decrypted only when hidden.encrypted is exactly "true" and the value
		// passes goodString. Otherwise it is used as read.
		if( "true".equals( p.GetProperty( "hidden.encrypted" ) ) && ftUtil.goodString( pass ) )
			m_sPassword = ftCrypto.decrypt( pass );
		else
			m_sPassword = ftUtil.safeString( pass ); 

		// This unlocked first check skips the monitor when the source is already cached. The
		// second check inside the block stops two threads from both running getDataSource for the
		// same name.
		if( ( m_oDataSource = ( DataSource )m_hDataSources.get( m_sName ) ) == null )
		{
			String sFormat = p.GetProperty( "cs.dbconnpicture" );
			if( ! ftUtil.goodString( sFormat ) )
				sFormat = "jdbc/$dsn";

			// With no picture set and a DSN named sales, replacing $dsn in the default gives the
			// lookup name jdbc/sales.
			String sConnect = ftUtil.replaceString( sFormat, "$dsn", m_sName );
			synchronized( m_hDataSources )
			{
				if( ( m_oDataSource = ( DataSource )m_hDataSources.get( m_sName ) ) == null )
				{
					if( ( m_oDataSource = getDataSource( sConnect ) ) != null)
						m_hDataSources.put( m_sName, m_oDataSource );
				}
			}
			
			// Metadata is logged only by an instance that found no cached source, and only at
			// debug level. The connection opened for it is closed in finally, and errors are
			// logged rather than thrown.
			if(log.isDebugEnabled() && m_oDataSource !=null)
			{
				Connection oCAT = null;

				try
				{
					if( ( oCAT = getNewConnection( true ) ) != null )
					{
						DatabaseMetaData dmd = oCAT.getMetaData();						
						log.debug("JDBC Driver Information:");
						log.debug( "\t" + dmd.getDriverName() + " " + dmd.getDriverVersion() + " " + dmd.getURL() );
						log.debug( "\tscrollable result set support " + dmd.supportsResultSetConcurrency( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY ) );
						log.debug( "\tconnection auto commit defaults to " + oCAT.getAutoCommit() );

						log.debug( "\tsupports sub queries in comparisons " + dmd.supportsSubqueriesInComparisons() );
						log.debug( "\tsupports sub queries in exists " + dmd.supportsSubqueriesInExists() );
						log.debug( "\tsupports sub queries in ins " + dmd.supportsSubqueriesInIns() );
						log.debug( "\tsupports sub queries in quantifieds " + dmd.supportsSubqueriesInQuantifieds() );

						log.debug( "\tsupports alter table with add column " + dmd.supportsAlterTableWithAddColumn() );
						log.debug( "\tsupports alter table with drop column " + dmd.supportsAlterTableWithDropColumn() );						
						
						log.debug("Database Information:");						
						log.debug( "\t" + dmd.getDatabaseProductName() + dmd.getDatabaseProductVersion());
						
					}
				}
				catch( Exception e )
				{
					log.error("Exception getting database meta data for data source " + m_sName, e);
				}
				finally 
				{
					if( oCAT != null )
					{
						try { oCAT.close(); } catch( Exception e ){}
					}
				}
			}
			
			
		}
		
		// The first instance for a DSN wraps its DataSource in a DataSourceBackedPool and stores
		// it under that name in ConnectionPoolFactory. Later instances reuse it.
		if(null == (connPool = ConnectionPoolFactory.getNamedConnectionPool( m_sName ) ) )
		{
			connPool = new DataSourceBackedPool( m_oDataSource );
			ConnectionPoolFactory.setNamedConnectionPool( m_sName, connPool );
		}
		
		// Runs on every construction, binding the pool to the calling thread.
		ConnectionPoolFactory.registerPoolForThread( connPool );
	}
	/**
	 * @param pAutoCommit : if true - sets auto commit to true, else auto commit is set to false
	 * @return a new connection from the data source
	 * 
	 */	
	protected final Connection getNewConnection( boolean pAutoCommit )
	{
		Connection oConnection = null;

		try
		{
			// A missing data source is not an exception: it records errDBFetchConn and returns
			// null.
			if( m_oDataSource != null )
			{
				// When cs.privuser is set it is passed explicitly, which for a _nativeDataSource
				// overrides the cs.dbuid and cs.dbpwd system properties that only the no-argument
				// call uses.
				if( ftUtil.goodString( m_sUsername ) )
					oConnection = m_oDataSource.getConnection( m_sUsername, m_sPassword );
				else
					oConnection = m_oDataSource.getConnection();
			}
			else
				setLastError( ftErrors.errDBFetchConn, m_sName + " Datasource not found! " );
		}
		catch( Exception e )
		{
			log.error("Exception getting a connection for data source " + m_sName, e);			
			setLastError( ftErrors.errDBFetchConn, "Exception " + e + ":" + m_sName );
		}

		try
		{
			if( oConnection != null )
				oConnection.setAutoCommit( pAutoCommit );
		}
		catch( Exception e )
		{
			log.error("Exception setting auto commit to " + new Boolean( pAutoCommit ) + " for connection from data source " + m_sName, e);
			setLastError( ftErrors.errDBFetchConn, "Exception " + e + ":" + m_sName );
			// A connection whose auto-commit cannot be set is closed, and it is set to null only
			// if the close succeeds.
			try
			{
				oConnection.close();
				oConnection = null;
			}
			catch( Exception e2 )
			{
				log.error( "Exception closing connection after failure to set auto commit", e2 );
			}
		}

		return oConnection;
	}

	protected ConnectionPool getConnectionPool() 
	{
		ConnectionPool pool = null;
		// Returns the pool named for this DSN, or null if none is registered. When the current
		// thread has no pool, this instance's connPool is bound to it first.
		if(null!=(pool = ConnectionPoolFactory.getNamedConnectionPool(m_sName)))
		{
			if(ConnectionPoolFactory.getConnectionPool()==null)
			{				
				ConnectionPoolFactory.registerPoolForThread(connPool);
			}
		}
			
		return pool;
	}

	private final DataSource getDataSource( String sName )
	{
		// Without the "cs.dburl" system property, sName is looked up via JNDI.
		// With it, a non-pooled DriverManager data source is built from the
		// cs.db* system properties. If all else fails, use PooledDatasourceFactory.

		String sDS = System.getProperty( "cs.dburl" );
		DataSource ret = null;
		if ( null == sDS )
		{
			try
			{										
				ret = _jndiDataSource( sName );
			}
			catch( NamingException e )
			{	
				// When JNDI throws NamingException, this falls back to PooledDatasourceFactory.
				// The fatal log and error code are recorded only if that fallback also yields
				// null.
				ret = PooledDatasourceFactory.getDataSource( m_sName );
				if ( null == ret )
				{
					this.log.fatal( "Exception on lookup of data source " + sName, e );
					this.setLastError( ftErrors.errDBLookup, "Exception on JNDI lookup of " + sName + " " + e + "=" + e.getMessage() );
				}			
			}
			
		}
		else
		{
			try
			{
				// If cs.dbdriver is unset, Class.forName receives null and throws
				// NullPointerException, which lands in the catch below like any other
				// driver-loading failure.
				ret = new _nativeDataSource( sDS, System.getProperty( "cs.dbdriver" ), System.getProperty( "cs.dbuid" ), System.getProperty( "cs.dbpwd" ) );
			}
			catch( Exception e )
			{
				ret = null;
				this.log.fatal( "Exception on native DataSource lookup of data source " + sName, e );
				this.setLastError( ftErrors.errDBLookup, "Exception on native DataSource lookup of " + sName + " " + e + "=" + e.getMessage() );
			}
			
		}
												
		// Covers every path that ended with null, including a JNDI lookup that returned null
		// without throwing.
		if ( null == ret )
		{										
			ret = PooledDatasourceFactory.getDataSource( m_sName );										
		}										

		return ret;
	}	

	/**
	 * @param sName
	 * @return DataSource object
	 * @throws NamingException
	 * 
	 * Obtain a datasource object to fetch connections
	 */
	private DataSource _jndiDataSource(String sName) throws NamingException
	{
		DataSource oDataSource = null;
		InitialContext oInitialContext = null;

		try
		{
			oInitialContext = new InitialContext();
			
			// A NamingException propagates to getDataSource after the context is closed in
			// finally. A null lookup result is logged and reported here instead.
			oDataSource = (DataSource) oInitialContext.lookup(sName);
			if ( oDataSource == null )
			{
				this.log.fatal("Unable to lookup JNDI data source " + sName);
				this.setLastError( ftErrors.errDBLookup, "JNDI lookup error for " + sName );
			}
		}
		finally
		{
			if( oInitialContext != null )
			{
				try
				{
					oInitialContext.close();
				}
				catch( Exception e )
				{
					log.error("Exception closing initial context", e);
				}
			}
		}
		return oDataSource;
	}	

	/**
	 * Error state lives in subclasses, and setLastError is how lookup and connection failures here
	 * record an ftErrors code and a message.
	 */
	protected abstract void clearLastError();

	public abstract int GetLastError( StringBuffer sMessage );

	protected abstract void setLastError( final int code, final String m );

	protected final String name()
	{
		return this.m_sName;
	}

	/** A hand-rolled data source built from connection parameters given in Java system level properties. */
	private static final class _nativeDataSource implements DataSource
	{
		/**
		 * Filled from the cs.dburl, cs.dbdriver, cs.dbuid and cs.dbpwd system properties that
		 * getDataSource reads.
		 */
		private String _sURL = null, _sDriver = null, _sUid = null, _sPwd = null;

		_nativeDataSource( String s, String sRawDrv, String u, String p ) throws Exception
		{
			_sURL = s;
			_sDriver = sRawDrv;
			_sUid = u;
			_sPwd = p;
			_init();
		}

		private void _init() throws Exception
		{
			// Loads and instantiates the driver class and registers it with DriverManager so _sURL
			// can be resolved. Any failure propagates out of the constructor.
			Class c = Class.forName( _sDriver );
			Driver drv = ( Driver ) c.newInstance();
			DriverManager.registerDriver( drv );
		}

		public Connection getConnection() throws SQLException
		{			
			// Uses the system-property credentials, while the two-argument form below uses
			// whatever the caller passes.
			return this.getConnection( this._sUid, this._sPwd );
		}

		public Connection getConnection( String arg1, String arg2 ) throws SQLException
		{			
			return DriverManager.getConnection( this._sURL, arg1, arg2 );
		}

		public PrintWriter getLogWriter()
		{
			// Log-writer and login-timeout settings are not supported, and these calls throw
			// UnsupportedOperationException rather than SQLException.
			throw new UnsupportedOperationException( "getLogWriter() called on Native Data source" );
		}

		public int getLoginTimeout() throws SQLException
		{
			throw new UnsupportedOperationException( "getLoginTimeout() called on Native Data source" );
		}

		@Override
		public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			throw new SQLFeatureNotSupportedException("_nativeDataSource does not implement getParentLogger()");

		}

		public void setLogWriter( PrintWriter arg0 ) throws SQLException
		{
			throw new UnsupportedOperationException( "setLogWriter() called on Native Data source" );
		}

		public void setLoginTimeout( int arg0 ) throws SQLException
		{
			throw new UnsupportedOperationException( "setLoginTimeout() called on Native Data source" );
		}@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			// unwrap gives null and isWrapperFor gives false for any interface.
			return null;
		}
		@Override
		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return false;
		}

	}
}
