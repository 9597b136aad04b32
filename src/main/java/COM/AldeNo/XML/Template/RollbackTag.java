package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

/**
 * This tag calls Rollback() to rollback to a previous version of an asset.
 * 
 * 
 */
class RollbackTag extends RevisionTrackingTag
{
	String m_strAsset = null;
	String m_strVersion = null;

	/**
	 * Base constructor
	 * @param e
	 */
	RollbackTag(Element e)
	{
		super(e);
		if (OK)
		{
			m_strAsset = getAtt("ASSET");
			eError(m_strAsset, "No asset specified.");
			// VERSION has no eError check after it, so it may be null here.
			m_strVersion = getAtt("VERSION");
		}
	}

	/**
	 * This is the execution of the tag. This tag calls xmlTag.sexecute(...)
	 * with the passed arguments and then makes a call on
	 * ContentServer.Rollback(...)
	 * 
	 * @param app a valid ContentServer reference
	 * @param owner the invoking XMLEval object for output functions
	 * @return true
	 * @throws FTUserStop
	 * @see COM.AldeNo.XML.Template.xmlTag#sexecute
	 */
	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		// Attributes are stored raw in the constructor and substituted only here, on each
		// execution.
		sexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);
		String strTableName = app.doStandardReplace(m_strTableName, bs);
		String strAsset = app.doStandardReplace(m_strAsset, bs);
		String strVersion = app.doStandardReplace(m_strVersion, bs);
		// Always returns true; this tag reports nothing through its return value.
		app.Rollback(strTableName, strAsset, strVersion);
		return true;
	}
}
