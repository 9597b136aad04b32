package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

/**
 * This class builds out the SQL tags.
 * 
 * 
 */
public class SQLTag extends xmlTag
{
	// Vars
	String resultname = null;
	String limitstr = null;

	/**
	 * Static factory method that returns xmlTag from the CALLSQL Element.
	 * 
	 * @param e the Element reference that represents a CALLSQL tag
	 * @return newxmlTag
	 */
	public static final xmlTag callsql(Element e)
	{
		return new callsql(e);
	}

	public static final xmlTag execsql(Element e)
	{
		return new execsql(e);
	}

	// Implementation
	/**
	 * Base constructor; configures the tag for execution
	 * 
	 * @param e the Element reference that represents the group of tag
	 *            attributes
	 */
	protected SQLTag(Element e)
	{
		super(e);
		resultname = getAtt("LIST");
		eError(resultname, "List name is invalid/missing: ");
		// LIMIT is read only when the LIST check passed.
		if (OK)
		{
			limitstr = getAtt("LIMIT");
			// An empty LIMIT becomes null, so doexecute treats it as absent.
			if (ftUtil.emptyString(limitstr))
				limitstr = null;
		}
	}

	/**
	 * Database specific executions should call this method.
	 * 
	 * @param app the ContentServer application object
	 * @param owner the invoking XMLEval object
	 * @param localqry the database dialect specific query
	 * @param tables the table names
	 * @return boolean. False if the limit is invalid or the query failed, true otherwise.
	 */
	protected boolean doexecute(ContentServer app, XMLEval owner, String localqry, String tables)
		throws FTUserStop, FTRuntimeError
	{
		boolean result = true;
		sexecute(app, owner);
		// -2 is what processSQL receives when no LIMIT is given.
		int limit = -2;
		BoolStatus bs = new BoolStatus();
		if (limitstr != null)
		{
			String tmp = app.doStandardReplace(limitstr, bs);
			try
			{
				limit = Integer.valueOf(tmp).intValue();
			}
			catch (Exception e)
			{
				log.debug("Invalid value " + tmp + " for attribute " + "LIMIT" + " in tag " + name + ".");
				// A LIMIT that does not parse sets error -106. The query is then skipped, and
				// false is returned rather than an exception thrown.
				app.setError(ftErrors.badparams);
				result = false;
			}
		}
		if (result)
		{
			localqry = app.doStandardReplace(localqry, bs);
			try
			{
				StringBuffer bf = new StringBuffer();
				String rs = app.doStandardReplace(resultname, bs);
				if (!app.getCatEngine().processSQL(rs, localqry, limit, bf, tables, true, true))
				{
					// The failure text gathered in bf reaches the output only when debug logging
					// is on.
					if (log.isDebugEnabled())
						writeStream(owner, bf.toString());
					result = false;
				}
			}
			catch (Exception e)
			{
				// Any exception from substitution or the query becomes an FTRuntimeError, unlike a
				// bad LIMIT, which only returns false.
				throw new FTRuntimeError(formatmsg(e.getMessage()));
			}
		}
		return result;		
	}
}
