/*
 * Implements the debabble tag, which turns the server's debabble setting on or off from the
 * resolved VALUE.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class debabble extends xmlTag {
    String vstr;

    public debabble(Element e) {
        super(e);
        vstr = getAtt("VALUE");
        name = "debabble " + vstr;
        eError(vstr, "Tag is invalid:");
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);

        String value = app.doStandardReplace(vstr);
        // Only the exact texts "true" and "false" change the setting. Any other value leaves it
        // unchanged; it is thrown through toss when debug logging is on and ignored otherwise.
        if ("true".equals(value)) {
            log.debug("Turning on debabble");
            app.setDebabble(true);
        } else if ("false".equals(value)) {
            log.debug("Turning off debabble");
            app.setDebabble(false);
        } else {
            if (log.isDebugEnabled()) {
                toss(owner, "debabble, bad value for VALUE " + value);
            }
        }

        return true;
    }
}
