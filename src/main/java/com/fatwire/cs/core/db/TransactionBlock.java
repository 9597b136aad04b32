package com.fatwire.cs.core.db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Units of work that commit or roll back together. execute runs the units in the order they were
 * added; the database work they do through a DataSourceBackedPool shares one connection per pool.
 * If every unit returns, the transaction commits; if one throws, it rolls back and the exception
 * goes on to the caller. A block executed while another runs on the same thread joins that
 * block's transaction: the outermost block commits or rolls back for all of them, and an abort in
 * a nested block rolls the whole transaction back. After the end, the callbacks registered for
 * POST_COMMIT or POST_ROLLBACK run, outside any transaction.
 */
public class TransactionBlock
{
	/**
	 * Where parameters and callbacks are kept.
	 */
	public enum Scope
	{
		/** The whole transaction: the outermost block and all blocks nested in it. */
		GLOBAL
	}

	private static final Log log = LogFactory.getLog( "com.fatwire.logging.cs.db" );

	private static final ThreadLocal m_tCurrent = new ThreadLocal();

	private final List m_lUnits = new ArrayList();

	/** The outermost block of the transaction this block runs in. */
	private TransactionBlock m_oRoot = null == current() ? this : current().m_oRoot;

	// Kept on the outermost block only.
	private final Map m_mParams = new HashMap();
	private final Map m_mCallbacks = new HashMap();
	private final Map m_mConnections = new LinkedHashMap();
	private boolean m_bRollbackOnly = false;

	TransactionBlock()
	{
	}

	static TransactionBlock current()
	{
		return ( TransactionBlock )m_tCurrent.get();
	}

	public void add( TransactionUnit unit )
	{
		m_lUnits.add( unit );
	}

	/**
	 * Runs the units. The outermost block then commits, or rolls back if a unit or nested block
	 * aborted.
	 *
	 * @throws TransactionAbortException the one a unit threw, or when the transaction could not
	 *         commit
	 */
	public void execute() throws TransactionAbortException
	{
		final TransactionBlock outer = current();
		m_oRoot = null == outer ? this : outer.m_oRoot;
		m_tCurrent.set( this );
		boolean bDone = false;
		try
		{
			for( Iterator it = m_lUnits.iterator(); it.hasNext(); )
				( ( TransactionUnit )it.next() ).execute();
			bDone = true;
		}
		finally
		{
			m_tCurrent.set( outer );
			if( ! bDone )
			{
				m_oRoot.m_bRollbackOnly = true;
				if( null == outer )
					end();
			}
		}

		if( null == outer )
		{
			final TransactionAbortException failure = end();
			if( null != failure )
				throw failure;
		}
	}

	public void registerCallback( TransactionEvent event, TransactionCallback callback, Scope scope )
	{
		final Map callbacks = m_oRoot.m_mCallbacks;
		List l = ( List )callbacks.get( event );
		if( null == l )
			callbacks.put( event, l = new ArrayList() );
		l.add( callback );
	}

	public Object getParam( String sName, Scope scope )
	{
		return m_oRoot.m_mParams.get( sName );
	}

	public void setParam( String sName, Object value, Scope scope )
	{
		m_oRoot.m_mParams.put( sName, value );
	}

	void setRollbackOnly()
	{
		m_oRoot.m_bRollbackOnly = true;
	}

	/**
	 * @return the transaction's connection record for pool, made on first use
	 */
	DataSourceBackedPool.TxConnection connectionFor( ConnectionPool pool )
	{
		final Map conns = m_oRoot.m_mConnections;
		DataSourceBackedPool.TxConnection tx = ( DataSourceBackedPool.TxConnection )conns.get( pool );
		if( null == tx )
			conns.put( pool, tx = new DataSourceBackedPool.TxConnection( m_oRoot ) );
		return tx;
	}

	/**
	 * Commits each connection of the transaction, or rolls them back, hands them back and runs the
	 * callbacks of the outcome.
	 *
	 * @return null when the transaction committed
	 */
	private TransactionAbortException end()
	{
		TransactionAbortException failure =
			m_bRollbackOnly ? new TransactionAbortException( "The transaction was aborted and rolled back" ) : null;
		for( Iterator it = m_mConnections.values().iterator(); it.hasNext(); )
		{
			final DataSourceBackedPool.TxConnection tx = ( DataSourceBackedPool.TxConnection )it.next();
			if( null != tx.conn )
			{
				try
				{
					if( null == failure )
						tx.conn.commit();
					else
						tx.conn.rollback();
				}
				catch( SQLException e )
				{
					log.error( "Exception ending a transaction", e );
					if( null == failure )
					{
						failure = new TransactionAbortException( e );
						try
						{
							tx.conn.rollback();
						}
						catch( SQLException e2 )
						{
							log.error( "Exception rolling back a transaction", e2 );
						}
					}
				}
			}
			tx.end();
		}
		m_mConnections.clear();

		final List callbacks = ( List )m_mCallbacks.remove( null == failure ? TransactionEvent.POST_COMMIT : TransactionEvent.POST_ROLLBACK );
		m_mCallbacks.clear();
		if( null != callbacks )
		{
			for( Iterator it = callbacks.iterator(); it.hasNext(); )
			{
				try
				{
					( ( TransactionCallback )it.next() ).execute();
				}
				catch( Exception e )
				{
					log.error( "Exception in a transaction callback", e );
				}
			}
		}
		return failure;
	}
}
