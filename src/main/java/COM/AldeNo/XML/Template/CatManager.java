/*
 * Catalog manager tag that leaves all of its work to AppManager, passing it the selector 2.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

// The Catalog Manager class
class CatManager extends AppManager {
	CatManager(Element e) {
		super(e);
		name = "CatalogManager";
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		return super.execute(app, owner, 2);
	}
}
