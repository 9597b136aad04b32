/*
 * Presents a Map as a two-column table whose columns are named key and value, one row per map
 * entry. getValue reads the superclass's current row against an entry array captured when the list
 * is built.
 */
package COM.AldeNo.Util;

import java.util.HashMap;
import java.util.Map;

public class MapList
    extends AbstractList
{


    /**
     * Column indexes used as the switch labels in getValue; m_mLabel maps the column names to
     * them.
     */
    static private final int m_iKey   = 0;
    static private final int m_iValue = 1;


    /**
     * Shared by all instances; its key set is passed to the superclass as the column names.
     */
    static private final Map m_mLabel = new HashMap();


    private Object[] m_aObject;


    static
    {
        m_mLabel.put("key",   new Integer(m_iKey));
        m_mLabel.put("value", new Integer(m_iValue));
    }


    public MapList(final String sName,
                   final Map    oMap)
    {
        super(m_mLabel.keySet(),
              sName,
              oMap.size());
        // Captured once, so entries later added to or removed from the map are not seen; row order
        // is the map's iteration order.
        m_aObject = oMap.entrySet().toArray();
    }


    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return (super.clone());
    }


    @Override
    public void flush()
    {
        super.flush();
        // After this, getValue on any positive row hits a null array; the exception is swallowed
        // and null is returned.
        m_aObject = null;
    }


    @Override
    public String getValue(final String sColumn)
        throws NoSuchFieldException
    {
        String  result = null;
        Integer iLabel;

        // Any name other than "key" or "value" throws NoSuchFieldException, even when there is no
        // current row.
        if ((iLabel = (Integer)m_mLabel.get(sColumn)) == null)
        {
            throw (new NoSuchFieldException(sColumn));
        }
        // Any failure here, such as a row past the last entry, is swallowed and gives null.
        try
        {
            int   iIndex;

            // Rows count from 1: row 1 reads m_aObject[0]; row 0 or below gives null.
            if ((iIndex = currentRow()) > 0)
            {
                Map.Entry oEntry = (Map.Entry)m_aObject[iIndex -
                                                        1];
                Object    oObject;

                switch (iLabel.intValue())
                {
                    case m_iKey:
                    {
                        // A null key or value gives null rather than the string "null".
                        if ((oObject = oEntry.getKey()) != null)
                        {
                            result = oObject.toString();
                        }
                        break;
                    }
                    case m_iValue:
                    {
                        if ((oObject = oEntry.getValue()) != null)
                        {
                            result = oObject.toString();
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception exception)
        {
        }
        return (result);
    }


}
