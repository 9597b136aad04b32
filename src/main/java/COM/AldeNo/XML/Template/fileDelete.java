/*
 * Implements a file delete tag. prep gives the file name, and if the delete fails the cause is
 * found by checking the file and then its parent path. The matching error code is recorded, and a
 * message is written to the stream.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

class fileDelete extends FileTag {
    fileDelete(Element e) {
        super(e);
        name = "FileWrite " + fname;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        String f = prep(app, owner);

        if (!ftUtil.deletefile(f)) {
            String sMessage;
            // A missing file splits into two cases: a parent path that is not a directory gives
            // pathnotfound, and otherwise filenotfound. A file that still exists gives
            // filenotdeleted.
            if (!ftUtil.fileExists(f)) {
                if (!ftUtil.isDirectory(ftUtil.pathFromSpec(f))) {
                    app.setError(ftErrors.pathnotfound);
                    sMessage = "Path not found " + f + " (" + fname + ")";
                } else {
                    app.setError(ftErrors.filenotfound);
                    sMessage = "File not found " + f + " (" + fname + ")";
                }
            } else {
                app.setError(ftErrors.filenotdeleted);
                sMessage = "File not deleted " + f + " (" + fname + ")";
            }

            // The message is wrapped as an HTML comment unless debug logging is on.
            if (!log.isDebugEnabled()) {
                sMessage = ftHTML.comment(sMessage);
            }
            writeStream(owner, sMessage);
        }

        return true;
    }
}
