package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Search.SearchFactory;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles the <a href=#SEARCH>SEARCHTYPE attribute handling within
 * handling
 * <a href=#SEARCHTO>SEARCHTO</a>,<a href=#ICREATE>ICREATE</a>,<a
 * href=#IADD>IADD </a> and <a href=#IREPLACE>IREPLACE</a>.
 * 
 */
public class SearchTag extends xmlTag
{

	/**
	 * reportError writes every message to this category at debug level.
	 */
	private final Log genericLog = LogFactory.getLog("com.fatwire.logging.cs");
	// Data
	protected String m_sEngine;
	protected String m_sCharSet;
	protected int m_nCharSet = -1;

	/**
	 * SearchTag constructor.
	 * 
	 * @param e the XML element reference from which to bootstrap from.
	 */
	SearchTag(Element e)
	{
		super(e);
		m_sEngine = getAtt("SEARCHENGINE");

		name = "Search " + m_sEngine;
		m_sCharSet = getAtt("CHARACTERSET");
	}

	/**
	 * This is the pre-ambled execution of all the search type tags. This method
	 * will grab and convert all the basic data known to the search tag type.
	 * 
	 * @param app the ContentServer object
	 * @param owner the invoking XMLEval object
	 * @return engineInstance Search engine instance object with all the engine
	 *         data
	 * @exception FTUserStop
	 * @exception FTRuntimeError
	 */
	protected engineInstance preExecute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		BoolStatus bs = new BoolStatus(true);
		sexecute(app, owner);
		engineInstance ei = new engineInstance();
		ei.m_sEngine = app.doStandardReplace(m_sEngine, bs);
		// A blank SEARCHENGINE, after substitution, falls back to the cs.searchengine property.
		if (ftUtil.emptyString(ei.m_sEngine))
		{
			ei.m_sEngine = app.getProperty("cs.searchengine");
		}
		ei.m_eng = SearchFactory.getSearchEngine(app, ei.m_sEngine);
		// The first failure clears mB and skips the later steps. Callers must test mB before using
		// m_eng.
		if (ei.m_eng == null)
		{
			reportError(app, owner, "Search engine name is missing or invalid.", ftErrors.unknownsearchengine);
			ei.mB = false;
		}
		else
		{
			int nRC = ei.m_eng.checkLoadOk();
			// Engine calls return 1 on success; any other value is passed on as the error code.
			if (nRC != 1)
			{
				reportError(app, owner, ei.m_eng.getLastError(), nRC);
				ei.mB = false;
			}
			else
			{
				String sCharSet = app.doStandardReplace(m_sCharSet, bs);
				nRC = ei.m_eng.setCharSet(sCharSet);
				if (nRC != 1)
				{
					reportError(app, owner, ei.m_eng.getLastError(), nRC);
					ei.mB = false;
				}
			}
		}
		return ei;
	}

	/**
	 * This method basically makes the error message and return codes stright.
	 * It was made to allieviate duplicate code in the SearchXXXXTags.
	 * 
	 * @param app the ContentServer that's used to report/set the error
	 *            number
	 * @param owner the invoking XMLEval class to receive the error string
	 * @param sError the error string to set
	 * @param nErrorCode the error code to send to ContentServer.setError(...)
	 */
	protected void reportError(ContentServer app, XMLEval owner, String sError, int nErrorCode) throws FTUserStop,
		FTRuntimeError
	{
		// The error code is always set. The text goes to the output only with debug logging on.
		app.setError(nErrorCode);
		genericLog.debug(sError);
		if (log.isDebugEnabled())
			writeStream(owner, sError);
	}

	/**
	 * Factory method to return tag based on the tag type passed.
	 * 
	 * @param type tag type
	 * @param e XML element to be associated with the object
	 * @return xmlTag
	 */
	public static final xmlTag SearchTypeTag(int type, Element e)
	{
		// Type codes not listed below return null, so callers must handle null.
		xmlTag t = null;
		switch (type)
		{
			case xmltags.SEARCH :
				t = new SearchToTag(e);
				break;

			case xmltags.INDEXCREATE :
				t = new IndexCreateTag(e);
				break;

			case xmltags.INDEXADD :
				t = new IndexAddTag(e);
				break;

			case xmltags.INDEXREMOVE :
				t = new IndexRemoveTag(e);
				break;

			case xmltags.INDEXDESTROY :
				t = new IndexDestroyTag(e);
				break;

			case xmltags.INDEXREPLACE :
				t = new IndexReplaceTag(e);
				break;

			case xmltags.INDEXEXISTS :
				t = new IndexExsistsTag(e);
				break;

			case xmltags.SEARCHDATENATIVE :
				t = new SearchDateToNativeTag(e);
				break;
		}
		return t;
	}
}
