package com.fatwire.cs.core.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A pool over a DataSource, which does the actual pooling of connections. Outside a transaction
 * each acquire takes a connection of its own in auto commit mode, and release closes it, giving it
 * back to the data source. Inside a TransactionBlock all acquires of the transaction share one
 * connection with auto commit off; release leaves it open, and the block commits or rolls it back
 * when it ends. It is closed when the block has ended and its last user has released it.
 */
public class DataSourceBackedPool implements ConnectionPool
{
	private static final Log log = LogFactory.getLog( "com.fatwire.logging.cs.db" );

	/**
	 * Every connection that a transaction holds, of any pool. Shared, so that a result released
	 * through another pool instance still finds the transaction it belongs to.
	 */
	private static final Map m_mInTransaction = Collections.synchronizedMap( new IdentityHashMap() );

	private final DataSource m_oDataSource;

	/**
	 * The connection last handed out on each thread, which replaceConn drops.
	 */
	private final ThreadLocal m_tLast = new ThreadLocal();

	public DataSourceBackedPool( DataSource oDataSource )
	{
		m_oDataSource = oDataSource;
	}

	public Connection acquire() throws SQLException
	{
		m_tLast.set( null );
		final Connection c;
		final TransactionBlock block = TransactionBlockFct.getCurrentBlock();
		if( null == block )
			c = open( true );
		else
		{
			final TxConnection tx = block.connectionFor( this );
			if( null == tx.conn )
			{
				tx.conn = open( false );
				tx.uses = 0;
				m_mInTransaction.put( tx.conn, tx );
			}
			tx.users++;
			tx.uses++;
			c = tx.conn;
		}
		m_tLast.set( c );
		return c;
	}

	public void release( Connection c ) throws SQLException
	{
		if( null == c )
			return;
		if( m_tLast.get() == c )
			m_tLast.set( null );
		final TxConnection tx = ( TxConnection )m_mInTransaction.get( c );
		if( null == tx )
			c.close();
		else if( --tx.users <= 0 && tx.ended )
		{
			m_mInTransaction.remove( c );
			c.close();
		}
	}

	public Connection replaceConn() throws SQLException
	{
		final Connection old = ( Connection )m_tLast.get();
		m_tLast.set( null );
		if( null != old )
		{
			final TxConnection tx = ( TxConnection )m_mInTransaction.remove( old );
			if( null != tx && ! tx.ended )
			{
				// The transaction goes on with a new connection. Whatever was done on the old one
				// is lost, so if it was used before this lease the transaction can only roll back.
				tx.users--;
				if( tx.uses > 1 )
					tx.block.setRollbackOnly();
				tx.conn = null;
			}
			closeQuietly( old );
		}
		return acquire();
	}

	private Connection open( boolean bAutoCommit ) throws SQLException
	{
		if( null == m_oDataSource )
			throw new SQLException( "No data source for this connection pool" );
		final Connection c = m_oDataSource.getConnection();
		try
		{
			if( c.getAutoCommit() != bAutoCommit )
				c.setAutoCommit( bAutoCommit );
		}
		catch( SQLException e )
		{
			closeQuietly( c );
			throw e;
		}
		return c;
	}

	private static void closeQuietly( Connection c )
	{
		try
		{
			c.close();
		}
		catch( Exception e )
		{
			log.error( "Exception closing a database connection", e );
		}
	}

	/**
	 * The connection that one transaction holds from one pool, with the count of acquires not yet
	 * released and of all acquires since it was opened.
	 */
	static final class TxConnection
	{
		final TransactionBlock block;
		Connection conn;
		int users;
		int uses;
		boolean ended;

		TxConnection( TransactionBlock block )
		{
			this.block = block;
		}

		/**
		 * Called by the block once the connection is committed or rolled back.
		 */
		void end()
		{
			ended = true;
			if( null == conn )
				return;
			try
			{
				conn.setAutoCommit( true );
			}
			catch( SQLException e )
			{
				log.error( "Exception restoring auto commit after a transaction", e );
			}
			if( users <= 0 )
			{
				m_mInTransaction.remove( conn );
				closeQuietly( conn );
			}
		}
	}
}
