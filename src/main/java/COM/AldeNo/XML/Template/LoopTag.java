package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

/**
This tag will &quot;loop&quot; repeatedly until a condition is satisfied.
The simplest form is to simply provide a list name that Loop will
iterate through.&nbsp; The list will be stepped through 1 row at a
time until the list is exhausted. Syntax:<br>
&lt;LOOP FROM=value COUNT=value LIST=value UNTIL=value&gt;
 */

class LoopTag extends BlockTag
{
	String froms = null;
	String counts = null;
	String until = null;
	String listname = null;

	/**
	    Initialize the loop tag.
	    If the LIST tag is poorly formed a construction error
	    is logged.
	 */
	public LoopTag (Element e)
	{
		super(e);

		try
		{
			listname = getAtt ("LIST");
			until = getAtt ("UNTIL");
			froms =	getAtt ("FROM");
			counts = getAtt ("COUNT");
		}

		catch (Exception ex)
		{
			// Any failure while reading attributes marks the tag invalid instead of throwing from
			// the constructor.
			OK = false;
		}

		name = "Loop" + " " + listname + " " + froms + " " + until + " " + counts;

		// At least one of FROM, UNTIL, LIST or COUNT must be present.
		if (ftUtil.emptyString (froms) && ftUtil.emptyString (until) && ftUtil.emptyString (listname) && ftUtil.emptyString (counts))
		{
			OK = false;
			constructError = "Loop list control undefined or empty: ";
		}
	}

	/**
	        Step through the list performing the appropriate
	        operations on the referenced list.
	        An appropriate error is logged if anything is out of whack.
	 */
	public boolean execute (ContentServer app, XMLEval owner)
		throws FTUserStop, FTRuntimeError
	{
		String tmp;

		sexecute (app, owner);

		int  from, count;

		// A count of -1 means no count limit. FROM defaults to 1.
		count = -1;

		BoolStatus replaced = new BoolStatus ();

		if (!ftUtil.emptyString (froms))
		{
			tmp = doSimpleReplace (owner, froms, replaced);
			from = getInt (tmp);				// begin at from
		}
		else
			from = 1;

		if (!ftUtil.emptyString (counts))
		{
			tmp = doSimpleReplace (owner, counts, replaced);
			count = getInt (tmp);		// process counts rows
		}

		IList oIList = null;

		if (!ftUtil.emptyString (listname))
		{
			String listname2 = app.doStandardReplace(listname, replaced);

			if ((oIList = app.getList (listname2)) == null)
			{
				appendError (owner, "Loop list control undefined or empty: " + listname2);
				return false;
			}
		}
		else
			if (ftUtil.emptyString (until))
			{
				until = null;

				// Without a list or UNTIL, only FROM and COUNT bound the loop. A negative FROM or
				// a missing or negative COUNT is rejected.
				if (from < 0 || count < 0)
				{
					appendError (owner, "No valid control conditions supplied: ");
					return false;
				}
			}
			else
				if (ftUtil.goodString (until) && !verifyConditional (until))
				{
					appendError (owner, "Conditional is invalid: ");
					return false;
				}

		if (oIList != null)								// we have a list
		{
			// An empty list succeeds without running the body. A FROM above 0 positions the list
			// at that row first.
			if (!oIList.hasData ())
				return true;						// succeed with no loop
			else
				if (from > 0)
					oIList.moveToRow (IList.gotorow, from); // begin at from
				else
					oIList.moveToRow (IList.first, 0);
		}

		// COUNT 0 runs nothing but still returns success.
		if (count == 0)						// nothing to loop over
		{
			log.debug (formatmsg ("From/Count invalid in loop: "));
			return true;
		}

		// The loop ends when UNTIL holds, when the count is used up, or when the list runs out.
		// For example, FROM 3 and COUNT 2 give total 5, so the body runs for from = 3 and 4.
		int total = from + count;						// loop bound

		/*
		   this is the crux of it.&nbsp; without an indefinite
		   list (oIList == null)
		   we check & increment for our count.&nbsp; when
		   we have a list, we step
		   through the rows of the list to exhaustion.
		 */

		while (!checkCondition (app, until) && (count < 0 || from < total) )
		{
			if (! super.execute (app, owner))		// do the block
				return false;

			if (oIList != null)
			{
				if (!oIList.moveToRow (IList.next, 0))	// halt on the end of the list.
					break;
			}

			from++;
		}

		// The error status is cleared on normal exit, so status left by the last body pass is not
		// returned.
		app.clearError ();
		return true;
	}
}
