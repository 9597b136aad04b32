/*
 * Handles the deprecated CONTENTSERVER tag: it logs a warning, then uses AppManager's argument and
 * scope handling to run manager number 3.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

// deprecated CONTENTSERVER tag, runs manager 3
class CServer extends AppManager
{
    CServer (Element e)
    {
        super(e);
        name = "ContentServer";
    }
    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError
    {
        log.warn("DEPRECATION WARNING: CONTENTSERVER tag is no longer supported.  Use satellite.page or RENDER.SATELLITEPAGE instead.");
        return super.execute(app, owner, 3);
        
    }
}
