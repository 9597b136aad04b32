/*
 * Tag named "TreeManager" that runs the shared AppManager execute logic and passes 1 as its extra
 * argument.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class TreeManager extends AppManager {

    TreeManager(Element e)
    {
        super(e);
        name = "TreeManager";
    }

    public boolean execute(ContentServer app, XMLEval owner)
        throws FTUserStop, FTRuntimeError
    {
        return super.execute(app, owner, 1);
    }

}
