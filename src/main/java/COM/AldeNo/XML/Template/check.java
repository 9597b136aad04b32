/*
 * Implements the IsInList tag. It tests whether the resolved ITEM is in a named list or in a
 * comma-separated string, and sets error code 1 when it is found; otherwise the code is left
 * untouched. A list name takes precedence over STR. An unknown list is thrown through toss when
 * debug logging is on, and written as an HTML comment otherwise.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.Vector;

class check extends List {
    String str = null;
    String item = null;

    check(Element e) {
        super(e);
        name = ("IsInList " + listname);
        // OK is set to true here, overriding whatever the List superclass decided, so the checks
        // below start fresh.
        OK = true;
        item = getAtt("ITEM");
        eError(item, "Invalid list item specified: ");

        if (OK) {
            str = getAtt("STR");
            // Only one of listname or STR is needed.
            if ((ftUtil.emptyString(listname))
                    && (ftUtil.emptyString(str)))
                eError(str, "No listname or list str specified: ");
        }
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);
        String s;

        String items = app.doStandardReplace(item, bs);

        // The branch is chosen from the unresolved listname, so a name that resolves to empty
        // still takes this path.
        if (!ftUtil.emptyString(listname)) {
            String lname = app.doStandardReplace(listname, bs);
            IList oIList;

            if ((oIList = app.getList(lname)) != null) {
                if (oIList.stringInList(items)) {
                    app.setError(1);
                }
            } else {
                s = "Unknown " + lname + "(" + listname + ")";

                if (log.isDebugEnabled()) {
                    toss(owner, s);
                } else {
                    s = ftHTML.comment(s);
                    writeStream(owner, s);
                }

            }

        } else if (!(ftUtil.emptyString(str))) {
            String ldata = app.doStandardReplace(str, bs);
            // STR is split on commas, so "a,b,c" gives three items, and the resolved item is
            // matched against them.
            Vector v = ftUtil.arguments(ldata, ',');

            if (ftUtil.ItemInList(items, v))
                app.setError(1);
        }

        return true;
    }
}
