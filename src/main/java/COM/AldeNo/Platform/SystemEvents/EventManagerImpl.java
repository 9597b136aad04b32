package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Event.FTEventType;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Util.MailAuthenticator;
import COM.AldeNo.Util.Pattern;
import COM.AldeNo.Util.SMTP;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Authenticator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Schedules the heartbeat and passes event create, delete, enable and query calls through to
 * app.getEvent().
 */
public class EventManagerImpl implements IFTEventManager {

	private ScheduledExecutorService _service = null;
	/**
	 * Heartbeat period in seconds. No event can fire with finer timing than this.
	 */
	private static final long _HEART_BEAT_RATE = 5; // 5 seconds.
	private SystemEventFactory eventFactory;
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.event");
	
	/**
	 * Start the Event Engine: schedules the heartbeat on a daemon thread.
	 *
	 * @param app  The ftAppLogic context.
	 */
	public void StartEventEngine(ftAppLogic app) {
		// A second start while running is ignored. After StopEventEngine, a fresh executor is
		// built.
		if ( null != _service && ! _service.isShutdown()) {
			// service has been started, don't create another one.
			return;
		}
		
		_service = Executors.newSingleThreadScheduledExecutor(
				new ThreadFactory() {
					private final ThreadFactory tf = Executors.defaultThreadFactory(); 
					public Thread newThread(Runnable r) {
						Thread ret = tf.newThread(r);
						// Daemon, so the heartbeat thread does not keep the JVM alive.
						ret.setDaemon(true);
						ret.setName(ret.getName() + "-Event-Heartbeat");
						return ret;
					}
				});

		// determine what to use as executor
		String syncProp = app.getProperty("ft.usedisksync");
		// A non-empty sync dir from ft.usedisksync selects the clustered file executor.
		// DeleteEvent repeats this choice so that cleanup reaches the same files.
		ClusterSynchronizePlatform platform = ClusterSynchronizePlatform.parsePlatform(syncProp);
		String syncDir = platform.getSyncDir();
		EventExecutor exec = null != syncDir && syncDir.length() > 0
								? new FileSystemBasedClusteredEventExecutor(syncDir) 
								: new SimpleEventExecutor();
		// A factory given through setSystemEventFactory before start is kept. A default is built
		// only when none was set.
		if ( null == eventFactory ) {
			// use a default factory
			eventFactory = new SystemEventFactoryImpl(app);
		}
		// The first beat runs at once, then one every 5 seconds. Beats never overlap, and an
		// exception escaping HeartBeat.run cancels all later beats.
		_service.scheduleAtFixedRate(new HeartBeat(exec, eventFactory), 
									0, _HEART_BEAT_RATE, TimeUnit.SECONDS);
	}

	/**
	 * Sets the event factory used by the heartbeat.
	 */
	public void setSystemEventFactory(SystemEventFactory fct) {
		// HeartBeat takes the factory when it is built, so a new factory only applies to the next
		// StartEventEngine.
		this.eventFactory = fct;
	}
	
	public void StopEventEngine(ftAppLogic app) {
		if ( null != _service ) {
			// No further beats are started. Events already handed to the clustered executor's own
			// static pool keep running.
			_service.shutdown();
		}
	}

	/**
	 * Create the specified event, and optionally enable it.
	 *
	 * @param app The ftAppLogic context.
	 * @param event Event object that describes event.
	 *
	 * @return Whether create result, ok or failure.
	 */
	public boolean CreateEvent(ftAppLogic app, FTEventRecord event) {

		boolean result = true;

		try {
			if (event == null) {
				log.debug("Failed to create empty event.");
				result = false;
			} else {
				log.debug("Creating event [" + event.getName() +"]");

				// false here means the store refused the event, not that an exception occurred.
				if( app.getEvent().addEvent(event) ) {
					log.debug("Created event [" + event.getName() +"]");
				}
				else {
					log.debug("Failed to create event [" + event.getName() +"]");
					result = false;
				}
			}
		}
		catch(Exception exception) {
			// event is non-null here, because the null branch throws nothing.
			log.error("Exception on attempt to create event [" + event.getName() +"]: " + exception.getMessage() );
			result = false;
		}

		return result;
	}

