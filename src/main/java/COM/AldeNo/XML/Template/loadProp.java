/*
 * Implements LoadProperty. The value from prepExecute is passed to newConnectionInfo. A refusal is
 * logged at debug level and recorded as badparams.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

class loadProp extends Property {
    protected loadProp(Element e) {
        // FILE is the attribute name given to Property; the resulting mParam is checked next.
        super(e, "FILE");
        name = ("LoadProperty " + mParam);
        eError(mParam, "Tag is invalid:");
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {
        String ci = prepExecute(app, owner);

        if (!app.newConnectionInfo(ci)) {
            genericLog.debug("LoadProperties " + name + " " + "failure");
            app.setError(ftErrors.badparams);
        }

        return true;
    }
}
