/*
 * Holds one retrieved revision as a single-row FResultSet built from parallel lists of column
 * names and values. The constructor allocates one row, stores each value under its column name and
 * then sorts the column names. CreateQuery registers the set against a new RTTable that is given
 * the same docbase, and DumpAsTable renders the column headers and the one row as HTML.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftUtil;

import java.util.List;

public class RetrievedResultSet extends FResultSet
{
    /**
     * Docbase given at construction, applied again to the table built in CreateQuery.
     */
    private String m_sRrsDocBase = null;

    RetrievedResultSet(ftAppLogic app, List columnNames, String docBase, List columnValues, List uploadColumnNames)
    {
        super(app, columnNames.size(), docBase, uploadColumnNames);
        m_sRrsDocBase = docBase;
        allocStorage(1, columnNames.size());
        // Limit and row count are both 1 because only row 1 is ever filled.
        limit = 1;
        rowcount = 1;
        // The loop runs over the value list, so every value needs a name at the same index; names
        // past the end of the values are left unset.
        int count = columnValues.size();
        for (int j = 0; j < count; j++)
        {
            setValue((String) columnNames.get(j), 1, columnValues.get(j));
        }

        sortColumnNames(columnNames);
    }

    public void CreateQuery(ftAppLogic csApp, String queryName, String tableName)
    {
        RTTable anyTable = new RTTable(csApp, tableName);
        anyTable.setDocBase(m_sRrsDocBase);
        csApp.addQuery(queryName, this, anyTable, limit, anyTable.getKey());
    }

    /**
     * Any read error returns an empty string, so DumpAsTable can render a column that has no
     * value.
     */
    public String getStringValue(String colname)
    {
        try
        {
            return super.getStringValue(colname);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public String DumpAsTable()
    {
        FStringBuffer table = new FStringBuffer();
        table.append(ftHTML.gencomment());
        table.append(ftHTML.table(true));
        FStringBuffer row = new FStringBuffer();
        int i = getColCount();
        for (int j = 0; j < i; j++)
        {
            row.append(ftHTML.header(ftHTML.underlinethis(ftHTML.boldthis(getColName(j)))));
        }

        table.append(ftHTML.row(row.toString()));
        // The same buffer is reused, so it is cleared between the header row and the value row.
        row.setLength(0);
        for (int k = 0; k < i; k++)
        {
            row.append(ftHTML.column(getStringValue(getColName(k))));
        }

        table.append(ftHTML.row(ftUtil.safeString(row.toString())));
        table.append(ftHTML.endtable());
        return table.toString();
    }
}
