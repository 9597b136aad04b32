/*
 * Implements the SQL exec tag. It passes the SQL attribute text and an optional TABLE to SQLTag's
 * shared doexecute.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class execsql extends SQLTag {
    String qry;
    String table;

    protected execsql(Element e) {
        super(e);
        name = "SQL exec ";
        qry = getAtt("SQL");
        eError(qry, "Query name/contenxt is invalid/missing: ");
        if (OK) {
            table = getAtt("TABLE");
            // An empty TABLE is turned into null so that execute skips replacement and passes null
            // on.
            if (ftUtil.emptyString(table)) {
                table = null;
            }
        }
        name += qry;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        BoolStatus bs = new BoolStatus();

        String tables = null;
        if (table != null) {
            tables = app.doStandardReplace(table, bs);
        }
        // The SQL text is passed as written, with no standard replacement; only TABLE is resolved
        // here.
        doexecute(app, owner, qry, tables);
        return true;
    }
}
