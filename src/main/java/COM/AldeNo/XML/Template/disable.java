/*
 * Implements the Disable tag, which takes no attributes and calls forceNoCache on the server each
 * time it runs.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class disable extends xmlTag {
    public disable(Element e) {
        super(e);
        name = "Disable";
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        app.forceNoCache();
        return true;
    }
}