	/**
	 * Delete the event.
	 *
	 * @param app The ftAppLogic context.
	 * @param event Name of the event to be deleted.
	 *
 	 * @return Whether delete operation is a success or failure.
	 */
	public boolean DeleteEvent(ftAppLogic app, String event) {
		boolean result = true;

		try {
			log.debug("Deleting event [" + event + "]");

			// Lock state is cleaned up only after the store reports a successful delete.
			if( app.getEvent().deleteEvent(event) ) {
				// Clean up the lock files of the deleted event; those are
				// created by the event executors, not by this layer.
				String syncProp = app.getProperty("ft.usedisksync");
				ClusterSynchronizePlatform platform = ClusterSynchronizePlatform.parsePlatform(syncProp);
				String syncDir = platform.getSyncDir();
				EventExecutor exec = null != syncDir && syncDir.length() > 0
										? new FileSystemBasedClusteredEventExecutor(syncDir) 
										: new SimpleEventExecutor();
				// There is no backing EventItem here, so an anonymous instance
				// is used just to pass on the name.
				final String name = event;
				// Only getName carries data, so any executor's cleanup must rely on nothing else:
				// the other getters return null or 0.
				exec.cleanup(new EventItem() {
					public String getName() { return name ; }
					public void setName(String name) { 	}
					public int getType() { return 0; }
					public void setType(int type) {	}
					public boolean isEnabled() { return false; }
					public void setEnabled(boolean enabled) { }
					public String getTimePattern() { return null; }
					public void setTimePattern(String timePattern) { }
					public String getTarget() { return null; }
					public void setTarget(String target) { 	}
					public Map<String, String> getParams() { return null; }
					public void setParams(Map<String, String> params) {	}
					public AtomicLong getNextTimeToRun() { return null; }
					public void setNextTimeToRun(AtomicLong nextTimeToRun) { }
					public AtomicBoolean getRunning() { return null; }
					public void setRunning(AtomicBoolean running) {	}
					public void run() {	}
				});
				
				log.debug("Deleted event [" + event + "]");
			}
			else {
				// Also reached when no event has this name.
				log.warn("Failed to delete event [" + event + "] (Ignore this warning if you are deleting publish destination " +
					"Or setting up a publish event).");
				result = false;
			}
		}
		catch(Exception exception) {
			log.error("Exception on attempt to delete event [" + event + "]: " + exception.getMessage() );
			result = false;
		}

		return result;
	}

	/**
	 * Enable the specified event.
	 *
	 * @param app The ftAppLogic context.
	 * @param event Name of the event to be enabled.
	 *
	 * @return Whether enable operation is a success or failure.
	 */
	public boolean EnableEvent(ftAppLogic app, String event){

		boolean result = true;

		try {
			log.debug("Enabling event [" + event + "]");

			// The same store call serves enable and disable. Only the flag differs.
			if( app.getEvent().enableEvent(event, true) ) {
				log.debug("Enabled event [" + event + "]");
			}
			else {
				log.error("Failed to enable event [" + event + "]");
				result = false;
			}
		}
		catch(Exception exception) {
			log.error("Exception on attempt to enable event [" + event + "]: " + exception.getMessage() );
			result = false;
		}

		return result;
	}

	/**
	 * Disable the specified event.
	 *
	 * @param app The ftAppLogic context.
	 * @param event Name of the event to be disabled.
	 *
	 * @return Whether disable operation is a success or failure.
	 */
	public boolean DisableEvent(ftAppLogic app, String event){

		boolean result = true;

		try {
			log.debug("Disabling event [" + event + "]");

			if( app.getEvent().enableEvent(event, false) ) {
				log.debug("Disabled event [" + event + "]");
			}
			else {
				log.error("Failed to disable event [" + event + "]");
				result = false;
			}
		}
		catch(Exception exception) {
			log.error("Exception on attempt to disable event [" + event + "]: " + exception.getMessage() );
			result = false;
		}

		return result;
	}

	/**
	 * Fire the specified event. Not implemented; always returns false.
	 *
 	 * @param event Name of the event to be fired.
	 *
	 * @return Whether event fired OK or not.
	 */
	public boolean FireEvent(String event){
		return false;
	}

	/**
	 * Get a FTEventRecord object describing the specified event.
	 *
	 * @param app The ftAppLogic context.
	 * @param event Name of the event to be obtain description for.
	 *
	 * @return Event description object or null.
	 */
	public FTEventRecord GetEvent(ftAppLogic app, String event) {
		return app.getEvent().getEvent(event);
	}

	/**
	 * Place result of test for and existing of given Event in variable "errno": ErrorNo=0,
	 * means Event no found, otherwise it was found.
	 *
	 * @param app The ftAppLogic context.
	 * @param event Name of the event.
	 *
	 * @return Whether testing Event operation OK or not.
	 */
	public boolean VerifyEvent(ftAppLogic app, String event){
		// The result goes into the ICS variable errno as "1" (found) or "0" (not found). The
		// return value is always true.
		if(app.getEvent().getEvent(event)!=null)
			app.getICS().SetVar("errno","1");
		else
			app.getICS().SetVar("errno","0");
		return true;
	}

