/*
 * Writes each formatted log entry to standard output, followed by the stack trace of the exception
 * logged with it, if any.
 */
package com.fatwire.cs.core.logging;

/**
 * A log that writes to standard output.
 */
public class StandardLog extends AbstractLog
{
	public StandardLog( String name )
	{
		super( name );
	}

	protected void write( String formattedLogMessage, Throwable t )
	{
		// Holding the stream's lock keeps an entry and its stack trace together when other threads
		// log at the same time.
		synchronized( System.out )
		{
			System.out.print( formattedLogMessage );
			if( null != t )
				t.printStackTrace( System.out );
		}
	}
}
