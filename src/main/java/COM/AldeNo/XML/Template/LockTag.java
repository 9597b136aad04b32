package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

/**
Lock a revision tracked asset so that only the locking user
can modify the asset.<BR>
Syntax:<br>
&lt;Lock TABLENAME=value ASSET=value&gt;
 */
class LockTag extends RevisionTrackingTag
{
	String m_strAsset = null;

	LockTag(Element e)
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

		// Table and asset names are substituted on every execute, before the lock is requested.
		String strTableName = app.doStandardReplace(m_strTableName, bs);
		String strAsset = app.doStandardReplace(m_strAsset, bs);

		app.Lock(strTableName, strAsset);

		return true;
	}
}
