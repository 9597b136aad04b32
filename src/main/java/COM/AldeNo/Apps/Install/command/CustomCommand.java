package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Interfaces.ICSInstallActionHandler;
import COM.AldeNo.Util.ftErrors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The CustomCommand looks up the action list by ID from the specifed XML file
 * and performs each action in the list in the specifed order of execution
 */
public class CustomCommand extends Command {

	private String classID = "CustomCommand";

	private static CustomCommandManager manager;

	private String _file = null;

	private String _actionListName = null;

	private String _nowait = "false";

	private boolean _commandstatus = true;

	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

	/**
	 * registers the command handler and reads the FILE, ACTIONLISTNAME
	 * and NOWAIT parameters
	 */
	public void init() {
		super.init();
		// The manager is a shared singleton. Registering a new handler here replaces the handler
		// for every user of that manager.
		manager = CustomCommandManager.getInstance(helper, ics);
		ICSInstallActionHandler handler = new CommandHandler(manager);
		manager.registerCommandHandler(handler);
		// This must run before FILE and ACTIONLISTNAME are read so that variables in them are
		// resolved. Only "true" in any case turns it on.
		if (params.get("RESOLVEVARIABLES") != null
				&& ((String) params.get("RESOLVEVARIABLES"))
						.equalsIgnoreCase("true")) {
			manager.replaceVariables(params);
		}
		_file = (String) params.get("FILE");
		_actionListName = (String) params.get("ACTIONLISTNAME");

		// Any NOWAIT value other than "false" (any case) runs the list on a separate thread, e.g.
		// "no" runs asynchronously.
		if (params.get("NOWAIT") != null) {
			_nowait = (String) params.get("NOWAIT");
		}
		log.debug(
				getCommandName() + ".init called with _file=" + _file
						+ " and _actionListName=" + _actionListName);
	}

	/**
	 * only logs the call while the command status is good
	 */
	public void verify() {
		if (!_commandstatus) {
			return;
		}
		log.debug(getCommandName() + ".verify called");

	}

	/**
	 * reads the action list with InstallParser and runs its commands
	 */
	public void exec() {
		log.debug(getCommandName() + " inside custom command..exec()");
		// The status is preset to success (error 1, result true), and the failures below overwrite
		// it. The shared manager's error flag is cleared of any earlier run.
		cmdStatus.setError(ftErrors.success);
		cmdStatus.setResult(true);
		manager.setError(false);
		InstallParser parser = new InstallParser(manager);
		if (parser.readCommandActionList(_file, _actionListName) == false) {
			// -300 means the list could not be read; -1 below means it holds no actions.
			cmdStatus.setError(ftErrors.filenotfound);
			cmdStatus.setResult(false);
			cmdStatus.addParam("Err message",
					"File with commands is not found file=" + _file
							+ " action list =" + _actionListName);
			//error : Action list is not found 
			return;
		}
		// The count includes the extra command count, so a list with no actions can still pass
		// when that count is above zero.
		if (manager.getCommandCount() <= 0) {
			//erro none actions
			cmdStatus.setError(-1);
			cmdStatus.setResult(false);
			cmdStatus.addParam("Err message",
					"There is no action found in the list");
			return;
		}

		//defines whenther we run the command asyncronisly or syncronisly
		if (_nowait.compareToIgnoreCase("false") == 0) {
			log.debug("_nowait = false");
			runCommand();

		} else {
			log.debug("_nowait = true");
			//create a seprate thread and run the command there
			Worker dt = new Worker();
			try {
				dt.start();
			} catch (Exception e) {
				log.error(getCommandName() + " command..exec() " + e.getStackTrace());
			}
		}
	}

	/** returns name of the command
	 * @see COM.AldeNo.Apps.Install.command.Command#getCommandName()
	 */
	protected String getCommandName() {
		return classID;
	}

	/**
	 * runs CustomCommand commands
	 */
	protected void runCommand() {
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		log.debug(getCommandName() + " Running the command");
		boolean bContinue = true;
		boolean bRun = true;
		try {
			// This resets the position and error flag, and returns false when the list has no
			// actions.
			bContinue = manager.setFirstCommand();
			if (false == bContinue)
				bRun = false;
			while (true == bContinue) {
				log.debug(getCommandName() + " running cmd:"
						+ manager.getCurrentCommandDisplayName());
				// The return value is only logged; setNextCommand below overwrites bContinue.
				bContinue = manager.executeCurrentCommand();
				log.debug("after execute current command..continue?"
						+ bContinue);
				log.debug(getCommandName() + "  execute current command " + bContinue);

				// An error does not end the loop. Later actions are skipped by
				// executeCurrentCommand because the error flag stays set, and the response is
				// copied again.
				if (manager.errors()) {
					bContinue = bRun = false;
					// The failing command's response becomes this command's status; each success
					// adds its display name with "success".
					cmdStatus.setFromData(manager.currentCommandResponse()); //copies over response data
				} else {
					cmdStatus.addParam(manager.getCurrentCommandDisplayName(),
							"success");
				}
				bContinue = manager.setNextCommand();
			}//while true==bContinue

		} catch (Exception ex) {
			log.error(classID + "Error while executing the comamnd"
					+ ex.toString());
		}

	}

	/**
	 * The inner thread runs runCommand on this instance and writes to its cmdStatus.
	 */
	class Worker extends Thread {

		public void run() {
			runCommand();

		}
	} // end of Worker class
}
