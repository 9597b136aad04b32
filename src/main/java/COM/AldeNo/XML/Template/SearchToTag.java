/*
 * Handles the SEARCHTO tag. The constructor reads the attributes and gathers index arguments
 * through CArgument. execute first calls SearchTag.preExecute to choose and load an engine, then
 * expands each attribute and builds a cache key from them. It then either reuses a cached
 * FSearchSet or configures the engine and runs a new search. The result set is registered under
 * the LIST name, and every failure goes through reportError while execute still returns true.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Search.FSearchSet;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.Vector;

/**
 * This class handles the <a href=#SEARCHTO>SEARCHTO</a> container.
 * 
 * 
 */
class SearchToTag extends SearchTag
{
	String m_sWhat;
	String m_sList;
	String m_sIndex;
	String m_sType;
	String m_sLimit;
	String m_sRelevance;
	String m_sQueryParser;
	/**
	 * Raw index argument definitions taken from the element. execute converts them into parallel
	 * name and value vectors through CArgument.argsToLists.
	 */
	protected Vector m_vIndexArgs;

	/**
	 * Base constructor.
	 * 
	 * @param e the XML Element that is the basis for this object.
	 */
	SearchToTag(Element e)
	{
		super(e);
		// The vector is created before the OK checks, so it is never null even when an earlier
		// attribute fails and gathering is skipped.
		m_vIndexArgs = new Vector();
		if (OK)
		{
			m_sWhat = getAtt("WHAT");
			eError(m_sWhat, "What tag is missing.");
		}
		name = "SearchTo " + m_sWhat;
		if (OK)
		{
			m_sList = getAtt("LIST");
			eError(m_sList, "Tag is invalid:");
			CArgument.gatherIndexArguments(m_vIndexArgs, e);
		}
		if (OK)
		{
			m_sIndex = getAtt("INDEX");
			m_sType = getAtt("TYPE");
			m_sLimit = getAtt("LIMIT");
			m_sRelevance = getAtt("RELEVANCE");
			m_sQueryParser = getAtt("QUERYPARSER");
		}
	}

	/**
	 * Executes the SEARCHTO tag.
	 * 
	 * @param app a valid ContentServer object reference
	 * @param owner the invoking XMLEval eval object
	 * @return boolean (always true)
	 */
	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		log.info("Deprecated tag SEARCH being used.");
		// 1 means success. Any other value is an error code handed to reportError at the end.
		int nRC = 1;
		boolean bHaveLimit = false;
		boolean bHaveType = false;
		// Stays -1 when LIMIT is empty or not numeric. Even then it is written into the cache key
		// and passed to addQuery.
		int nLimit = -1;
		int nType = -1;
		String sError = null;
		engineInstance ei = preExecute(app, owner);
		if (ei.mB)
		{
			BoolStatus bs = new BoolStatus(true);
			String sWhat = app.doStandardReplace(m_sWhat, bs);
			String sList = app.doStandardReplace(m_sList, bs);
			String sIndex = app.doStandardReplace(m_sIndex, bs);
			String sType = app.doStandardReplace(m_sType, bs);
			String sLimit = app.doStandardReplace(m_sLimit, bs);
			String sRelevance = app.doStandardReplace(m_sRelevance, bs);
			String sQueryParser = app.doStandardReplace(m_sQueryParser, bs);

			sWhat = app.debabble(sWhat);

			// A LIMIT or TYPE that does not parse is silently ignored. Its bHave flag stays false,
			// so the engine's own setting is left untouched.
			if (!ftUtil.emptyString(sLimit))
			{
				try
				{
					nLimit = Integer.parseInt(sLimit);
					bHaveLimit = true;
				}
				catch (Exception e)
				{
				}
			}
			if (!ftUtil.emptyString(sType))
			{
				try
				{
					nType = Integer.parseInt(sType);
					bHaveType = true;
				}
				catch (Exception e)
				{
				}
			}

			Vector vIndexArgNames = new Vector();
			Vector vIndexArgValues = new Vector();
			// A failure here is swallowed, and the search runs with whatever the two vectors
			// already hold.
			try
			{
				CArgument.argsToLists(m_vIndexArgs, vIndexArgNames, vIndexArgValues, app, owner);
			}
			catch (Exception ee)
			{
			}

			// Runs of dashes of different lengths separate the parts of the key. For engine "E",
			// what "cats", index "idx", no LIMIT and one argument value "v", the key becomes
			// "E-cats--idx----1--v", because -1 is appended after "---".
			FStringBuffer sb = new FStringBuffer();
			sb.append(ei.m_eng.getName());
			sb.append('-');
			sb.append(sWhat);

			if (ftUtil.goodString(sIndex))
			{
				sb.append("--");
				sb.append(sIndex);
			}

			sb.append("---");
			sb.append(nLimit);

			if (ftUtil.goodString(sQueryParser))
			{
				sb.append("----");
				sb.append(sQueryParser);
			}
			if (ftUtil.goodString(sRelevance))
			{
				sb.append("-----");
				sb.append(sRelevance);
			}
			for (int ni = 0; ni < vIndexArgValues.size(); ni++)
			{
				String sTemp = (String) vIndexArgValues.elementAt(ni);
				if (ftUtil.goodString(sTemp))
				{
					sb.append("--");
					sb.append(sTemp);
				}
			}
			String sKey = sb.toString();

			FSearchSet fss = (FSearchSet) ei.m_eng.cachedFRS(sKey);
			// On a cache hit the stored set is reused as is: setMaxResults and setSearchMode are
			// not called, but the list is still registered and an empty set still yields norows.
			if (fss != null)
			{
				app.addQuery(sList, fss, ei.m_eng, nLimit, sKey);
				if (fss.getRowCount() < 1)
				{
					sError = "No rows found matching input.";
					nRC = ftErrors.norows;
				}
			}
			else
			{
				nRC = 1;
				// setSearchMode is tried only if the limit step succeeded or was skipped, so the
				// first failing call decides both nRC and the error text.
				if (bHaveLimit)
					nRC = ei.m_eng.setMaxResults(nLimit);
				if (nRC == 1)
				{
					if (bHaveType)
						nRC = ei.m_eng.setSearchMode(nType);
				}
				if (nRC != 1)
					sError = ei.m_eng.getLastError();
				if (nRC == 1)
				{
					fss = ei.m_eng.search(sIndex, vIndexArgNames, vIndexArgValues, sWhat, sRelevance, sQueryParser);
					if (fss == null)
					{
						sError = ei.m_eng.getLastError();
						nRC = ftErrors.searchFailed;
					}
					else
					{
						int errcode = ei.m_eng.getLastErrorCode();
						// A result flagged as not up to date because of indexing is exposed
						// through the asyncSearchWarnno variable and is not cached, so a later
						// identical call searches again.
						if (errcode == ftErrors.searchNotUpToDateDueToIndexing)
						{
							app.addNewVariable("asyncSearchWarnno", new Integer(errcode));
						}
						else
						{
							ei.m_eng.saveFRS(sKey, fss);
						}
						// The set is registered under the list name even when it has no rows. The
						// norows code is reported in addition to that.
						app.addQuery(sList, fss, ei.m_eng, nLimit, sKey);
						if (fss.getRowCount() < 1)
						{
							sError = "No rows found matching input.";
							nRC = ftErrors.norows;
						}
					}
				}
			}
			if (nRC != 1)
				reportError(app, owner, sError, nRC);
		}
		// Returns true in every path. Failures show up only through app.setError inside
		// reportError.
		return true;
	}
}
