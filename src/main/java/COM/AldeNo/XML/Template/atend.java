/*
 * Implements the BeginsWith and EndsWith tags. Both resolve the string and the search text and run
 * the search text through debabble. The result is reported as the error code: 1 for a match and 0
 * otherwise. The atEnd flag passed to the constructor selects which test runs.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

class atend extends whatstring {
    boolean bAtEnd = false;

    atend(Element e, boolean atEnd) {
        super(e);
        bAtEnd = atEnd;
        name = ((bAtEnd) ? "EndsWith " : "BeginsWith ") + what;
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);

        String str = app.doStandardReplace(theString, bs);
        String ewhat = app.doStandardReplace(what, bs);

        ewhat = app.debabble(ewhat);

        if (bAtEnd)
            app.setError((str.endsWith(ewhat)) ? 1 : 0);
        else {
            app.setError((str.startsWith(ewhat)) ? 1 : 0);
        }
        return true;
    }
}
