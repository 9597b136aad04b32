package com.fatwire.cs.core.logging.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values that describe what the calling thread is working on, e.g. the client and page of a
 * request, for logging.
 */
public class LoggingContext
{
	private final ThreadLocal m_tValues = new ThreadLocal()
	{
		protected Object initialValue()
		{
			return new HashMap();
		}
	};

	LoggingContext()
	{
	}

	public void setValue( String sKey, Object value )
	{
		( ( Map )m_tValues.get() ).put( sKey, value );
	}

	public void remove( String sKey )
	{
		( ( Map )m_tValues.get() ).remove( sKey );
	}

	/**
	 * @return the calling thread's values, read-only
	 */
	public Map getContext()
	{
		return Collections.unmodifiableMap( ( Map )m_tValues.get() );
	}
}
