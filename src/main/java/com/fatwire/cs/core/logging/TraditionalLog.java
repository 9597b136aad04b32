package com.fatwire.cs.core.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.LogConfigurationException;

/**
 * The server's log file, set up by the log factory's attributes (commons-logging.properties):
 * <ul>
 * <li>logging.file: the path of the log file; required.</li>
 * <li>logging.maxlogsize: the size in bytes at which the file is rolled, or deleted when not
 * rolling; -1 lets it grow. Default 10485760.</li>
 * <li>logging.roll: how many rolled files to keep, as file.1 (the newest) to file.N; 0 does not
 * roll. Default 0.</li>
 * <li>logging.per-client-log: true keeps a file for each client address: while a thread has a
 * client identifier, its entries go to that client's file instead.</li>
 * </ul>
 */
public class TraditionalLog extends AbstractLog
{
	/** Serialises writes and rolls of all log files. */
	private static final Object m_oLock = new Object();

	/** The client identifier of each request thread. */
	private static final ThreadLocal m_tClient = new ThreadLocal();

	private final String m_sFile;
	private final long m_lMaxSize;
	private final int m_iRoll;
	private final boolean m_bPerClient;

	public TraditionalLog( String name ) throws LogConfigurationException
	{
		super( name );
		m_sFile = attribute( "logging.file" );
		if( null == m_sFile || m_sFile.length() == 0 )
			throw new LogConfigurationException( "logging.file must give the path of the log file" );
		try
		{
			final String sMax = attribute( "logging.maxlogsize" );
			m_lMaxSize = null == sMax || sMax.length() == 0 ? 10485760L : Long.parseLong( sMax );
			final String sRoll = attribute( "logging.roll" );
			m_iRoll = null == sRoll || sRoll.length() == 0 ? 0 : Integer.parseInt( sRoll );
		}
		catch( NumberFormatException e )
		{
			throw new LogConfigurationException( "logging.maxlogsize and logging.roll must be numbers", e );
		}
		m_bPerClient = "true".equalsIgnoreCase( attribute( "logging.per-client-log" ) );
	}

	public boolean perClientLog()
	{
		return m_bPerClient;
	}

	/**
	 * Sends the calling thread's entries to the file of this client, when logs are per client.
	 */
	public void setClientIdentifier( String sClient )
	{
		m_tClient.set( sClient );
	}

	public void clearClientIdentifier()
	{
		m_tClient.remove();
	}

	/**
	 * @return the file the calling thread writes to: logging.file, or with per-client logs and a
	 *         client identifier set, that name with the client before its extension, e.g.
	 *         cs.10.0.0.1.log for cs.log
	 */
	public String getCurrentLogFilePath()
	{
		final String sClient = ( String )m_tClient.get();
		if( ! m_bPerClient || null == sClient )
			return m_sFile;
		final String sTag = "." + sClient.replaceAll( "[^A-Za-z0-9.-]", "_" );
		final int dot = m_sFile.lastIndexOf( '.' );
		return dot > m_sFile.lastIndexOf( File.separatorChar ) ? m_sFile.substring( 0, dot ) + sTag + m_sFile.substring( dot ) : m_sFile + sTag;
	}

	protected void write( String formattedLogMessage, Throwable t )
	{
		String s = formattedLogMessage;
		if( null != t )
		{
			final StringWriter sw = new StringWriter();
			t.printStackTrace( new PrintWriter( sw, true ) );
			s += sw;
		}
		final byte[] bytes = s.getBytes( StandardCharsets.UTF_8 );
		final File f = new File( getCurrentLogFilePath() );
		synchronized( m_oLock )
		{
			try
			{
				if( m_lMaxSize >= 0 && f.length() > 0 && f.length() + bytes.length > m_lMaxSize )
					roll( f );
				if( null != f.getParentFile() )
					f.getParentFile().mkdirs();
				final OutputStream out = new FileOutputStream( f, true );
				try
				{
					out.write( bytes );
				}
				finally
				{
					out.close();
				}
			}
			catch( IOException e )
			{
				// the log cannot report its own failure
				System.err.println( "Cannot write log file " + f + ": " + e );
			}
		}
	}

	private void roll( File f )
	{
		if( m_iRoll <= 0 )
		{
			f.delete();
			return;
		}
		final String path = f.getPath();
		new File( path + "." + m_iRoll ).delete();
		for( int i = m_iRoll - 1; i >= 1; i-- )
			new File( path + "." + i ).renameTo( new File( path + "." + ( i + 1 ) ) );
		f.renameTo( new File( path + ".1" ) );
	}
}
