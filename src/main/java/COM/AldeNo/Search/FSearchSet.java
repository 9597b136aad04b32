/*
 * Builds a table of search hits on top of FSet. The constructor creates the ENTRY, DETAIL, DATE
 * and RELEVANCE columns, sorts the column names and allocates storage. Each addBasicSearchResult
 * call then writes one row at the current rowcount and advances it, and addColumn appends further
 * columns.
 */
package COM.AldeNo.Search;

import COM.AldeNo.Common.FSet;
import COM.AldeNo.Interfaces.Utilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FSearchSet extends FSet {
	private final Log log = LogFactory.getLog("com.fatwire.logging.cs");
    protected boolean m_debug = false;
 
    protected static String m_sColEntry = "ENTRY";
    protected static String m_sColDetails = "DETAIL";
    protected static String m_sColDate = "DATE";
    protected static String m_sColRelevance = "RELEVANCE";

    public FSearchSet() {
        super();

        //add the column headers
        appendColumn(m_sColEntry);
        appendColumn(m_sColDetails);
        appendColumn(m_sColDate);
        appendColumn(m_sColRelevance);
        sortColumnNames(colnames);
        // Reserves 20 rows, with the column count read from colnames after all four appends.
        allocStorage(20,colnames.size());
    }

    public int numRows() {
        return getRowCount();
    }

    public boolean addColumn(String sColumnName) {
        if (Utilities.goodString(sColumnName)) {
            appendColumn(sColumnName);
            sortColumnNames(colnames);
            return true;
        } return false;
    }

    public void addBasicSearchResult(String sEntry, String sEntryDetails,
             String sDate, String sRelevence) {

        if (m_debug) log.debug("addBasicSearchResult for " + sEntry);
        addStringData(rowcount,m_sColEntry,sEntry);
        // Details and date are written only when goodString accepts them, otherwise those cells
        // stay unset; entry and relevance are always written.
        if (Utilities.goodString(sEntryDetails)) 
            addStringData(rowcount,m_sColDetails,sEntryDetails);
        if (Utilities.goodString(sDate)) 
            addStringData(rowcount,m_sColDate,sDate);
        addStringData(rowcount,m_sColRelevance,sRelevence);

        rowcount++;
    }

    protected boolean addStringData(int nRow, String sColumnName,String sData) {
        boolean result = true;
        // Rows are passed to setValue as nRow+1, so rowcount 0 lands at setValue row 1; with no
        // columns nothing is written and false is returned.
        if (getColCount() > 0)   // if there is something
            setValue (sColumnName,nRow+1,sData); // set the data value
        else
            result = false;

        return result;
    }
}
