package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Util.ftUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;

/**
 * Provides Common Helper functions to retrieve Generic Properties
 *
 */

class CommandHelper {

	/**
	 * installDir is a PROPERTY that defines the location of general CS
	 * properties.
	 * 
	 */
	private String installDir;

	/**
	 * Instance of Properties that holds the mapped values from the omii.ini file
	 */
	private Properties omii;

	/**
	 * Instance variable meant to hold the key-value pairs from the
	 * omproduct.ini file
	 */
	private Properties product;

	/**
	 * The helper is not usable until init() runs: before that omii is null and getOmiiProperty and
	 * getAllOmii fail or return null.
	 */
	public CommandHelper(String installDir_) {
		installDir = installDir_;
	}

	/**
	 * Initializes the omii and product properties found in the omii.ini and
	 * omproduct.ini respectively
	 */
	public void init() {
		// A missing omii.ini raises no exception here, because loadOmii checks that the file
		// exists first. omii then stays null, and only a log entry would show the problem.
		try {
			loadOmii();
			loadProduct();

		} catch (FileNotFoundException exception) {
			LogFactory.getLog("com.fatwire.logging.cs.install").error(
					"CommandHelper.init - Exception loading omii.ini file: ");
		}
	}

	/**
	 * Gets the location of installation folder and populates omii for lookups
	 * 
	 * @throws FileNotFoundException
	 */
	private void loadOmii() throws FileNotFoundException {
		// The path is always built with forward slashes, e.g. "/opt/cs" gives
		// "/opt/cs/ominstallinfo/omii.ini".
		String m_sLoadFile = installDir + "/" + "ominstallinfo" + "/"
				+ "omii.ini";
		if (ftUtil.fileExists(m_sLoadFile)) {
			try {

				FileInputStream fis = new FileInputStream(m_sLoadFile);
				// omii is assigned before load, so an IOException leaves a non-null table that may
				// be only partly filled.
				try {
					omii = new Properties();
					omii.load(fis);
				} finally {
					fis.close();
				}
			} catch (IOException exception) {

				LogFactory.getLog("com.fatwire.logging.cs.install").error(
						"CommandHelper.loadOMII - Exception loading file: "
								+ m_sLoadFile);

			}

		}

	}

	/*
	 * Loading of the omproduct.ini file is not implemented; only logs a
	 * message
	 * 
	 * @throws FileNotFoundException
	 */
	private void loadProduct() throws FileNotFoundException {
		LogFactory.getLog("com.fatwire.logging.cs.install").debug(
				"CommandHelper.loadProduct - "
						+ "loading omproduct.ini file is implemented yet: ");
	}

	/**
	 * Gets property from omii.ini file
	 * 
	 * @param propertyName
	 *            property value to return from omii.ini file
	 */
	public String getOmiiProperty(String propertyName) {

		// Absent keys give null. Present values are cast to String, so non-String values put into
		// omii would throw here.
		if (omii.get(propertyName) != null) {
			return (String) omii.get(propertyName);
		} else {
			LogFactory.getLog("com.fatwire.logging.cs.install").debug(
					"CommandHelper.getOmiiProperty - property not found ");
			return null;
		}

	}

	/**
	 *@param propertyName
	 *            name of the product to return
	 */
	public String getProductProperty(String propertyName) {

		if (product.get(propertyName) != null) {
			return (String) product.get(propertyName);
		} else {
			LogFactory.getLog("com.fatwire.logging.cs.install").debug(
					"CommandHelper.getProductProperty - property not found ");
			return null;
		}
	}

	/**
	 * Returns all PROPERTIES contained in the omii.ini file
	 */
	public Hashtable getAllOmii() {
		// This returns the live omii table, not a copy. CustomCommandManager builds its variable
		// resolver from it, so changes to it are seen there.
		return omii;
	}

	/**
	 * Finds the entry matching the parameter name and returns its value.
	 * 
	 * @param parameters
	 * @param name
	 *            name of the parameter to return the value from.
	 * @param caseSensitive
	 *            if true the name is looked up as given, otherwise in upper
	 *            and then lower case
	 * @return the value, or null if not found
	 */
	public String getParamValue(Hashtable parameters, String name,
			boolean caseSensitive) {

		// With false, "Password" is tried as "PASSWORD" and then "password", never as given.
		if (caseSensitive) {
			return (String) parameters.get(name);
		} else {
			if (parameters.get(name.toUpperCase()) != null) {
				return (String) parameters.get(name.toUpperCase());
			} else if (parameters.get(name.toLowerCase()) != null) {
				return (String) parameters.get(name.toLowerCase());
			} else {
				return null;
			}

		}

	}

	/**
	 * Reads from a specified properties file and find the values for the
	 * requested properties.
	 * 
	 * @param propertyFileName
	 *            the properties file to read
	 * @param propertyName
	 *            the names of the properties to return values for
	 * @return HashMap which contains values relating to the property name and
	 *         the narray of values that was requested
	 */
	public Map<String, String> getPropertyValue(String propertyFileName,
			List<String> propertyName) {

		Map<String, String> _ret = new HashMap<String, String>();
		if (propertyName.size() < 0) {
			return _ret;
		}

		try {
			Properties properties = new Properties();
			// If the file is missing, the map comes back empty. If it exists, every requested name
			// is a key, with a null value when the file lacks it.
			if (ftUtil.fileExists(propertyFileName)) {
				FileInputStream fis = new FileInputStream(propertyFileName);
				properties.load(fis);
				fis.close();
				fis = null;
				for (String property : propertyName) {
					_ret.put(property, (String) properties.get(property));

				}

			}

			return _ret;

		}

		catch (Exception exception) {
			LogFactory.getLog("com.fatwire.logging.cs.install").debug(
					"CommandHelper.getPropertyValue - property not found ");
			return _ret;
		}

	}

	/**
	 * Method Gets a value from a property file
	 * 
	 * @param file
	 *            file to load
	 * @param property
	 *            property value
	 * @return String of property value Null if Unable to find the value in the
	 *         file
	 */
	protected String getPropertyValFromFile(String file, String property) {
		String sReturnStr = null;
		// Both arguments must pass ftUtil.goodString, and so must the value read. Otherwise null
		// is returned.
		if (ftUtil.goodString(file) && ftUtil.goodString(property)) {
			try {

				if (ftUtil.fileExists(file)) {
					FileInputStream fis = new FileInputStream(file);

					Properties props = new Properties();
					try {
						props.load(fis);
					} finally {
						fis.close();
					}
					String sPropertyValue = props.getProperty(property);
					if (ftUtil.goodString(sPropertyValue)) {
						sReturnStr = sPropertyValue;
					}
				}

			} catch (Exception exception) {
				LogFactory.getLog("com.fatwire.logging.cs.install").debug(
						"CommandHelper.getPropertyValFromFile - property not found "
								+ file);
			}
		}
		// null covers four cases: bad arguments, missing file, absent or rejected value, and a
		// read exception.
		return sReturnStr;
	}
}
