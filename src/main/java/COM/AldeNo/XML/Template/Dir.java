/*
 * Tag holding a PATH attribute whose constructor passes null to eError unconditionally. execute
 * only runs the shared setup and returns false.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class Dir extends xmlTag {
	String path;

	public Dir(Element e) {
		super(e);
		path = getAtt("PATH");
		name = "SetDir " + path;
		eError(null, "Tag is invalid:");
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		sexecute(app, owner);
		return false;
	}
}
