package COM.AldeNo.Apps.Install.command;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class holds all the parameters got from the xml tag of a command. The
 * main important for the command tag is name and class name. Use
 * those s key for the custom command.
 * 
 */
class CommandConfigurator {
	// Name of the command -- this value is got from the configuration
	// file

	private String name;

	// This variable defines the class name of the command.
	private String className;

	// this list shows all the parameters which are required for
	// running this command
	private String requiredParameters;

	/*
	 * This variable will carry all the parameter
	 */
	private String parameters;

	/*
	 * This variable will carry all the initial parameter
	 */
	private String initialParameters;

	/**
	 * Separates the names in requiredParameters.
	 */
	private final String parameterSeprator = ",";

	public void setName(String name) {
		this.name = name;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setRequiredParameters(String requiredParameters) {
		this.requiredParameters = requiredParameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public void setInitialParameters(String initialParameters) {
		this.initialParameters = initialParameters;
	}

	public String getName() {
		return this.name;
	}

	public String getClassName() {
		return this.className;
	}

	public String getRequiredParameters() {
		return this.requiredParameters;
	}

	public String getParameters() {
		return this.parameters;
	}

	public String getInitialParameters() {
		return this.initialParameters;
	}

	/**
	 * This method checks weather all the parameters that a command need to
	 * process have been provided.
	 * 
	 * @param hash -
	 *            hashtable containing the parameters
	 * @return true -
	 *         if all required parameters have been provided, false - otherwise.
	 */

	public boolean validateParameters(Hashtable hash) {

		// requiredParameters is a comma list such as "PASSWORD,INSTALLDIR", and each name must map
		// to a non-null value. Every name is checked; one missing name makes the result false. It
		// must be set before this is called, since StringTokenizer does not accept null.
		boolean status = true;
		String nameofrequiredParamaters = this.getRequiredParameters();

		StringTokenizer st = new StringTokenizer(nameofrequiredParamaters,
				this.parameterSeprator);
		while (st.hasMoreTokens()) {
			if (hash.get(st.nextToken()) == null) {
				status = false;
			}
		}
		return status;
	}

}
