/*
 * Schedules an email event. The constructor requires TO and FILE. execute resolves the recipients,
 * file, event name, times, content type, charset and attachments through variable replacement,
 * then registers the event with the event engine. A thrown failure and a false return both set the
 * noregister error, yet the tag always returns true.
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

class EmailEvent extends EventTag {

	String to; // recipients

	String file; // the filename

	String contenttype;

	String charset;

	String attachments;

	EmailEvent(Element e) {
		super(e);
		if (OK) {
			to = getAtt("TO");
			eError(to, "Tag is invalid:");
		}
		if (OK) {
			file = getAtt("FILE");
			eError(file, "No filename specified: ");
		}
		if (OK) {
			attachments = getAtt("ATTACHMENTS");
			contenttype = getAtt("CONTENTTYPE");
			charset = getAtt("CHARSET");
		}
		name = "Email " + to;
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		IFEventEngine ee = eexecute(app, owner);
		boolean b = false;
		BoolStatus bs = new BoolStatus(true);
		try {
			String tolist = app.doStandardReplace(to, bs);
			String thefile = app.doStandardReplace(file, bs);
			String thename = app.doStandardReplace(ename, bs);
			String thetime = app.doStandardReplace(etime, bs);
			String theattachments = "";
			// Attachments are resolved only when the attribute is a usable string; otherwise an
			// empty list is passed on.
			if (ftUtil.goodString(attachments))
				theattachments = app.doStandardReplace(attachments, bs);
			String thecontenttype = app.doStandardReplace(contenttype, bs);
			String thecharset = app.doStandardReplace(charset, bs);
			b = ee.createEmailEvent(thename, tolist, thefile, thecontenttype,
					thecharset, getAttachments(theattachments), thetime);
			eventLog.debug("set event:" + thename + " time [" + thetime + "]");
		} catch (Exception e) {
			eventLog.debug(name + ":" + "Failed to create event.<br>");
		}
		if (!b)
			app.setError(ftErrors.noregister);
		return true;
	}
	
	/**
	 * Splits a comma-separated list of paths and keys each path by its last segment. For example,
	 * "/a/r.pdf,/b/x.txt" gives r.pdf for /a/r.pdf and x.txt for /b/x.txt. Two paths that end in
	 * the same file name share one key.
	 */
	private static FTValList getAttachments(String attachments) {
		FTValList ftval = new FTValList();
		if (null != attachments) {
			StringTokenizer st = new StringTokenizer(attachments, ",");
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				File f = new File(s);
				ftval.put(f.getName(),s);
			}
		}
		return ftval;
	}
}
