package COM.AldeNo.Platform.Common;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Event.FTEventType;
import COM.AldeNo.Event.ftEvent;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Util.MailAuthenticator;
import COM.AldeNo.Util.Pattern;
import COM.AldeNo.Util.SMTP;
import COM.AldeNo.Util.ftUtil;

import java.util.Collection;
import java.util.Iterator;

import javax.mail.Authenticator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultENGINEEventManager implements IFTEventManager {
	private final Log log = LogFactory.getLog("com.fatwire.logging." + "cs.event");

	/**
	 * Shared by all instances. Only StartEventEngine creates it, when it is null, and
	 * StopEventEngine resets it to null.
	 */
	static EventThread thread = null;
	
	/**
	 *	Constructor
	 */

	public DefaultENGINEEventManager(ftAppLogic app) {
	}
		
	/**
	 *	Start the Event Manager. Start processing events.
	 *
	 *	@param	app		Calling ft Application
	 */
	
	public void StartEventEngine(ftAppLogic app) {
		// Get variables from ft app
		String urlPrefix = app.cgipath();
		String mailHost = app.getProperty("cs.emailhost");
		String mailReply = app.getProperty("cs.emailreturnto");
		String requestHost = app.getProperty("cs.eventhost");
		boolean doSync = true;
		// doSync is always true, so syncDir always comes from ft.usedisksync.
		String syncDir = doSync ? app.getProperty("ft.usedisksync") : null;

		// Only a call made while no thread is held starts one. Later calls ignore the given
		// app and its properties.
		if (thread == null) {
			log.info("Initializing event engine.");
			ftEvent evt = app.getEvent();
			// Runs before the thread is created, so this init happens on the caller's thread.
			evt.getEventsList(); // perform one-time init
			thread = new EventThread(evt, urlPrefix, mailHost, mailReply, requestHost, syncDir);
			thread.start();
		}
	}
		
	/**
	 *	Stop the Event Manager. Stop processing events
	 *
	 *	@param	app		Calling ft Application
	 */

	public void StopEventEngine(ftAppLogic app) {
		if (thread != null) {
			thread.stopThread();
			thread = null;
		}
		log.info("Stopping event engine.");
	}
		
	/**
	 *	Create an event
	 *
	 *	@param	app		Calling ft Application
	 *	@return	True	Event created without fault
	 *			False	Event not created
	 */

	public boolean CreateEvent(ftAppLogic app, FTEventRecord event) {
		// Every failure path (null record, addEvent returning false, or an exception) yields
		// false. No exception escapes.
		boolean result = true;
		
		try {
			if (event == null) {
				log.debug("Failed to create empty event.");
				result = false;
			} else {
				log.debug("Creating event [" + event.getName() + "]");
				if (app.getEvent().addEvent(event)) {
					log.debug("Created event [" + event.getName() + "]");
				} else {
					log.debug("Failed to create event [" + event.getName() + "]");
					result = false;
				}
			}
		} catch (Exception e) {
			log.error("Exception on attempt to create event [" + event.getName() + "]: " + e.getMessage());
			result = false;
		}

		return (result);
	}
		
	/**
	 *	Delete an event
	 *
	 *	@param	app		Calling ft Application
	 *	@param	sEvent		Name of event
	 *	@return	True	Event deleted without fault
	 *			False	Event not deleted
	 */

	public boolean DeleteEvent(ftAppLogic app, String sEvent) {
		boolean result = true;
		
		try {
			log.debug("Deleting event [" + sEvent + "]");
			// When the store reports false, the failure is logged at error level, while
			// CreateEvent logs its failure at debug.
			if (app.getEvent().deleteEvent(sEvent)) {
				log.debug("Deleted event [" + sEvent + "]");
			} else {
				log.error("Failed to delete event [" + sEvent + "]");
				result = false;
			}
		} catch (Exception e) {
			log.error("Exception on attempt to delete event [" + sEvent + "]: " + e.getMessage());
			result = false;
		}

		return (result);
	}
		
	/**
	 *	Enable an event
	 *
	 *	@param	app		Calling ft Application
	 *	@param	sEvent		Name of event
	 *	@return	True	Event enabled without fault
	 *			False	Event not enabled
	 */

	public boolean EnableEvent(ftAppLogic app, String sEvent) {
		boolean result = true;
		
		try {
			log.debug("Enabling event [" + sEvent + "]");
			if (app.getEvent().enableEvent(sEvent, true)) {
				log.debug("Enabled event [" + sEvent + "]");
			} else {
				log.error("Failed to enable event [" + sEvent + "]");
				result = false;
			}
		} catch (Exception e) {
			log.error("Exception on attempt to enable event [" + sEvent + "]: " + e.getMessage());
			result = false;
		}

		return (result);
	}
		
	/**
	 *	Disable an event
	 *
	 *	@param	app		Calling ft Application
	 *	@param	sEvent		Name of event
	 *	@return	True	Event disabled without fault
	 *			False	Event not disabled
	 */

	public boolean DisableEvent(ftAppLogic app, String sEvent) {
		boolean result = true;
		
		try {
			log.debug("Disabling event [" + sEvent + "]");
			if (app.getEvent().enableEvent(sEvent, false)) {
				log.debug("Disabled event [" + sEvent + "]");
			} else {
				log.error("Failed to disable event [" + sEvent + "]");
				result = false;
			}
		} catch (Exception e) {
			log.error("Exception on attempt to disable event [" + sEvent + "]: " + e.getMessage());
			result = false;
		}

		return (result);
	}
		
	/**
	 *	Fire an event. Not supported by this manager.
	 *
	 *	@param	sEvent		Name of event
	 *	@return	Always false
	 */

	public boolean FireEvent(String sEvent) {
		// Nothing is fired, so callers always get false.
		boolean result = false;
		
		return (result);
	}
		
	/**
	 *	Get event
	 *
	 *	@param	app		Calling ft Application
	 *	@param	sEvent		Name of event
	 *	@return	The event record, or null if not found
	 */

	public FTEventRecord GetEvent(ftAppLogic app, String sEvent) {
		// No handling here, so exceptions from the event store reach the caller.
		return(app.getEvent().getEvent(sEvent));
	}
		
	/**
	 *	Verify an event exists. Sets errno to "1" if the event exists, "0" otherwise.
	 *
	 *	@param	app		Calling ft Application
	 *	@param	sEvent		Name of event
	 *	@return	Always true
	 */

	public boolean VerifyEvent(ftAppLogic app, String sEvent) {
		// Existence is reported only through the ICS variable errno ("1" found, "0" not found).
		// The return value is always true, so callers must read errno.
		if (app.getEvent().getEvent(sEvent) != null) {
			app.getICS().SetVar("errno", "1");
		} else {
			app.getICS().SetVar("errno", "0");
		}
		return(true);
	}

	/**
	 * Returns event list that matches passed in pattern.
	 * A null argument disables the corresponding filter.
	 *
	 * @param app the caller
	 * @param namePattern - event name pattern to match, '%' is a wildcard
	 * @param type - event type to match
	 * @param enabled - event enabled state to match
	 * @return the matching events, or null on error
	 */
	public Collection QueryEvents(ftAppLogic app, String namePattern, String type, Boolean enabled){
		// get all events at first
		Collection col = null;
		try {
			// Records that fail a filter are removed from the collection getEventsList returned,
			// and that same collection is the result.
			col = app.getEvent().getEventsList();
			
			if (col != null) {
				
				// setup compiled pattern matcher
				Pattern oPattern = null;
				if (namePattern != null){
					// The '%' wildcard is rewritten to '*' before compiling, e.g. "pub%" becomes
					// "pub*".
					oPattern = Pattern.compile(namePattern.replace('%', '*'));
				}
				
				// get proper type object
				FTEventType oFTEventType = null;
				if(type != null){						
					// Parsed once before the loop, so every record is compared with the same type
					// object.
					oFTEventType = FTEventType.parseType(type);
				}
				
				FTEventRecord oFTEventRecord = null;
				for(Iterator iterator=col.iterator(); iterator.hasNext();){						
					oFTEventRecord = (FTEventRecord)iterator.next();
					
					if(oPattern != null && !oPattern.matcher(oFTEventRecord.getName()).matches()){
						iterator.remove();
						continue;
					}

					if(oFTEventType != null && !oFTEventType.equals(oFTEventRecord.getType())){
						iterator.remove();
						continue;
					}
					
					// XOR is true when the record's state differs from the requested one, e.g.
					// enabled=TRUE with isEnabled() false removes the record.
					if(enabled != null && enabled.booleanValue() ^ oFTEventRecord.isEnabled()){
						iterator.remove();
						continue;
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure while listing or filtering returns null, never a partly filtered
			// collection.
			log.error("Exception querying events wth pattern " + namePattern + ": " + e);
			col = null;
		}
		return col;
	}


	/**
	 * A missing content type or charset falls back to cs.emailcontenttype or cs.emailcharset. Host
	 * and sender always come from cs.emailhost and cs.emailreturnto.
	 */
	public boolean SendMail(ftAppLogic app, String to, String subject, String body, String replyto, String contenttype,  String charset,  FTValList attachments) {
		String host = app.getProperty("cs.emailhost");
		String from = app.getProperty("cs.emailreturnto");

		// check that contenttype and charset were passed in
		if (!ftUtil.goodString(contenttype))
			contenttype = app.getProperty("cs.emailcontenttype");
		if (!ftUtil.goodString(charset))
			charset = app.getProperty("cs.emailcharset");
		
		// A new authenticator is built from cs.emailaccount and cs.emailpassword on every call.
		Authenticator auth = new MailAuthenticator(app.getProperty("cs.emailaccount"), app.getProperty("cs.emailpassword"));
		return(sendmail(to, subject, body, host, auth, from, replyto, contenttype, charset, attachments)); 
	}
		
	/**
	 * Triggers are not created by this manager, so the result is always false.
	 */
	public boolean CreateTrigger(ftAppLogic app, String table, String name, String conditions, String options, String sql) {
		return(false);
	}

	public static boolean sendmail(String to, String subject, String body, String host, Authenticator auth, String from, String replyto, String contenttype, String charset,
	FTValList attachments) {
		StringBuffer err = new StringBuffer();
		// SMTP puts its failure text into err, which is logged under the cs logger.
		if (!SMTP.sendMail(from, to, subject, replyto, body, host, auth, contenttype, charset, err, attachments)) {
			LogFactory.getLog("com.fatwire.logging.cs").error(err);
			return(false);
		} else {
			return(true);
		}
	}

	// sends mail without authentication
	public static boolean sendmail(String to, String subject, String body, String host, String from, String replyto, String contenttype, String charset, FTValList attachments) {
		StringBuffer err = new StringBuffer();
		if (!SMTP.sendMail(from, to, subject, replyto, body, host, null, contenttype, charset, err, attachments)) {
			LogFactory.getLog("com.fatwire.logging.cs").error(err);
			return(false);
		} else {
			return(true);
		}
	}

}
