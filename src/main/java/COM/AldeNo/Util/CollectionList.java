/*
 * Shows a collection of String arrays as a named AbstractList. Each element is one row, and each
 * label's position in the list gives its index into the row arrays. getValue finds that index
 * through the label map and reads it from the current row.
 */
package COM.AldeNo.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;

public class CollectionList extends AbstractList
{
	private Object[] m_aObject;
	private final Map      m_mLabel;

	public CollectionList(String sName, List oList, Collection oCollection)
	{
		// The row count is fixed from the collection size at construction.
		super(oList, sName, oCollection.size());
		m_aObject = oCollection.toArray();
		m_mLabel = new HashMap();
		for (int i = 0; i < oList.size(); i++)
		{
			// When labels repeat, the last position wins.
			m_mLabel.put(oList.get(i), new Integer(i));
		}
	}

	public Object clone()
	throws CloneNotSupportedException
	{
		return(super.clone());
	}

    @Override
	public void flush()
	{
		super.flush();
		m_aObject = null;
	}

	public String getValue(String sName)
	throws NoSuchFieldException
	{
		String   result = null;
		Integer  iLabel;

		if ((iLabel = (Integer) m_mLabel.get(sName)) == null)
		{
			throw new NoSuchFieldException(sName);
		}
		try
		{
			int iIndex;

			// currentRow is 1-based and returns 0 for an empty list, so with no row the result
			// stays null.
			if ((iIndex = currentRow()) > 0)
			{
				String[] asValue;

				asValue = (String[]) m_aObject[iIndex - 1];
				// A row shorter than the label list gives null for the missing columns. For
				// example, label index 3 on a 2-element row gives null.
				if (iLabel.intValue() < asValue.length)
				{
					result = asValue[iLabel.intValue()];
				}
			}
		}
        catch(Exception exception)
        {
            // Other failures, such as a flushed list or an element that is not a String[], are
            // logged and give null.
            LogFactory.getLog("com.fatwire.logging.cs")
                      .error("Exception getting a value for column "+sName+" from list "+getName(),exception);
        }
		return(result);
	}
}
