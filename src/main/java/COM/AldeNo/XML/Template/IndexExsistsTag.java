package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

/**
        Check to see if an index exists.&nbsp; If the index does not
        exist, an error is reported.<br>
        Use &lt;if error&gt;...&lt;/&gt;
        to test the condition. Syntax: &lt;IndexExsists INDEX=value&gt;
 */

class IndexExsistsTag extends SearchTag
{

	/**
	   The name of the index.
	 */
	String m_sIndex;

	/**
	   Construct the element.
	 */
	IndexExsistsTag (Element e)
	{
		super (e);

		// INDEX is read only if the parent constructor succeeded, and it is required.
		if (OK)  
		{
			m_sIndex = getAtt ("INDEX");
			eError (m_sIndex, "Index name is missing.");
		}

		name = "IndexExsists" + " " + m_sIndex;
	}

	/**
	   Execute the element.
	   @param app The CS_Shell object making the request.
	   @param owner The parent XML element.
	 */
	public boolean execute (ContentServer app, XMLEval owner)
		throws FTUserStop, FTRuntimeError
	{
		log.info ("Deprecated tag INDEXEXISTS being used.");
		engineInstance ei = preExecute (app, owner);

		if (ei.mB)
		{
			String sIndex = owner.app.doStandardReplace(m_sIndex, new BoolStatus());

			// A missing index is reported as error -812 so templates can test it with an if-error
			// block. An existing index sets the error status to 9 instead.
			if (!ei.m_eng.indexExists (sIndex))
				reportError (app, owner, "Index does not exist.", ftErrors.searchNoIndex);
			else
				app.setError (ftErrors.searchIndexExists);
		}

		return true;
	}

}
