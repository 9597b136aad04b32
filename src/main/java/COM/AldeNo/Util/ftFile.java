/*
 * Holds a file's bytes in memory together with the modification time seen when they were loaded.
 * Callers test changed() and call reread() when the file on disk has moved on.
 */
package COM.AldeNo.Util;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ftFile
{
	private final Log log = LogFactory.getLog("com.fatwire.logging.cs");

	private final File m_oFile;
	private byte m_abData[];
	private long m_lModified;

	/**
	 * Loads the bytes at once; a failed read is logged, not thrown, and getBytes() then returns
	 * null.
	 */
	public ftFile(String sFile)
	{
		m_oFile = new File(sFile);
		try
		{
			reread();
		}
		catch (Exception e)
		{
			log.error("Can't verify file in ftFile!", e);
		}
	}

	/**
	 * Treats the given bytes as the file's contents and stamps them with the file's current time,
	 * so changed() stays false until the file is modified again.
	 */
	public ftFile(String sFile, byte abData[])
	{
		m_oFile = new File(sFile);
		m_abData = abData;
		try
		{
			m_lModified = m_oFile.lastModified();
		}
		catch (Exception e)
		{
			log.error("Can't verify file in ftFile!", e);
		}
	}

	public final String getString()
	{
		String result = null;
		if (m_abData != null)
			result = new String(m_abData);
		return result;
	}

	public final String getString(String sEncoding)
			throws Exception
	{
		String result = null;
		if (m_abData != null)
			if (sEncoding != null)
				result = new String(m_abData, sEncoding);
			else
				result = new String(m_abData);
		return result;
	}

	public final byte[] getBytes()
	{
		return m_abData;
	}

	/**
	 * Any failure to read the time counts as a change, so the caller reloads.
	 */
	public final boolean changed()
	{
		try
		{
			return m_lModified != m_oFile.lastModified();
		}
		catch (Exception e)
		{
			log.error("Can't see file in ftFile!", e);
		}
		return true;
	}

	public final void reread()
	{
		try
		{
			long lModified = m_oFile.lastModified();
			m_abData = ftUtil.readByteFile(m_oFile.getPath());
			// readByteFile returns null when it fails. The old time is then kept for a file that
			// exists, so changed() stays true and the read is tried again.
			if (m_abData != null || lModified == 0)
				m_lModified = lModified;
		}
		catch (Exception e)
		{
			log.error("Can't read file in ftFile!", e);
		}
	}
}
