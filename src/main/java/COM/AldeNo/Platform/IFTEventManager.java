/*
 * Declares the operations of an event manager: starting and stopping the event engine, creating,
 * enabling, disabling, deleting, looking up and firing named event types, querying them by site,
 * and sending mail or creating triggers.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Interfaces.FTValList;

import java.util.Collection;

public interface IFTEventManager {
	public void StartEventEngine(ftAppLogic cs);
	public boolean CreateEvent(ftAppLogic cs, FTEventRecord record);
	public boolean DeleteEvent(ftAppLogic cs, String etype);
	public boolean EnableEvent(ftAppLogic cs, String etype);
	public boolean DisableEvent(ftAppLogic cs, String etype);
	public boolean FireEvent(String etype);
	public FTEventRecord GetEvent(ftAppLogic cs, String etype);
	public boolean VerifyEvent(ftAppLogic cs, String etype);
	/**
	 * bEnabledOnly is a Boolean object, so callers may pass null as well as true or false.
	 */
	public Collection QueryEvents(ftAppLogic cs, String esite, String etype, Boolean bEnabledOnly);
	public boolean SendMail(ftAppLogic cs, String esite, String etype, String emailfrom, String emailto, String emailcc, String emailsubj, FTValList body);
	public boolean CreateTrigger(ftAppLogic cs, String tname, String ttype, String tcode, String turl, String tproperties);
	public void StopEventEngine(ftAppLogic cs);
}
