/*
 * Implements the CatalogDef tag. addCatalogDef registers the resolved list name against the
 * catalog given by FROM, and error -16 is recorded when registration is refused.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

class catalogdef extends List {
    String catalog;

    catalogdef(Element e) {
        super(e);
        catalog = getAtt("FROM");
        name = ("CatalogDef " + listname);
        // FROM is checked here; listname comes from the List superclass.
        eError(catalog, "Tag is invalid:");
    }

    public boolean execute(ContentServer app, XMLEval owner)
            throws FTUserStop, FTRuntimeError {

        sexecute(app, owner);
        BoolStatus bs = new BoolStatus(true);

        String lname = app.doStandardReplace(listname, bs);
        String lcat = app.doStandardReplace(catalog, bs);

        if (!app.addCatalogDef(lname, lcat)) {
            app.setError(-16);
        }

        return true;
    }
}
