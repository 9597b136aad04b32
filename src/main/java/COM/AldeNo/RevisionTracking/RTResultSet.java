/*
 * Wraps a tracker-table query result as an FResultSet and exposes each tracker column of the
 * current row through its own getter. The constructor hands the raw database result to the base
 * class together with a row limit, then releases it, so later reads go through the base class. Two
 * column values are adjusted as they are read. DumpAsTable steps through the rows with setRow and
 * renders them as HTML, and CreateQuery registers the set with the application under a query name.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftUtil;

public class RTResultSet extends FResultSet
{
    /**
     * Kept so that CreateQuery can pass the tracker table, with its name column as the key, to
     * addQuery.
     */
    final TrackerTable m_TrackerTable;

    RTResultSet(ftAppLogic app, IDBResult rs, int ai_Limit, TrackerTable tracker)
    {
        super(app, rs, true, ai_Limit, tracker);
        m_TrackerTable = tracker;
        // A null result is allowed; only a non-null result is released, and only after the base
        // constructor has run with it.
        if (rs != null)
        {
            rs.Release();
        }
    }

    public String getStringValue(String colname) throws Exception
    {
        String value = super.getStringValue(colname);
        // Version dates pass through ftUtil.safeString, and a locker of "DefaultReader" is
        // reported as an empty string, so that account never shows as a locker.
        if (TrackerTable.versiondate().equals(colname))
        {
            value = ftUtil.safeString(value);
        }
        else if (TrackerTable.lockedby().equals(colname) && "DefaultReader".equals(value))
        {
            value = "";
        }
        return value;
    }

    /**
     * Each getter reads one column of the current row, and any exception becomes an empty string
     * instead of propagating, so callers such as DumpAsTable never have to catch.
     */
    String GetName()
    {
        try
        {
            return getStringValue(TrackerTable.name());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    String GetAsset()
    {
        try
        {
            return getStringValue(TrackerTable.asset());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    String GetVersionDate()
    {
        try
        {
            return getStringValue(TrackerTable.versiondate());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    String GetVersionNum()
    {
        try
        {
            return getStringValue(TrackerTable.versionnum());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    String GetLocker()
    {
        try
        {
            return getStringValue(TrackerTable.lockedby());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    String GetCreator()
    {
        try
        {
            return getStringValue(TrackerTable.createdby());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    String GetAnnotation()
    {
        try
        {
            return getStringValue(TrackerTable.annotation());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public void CreateQuery(ftAppLogic csApp, String queryName)
    {
        // The limit inherited from FResultSet is passed along, so the registered query keeps the
        // row limit given to the constructor.
        csApp.addQuery(queryName, this, m_TrackerTable, limit, TrackerTable.name());
    }

    public String DumpAsTable()
    {
        FStringBuffer table = new FStringBuffer();
        table.append(ftHTML.gencomment());
        table.append(ftHTML.table(true));
        FStringBuffer row = new FStringBuffer();
        row.append(ftHTML.header(ftHTML.underlinethis(ftHTML.boldthis(TrackerTable.asset()))));
        row.append(ftHTML.header(ftHTML.underlinethis(ftHTML.boldthis(TrackerTable.versionnum()))));
        row.append(ftHTML.header(ftHTML.underlinethis(ftHTML.boldthis(TrackerTable.versiondate()))));
        row.append(ftHTML.header(ftHTML.underlinethis(ftHTML.boldthis(TrackerTable.lockedby()))));
        row.append(ftHTML.header(ftHTML.underlinethis(ftHTML.boldthis(TrackerTable.createdby()))));
        row.append(ftHTML.header(ftHTML.underlinethis(ftHTML.boldthis(TrackerTable.annotation()))));
        table.append(ftHTML.row(row.toString()));
        // Rows are numbered from 1 and the loop stops at the first index setRow rejects, so an
        // empty result yields a table with only the header row.
        for (int i = 1; setRow(i); i++)
        {
            row.setLength(0);
            row.append(ftHTML.column(GetAsset()));
            row.append(ftHTML.column(GetVersionNum()));
            row.append(ftHTML.column(GetVersionDate()));
            row.append(ftHTML.column(GetLocker()));
            row.append(ftHTML.column(GetCreator()));
            row.append(ftHTML.column(GetAnnotation()));
            // Each data row's cell markup goes through safeString before it is wrapped in a row;
            // the header row does not.
            table.append(ftHTML.row(ftUtil.safeString(row.toString())));
        }

        table.append(ftHTML.endtable());
        return table.toString();
    }

}
