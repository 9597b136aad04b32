package com.fatwire.cs.core.buffering;

/**
 * The buffering engine could not be set up.
 */
public class BufferingException extends Exception
{
	public BufferingException( String sMessage, Throwable cause )
	{
		super( sMessage, cause );
	}
}
