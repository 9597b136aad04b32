/*
 * Implements the SQL call tag. The resolved QRYNAME is looked up through the owner's ftSQL to get
 * the stored query text and its default table, and both go to SQLTag's shared doexecute. A missing
 * query file records noSqlFile and returns before anything runs.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.CatalogManager.ftSQL;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

class callsql extends SQLTag {
    String qname;

    protected callsql(Element e) {
        super(e);
        name = "SQL call ";
        qname = getAtt("QRYNAME");
        eError(qname, "Query name/contenxt is invalid/missing: ");
        name += qname;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        BoolStatus bs = new BoolStatus(true);

        String eqry = app.doStandardReplace(qname, bs);
        String tbl = null;
        String qrydata = null;

        if (eqry != null) {
            try {
                // Any exception in this lookup, including a failed cast of getSQL() to ftSQL, is
                // rethrown as an FTRuntimeError that names the query.
                ftSQL sql = (ftSQL) owner.getSQL();

                if ((qrydata = sql.getSQLFile(eqry)) == null) {
                    app.setError(ftErrors.noSqlFile);
                    return true;
                }
                tbl = sql.getDefTable(eqry);
            }
            catch (Exception e) {
                throw new FTRuntimeError(formatmsg("SQL Element not found " + qname + " " + e.getMessage()));
            }
        }

        FTRuntimeError fes = null;

        // An FTRuntimeError from doexecute is held and then rethrown unchanged after the try
        // block.
        try {
            doexecute(app, owner, qrydata, tbl);
        }
        catch (FTRuntimeError fe) {
            fes = fe;
        }

        if (fes != null) {
            throw fes;
        }
        return true;
    }
}
