package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

/**
        Remove an entry from the index.
        &nbsp;The ENTRY attribute can be used to reference
        any ContentServer asset in a &quot;nice&quot; syntax.
        Look at the ENTRY
        attribute for more information &quot;IndexAdd&quot; discussion. Syntax:
        &lt;INDEXREMOVE ENTRY=value INDEX=value&gt
 */

class IndexRemoveTag extends SearchTag
{

	/**
	   The name of the index.
	 */
	String m_sIndex;

	/**
	   The name of the entry.
	 */
	String m_sEntry;

	/**
	   Construct the element.
	   If this is not complete,
	   an error is logged.
	 */
	IndexRemoveTag (Element e)
	{
		super (e);

		// ENTRY is required. INDEX is read but not checked, so an absent INDEX still passes
		// construction.
		if (OK)
		{
			m_sEntry = getAtt ("ENTRY");
			eError (m_sEntry, "Entry tag is missing.");
		}

		if (OK)
			m_sIndex = getAtt ("INDEX");

		name = "IndexRemove" + " " + m_sEntry + " " + m_sIndex;
	}

	/**
	   Execute the element.
	   @param app The CS_Shell object making the request.
	   @param owner The parent XML element.
	 */
	public boolean execute (ContentServer app, XMLEval owner)
		throws FTUserStop, FTRuntimeError
	{
		log.info ("Deprecated tag INDEXREMOVE being used.");
		engineInstance ei = preExecute (app, owner);

		if (ei.mB)
		{
			BoolStatus bs = new BoolStatus (true);
			// Both names share one status object and are substituted on each execute, before the
			// engine call.
			String sIndex = app.doStandardReplace(m_sIndex, bs);
			String sEntry = app.doStandardReplace(m_sEntry, bs);

			int nRC = ei.m_eng.removeIndexEntry (sIndex, sEntry);

			// Any return other than 1 is reported with the engine's last error text and that code.
			if (nRC != 1)
				reportError (app, owner, ei.m_eng.getLastError (), nRC);
		}

		return true;
	}

}
