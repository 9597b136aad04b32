package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

/**
 * This class handles the <a href=#SDATENATIVE>SEARCHDATENATIVE</a> container.
 * 
 * 
 */
class SearchDateToNativeTag extends SearchTag
{
	String m_sVariableName;
	String m_sDate;

	/**
	 * Base constructor.
	 * 
	 * @param e the XML Element that is the basis for this object.
	 */
	SearchDateToNativeTag(Element e)
	{
		super(e);
		if (OK)
		{
			m_sVariableName = getAtt("NAME");
			eError(m_sVariableName, "Tag is invalid:");
		}
		// Each attribute is read only while OK holds, so DATE is not read after a missing NAME.
		if (OK)
		{
			m_sDate = getAtt("DATE");
			eError(m_sDate, "Tag is invalid:");
		}
		// Set even on failure, so the name may contain null.
		name = "SearchDateToNative " + m_sVariableName;
	}

	/**
	 * Executes the SEARCHDATENATIVE tag.
	 * 
	 * @param app a valid ContentServer object reference
	 * @param owner the invoking XMLEval eval object
	 * @return boolean (always true)
	 */
	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		log.info("Deprecated tag SEARCHDATENATIVE being used.");
		engineInstance ei = preExecute(app, owner);
		// When mB is false, preExecute has already reported the error, so nothing more happens
		// here.
		if (ei.mB)
		{
			String sSQLDate = owner.app.doStandardReplace(m_sDate, new BoolStatus());
			String sVariableName = owner.app.doStandardReplace(m_sVariableName, new BoolStatus());
			String sNativeDate = ei.m_eng.dateToNativeFormat(sSQLDate);
			// When dateToNativeFormat gives no usable string, error -813 is reported and the
			// variable is not set.
			if (ftUtil.goodString(sNativeDate))
			{
				app.newVariableValue(sVariableName, sNativeDate, 1);
			}
			else
			{
				reportError(app, owner, "Invalid date format. ", ftErrors.badDate);
			}
		}
		return true;
	}
}
