/*
 * Deletes one revision of an asset. ASSET and VERSION must both be present when the tag is built,
 * and execute resolves them and the table name before calling DeleteRevision.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

/**
 * Delete an asset revision
 */

class DeleteRevisionTag extends RevisionTrackingTag {
	String m_strAsset = null;

	String m_strVersion = null;

	DeleteRevisionTag(Element e) {
		super(e);
		if (OK) {
			m_strAsset = getAtt("ASSET");
			eError(m_strAsset, "No asset specified.");
			m_strVersion = getAtt("VERSION");
			eError(m_strVersion, "No revision specified.");
		}
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		sexecute(app, owner);
		// All three resolved values share one BoolStatus.
		BoolStatus bs = new BoolStatus(true);
		String strTableName = app.doStandardReplace(m_strTableName, bs);
		String strAsset = app.doStandardReplace(m_strAsset, bs);
		String strVersion = app.doStandardReplace(m_strVersion, bs);
		app.DeleteRevision(strTableName, strAsset, strVersion);
		return true;
	}
}
