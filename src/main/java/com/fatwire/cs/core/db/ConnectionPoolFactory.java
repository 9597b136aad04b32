package com.fatwire.cs.core.db;

import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps one pool per data source name, and the pool that each thread works with.
 */
public final class ConnectionPoolFactory
{
	private static final Map m_hNamed = new Hashtable();

	private static final ThreadLocal m_tPool = new ThreadLocal();

	private ConnectionPoolFactory()
	{
	}

	/**
	 * @return the pool stored under the data source name, or null
	 */
	public static ConnectionPool getNamedConnectionPool( String sName )
	{
		return null == sName ? null : ( ConnectionPool )m_hNamed.get( sName );
	}

	public static void setNamedConnectionPool( String sName, ConnectionPool pool )
	{
		m_hNamed.put( sName, pool );
	}

	/**
	 * Makes pool the one that getConnectionPool returns on the calling thread.
	 */
	public static void registerPoolForThread( ConnectionPool pool )
	{
		m_tPool.set( pool );
	}

	/**
	 * @return the pool registered for the calling thread, or null
	 */
	public static ConnectionPool getConnectionPool()
	{
		return ( ConnectionPool )m_tPool.get();
	}

	/**
	 * Registers the pool of the named data source for the calling thread, for threads that were
	 * not started by a request. Nothing changes while no pool has that name yet.
	 */
	public static void ensurePoolForThisThread( String sName )
	{
		final ConnectionPool pool = getNamedConnectionPool( sName );
		if( null != pool )
			registerPoolForThread( pool );
	}
}
