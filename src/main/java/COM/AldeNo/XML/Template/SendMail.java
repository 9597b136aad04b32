/*
 * Sends an email from a template tag. The constructor reads TO, BODY and SUBJECT plus the optional
 * REPLYTO, CONTENTTYPE, ATTACHMENTS and CHARSET. execute expands each value, creates an event
 * engine from the request object and calls sendmail, with the attachment paths turned into an
 * FTValList. If sendmail returns false or anything before it throws, the emailexception error is
 * set, and execute returns true either way.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * On the fly mail Class.
 * 
 * 
 */
class SendMail extends xmlTag
{
	final Log genericLog = LogFactory.getLog("com.fatwire.logging.cs");

	String to;
	String body;
	String subject;
	
	String replyto;
	String contenttype;
	String charset;
	String attachments;

	public SendMail(Element e)
	{
		super(e);
		if (OK)
		{
			to = getAtt("TO");
			eError(to, "Tag is invalid:");
		}
		if (OK)
		{
			body = ftUtil.safeString(getAtt("BODY"));
			eError(body, "Tag is invalid:");
		}
		if (OK)
		{
			subject = ftUtil.safeString(getAtt("SUBJECT"));
			eError(body, "Tag is invalid:");
		}
		if (OK)
		{
			replyto = ftUtil.safeString(getAtt("REPLYTO"));
			contenttype = ftUtil.safeString(getAtt("CONTENTTYPE"));
			attachments = ftUtil.safeString(getAtt("ATTACHMENTS"));
			charset = ftUtil.safeString(getAtt("CHARSET"));
		}
		
		name = "SendMail " + to;
	}

	public boolean execute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError
	{
		sexecute(app, owner);
		IFEventEngine ee = app.iRequestObject.CreateEventEngine(app);
		// b starts false, so an exception during any expansion or during the send counts as a
		// failed send.
		boolean b = false;
		BoolStatus bs = new BoolStatus(true);
		try
		{
			String tolist = app.doStandardReplace(to, bs);
			String bodystr = app.doStandardReplace(body, bs);
			
			String attach = app.doStandardReplace(attachments, bs);
			String substr = app.doStandardReplace(subject, bs);
			String rt= app.doStandardReplace(replyto, bs);
			String ct= app.doStandardReplace(contenttype, bs);
			String cs= app.doStandardReplace(charset, bs);
			
			b = ee.sendmail(tolist, substr, bodystr, rt,ct,cs, getAttachments(attach));
		}
		catch (Exception e)
		{
			// Only the tag name is logged, not the exception's message.
			String s = name + ":" + "Invalid email event syntax.";
			genericLog.debug(s);
		}
		if (!b)
			app.setError(ftErrors.emailexception);
		return true;
	}
    /**
     * Splits the list on commas and maps each token to a File keyed by its bare file name. For
     * example, "/tmp/a.pdf,/tmp/b.txt" gives the keys "a.pdf" and "b.txt". A null input yields an
     * empty list. StringTokenizer skips empty tokens, and the tokens are not trimmed, so a space
     * after a comma becomes part of the path.
     */
    private static FTValList getAttachments(String attachments)
    {
    	FTValList ftval = new FTValList();
    	if(null != attachments)
    	{
    		StringTokenizer st = new StringTokenizer(attachments, ",");
    		while(st.hasMoreTokens())
    		{
    			String s = st.nextToken();
    			File f = new File(s);
    			ftval.put(f.getName(), f);
    		}
    	}
    	return ftval;	
    }
}
