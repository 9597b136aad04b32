package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Apps.Install.CSInstallAction;
import COM.AldeNo.Apps.Install.CSInstallActionSet;
import COM.AldeNo.Apps.Install.util.ResolveVariablesUtil;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.ICSInstallActionHandler;
import COM.AldeNo.Util.ftStatusCode;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CuatomCommadnManager is a class that manages the execution of custom
 * commands. It delegates the replacement of variables and !JSK
 * expressions with runtime values to ResolveVariablesUtil.
 * 
 * It contains a standard CSInstallActionSet that contains actions to
 * perform.
 * 
 */
public class CustomCommandManager {

	protected boolean m_bErrors;
	protected Hashtable m_htRegisteredCommands;
	protected Vector m_vCommandsToPerform = new Vector();
	protected CSInstallActionSet m_actionsInProgress;
	private ICSInstallActionHandler handler = null;
	ResolveVariablesUtil variablehandle = null;
	boolean m_bFailed = false;
	private String response = null;
	private static CommandHelper helper = null;
	private static ICS ics = null;
	protected int m_nCurrentCommandID;
	protected int m_nCommandIDToExecute;
	protected int m_nExtraCommandCount;
	private final String classID = "CustomCommandManager.";
	private static CustomCommandManager _instance;

	/**
	 * Returns a single instance of CustomCommadnManager
	 * @param helperObject
	 * @param icsObject
	 * @return
	 */
	public static synchronized CustomCommandManager getInstance(
			CommandHelper helperObject, ICS icsObject) {
		/*
		 * The first call creates the instance; later calls only replace the
		 * ICS and helper objects when non-null ones are passed.
		 */
		if (_instance == null) {
			// The first call must pass a non-null helper. Its omii table backs variable resolution
			// for the instance's whole lifetime, and later helpers do not change it.
			_instance = new CustomCommandManager(helperObject.getAllOmii());
			ics = icsObject;
			helper = helperObject;
		} else {
			// ics and helper are static, so a non-null value passed here changes them for every
			// caller.
			if (icsObject != null) {
				ics = icsObject;
			}
			if (helperObject != null) {
				helper = helperObject;
			}
		}

		return _instance;

	}

	
	
	public void setfailure() {
		m_bFailed = true;
	}

	/**
	 * resets the failure 
	 */
	public void resetfailure() {
		m_bFailed = false;
	}

	/**
	 * Commands are not reordered; always returns true.
	 * @return
	 */
	public boolean orderCustomCommands() {

		return true;
	}

	/**
	 * Constructor is private; the instance is obtained through getInstance
	 * @param htProperties
	 */
	private CustomCommandManager(Hashtable htProperties) {
		m_bErrors = false;
		variablehandle = new ResolveVariablesUtil(htProperties);
		m_actionsInProgress = null;
		// -1 means no current command.
		m_nCurrentCommandID = -1;
		m_nCommandIDToExecute = -1;
		m_nExtraCommandCount = 0;
	}

	/** replace a handler 
	 * @param handler_
	 */
	public void registerCommandHandler(ICSInstallActionHandler handler_) {
		// Only one handler is kept; each call replaces the previous one.
		handler = handler_;
	}

	/**
	 * Sets the number of commands counted in addition to those
	 * within the Action List
	 * @param nExtra
	 */
	public void setExtraCommandCount(int nExtra) {
		// The extra count only affects getCommandCount; setNextCommand walks the actions alone.
		m_nExtraCommandCount = nExtra;
	}

	public int getExtraCommandCount() {
		return m_nExtraCommandCount;
	}

	/**
	 *  If error occured it returns TRUE ; otherwise FALSE
	 * @return always false at the class creation event.
	 */
	public boolean errors() {
		return m_bErrors;
	}

	public void setError(boolean flag) {
		m_bErrors = flag;

	}

	/**
	 * 
	 * @param sCommand
	 * @param htParams
	 * @return String of the Command Name
	 */
	public String getCommandDisplayName(String sCommand, Hashtable htParams) {
		/*Check for a Custom Command Display Name*/
		if (htParams.get("COMMANDNAME") != null) {
			// A COMMANDNAME parameter replaces the action name for display.
			sCommand = (String) htParams.get("COMMANDNAME");
		}
		return sCommand;
	}

