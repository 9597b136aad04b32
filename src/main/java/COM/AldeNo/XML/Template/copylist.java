/*
 * Implements CopyList: copyQuery copies the list named by FROM into a new list under this tag's
 * list name. On failure the message is logged at debug level, listCopyError is recorded, and the
 * message is written to the stream, as an HTML comment unless debug logging is on.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;

import com.ms.xml.om.Element;

import org.apache.commons.logging.LogFactory;

class copylist extends List {
    String from;

    copylist(Element e) {
        super(e);
        name = ("CopyList " + listname);
        from = getAtt("FROM");
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);

        // lname is the source, taken from FROM; newlist is the target, taken from the tag's list
        // name.
        String lname = app.doStandardReplace(from, bs);
        String newlist = app.doStandardReplace(listname, bs);

        if (!app.copyQuery(lname, newlist)) {
            String s = "Failed to copy list:" + from;
            LogFactory.getLog("com.fatwire.logging.cs")
                    .debug(s);
            if (!log.isDebugEnabled())
                s = ftHTML.comment(s);
            app.setError(ftErrors.listCopyError);
            writeStream(owner, s);
        }

        return true;
    }
}
