package com.fatwire.cs.core.logging.context;

/**
 * Gives the logging context of the process.
 */
public final class LoggingContextFactory
{
	private static final LoggingContext m_oContext = new LoggingContext();

	private LoggingContextFactory()
	{
	}

	public static LoggingContext getLoggingContext()
	{
		return m_oContext;
	}
}
