package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

/**
        Inserts data from the specified &quot;filepath&quot; or &quot;URL&quot;
        into the stream or a variable.
        If the output
        is written to the StringBuffer, the length of the
        data should be noted
        as should the associated exceptions.<br>
        All inclusions need to be either fully qualified or relative
        to the servers document
        root. Syntax:<br>
        &lt;INSERT FILE=value URL=value NAME=value&gt;&lt;/INSERT&gt;<br>
        or<br>
        &lt;INSERT FILE=value URL=value NAME=value&gt;&lt;ARG ...
 */

public class Insert extends xmlTag
{
	String file;
	String url;
	String vname;

	Vector args = new Vector ();

	/**
	        Create and describe an XML element that will load data
	        from a file or a URL. The FILE and URL attributes are
	        mutually exclusive.<BR>
	        The URL may specify arguments to be passed to a JSP or
	        cgi script.&nbsp;
	 */
	public Insert (Element e)
	{
		super (e);

		file = getAtt ("FILE");
		url = getAtt ("URL");
		vname = getAtt ("NAME");

		// FILE or URL must be given. If both are given, FILE is used at execute time and URL is
		// ignored.
		if (ftUtil.emptyString (file) && ftUtil.emptyString (url))
			eError (file, "Tag is invalid:");

		// Nested ARG elements are collected once here and turned into query parameters on every
		// execute.
		CArgument.gatherArguments (args, e);
		name = "Insert" + " " + file + " " + url;
	}

	/**
	   Write the inserted data to the stream or a variable.
	   @param app The shell making the request.
	   @param owner The object containing this element.
	 */
	public boolean execute (ContentServer app, XMLEval owner)
		throws FTUserStop, FTRuntimeError
	{
		sexecute (app, owner);

		String data, outname;
		BoolStatus bs = new BoolStatus (true);
		String sFile = app.doStandardReplace (file, bs);
		String sUrl = app.doStandardReplace (url, bs);
		outname = data = null;
		GregorianCalendar gcBefore = null;

		// The start time is taken only when the timing logger is on. A null gcBefore skips the
		// statistics below.
		if(LogFactory.getLog("com.fatwire.logging.cs.time").isDebugEnabled())
		{
			gcBefore = new GregorianCalendar ();
		}

		if (vname != null)
			outname = app.doStandardReplace (vname, bs);

		if (file != null)
			data = ftUtil.readFile (sFile);
		else
		{
			if (url != null)
			{
				String lower = sUrl.toLowerCase ();
				// The URL is compared in lower case. Only URLs without an http: or https: prefix
				// set the flag passed to readURL.
				boolean bCheck = (!lower.startsWith ("http:") &&
							  !lower.startsWith ("https:"));

				// Load up parameters into the url
				//
				FStringBuffer params = new FStringBuffer ();
				CArgument.argsToBuffer (args, params, app, owner);

				// With URL p.jsp and arguments giving a=x y, the result is p.jsp?a=x%20y. Only
				// spaces are escaped, across the whole string.
				if (params.length () > 0)
				{
					params.prepend ("?");
					params.prepend (sUrl);
					params.replaceAll (" ","%20", bs);
					sUrl = params.toString ();
				}

				data = ftUtil.readURL (app.webhostURL (), sUrl, bCheck);
			}
		}

		boolean bGood = false;
		// Empty data counts as not found and sets error -300. The message goes to the page as an
		// HTML comment unless debug logging is on.
		if (ftUtil.emptyString (data))
		{
			String message;
			if(file != null)
			{
				message = "File not found " + sFile;
			}
			else
			{
				message = "URL not found " + sUrl;
			}
			if(!log.isDebugEnabled())
				message = ftHTML.comment(message);
			writeStream (owner, message);
			log.debug(message);
			app.setError (ftErrors.filenotfound);
		}
		else
		{
			bGood = true;
			// With a NAME, the data goes only to that variable and nothing is written to the
			// stream.
			if (ftUtil.goodString (outname))
				app.newVariableValue (outname, data, 1);
			else
				writeStream (owner, data);
		}

		// Only successful reads are added to the performance totals.
		if (bGood && gcBefore != null)
		{
			GregorianCalendar gcAfter = new GregorianCalendar ();
			long lDiff = ftUtil.deltaTime (gcBefore, gcAfter);
			app.perfTimeSpentReadingFiles += lDiff;
			app.perfNumberOfFiles++;
		}

		// Always return true from this method.

		return true;
	}
}
