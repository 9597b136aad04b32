package COM.AldeNo.Apps.Install.command;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages commands which are used to customize the installation
 * process.It uses xml file for getting various tag.
 */

public class CommandFactory {

	private final static String classID = "CommandFactory";

	/**
	 * this files contains all the commands available for the installation
	 * process.
	 */

	private final static String fileConfig = "COM/AldeNo/Apps/Install/command/configcommands.xml";

	/**
	 * stores all the commands which are read from the configuration file on
	 * first use
	 */
	private static Hashtable availableCommands = null;

	/**
	 * Loads the commands from the file whose name is passed as a
	 * parameter.
	 * 
	 * @param fileName -
	 *            contains the commands which are available for this Factory
	 */

	private static void loadAvailableCommands(String fileName) {
		// Fills the given table in place; it must already exist.
		ConfiguratorReader.loadAvailableCommands(fileName, availableCommands);

	}

	/**
	 * This method creates new command instace whose detail is avialble in the
	 * pramaters.It create the command on following order COMMANDNAME will be
	 * used to get command key or command name from the command configuration
	 * 
	 * @param parameters
	 *            This cotains hashtable paramter for command instances.
	 * @return Returns ICommand
	 */
	public static synchronized ICommand newCommandInstace(Hashtable parameters) {
		// The command table is loaded once, on the first call and under the class lock; later
		// calls reuse it. A missing COMMANDNAME falls back to "CUSTOMCOMMAND". A name not in the
		// table returns null.
		if (availableCommands == null) {
			availableCommands = new Hashtable();
			String _installDir = (String) parameters.get("INSTALLDIR");
			loadAvailableCommands(fileConfig);
		}
		String commandName = null;
		if (parameters.get("COMMANDNAME") != null)
			commandName = (String) parameters.get("COMMANDNAME");
		else
			commandName="CUSTOMCOMMAND";
		Log _log = LogFactory.getLog("com.fatwire.logging.cs.install");
		_log.debug(" Number of the commands found = " + availableCommands.size());

		CommandConfigurator config = null;
		Command cmd = null;
		if (availableCommands.get(commandName) != null) {
			config = (CommandConfigurator) availableCommands.get(commandName);
			cmd = loadCommand(config.getClassName());
			// Must come before registerParameters, which reads "configurator" from this same
			// table.
			parameters.put("configurator", config);
			if (cmd != null)
				cmd.registerParameters(parameters);
		}
		return cmd;
	}

	/**
	 * This method instantiates the command class with the given name.
	 * 
	 * @param className -
	 * 
	 */
	private static Command loadCommand(String className) {

		// The class needs a no-argument constructor and must extend Command. Any failure,
		// including NoClassDefFoundError, is logged and returns null.
		Command newObj = null;

		Log _log = LogFactory.getLog("com.fatwire.logging.cs.install");
		try {

			Class command = Class.forName(className);
			newObj = (Command) command.newInstance();

		} catch (Exception e) {
			_log.error(classID + "loadCommand: "
				+ "Exception caught trying to load the class ("
				+ className + ").  Exception = ", e);

		} catch (NoClassDefFoundError err) {
			_log.error(classID + "loadCommand: "
				+ "NoClassDefFoundError caught while trying to load the class ("
				+ className + ").  Error =:  ", err);
		}

		return newObj;
	}

}
