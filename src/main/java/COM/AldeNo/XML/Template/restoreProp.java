/*
 * Template tag that restores the original connection, driven by the value that prepExecute
 * returns. Invalid input and restore failures set error codes instead of throwing.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

class restoreProp extends Property
{
    protected restoreProp(Element e)
    {
        super(e,"CLOSE");
        name = "RestoreProperty ";
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        String ci = prepExecute(app,owner);

        boolean b;

        // Only the exact, case-sensitive strings "true" and "false" are accepted. Anything else,
        // including null, is logged, sets badparams, and skips the restore.
        if ("true".equals(ci))
            b = true;
        else
            if ("false".equals(ci))
                b = false;
            else
            {
                genericLog.debug("RestoreProperties " + name + " " +
                        "Tag is invalid:");

                app.setError(ftErrors.badparams);

                return true;
            }

        // A failed restore is logged and sets error -106, yet execution continues because true is
        // returned.
        if (!app.restoreOriginalConnection(b))
        {
            genericLog.debug("LoadProperties failure");
            app.setError(-106);
        }
        return true;
    }
}