	/**
	 * 
	 * @param act
	 */
	public void addCommandToPerform(CSInstallAction act) {
		m_vCommandsToPerform.addElement(act);
	}

	/**
	 * Delegates the responsibility of resolveVariables to ResolveVariablesUtil
	 * 
	 * @see COM.AldeNo.Apps.Install.util.ResolveVariablesUtil#replaceVariables(java.lang.String)
	 * @param sInput
	 * @return
	 */
	public String replaceVariables(String sInput) {
		return variablehandle.replaceVariables(sInput);
	}

	/** Replaces the JSK tags with their runtimevalues.
	 * Delegates the responsibility of resolveVariables to ResolveVariablesUtil
	 *@see COM.AldeNo.Apps.Install.util.ResolveVariablesUtil#replaceJSKVariables(String) 
	 * @param sInput
	 * @return
	 */
	public String replaceJSKVariables(String sInput) {
		return variablehandle.replaceJSKVariables(sInput);
	}

	/**
	 * Copies the actions of the given set; a null set clears the list.
	 * The extra command count is not changed.
	 * @param ias
	 */
	public void setCommandList(CSInstallActionSet ias) {
		// The set is replaced, not merged, and the position indexes are not reset, so
		// setFirstCommand should follow.
		if (ias != null) {
			m_actionsInProgress = null;
			m_actionsInProgress = new CSInstallActionSet();
			String sName;
			Hashtable htParams;
			int nCount = ias.getActionCount();
			for (int ni = 0; ni < nCount; ni++) {
				sName = ias.getName(ni);
				htParams = ias.getParameters(ni);
				m_actionsInProgress.addAction(sName, htParams);
			}
		} else {
			m_actionsInProgress = null;
		}
	}

	/**
	 * Delegates the responsibility of resolveVariables to ResolveVariablesUtil
	 * @param htParams
	 */
	public void replaceVariables(Hashtable htParams) {
		variablehandle.replaceVariables(htParams);
	}

	/**
	 * Delegates the responsibility of resolveVariables to ResolveVariablesUtil
	 * 
	 * @param sName
	 */
	public void removeVariable(String sName) {
		variablehandle.removeVariable(sName);
	}

	/**
	 *  Delegates the responsibility of resolveVariables to ResolveVariablesUtil
	 * @param sName
	 * @param sValue
	 */
	public void addVariable(String sName, String sValue) {
		variablehandle.addVariable(sName, sValue);
	}

	/**
	 * Delegates the responsibility of resolveVariables to ResolveVariablesUtil
	 * 
	 * @param sName
	 * @return String name
	 */
	public String getVariable(String sName) {
		return variablehandle.getVariable(sName);
	}

	/**
	 * @return How many commands to perform, including the extra commands
	 */
	public int getCommandCount() {
		// A non-null list must have been set first; otherwise this throws.
		int nRC = m_actionsInProgress.getActionCount();
		nRC += m_nExtraCommandCount;

		return nRC;
	}

	/**
	 * Moves to the next command of the action list
	 * @return false if there is no command left
	 */
	protected boolean setNextCommand() {
		boolean bRC = true;
		int nCount = m_actionsInProgress.getActionCount();
		// Example with 3 actions: IDs 0, 1 and 2 run. Then m_nCurrentCommandID is 3, this returns
		// false and the ID becomes -1. With 0 actions, the first call already returns false.
		if (m_nCurrentCommandID < nCount) {
			m_nCommandIDToExecute = m_nCurrentCommandID++;
			bRC = true;
		} else {
			m_nCommandIDToExecute = -1;
			bRC = false;
		}
		m_actionsInProgress.setCurrentID(m_nCommandIDToExecute);
		return bRC;
	}

	/**
	 * 
	 * @return boolean false if no first command
	 */
	public boolean setFirstCommand() {
		// bookmark current command ID
		m_nCurrentCommandID = 0;
		// The error flag is reset so a new run starts clean.
		m_nCommandIDToExecute = -1;
		m_bErrors = false;
		return setNextCommand();
	}

