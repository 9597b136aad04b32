/*
 * A database table handle whose docbase can be replaced after construction, as
 * RetrievedResultSet.CreateQuery does.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;

public class RTTable extends ftDBTable
{

    RTTable(ftAppLogic app, String tableName)
    {
        super(app, tableName);
    }

    void setDocBase(String newDocBase)
    {
        docbase = newDocBase;
    }
}
