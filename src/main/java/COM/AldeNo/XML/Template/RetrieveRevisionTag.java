package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

/**
Populate a list with the contents and attributes of the current
tracked asset.&nbsp; The version number is optional and if specified
the tag will attempt to load from the requested version
number.<BR>
Syntax:<br>
&lt;RetrieveRevision TABLENAME=value ASSET=value LIST=value [VERSION=value]&gt;
 */
class RetrieveRevisionTag extends RevisionTrackingTag
{
	String m_strAsset = null;
	String m_strVersion = null;
	String m_strList = null;

	RetrieveRevisionTag(Element e)
	{
		super(e);

		if(OK)
		{
			m_strAsset = getAtt("ASSET");
			eError(m_strAsset, "No asset specified.");

			// VERSION is optional and not checked. ASSET and LIST are required.
			m_strVersion = getAtt("VERSION");

			m_strList = getAtt("LIST");
			eError(m_strList, "List name is invalid/missing: ");
		}
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		sexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);

		// All four values are substituted on every execute. When VERSION is absent, the requested
		// version is left unspecified.
		String strTableName = app.doStandardReplace(m_strTableName, bs);
		String strAsset = app.doStandardReplace(m_strAsset, bs);
		String strVersion = app.doStandardReplace(m_strVersion, bs);
		String strList = app.doStandardReplace(m_strList, bs);

		app.RetrieveRevision(strTableName, strAsset, strVersion, strList);

		return true;
	}
}
