/*
 * Implements a file write tag. prep gives the target path, STR is resolved through the owner's
 * server object, and writeFile stores the result. A failed write records filenotwritten and writes
 * a message to the stream, as an HTML comment unless debug logging is on.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class fileSave extends FileTag {
    String data;

    fileSave(Element e) {
        super(e);
        data = getAtt("STR");
        eError(data, "Tag is invalid:");
        name = "FileWrite " + fname;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        String f = prep(app, owner);
        BoolStatus bs = new BoolStatus(true);

        String wdata = owner.app.doStandardReplace(data, bs);

        if (!ftUtil.writeFile(f, wdata)) {
            app.setError(ftErrors.filenotwritten);
            String s = "File write error " + f + " (" + fname + ")";
            if (!log.isDebugEnabled())
                s = ftHTML.comment(s);
            writeStream(owner, s);
        }

        return true;
    }
}
