/*
 * Stops the engine through killEngine, then runs the shared tag setup and returns true.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

class ExceptionTag extends xmlTag {
	ExceptionTag(Element e) {
		super(e);
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		app.killEngine();
		sexecute(app, owner);
		return true;
	}

}