	/**
	 * Query the list of events matching the specified pattern.
	 * If desired, they can be matched by Type and Enabled attributes as well.
	 *
	 * @param app The ftAppLogic context.
	 * @param sNamePattern - In the pattern, an asterisk (or percent sign) matches zero or more characters
	 *              and a question mark matches one character.
	 * @param sType - Type of event to look for.
	 * @param bEnabled - Search for enabled or disabled (true or false) events.
	 *
	 * @return List of FTEventRecord object that describe event.
	 *
	 * @see FTEventRecord
	 */
	public Collection QueryEvents(ftAppLogic app, String sNamePattern, String sType, Boolean bEnabled){
		List<FTEventRecord> result = null;

		try {
			result = app.getEvent().getEventsList();

			if (result != null) {
				Pattern oPattern = null;
				if (sNamePattern != null)
					oPattern = Pattern.compile(sNamePattern.replace('%', '*'));

				FTEventType oFTEventType = null;
				if (sType != null)
					oFTEventType = FTEventType.parseType(sType);

				// Iterate over a copy, because records are removed from the list returned by
				// getEventsList itself.
				List<FTEventRecord> temp = new ArrayList();
				temp.addAll(result);
				for (FTEventRecord oFTEventRecord : temp) {

					if (oPattern != null) {
						if (!oPattern.matcher(oFTEventRecord.getName()).matches()) {
							result.remove(oFTEventRecord);
							continue;
						}
					}

					if (oFTEventType != null) {
						if (!oFTEventType.equals(oFTEventRecord.getType())) {
							result.remove(oFTEventRecord);
							continue;
						}
					}

					if (bEnabled != null) {
						// XOR removes records whose enabled state differs: bEnabled=true with a
						// disabled record gives true^false = true, so the record is dropped.
						if (bEnabled ^ oFTEventRecord.isEnabled()) {
							result.remove(oFTEventRecord);
							continue;
						}
					}
				}

			}
		}
		catch(Exception exception) {
			log.error("Exception querying events wth pattern " + sNamePattern + ": " + exception );
			// Callers get null both here and when getEventsList returned null.
			result = null;
		}

		return result;
	}

	/**
	 * Send an email using the specified information.
	 *
	 * @param app The ftAppLogic context.
	 * @param to Recipient of the email.
	 * @param subject The email's subject line.
	 * @param body The email's message.
	 * @param replyto Reply to address.
	 * @param contenttype The message's mime/type.
	 * @param charset The message's character set.
	 * @param attachments A list of attachments.
	 *
	 * @return Whether email is sent or not.
	 */
	public boolean SendMail(ftAppLogic app, String to, String subject, String body, String replyto,
			String contenttype, String charset, FTValList attachments){

		String host = app.getProperty("cs.emailhost");
		String from = app.getProperty("cs.emailreturnto");
		// Content type and charset fall back to properties only when the argument is null or
		// blank.
		if (!ftUtil.goodString(contenttype)) {
			contenttype=app.getProperty("cs.emailcontenttype");
		}
		if (!ftUtil.goodString(charset)) {
			charset=app.getProperty("cs.emailcharset");
		}		
		String account = app.getProperty("cs.emailaccount");
		String password = app.getProperty("cs.emailpassword");
		Authenticator auth = null;

		// An authenticator is built only when both account and password are non-blank. Otherwise
		// the mail is sent without one.
		if (Utilities.goodString(account) && Utilities.goodString(password)) {
			auth = new MailAuthenticator(account, password);
		}

		return sendmail(to, subject, body, host, auth, from, replyto, contenttype, charset, attachments);
	}

	/**
	 * Not implemented at this time.
	 */
	public boolean CreateTrigger(ftAppLogic app, String table, String name, String conditions, String options, String sql) {
		return false;
	}

	public static boolean sendmail(String to, String subject, String body, String host, Authenticator auth,
			String from, String replyto, String contenttype, String charset, FTValList attachments) {
		// SMTP.sendMail fills err on failure. It is logged to the general cs logger, not the event
		// logger.
		StringBuffer err = new StringBuffer();

		if ( !SMTP.sendMail(from, to, subject, replyto, body, host, auth, contenttype, charset, err, attachments)) {
			LogFactory.getLog("com.fatwire.logging.cs").error(err);
			
			return false;
		}
		return true;
	}

	/**
	 * Same as above, but never authenticates.
	 */
	public static boolean sendmail(String to, String subject, String body, String host,String from,
			String replyto, String contenttype, String charset,FTValList attachments)
	{
	  StringBuffer err=new StringBuffer();
	  if (!SMTP.sendMail(from,to,subject,replyto,body,host,null,contenttype,charset,err,attachments)) {
		  LogFactory.getLog("com.fatwire.logging.cs").error(err);
		  return false;
	  }
	  return true;
	}

}
