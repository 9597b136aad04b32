/*
 * Handles the SELECTTO tag. The constructor requires LIST and FROM and stores WHAT, WHERE, ORDERBY
 * and LIMIT. execute expands each of them and passes them, together with the parsed limit, to the
 * catalog engine's doPackagedQuery.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.ftErrors;

import com.ms.xml.om.Element;

/**
 * This class handles the SELECTTO tag.
 * 
 * 
 */
class SelectTag extends xmlTag
{
	// Vars
	String tag;
	String table;
	String what = null;
	String where = null;
	String orderby = null;
	String limitstr = null;

	// Implementation
	public SelectTag(Element e)
	{
		super(e);
		tag = getAtt("LIST");
		eError(tag, "List name is invalid/missing: ");
		table = getAtt("FROM");
		eError(table, "Table name is invalid/missing: ");
		what = getAtt("WHAT");
		where = getAtt("WHERE");
		orderby = getAtt("ORDERBY");
		limitstr = getAtt("LIMIT");
		name = "SelectTo " + tag + " " + table;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		sexecute(app, owner);
		String tablename = app.doStandardReplace(table);
		String resultname = app.doStandardReplace(tag);
		try
		{
			String eorderby = app.doStandardReplace(orderby);
			String elimit = app.doStandardReplace(limitstr);
			// -1 is passed to doPackagedQuery whenever the expanded LIMIT is null.
			int limit = -1;
			if (elimit != null)
			{
				try
				{
					limit = Integer.valueOf(elimit).intValue();
				}
				catch (Exception e)
				{
					log.debug("Invalid value " + elimit + " for attribute " + "LIMIT" + " in tag " + name);
					app.setError(ftErrors.badparams);
					// A non-numeric LIMIT sets badparams and returns true without running the
					// query.
					return true;
				}
			}
			app.getCatEngine().doPackagedQuery(tablename, resultname, app.doStandardReplace(what),
				app.doStandardReplace(where), eorderby, limit, true);
			return true;
		}
		catch (Exception exception)
		{
			log.error("Exception processing SELECTTO tag", exception);
			// Any other exception is logged and reported by returning false, unlike the LIMIT case
			// above.
			return false;
		}
	}
}
