package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

/**
Release an asset that had been locked by the current user<BR>
Syntax:<br>
&lt;Release TABLENAME=value ASSET=value&gt;
 */
class ReleaseTag extends RevisionTrackingTag
{
	String m_strAsset = null;

	ReleaseTag(Element e)
	{
		super(e);

		// ASSET is read only if the parent constructor succeeded, and it is required.
		if(OK)
		{
			m_strAsset = getAtt("ASSET");
			eError(m_strAsset, "No asset specified.");
		}
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		sexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);

		// Table and asset names are substituted on every execute, before the release.
		String strTableName = app.doStandardReplace(m_strTableName, bs);
		String strAsset = app.doStandardReplace(m_strAsset, bs);

		app.Release(strTableName, strAsset);

		return true;
	}
}
