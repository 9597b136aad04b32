package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.FileList;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;

/**
 * FileListTag xmlTag class implementation
 */
class FileListTag extends xmlTag
{
    String lname; // name of list
    String path;

    String filter = null; // filter name, e.g., "*.*"
    String recurse = null; // recurse filter down tree
    String limit = null; // limit number returned

    // -------------------------------------------------
    // constructor
    // -------------------------------------------------

    public
    FileListTag(com.ms.xml.om.Element e)
    {
        super(e);
        lname = getAtt("NAME");
        // NAME and PATH are required; eError reports a missing value.
        eError(lname, "List name is invalid/missing: ");

        path = getAtt("PATH");
        eError(path, "Invalid path specified: ");

        // check any other parameters
        // assign to public variables

        filter = getAtt("FILTER");
        // RECURSIVE and LIMIT go through safeString; FILTER stays null so execute can apply its
        // default.
        recurse = ftUtil.safeString(getAtt("RECURSIVE"));
        limit = ftUtil.safeString(getAtt("LIMIT"));

        // The display name uses the raw, unreplaced path and filter.
        name = "FileList " + path + "[" + filter + "]";
    } // filelist constructor

    // -------------------------------------------------
    // execute
    // -------------------------------------------------

    public boolean
    execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        String list, lpath, lfilter;
        boolean bRecurse;
        // -1 is passed to directoryList when no limit is given.
        int ilimit = -1;

        sexecute(app, owner);

        list = app.doStandardReplace(lname);
        lpath = app.doStandardReplace(path);

        String sLimit = app.doStandardReplace(limit);
        if (sLimit != null)
        {
            ilimit = getInt(sLimit);
        }

        if (filter == null)
            lfilter = "*.*";
        else
            lfilter = app.doStandardReplace(filter);

        // Only the exact lowercase string true enables recursion.
        bRecurse = "true".equals(app.doStandardReplace(recurse));

        // perform our query:
        // returns an IList either containing results or being empty;
        // an empty list sets error -16

        @SuppressWarnings("unchecked")
        java.util.List oList = (java.util.List) ftUtil.directoryList(new ArrayList(), lpath,
                lfilter, bRecurse, ilimit, null);

        IList oIList = new FileList(list, oList);
        // The list is registered even when empty, in which case error -16 is also set.
        app.addQuery(list, oIList);
        if (!oIList.hasData())
        {
            app.setError(ftErrors.emptylist);
        }
        return true;
    }
}
