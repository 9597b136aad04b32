/*
 * Implements a tag that escapes the resolved string with StringEscapeUtils.escapeJavaScript. The
 * result is stored in the variable named by the resolved output attribute.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.lang.StringEscapeUtils;

class escapestr extends newstring {
    escapestr(Element e) {
        super(e);
        name = theString;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);

        String str = app.doStandardReplace(theString, bs);
        String out = app.doStandardReplace(theOutput, bs);

        // An empty output name records badoutputstr, but the assignment below still runs.
        if (ftUtil.emptyString(out)) {
            app.setError(ftErrors.badoutputstr);
        }
        app.newVariableValue(out, StringEscapeUtils
                .escapeJavaScript(str), 1);

        return true;
    }
}
