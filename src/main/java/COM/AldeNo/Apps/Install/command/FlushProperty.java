/*
 * Flushes a named property through the catalog manager as an install step. init reads the install
 * account name from helper, and reads the password, the property name and an optional login flag
 * from params. verify marks the command failed when a value is missing. exec sends login,
 * flushproperty and logout requests in that order over one FTValList, and checks ics.GetErrno()
 * after each request. With login turned off, only the flushproperty request is sent.
 */
package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftErrors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlushProperty extends Command{

	protected String m_sUsername = null;
	protected String m_sPassword = null;
	protected String m_sFlushProperty = null;
	/**
	 * Stays true unless params carries "login". Boolean.valueOf gives true only for "true" in any
	 * letter case, so a value such as "yes" or "1" turns login off.
	 */
	private boolean doLogin = true;
	private String login = null;
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

	public void init() {
		super.init();
		cmdStatus.setCommand(getCommandName());

		m_sUsername = helper.getOmiiProperty("CSInstallAccountName");
		m_sPassword = (String) params.get("PASSWORD");
		m_sFlushProperty = (String) params.get("propertyname");
		
		login = (String) params.get("login");
		try{
			if (login != null) doLogin = Boolean.valueOf(login).booleanValue();
		}catch(Exception e){
			log.error(getCommandName()+" .init "+e.toString());
		}
	}

	public void verify() {
		// Any one missing value marks the command failed. The password and property name come from
		// params, so an absent key gives null here.
		if ((m_sUsername == null) || (m_sPassword == null) || (m_sFlushProperty == null)) {
			log.error(getCommandName() + " - invalid parameters");
			cmdStatus.setError(ftErrors.badparams);
			cmdStatus.setResult(false);
			cmdStatus.setReason(getCommandName() + " failed");
		}
	}

	public void exec() {		
		boolean bRC = true;		
		FTValList list;
		list = new FTValList();
		// first we must login
		if (doLogin){
		list.setValString("ftcmd", "login");
		list.setValString("username", m_sUsername);
		list.setValString("password", m_sPassword);	
	
		ics.CatalogManager(list);
		
		if (ics.GetErrno() < 0) {
			log.error(getCommandName()
					+ "Problem in CatalogManager. Login failed for "
					+ ics.GetErrno());

			cmdStatus.setError(ics.GetErrno());
			cmdStatus.setResult(false);
			cmdStatus.setReason(" Problem in CatalogManager. Login failed with error no. "
					+ ics.GetErrno());

			return;
		}
		
		// Clearing the list keeps keys from the login request out of the flush request.
		list.clear();
		}
		// now login was good let's flush property file
		
		list.setValString("ftcmd", "flushproperty");
		// Credentials are sent with the flush request even when no login was made.
		list.setValString("username", m_sUsername);
		list.setValString("password", m_sPassword);
		list.setValString("propertyname", m_sFlushProperty);	
		
		ics.CatalogManager(list);
		
		if (ics.GetErrno() < 0) {
			log.error(getCommandName()
					+ " Problem in CatalogManager. Error while flushing,error no. "
					+ ics.GetErrno());			

			cmdStatus.setError(ics.GetErrno());
			cmdStatus.setResult(false);
			cmdStatus.setReason(" Problem in CatalogManager. Error while flushing,error no. "
					+ ics.GetErrno());
			// Only a session this command opened is closed. The logout's own error number is not
			// checked, so the status keeps the flush error.
			if (doLogin) {
				list.clear();
				list.setValString("ftcmd", "logout");
				list.setValString("killsession", "true");
				ics.CatalogManager(list);
			}
			
			return;
		}
		
		// Cleared so the flush keys, including propertyname, do not travel with the logout
		// request.
		list.clear();
		
		if (doLogin){
		// now we must logout		
		list.setValString("ftcmd", "logout");
		list.setValString("killsession", "true");	
		ics.CatalogManager(list);
		if (ics.GetErrno() < 0) {
			log.error(getCommandName()
					+ "Problem in CatalogManager. Logout failed username+"
					+ m_sUsername + ics.GetErrno());
			cmdStatus.setError(ics.GetErrno());
			cmdStatus.setResult(false);
			cmdStatus.setReason(" Problem in CatalogManager. Logout failed with error no. "
					+ ics.GetErrno());
			return;
		}
		}
		
		// bRC is never changed from true, so reaching this point records success. Each failing
		// request returns earlier.
		if(bRC){
			log.info(getCommandName() + " successful.");
			cmdStatus.setError(ftErrors.success);
			cmdStatus.setResult(true);
			cmdStatus.setReason(getCommandName() + " successful.");
			
		}
	}

	protected String getCommandName() {
		return "FLUSHPROPERTY";
	}

}
