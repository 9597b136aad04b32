package com.fatwire.cs.core.buffering;

/**
 * Finds the buffering engine of this process: an IBufferingManager whose class is named by the
 * system property cs.bufferingmanager. Without that property no engine runs.
 */
public class BufferingFactory
{
	public static final String MANAGER_PROPERTY = "cs.bufferingmanager";

	/** One engine per process, made on first use. */
	private static IBufferingManager m_oManager;

	/**
	 * @return the engine, or null when none is configured
	 * @throws BufferingException when the configured class cannot be made into an engine
	 */
	public IBufferingManager getBufferingManager() throws BufferingException
	{
		final String sClass = System.getProperty( MANAGER_PROPERTY );
		if( null == sClass || sClass.trim().length() == 0 )
			return null;
		synchronized( BufferingFactory.class )
		{
			if( null == m_oManager )
			{
				try
				{
					m_oManager = ( IBufferingManager )Class.forName( sClass.trim() ).getDeclaredConstructor().newInstance();
				}
				catch( Exception e )
				{
					throw new BufferingException( "Cannot create buffering manager " + sClass, e );
				}
			}
			return m_oManager;
		}
	}
}
