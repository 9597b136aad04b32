/*
 * An immutable command value that tells cache code to serve, to flush, or to flush everything.
 * Instances come only from the three factories or the shared unknown constant. Each one carries
 * the raw command string for error reporting.
 */
package COM.AldeNo.Common.RequestCaching;

/**
 *  This class represents the possible request cache commands: serve, flush and flush all.
 */
public class FTRequestCacheCommand
{
	private static final int m_nUnknown  = 0;
	private static final int m_nServe    = 1;
	private static final int m_nFlush    = 2;
	private static final int m_nFlushAll = 3;

	/**
	 * For this shared instance the stored string is a message prefix, not a command the caller
	 * supplied.
	 */
	public static final FTRequestCacheCommand unknown = new FTRequestCacheCommand(m_nUnknown, "Unknown argument:");

	private int m_nCommandType;
	private String m_strCommandString;

	public static final FTRequestCacheCommand serve(String cmd)
	{
		return new FTRequestCacheCommand(m_nServe, cmd);
	}
	public static final FTRequestCacheCommand flush(String cmd)
	{
		return new FTRequestCacheCommand(m_nFlush, cmd);
	}
	public static final FTRequestCacheCommand flushall(String cmd)
	{
		return new FTRequestCacheCommand(m_nFlushAll, cmd);
	}
	private FTRequestCacheCommand(int nCommand, String strCommand)
	{
		super();
		m_nCommandType   = nCommand;
		m_strCommandString = strCommand; //used to provide error string if unknown command
	}
	public boolean isFlush()
	{
		// This relies on the flush codes (2 and 3) ordering above serve (1), so it is true for
		// both flush and flush-all. Adding a code above 1 would make that code count as a flush.
		return (m_nCommandType > m_nServe);
	}
	public boolean isFlushAll()
	{
		return (m_nCommandType == m_nFlushAll);
	}
	public boolean isServe()
	{
		return (m_nCommandType == m_nServe);
	}
	public String getCommandString()
	{
		return m_strCommandString;
	}
}
