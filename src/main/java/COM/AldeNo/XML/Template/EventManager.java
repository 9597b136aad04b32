/*
 * Handles the four event management tags: disable, enable, destroy and verify. The constructor
 * records the tag type and requires NAME. execute maps the type to an event engine command and
 * applies it to the resolved event name. A failed command is logged and sets manageeventerror, but
 * the tag still returns true.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class EventManager extends xmlTag {
	final Log eventLog = LogFactory.getLog("com.fatwire.logging.cs.event");

	int type;

	protected String ename; //the name of the event

	EventManager(Element e, int type) {
		super(e);
		this.type = type;
		ename = getAtt("NAME");
		// An empty NAME marks the tag invalid; the name is still appended to the display name
		// below.
		if (ftUtil.emptyString(ename))
			eError(ename, "Tag is invalid:");
		switch (type) {
		case xmltags.DISABLEEVENT:
			name = "DisableEvent ";
			break;
		case xmltags.ENABLEEVENT:
			name = "EnableEvent ";
			break;
		case xmltags.DESTROYEVENT:
			name = "DestoyEvent ";
			break;
		case xmltags.VERIFYEVENT:
			name = "VerifyEvent ";
			break;
		default:
			eError(null, "Tag is invalid:");
		    break;
		}
		name = name + ename;
	}

	public boolean execute(ContentServer app, XMLEval owner)
			throws FTUserStop, FTRuntimeError {
		IFEventEngine ee;
		sexecute(app, owner);
		BoolStatus bs = new BoolStatus(true);
		ee = app.iRequestObject.CreateEventEngine(app);
		// event engine command for the tag type
		int cmd = 0;
		switch (type) {
		case xmltags.DISABLEEVENT:
			cmd = IFEventEngine.disable;
			break;
		case xmltags.ENABLEEVENT:
			cmd = IFEventEngine.enable;
			break;
		case xmltags.DESTROYEVENT:
			cmd = IFEventEngine.destroy;
			break;
		case xmltags.VERIFYEVENT:
			cmd = IFEventEngine.verify;
			break;
		default :
			toss(owner,"Internal error in XML engine: ");
			break;
		}
		String thename = app.doStandardReplace(ename, bs);

		if (!ee.ManageEvent(cmd, thename, null)) {
			eventLog.debug("ManageEvent error " + name + ":" + "Failed to process event.<br>");
			app.setError(ftErrors.manageeventerror);
		}
		return true;
	}
}
