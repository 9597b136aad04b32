package COM.AldeNo.Common;

import COM.AldeNo.Util.AbstractList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Exposes a list of strings as a one-column result whose only column is "ITEM"; the row count is
 * taken from the list size at construction.
 */
public class StringList
    extends AbstractList {

    // ------------------------------------------------------------------------
    // Constraints
    // ------------------------------------------------------------------------
    static private final Collection m_oCollection;

    static {
        m_oCollection = new ArrayList(1);
        m_oCollection.add("ITEM");
    }

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------
    private final List m_oList;

    // ------------------------------------------------------------------------
    /** Constructor
     *  @param sName The name of the list.
     *  @param oList The strings held by the list.
     */
    public StringList(String sName, List oList) {
        super(m_oCollection, sName, oList.size());
        m_oList = oList;
    }

    // ------------------------------------------------------------------------
    /** Clones the Object.
     *  @return Either a clone of the object or an exception.
     */
    public Object clone()
        throws CloneNotSupportedException {
        return super.clone();
    }

    // ------------------------------------------------------------------------
    /** Returns the value of an entry in this list.
     *  @param sColumn Name of the column. This list has a single column,
     *         <Name>ITEM</Name>.
     *  @return The value, or <Code>null</Code> if there is no current row.
     */
    public String getValue(String sColumn)
        throws NoSuchFieldException {
        String result;
        int iIndex;
        result = null;
        // Matching uses equals, so the name must be exactly "ITEM"; any other name, including
        // null, throws NoSuchFieldException.
        if (!m_oCollection.contains(sColumn)) {
            throw new NoSuchFieldException(sColumn);
        }
        // Any failure while reading, such as a row past the end of the list or a non-String
        // element, is swallowed and yields null.
        try {
            // Rows are 1-based: row 1 reads list index 0, and a current row of 0 or less means
            // there is none and returns null.
            if ((iIndex = currentRow()) > 0) {
                result = (String) m_oList.get(iIndex-1);
            }
        }
        catch (Exception exception) {
        }
        return result;
    }

    // ------------------------------------------------------------------------
    /** Returns a boolean indicating whether the list contains the specified
     *  value.
     *  @param sItem The string the caller desires to test for.
     *  @return Either <Code>true</Code> or <Code>false</Code>.
     */
    public final boolean stringInList(String sItem) {
        return m_oList.contains(sItem);
    }

}
