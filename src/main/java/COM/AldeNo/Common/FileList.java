/*
 * Presents a list of path strings as a list with NAME, DIR, SIZE and FULLNAME columns. Row n of
 * the inherited cursor reads element n-1, and each value is taken from the file system when it is
 * read.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Util.AbstractList;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FileList: exposes name, folder flag, full path and size of each file in a list.
 */
public class FileList
	extends AbstractList
{
	private static final int m_iFolder = 0;
	private static final int m_iName = 1;
	private static final int m_iPath = 2;
	private static final int m_iSize = 3;
	/**
	 * Maps each column label to an index; its key set is also handed to the superclass as the
	 * column names.
	 */
	private static final Map m_mLabel;

	private final List m_oList;


	static
	{
		m_mLabel = new HashMap();
		m_mLabel.put("NAME", new Integer(m_iName));
		m_mLabel.put("DIR", new Integer(m_iFolder));
		m_mLabel.put("SIZE", new Integer(m_iSize));
		m_mLabel.put("FULLNAME", new Integer(m_iPath));
	}


	public FileList(String sName, List oList)
	{
		super(m_mLabel.keySet(), sName, oList.size());
		m_oList = oList;
	}


	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}


	public String getValue(String sColumn)
		throws NoSuchFieldException
	{
		String result = null;

		Integer iLabel;
		if ((iLabel = (Integer)m_mLabel.get(sColumn)) == null)
		{
			throw new NoSuchFieldException(sColumn);
		}

		try
		{
			int iIndex;
			String sFile;
			// Rows are 1-based, so row 1 reads element 0. A row of 0 or less, a null element, or
			// any exception while reading leaves the result null. DIR gives "true" or "false", and
			// SIZE gives File.length in bytes.
			if ((iIndex = currentRow()) > 0
				&& (sFile = (String)m_oList.get(iIndex - 1)) != null)
			{
				File oFile = new File(sFile);

				switch (iLabel.intValue())
                {
                    case m_iFolder:
                        result = new Boolean(oFile.isDirectory()).toString();
                        break;
                    case m_iName:
                        result = oFile.getName();
                        break;
                    case m_iPath:
                        result = oFile.getAbsolutePath();
                        break;
                    case m_iSize:
                        result = Long.toString(oFile.length());
                        break;
                }
			}
		    }
        catch (Exception exception)
        {
        }
        
		return result;
	}


	public final boolean stringInList(String sItem)
	{
		// Matches the item after ftUtil.osSafeSpec, with ftUtil.osIgnoreFileCase() passed as the
		// case flag.
		return ftUtil.ItemInList(ftUtil.osSafeSpec(sItem), m_oList,
                                 ftUtil.osIgnoreFileCase());
	}
}
