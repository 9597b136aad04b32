package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;

import com.ms.xml.om.Element;

/**
 * The EXPORTPAGE tag is disabled; executing it only logs an error.
 */

class ExportTag extends xmlTag {

	public ExportTag(Element e) {
		super(e);
	}

	/**
	 * Skips sexecute entirely and never exports; it always logs an error and returns false.
	 */
	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		log.error("EXPORTPAGE tag disabled.  Use <export.export> instead.");
		return false;
	}
}
