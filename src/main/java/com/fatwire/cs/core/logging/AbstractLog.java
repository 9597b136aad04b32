package com.fatwire.cs.core.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the server's commons-logging logs. The severity of a log comes from the log factory's
 * attribute of the same name (commons-logging.properties), e.g.
 * com.fatwire.logging.cs.db=DEBUG; a log without one takes that of the nearest parent name, and
 * INFO when none is set. Each entry is formatted as "[time][LEVEL][name] message" and a line
 * break, and handed to write. The time is left out when the attribute logging.timestamp is
 * false; logging.format gives its SimpleDateFormat pattern.
 */
public abstract class AbstractLog implements Log
{
	private static final String[] LEVELS = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };
	private static final int TRACE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4, FATAL = 5;

	private static final String NL = System.getProperty( "line.separator" );

	private final String m_sName;
	private final int m_iLevel;
	private final SimpleDateFormat m_oFormat;

	public AbstractLog( String name )
	{
		m_sName = name;
		m_iLevel = level( name );
		if( ! "false".equalsIgnoreCase( attribute( "logging.timestamp" ) ) )
		{
			final String sFormat = attribute( "logging.format" );
			m_oFormat = null == sFormat || sFormat.length() == 0 ? new SimpleDateFormat() : new SimpleDateFormat( sFormat );
		}
		else
			m_oFormat = null;
	}

	/**
	 * @return the log factory's attribute as text, or null
	 */
	protected static String attribute( String sName )
	{
		final Object value = LogFactory.getFactory().getAttribute( sName );
		return null == value ? null : value.toString().trim();
	}

	private static int level( String name )
	{
		for( String n = name; null != n; n = n.lastIndexOf( '.' ) > 0 ? n.substring( 0, n.lastIndexOf( '.' ) ) : null )
		{
			final String sLevel = attribute( n );
			for( int i = 0; null != sLevel && i < LEVELS.length; i++ )
			{
				if( LEVELS[i].equalsIgnoreCase( sLevel ) )
					return i;
			}
		}
		return INFO;
	}

	/**
	 * Writes one formatted entry.
	 *
	 * @param formattedLogMessage the entry, ending with a line break
	 * @param t the exception logged with it, or null
	 */
	protected abstract void write( String formattedLogMessage, Throwable t );

	private void log( int iLevel, Object o, Throwable t )
	{
		if( iLevel < m_iLevel )
			return;
		final StringBuilder sb = new StringBuilder();
		if( null != m_oFormat )
		{
			synchronized( m_oFormat )
			{
				sb.append( '[' ).append( m_oFormat.format( new Date() ) ).append( ']' );
			}
		}
		sb.append( '[' ).append( LEVELS[iLevel] ).append( "][" ).append( m_sName ).append( "] " ).append( o ).append( NL );
		write( sb.toString(), t );
	}

	public boolean isTraceEnabled() { return m_iLevel <= TRACE; }
	public boolean isDebugEnabled() { return m_iLevel <= DEBUG; }
	public boolean isInfoEnabled() { return m_iLevel <= INFO; }
	public boolean isWarnEnabled() { return m_iLevel <= WARN; }
	public boolean isErrorEnabled() { return m_iLevel <= ERROR; }
	public boolean isFatalEnabled() { return m_iLevel <= FATAL; }

	public void trace( Object o ) { trace( o, null ); }
	public void debug( Object o ) { debug( o, null ); }
	public void info( Object o ) { info( o, null ); }
	public void warn( Object o ) { warn( o, null ); }
	public void error( Object o ) { error( o, null ); }
	public void fatal( Object o ) { fatal( o, null ); }

	public void trace( Object o, Throwable t ) { log( TRACE, o, t ); }
	public void debug( Object o, Throwable t ) { log( DEBUG, o, t ); }
	public void info( Object o, Throwable t ) { log( INFO, o, t ); }
	public void warn( Object o, Throwable t ) { log( WARN, o, t ); }
	public void error( Object o, Throwable t ) { log( ERROR, o, t ); }
	public void fatal( Object o, Throwable t ) { log( FATAL, o, t ); }
}
