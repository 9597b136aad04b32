package COM.AldeNo.Apps.Install.command;

import COM.AldeNo.Apps.Install.common.ILdapInstance;
import COM.AldeNo.Apps.Install.common.LDAPFactory;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command is responsible for exporting users to an LDAP server or/and creating
 * an LDIF file.
 *
 */
public class ExportToLDAP extends Command {

	/**
	 * Type of Ldap requested 
	 */
	private static final String ldapServerType = "LDAPSERVERTYPE";
	/**
	 * Server type being installed
	 */
	private static final String serverType = "SERVERTYPE";

	/**
	 * True if need to write to LDAP. No other options
	 */
	private static final String writetoLdap = "WRITETOLDAP";

	/**
	 * username of the user performing the install
	 */
	private String _username;

	/**
	 * Password that was passed from the the form
	 */
	private String _password;

	/**
	 * the type of ldap install or operation being requested
	 */
	private String _ldaptype;

	/**
	 * if true it will write users to LDAP if false it will create LDIF file
	 */
	private boolean _writetoldap = false;

	/**
	 * Contains the status of the most recent command
	 */
	private boolean _commadstatus = true;

	/**
	 * whether this is a portal server that is being installed
	 */
	private boolean _isPortal = true;

	/**
	 * Standard password that is passed if the common password field was used
	 */
	private String commonpasword;

	/**
	 * Common password from the install form the if you select to use a common
	 * password to access multiple servers
	 */
	private static final String commonpassword = "CSInstallLDAPPassword";

	/**
	 * install logger
	 */
	Log log = LogFactory.getLog("com.fatwire.logging.cs.install");

	/**
	 * Initializes all of the parameters from the command and parameter list
	 * that are required by the following methods to perform the desired
	 * requested functionality.
	 */
	public void init() {

		super.init();
		// This needs a helper whose init found omii.ini.
		_username = helper.getOmiiProperty("CSInstallAccountName");
		// Per getParamValue with false, this matches "PASSWORD" or "password" but not mixed case.
		_password = helper.getParamValue(params, "PASSWORD", false);
		_ldaptype = helper.getParamValue(params, ldapServerType, false);
		log.info(getCommandName() + " _password "
				+ helper.getParamValue(params, "INSTALLDIR", false));
		String portalStr = helper.getParamValue(params, serverType, false);
		String ldapwrite = helper.getParamValue(params, writetoLdap, false);

		try {

			// Only a non-empty SERVERTYPE other than PORTALSERVER (any case) clears _isPortal; a
			// missing value keeps the default of true.
			if (ftUtil.goodString(portalStr)
					&& !"PORTALSERVER".equalsIgnoreCase(portalStr)) {
				_isPortal = false;
			}
			if (ftUtil.goodString(ldapwrite)) {
				// Boolean.valueOf is true only for "true" in any case, so "yes" writes an LDIF
				// file instead.
				_writetoldap = Boolean.valueOf(ldapwrite);
			}
		} catch (Exception e) {
			// A failure here makes exec return without doing anything.
			cmdStatus.setResult(false);
			log.error(getCommandName() + " init " + e.toString());
			_commadstatus = false;
		}

		commonpasword = helper.getOmiiProperty(commonpassword);

	}

	/**
	 * Does nothing beyond checking the command status
	 */
	public void verify() {
		if (!_commadstatus) {
			return;
		}
		
	}

	/**
	 * Calls LDAPintsance to execute the method responsible for creating and
	 * LDIF flat file or writing the users directly to the LDAP server.
	 */
	public void exec() {
		if (!_commadstatus) {
			return;
		}
		String installDir = helper.getParamValue(params, "INSTALLDIR", false);
		log.info(getCommandName() + " installDir " + installDir);
		// INSTALLDIR must be present, since endsWith is called on it. A trailing slash is added,
		// e.g. "/opt/cs" becomes "/opt/cs/".
		if (!installDir.endsWith("/")) {
			installDir = installDir + "/";
		}

		ILdapInstance ins = LDAPFactory.getLdapInstance(_ldaptype, ics,
				installDir, _isPortal, _password, _writetoldap);

		// false creates the LDIF file; true writes users, ACLs and roles to the LDAP server.
		if (!_writetoldap) {
			if (ins.createLdifFile()) {
				// Error 1 with result true is the success convention, as in CustomCommand.
				cmdStatus.setError(ftErrors.success);
				cmdStatus.setResult(true);
				cmdStatus.addParam("createdldif", "successful");
			} else {
				// On failure only the result is set false; the error ID keeps whatever value it
				// had.
				cmdStatus.setResult(false);
				cmdStatus
						.addParam(
								"createdldif",
								"Error creating the LDIF file, check log file under installation folder");
			}
		} else {
			if (ins.moveCStoLdap()) {
				cmdStatus.setError(ftErrors.success);
				cmdStatus.setResult(true);
				cmdStatus.addParam("moving cs users/acls/roles", "successful");
			} else {
				cmdStatus
						.setResult(false);
				cmdStatus
						.addParam(
								"moving cs users/acls/roles",
								"Error moving cs users/acls/roles to ldap, check log file under installation folder");
			}
		}
	}

	/**
	 * returns the command name
	 * 
	 * @see COM.AldeNo.Apps.Install.command.Command#getCommandName()
	 */
	protected String getCommandName() {
		return "EXPORTTOLDAP";
	}

}