	/**
	 * 
	 * @return A String representation of the current Command
	 */
	public String getCurrentCommandDisplayName() {
		String sRC = "";
		// The result is an empty string when no command is current.
		if (m_nCommandIDToExecute != -1) {
			String sName = m_actionsInProgress.getName(m_nCommandIDToExecute);
			Hashtable htParams = m_actionsInProgress
					.getParameters(m_nCommandIDToExecute);
			sRC = getCommandDisplayName(sName, htParams);
		}
		return sRC;
	}

	/**
	 * sometimes we need to know what response current command got.
	 * we save the response just for this reason
	 * @return String
	 */
	public String currentCommandResponse() {
		return response;
	}

	/**
	 * executes an individual command
	 * @return
	 */
	public boolean executeCurrentCommand() {
		boolean bRC = false;
		Hashtable htParams;
		String sName;
		Log log = org.apache.commons.logging.LogFactory
				.getLog("com.fatwire.logging.cs.install");

		try {

			// Nothing runs when there is no current command or an earlier command failed.
			if (m_nCommandIDToExecute == -1 || m_bErrors == true) {
				return bRC;
			}
			sName = m_actionsInProgress.getName(m_nCommandIDToExecute);
			htParams = m_actionsInProgress
					.getParameters(m_nCommandIDToExecute);
			if (htParams == null) {
				return bRC;
			}
			// Variables are replaced in a shallow copy, so the stored action parameters keep their
			// placeholders for later runs.
			htParams = (Hashtable) htParams.clone();
			replaceVariables(htParams);

			// The name match ignores case. INSTALLDIR, ics and helper go into the copy only; a
			// null among them makes Hashtable.put throw and marks an error.
			if (sName.equalsIgnoreCase("EXECUTECOMMAND")) {
				// This is a generic type of command. We will get the command
				// through the CommandFactory
				String installDir = variablehandle
						.getVariable("CSInstallDirectory");

				if (installDir == null) {
					// fall back to the system property
					installDir = System.getProperty("cs.installDir");
				}

				log.debug("Install Directory=" + installDir);

				htParams.put("INSTALLDIR", installDir);
				htParams.put("ics", ics);
				htParams.put("helper", helper);

				ICommand cmd = CommandFactory.newCommandInstace(htParams);
				response = cmd.execute();
				ftStatusCode customcmdStatus = new ftStatusCode();

				customcmdStatus.setFromData(response);

				// A negative error ID or a false result counts as failure.
				if (customcmdStatus.getErrorID() < 0
						|| customcmdStatus.getResult() == false) {
					m_bErrors = true;
				}
				// This path returns false on success and failure alike; only m_bErrors tells them
				// apart.
				return bRC;

			} else {
				// get the command and run it through the registered handler
				if (handler != null) {
					bRC = handler.doAction(sName, htParams, null);
					if (bRC == false) {
						// The handler path returns true either way. Failure shows through
						// m_bErrors and the "failure" response, while success leaves the previous
						// response in place.
						bRC = true; // mark the error
						m_bErrors = true;
						response = "failure";
					}
					return bRC;

				}
			}

		} catch (Exception e) {
			// The response is not updated, so it still holds the previous command's value.
			m_bErrors = true;
			log.error(classID + e.toString());
			return bRC;
		}

		// This is reached only without a registered handler: it reports true without running
		// anything.
		bRC = true;
		return bRC;
	}

	/**
	 * Returns the actions in progress
	 * @return installationactionset
	 */
	public CSInstallActionSet getCommandsInProgress() {
		return m_actionsInProgress;
	}

	/**
	 * Returns the variable resolver
	 *
	 * @return ResolveVariablesUtil
	 */
	public ResolveVariablesUtil getResolveVariablesUtil() {
		return variablehandle;
	}

	/**
	 * 
	 * Validate the action parameters through the registered handler
	 * @param sActionName
	 * @param htParams
	 * @return
	 */
	public boolean validateParameters(String sActionName, Hashtable htParams) {
		boolean bRC = false;
		// A handler must be registered first.
		bRC = handler.validateParameters(sActionName, htParams);

		return bRC;
	}

}
