/*
 * Implements LogMsg. STR is resolved, run through debabble and written to the log at info level;
 * nothing is written to the output stream.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class logmsg extends xmlTag {
    String msg;

    public logmsg(Element e) {
        super(e);
        msg = getAtt("STR");

        name = "LogMsg " + msg;
        eError(msg, "Tag is invalid:");
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);

        String n = app.doStandardReplace(msg);
        n = app.debabble(n);
        log.info(n);
        return true;
    }
}
