package com.fatwire.cs.core.logging;

/**
 * Deprecated log that wrote its entries at intervals (logging.interval). It now writes each
 * entry at once, as TraditionalLog does, and reads no interval.
 */
@Deprecated
public class AsyncLog extends TraditionalLog
{
	public AsyncLog( String name )
	{
		super( name );
	}
}
