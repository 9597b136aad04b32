/*
 * Base class for event tags. It reads NAME and TIMES and reports the tag invalid if either is
 * empty. eexecute runs the shared setup and then returns a new event engine for the subclass to
 * use. EventTypeTag maps a tag type code to the matching event tag class, with the four management
 * types sharing EventManager, and returns null for any other code.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventTag extends xmlTag {
	final Log eventLog = LogFactory.getLog("com.fatwire.logging.cs.event");
	final Log genericLog = LogFactory.getLog("com.fatwire.logging.cs");
	protected String ename; //the name of the event

	protected String etime; // the time string

	EventTag(Element e) {
		super(e);
		name = "EventTag";
		ename = getAtt("NAME");
		etime = getAtt("TIMES");
		if (ftUtil.emptyString(etime) || ftUtil.emptyString(ename))
			// we always need the name and the time
			eError(ename, "Tag is invalid:");
	}

	/**
	 * Subclasses call this first, so the shared setup always runs before the engine is created.
	 */
	protected IFEventEngine eexecute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		sexecute(app, owner);
		return app.iRequestObject.CreateEventEngine(app);
	}

	public static final xmlTag EventTypeTag(int type, Element e) {
		xmlTag t = null;
		switch (type) {
		case xmltags.APPEVENT:
			return new ApplogicEvent(e);
		case xmltags.SENDMAIL:
			return new SendMail(e);
		case xmltags.EMAILEVENT:
			return new EmailEvent(e);
		case xmltags.DISABLEEVENT:
		case xmltags.ENABLEEVENT:
		case xmltags.DESTROYEVENT:
		case xmltags.VERIFYEVENT:
			return new EventManager(e, type);
		default :
			  return t;
		}
       
	}
}
