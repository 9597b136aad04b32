package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

/**
 * This tag calls SetVersions() to allow users to specify the number of versions
 * to track and allow rollbacks to.
 * 
 * 
 */
class SetVersionsTag extends RevisionTrackingTag
{
	String m_strNumVersions = null;

	/**
	 * Base constructor
	 * @param e
	 */
	SetVersionsTag(Element e)
	{
		super(e);
		if (OK)
		{
			// NUMVERSIONS is optional; no eError check follows.
			m_strNumVersions = getAtt("NUMVERSIONS");
		}
	}

	/**
	 * This is the execution of the tag. This tag calls xmlTag.sexecute(...)
	 * with the passed arguments and then makes a call on
	 * ContentServer.SetVersions(...)
	 * 
	 * @param app a valid ContentServer reference
	 * @param owner the invoking XMLEval object for output functions
	 * @return true
	 * @throws FTUserStop
	 * @see COM.AldeNo.XML.Template.xmlTag#sexecute
	 */
	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		sexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);
		
		String strTableName = app.doStandardReplace(m_strTableName, bs);
		String strVersions = app.doStandardReplace(m_strNumVersions, bs);
 
		// A missing or non-numeric NUMVERSIONS leaves 0, and that 0 is passed to SetVersions.
		int nVersions = 0;
		if (ftUtil.goodString(strVersions))
		{
			try 
			{
				nVersions = Integer.parseInt(strVersions);
			}
			catch (NumberFormatException e)
			{
			}
		}
		app.SetVersions(strTableName, nVersions);
		return true;
	}
}
