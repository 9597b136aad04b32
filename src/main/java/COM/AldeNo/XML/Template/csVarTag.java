/*
 * Implements the CSVar tag. It writes the NAME attribute to the output stream after doAllReplaces,
 * which is used here instead of the standard replacement the other tags apply.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class csVarTag extends xmlTag {
    private final String tag;

    public csVarTag(Element e) {
        super(e);
        tag = getAtt("NAME");

        name = "CSVar " + tag;
        eError(tag, "Tag is invalid:");
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);

        String t = app.doAllReplaces(tag);

        writeStream(owner, t);
        return true;
    }
}
