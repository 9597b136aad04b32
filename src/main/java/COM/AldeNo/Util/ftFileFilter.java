package COM.AldeNo.Util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one of the given extensions,
 * in any case.
 */
public class ftFileFilter extends FileFilter
{
	private final String[] m_asExtensions;
	private final String m_sDescription;

	public ftFileFilter(String sExtension, String sDescription)
	{
		this(new String[] { sExtension }, sDescription);
	}

	public ftFileFilter(String[] asExtensions, String sDescription)
	{
		m_asExtensions = asExtensions;
		m_sDescription = sDescription;
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String sName = f.getName().toLowerCase();
		for (int i = 0; i < m_asExtensions.length; i++)
		{
			if (sName.endsWith("." + m_asExtensions[i].toLowerCase()))
				return true;
		}
		return false;
	}

	public String getDescription()
	{
		return m_sDescription;
	}
}
