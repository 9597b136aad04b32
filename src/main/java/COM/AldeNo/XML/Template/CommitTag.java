/*
 * Commits an asset in a revision-tracked table. The constructor requires ASSET, and execute
 * resolves the table, asset, annotation and lock flag through variable replacement before calling
 * Commit.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

class CommitTag extends RevisionTrackingTag {
	String m_strAsset = null;

	String m_strLocked = null;

	String m_strAnnotation = null;

	CommitTag(Element e) {
		super(e);

		if (OK) {
			m_strAsset = getAtt("ASSET");
			eError(m_strAsset, "No asset specified.");
			m_strLocked = getAtt("KEEPLOCKED");
			m_strAnnotation = getAtt("ANNOTATION");
		}
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		sexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);
		String strTableName = app.doStandardReplace(m_strTableName, bs);
		String strAsset = app.doStandardReplace(m_strAsset, bs);
		String strAnnotation = app.doStandardReplace(m_strAnnotation, bs);
		String strLocked = app.doStandardReplace(m_strLocked, bs);

		// Only the exact lowercase string "true" keeps the asset locked; "TRUE", "yes" or any
		// other value releases it.
		boolean bKeepLocked = "true".equals(strLocked);
		app.Commit(strTableName, strAsset, strAnnotation, bKeepLocked);
		return true;
	}
}
