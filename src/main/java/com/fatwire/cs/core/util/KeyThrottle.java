package com.fatwire.cs.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs work for one key at a time: a thread that asks for a key whose work is running waits for
 * it to finish, so that, for example, a page is generated once while other requests for it wait
 * and then find it cached. Work for different keys runs side by side.
 */
public final class KeyThrottle
{
	/**
	 * The work to run for a key.
	 */
	public interface Function
	{
		void doWork() throws Exception;
	}

	/** The lock of each key in use, with its count of threads running or waiting. */
	private final Map m_mLocks = new HashMap();

	/**
	 * Runs f once no other work for key is running.
	 *
	 * @throws Exception whatever f throws
	 */
	public void execute( Object key, Function f ) throws Exception
	{
		int[] lock;
		synchronized( m_mLocks )
		{
			if( null == ( lock = ( int[] )m_mLocks.get( key ) ) )
				m_mLocks.put( key, lock = new int[1] );
			lock[0]++;
		}
		try
		{
			synchronized( lock )
			{
				f.doWork();
			}
		}
		finally
		{
			synchronized( m_mLocks )
			{
				if( --lock[0] == 0 )
					m_mLocks.remove( key );
			}
		}
	}
}
