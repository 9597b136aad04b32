package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

/**
        Remove an index file and its contents. Syntax: &lt;INDEXDESTROY
        INDEX='value'&gt;
 */

class IndexDestroyTag extends SearchTag
{

	/**
	   The name of the index.
	 */
	protected String m_sIndex;

	/**
	   Construct the element.
	 */
	IndexDestroyTag (Element e)
	{
		super (e);

		// INDEX is read only while construction is still good. Otherwise m_sIndex stays null and
		// the tag name shows "null".
		if (OK)
		{
			m_sIndex = getAtt ("INDEX");
			eError (m_sIndex, "Index name is missing.");
		}

		name = "IndexDestroy" + " " + m_sIndex;
	}

	/**
	   Execute the element.
	   @param app The CS_Shell object making the request.
	   @param owner The parent XML element.
	 */
	public boolean execute (ContentServer app, XMLEval owner)
		throws FTUserStop, FTRuntimeError
	{
		log.info ("Deprecated tag INDEXDESTROY being used.");
		engineInstance ei = preExecute (app, owner);

		if (ei.mB)
		{
			// Variables in the index name are substituted on each execute, so one tag can target a
			// different index per request.
			String sIndex = owner.app.doStandardReplace(m_sIndex, new BoolStatus());

			int nRC = ei.m_eng.deleteIndex (sIndex);

			// Any engine return other than 1 is reported with the engine's last error text and
			// that code.
			if (nRC != 1)
				reportError (app, owner, ei.m_eng.getLastError (), nRC);
		}

		return true;
	}

}
