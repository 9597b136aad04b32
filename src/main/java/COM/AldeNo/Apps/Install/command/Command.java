package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftStatusCode;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Class Command is a base class for all commands. All command must extend
 * this Command class for it self configuration to occurred. This class has api
 * for veryfying parameters by invokation and also have method that do the real
 * stuff(exec in it. This methods which are abstract will get override in their
 * child class.
 * 
 * Beside this init method is for getting the ics object.
 * 
 */

public abstract class Command implements ICommand {

	// This hashTable contains all the parameter passed
	// from csinstall command.
	protected Hashtable params = null;

	// This is instance variable for helper class.
	protected CommandHelper helper = null;

	protected CommandConfigurator config = null;

	protected ICS ics = null;

	// Status of the command, returned by response().
	protected ftStatusCode cmdStatus = new ftStatusCode();

	/**
	 * Register all parameters
	 * 
	 * @param parameters
	 */
	public void registerParameters(Hashtable parameters) {

		// The helper comes from the "helper" parameter, else is built from INSTALLDIR; with
		// neither it stays null and only an error is logged. The configurator is likewise only
		// stored if present.
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		// Missing helper or configurator is reported in the log file.
		this.params = parameters;
		if (this.params.get("helper") != null) {
			this.helper = (CommandHelper) this.params.get("helper");
		} else if (this.params.get("INSTALLDIR") != null) {
			helper = new CommandHelper((String) this.params.get("INSTALLDIR"));
			helper.init();
		} else {
			log.error("Command Helper not initialized. Command "
					+ getCommandName() + " will not work");

		}

		if (this.params.get("configurator") != null) {

			this.config = (CommandConfigurator) this.params
					.get("configurator");
		} else {
			log.error("Command CONFIGURATOR not available. Command "
					+ getCommandName() + " will not work");
		}

	}

	/**
	 * object creation.This method is for setting up all things.
	 */
	public void init() {

		// An "ics" parameter is reused. Otherwise INSTALLDIR is set as the cs.installDir system
		// property before Factory.newCS() is called. On an exception ics stays null and only a
		// warning is logged.
		Log log = LogFactory.getLog("com.fatwire.logging.cs.install");
		try {
			if (this.params.get("ics") != null) {
				this.ics = (ICS) this.params.get("ics");
				log.debug(" Command ICS_OBJECT is available for this command ");
			}

			if (this.ics == null) {
				String _installDir = (String) this.params.get("INSTALLDIR");
				System.setProperty("cs.installDir", _installDir);
				this.ics = Factory.newCS();
				
			}
		} catch (Exception ex) {
			log.warn("Command ICS_OBJECT is not created successfully. Command "
					+ getCommandName() + " will not work");
		}

	}

	/**
	 * This is subclass responsibility.User responsible to perform verification
	 * by invoking from the child class.
	 */
	public abstract void verify();

	/**
	 * This is subclass responsibility.User responsible to perform execution by
	 * invoking from the child class
	 */
	public abstract void exec();

	/**
	 * init, verify and exec always run in this order. A failed verify does not stop exec, so each
	 * exec must check verify's outcome itself, as CleanDatabase does with status.
	 */
	public final String execute() {

		init();

		// Verify all the required parameters for the command.
		// to be successfully execute.

		verify();

		exec();

		// We should return error message if something wrong.
		return response();
	}

	/**
	 * Return success message or error message
	 * 
	 * @return
	 */
	public final String response() {
		// Returns whatever cmdStatus holds after exec.
		return cmdStatus.getString();
	}

	/**
	 * This abstract method is for child class whose instance will get call from
	 * the execute method
	 * 
	 * @return
	 */
	protected abstract String getCommandName();
}
