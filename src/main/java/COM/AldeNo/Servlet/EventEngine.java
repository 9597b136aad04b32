/*
 * Adapts the event-engine interface to the event manager of the current request. Each call fetches
 * the manager through the request object captured at construction and passes along the ftAppLogic
 * instance with the caller's arguments. ManageEvent maps a request code to delete, disable, enable
 * or verify. The create methods build an FTEventRecord of the matching kind before handing it to
 * CreateEvent.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Platform.IFTEventManager;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventEngine implements IFEventEngine {

	private final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");
	ftAppLogic app;
	IFTRequest owner;

	protected EventEngine(ftAppLogic p) {
		app = p;
		// iRequestObject is read once here, so later changes to that field on the app are not
		// seen.
		owner = p.iRequestObject;

	}

	/**
	 * The manager is looked up on every call rather than cached. It is read through this.owner, so
	 * the owner parameter of QueryEvents cannot shadow it.
	 */
	protected IFTEventManager getManager() {
		return this.owner.GetEventManager();
	}

	public void StartEventEngine() {
		getManager().StartEventEngine(app);
	}

	public FTEventRecord QueryEvent(String name) {
		return getManager().GetEvent(app, name);

	}

	public Collection QueryEvents(String owner, String objecttype,
			Boolean isactive) {
		return getManager().QueryEvents(app, owner, objecttype, isactive);

	}

	public boolean ManageEvent(int requestcode, String eventname, String site) {

		IFTEventManager manager = getManager();

		switch (requestcode) {

		case IFEventEngine.destroy:
			return manager.DeleteEvent(app, eventname);
		case IFEventEngine.disable:
			return manager.DisableEvent(app, eventname);
		case IFEventEngine.enable:
			return manager.EnableEvent(app, eventname);
		case IFEventEngine.verify:
			return manager.VerifyEvent(app, eventname);
		// Any unrecognised code is logged and answered with false, the same value a failed
		// operation returns.
		default:
			log.error("Invalid cmd to ManageEvent.");
			return false;

		}

	}

	public boolean createEmailEvent(String name, String to, String subject,
			String html, String replyto, FTValList attachments, String timespec) {
		// Both create methods pass true as the record's second argument and hand the caller's
		// timespec through unchanged.
		return getManager()
				.CreateEvent(
						app,
						FTEventRecord.EMailEventRecord(name, true, timespec, to,
								subject, html, replyto, attachments));
	}

	public boolean createLogicEvent(String name, String applogic,
			String argstring, String timespec) {
		return getManager().CreateEvent(
				app,
				FTEventRecord.RequestEventRecord(name, true, timespec,
						applogic, argstring));
	}

	public boolean sendmail(String to, String from, String subject,
			String body, String filename, String format, FTValList attachments) {
		return getManager().SendMail(app, to, from, subject, body, filename,
				format, attachments);
	}

	public boolean createTrigger(String trigger, String table, String type,
			String when, String argstring) {
		return getManager()
				.CreateTrigger(app, trigger, table, type, when, argstring);
	}
}
