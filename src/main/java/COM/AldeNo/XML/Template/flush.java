/*
 * Implements Flush. When getList finds the resolved list name, the list is flushed with
 * flushQuery. Otherwise an "Unknown" message with both the resolved and the raw name is written,
 * as an HTML comment unless debug logging is on, and no error code is recorded.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftHTML;

import com.ms.xml.om.Element;

class flush extends List {
    flush(Element e) {
        super(e);
        name = ("Flush " + listname);
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);
        String s;

        String lname = app.doStandardReplace(listname, bs);

        if (app.getList(lname) == null) {
            s = "Unknown " + lname + "(" + listname + ")";
            if (!log.isDebugEnabled()) {
                s = ftHTML.comment(s);
            }
            writeStream(owner, s);
        } else {
            app.flushQuery(lname);
        }
        return true;
    }
}
