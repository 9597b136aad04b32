/*
 * Central access-control engine that checks table privileges for the current user, logs users in,
 * and manages users and ACLs through a user manager and an ACL manager obtained in the
 * constructor. getEngine picks a concrete subclass from the cs.manageUserAccess property, and each
 * subclass supplies dohasprivs, which hasprivs calls after resolving the current user id and that
 * user's ACL list. The admin methods share one pattern: grab the managers, check privileges with
 * hasprivs, call the manager, write an HTML message through app.dump, and return a status code.
 * doLogin stores the user id, the encrypted password, the validated ACL names and the username
 * either as attributes of a new session or as session variables, and getCurrentUserID later reads
 * them back.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.security.common.SecurityBasis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AccessEngine {
	/**
	 * Session-category logger, used for privilege-check errors and for debug lines about unsecured
	 * requests.
	 */
	protected final static Log log = LogFactory.getLog("com.fatwire.logging.cs.session");

	/**
	 * Authentication logger, used only by doLogin.
	 */
	private final static Log log_auth = LogFactory.getLog("com.fatwire.logging.cs.auth");

	protected final ftAppLogic app;

	/**
	 * When false, hasprivs grants every request without consulting any ACL; setSecurity toggles
	 * it.
	 */
	protected boolean security = true;

	/**
	 * User and ACL managers for this app, obtained once in the constructor and destroyed by
	 * Release.
	 */
	ftUsers sysUsers = null;

	ftACL sysACL = null;

	/**
	 * Status codes returned by the user and ACL methods; added (2) and modified (4) are also
	 * passed as the privilege value to hasprivs in the admin methods.
	 */
	public static final int loggedin = 1, added = 2, nuked = 3, modified = 4;

	public static final String SiteGod = "SiteGod";

	public static final String xceladmin = "xceladmin";

	/**
	 * Privilege bit masks: the editor masks (0x3F) use a subset of the bits in SiteGodPrivs
	 * (0x7F), and the reader and Browser masks set only the lowest bit.
	 */
	public static final int SiteGodPrivs = 0x7F;

	public static final String Browser = "Browser";

	public static final int BrowserPrivs = 0x01;

	public static final int ContentEditorPrivs = 0x3F;

	public static final String ElementReader = "ElementReader";

	public static final int ElementReaderPrivs = 0x01;

	public static final String ElementEditor = "ElementEditor";

	public static final int ElementEditorPrivs = 0x3F;

	public static final String PageReader = "PageReader";

	public static final int PageReaderPrivs = 0x01;

	public static final String PageEditor = "PageEditor";

	public static final int PageEditorPrivs = 0x3F;

	public static final String UserReader = "UserReader";

	public static final int UserReaderPrivs = 0x01;

	public static final String UserEditor = "UserEditor";

	public static final int UserEditorPrivs = 0x3F;

	public static final String TableEditor = "TableEditor";

	public static final int TableEditorPrivs = 0x3F;

	private static UserCounter s_Counter = null;

	/**
	 * Subclass hook that decides a privilege check once hasprivs has resolved the user id and ACL
	 * list; bExact is passed through unchanged.
	 */
	abstract boolean dohasprivs(int priv, ftDBTable dbt, String userid, String acl, boolean bExact);

	/**
	 * A fresh counter with limit -1 is built on every call, so UserCounter.count returns at once
	 * and records no ids.
	 */
	private UserCounter getCounter() {
		// user counting is unlimited
		return new UserCounter(-1);
	}

	public void setSecurity(boolean f) {
		security = f;
	}

	/**
	 * Protected, so only getEngine and subclasses construct engines; both managers are obtained
	 * from app here, before any subclass constructor body runs.
	 */
	protected AccessEngine(ftAppLogic app) {
		this.app = app;

		sysUsers = ftUsers.getUserManager(app);
		sysACL = ftACL.getACLManager(app);
	}

	public Map validateACL(String acl) {
		return sysACL.validateACL(acl);
	}

	/**
	 * The non-short-circuit & runs every update even after one fails, so the result is false if
	 * any one update failed; Browser is not refreshed here, although addDefaultACLs creates it.
	 */
	public boolean updateDefaultACL() {
		boolean result = true;
		result = result & sysACL.updateACL(SiteGod, SiteGodPrivs);
		result = result & sysACL.updateACL(ElementReader, ElementReaderPrivs);
		result = result & sysACL.updateACL(ElementEditor, ElementEditorPrivs);
		result = result & sysACL.updateACL(PageReader, PageReaderPrivs);
		result = result & sysACL.updateACL(PageEditor, PageEditorPrivs);
		result = result & sysACL.updateACL(UserReader, UserReaderPrivs);
		result = result & sysACL.updateACL(UserEditor, UserEditorPrivs);
		result = result & sysACL.updateACL(TableEditor, TableEditorPrivs);
		return result;
	}

	/**
	 * Creates the nine built-in ACLs, combining results with & so every addACL runs regardless of
	 * earlier failures; the result is true only when each call returned added.
	 */
	public boolean addDefaultACLs() {
		boolean result = true;
		result = result & (addACL(Browser, BrowserPrivs) == added);
		result = result & (addACL(SiteGod, SiteGodPrivs) == added);
		result = result & (addACL(ElementReader, ElementReaderPrivs) == added);
		result = result & (addACL(ElementEditor, ElementEditorPrivs) == added);
		result = result & (addACL(PageReader, PageReaderPrivs) == added);
		result = result & (addACL(PageEditor, PageEditorPrivs) == added);
		result = result & (addACL(UserReader, UserReaderPrivs) == added);
		result = result & (addACL(UserEditor, UserEditorPrivs) == added);
		result = result & (addACL(TableEditor, TableEditorPrivs) == added);
		return result;
	}

	/**
	 * Requires privilege on the ACL table itself, then registers the name with the user manager
	 * before the ACL manager stores it with its mask; a failure returns noprivs or -4 and writes
	 * an escaped error line.
	 */
	public int addACL(String acl, int privs) {
		int status;

		grab();

		ftACL acltbl = sysACL;
		if (!hasprivs(modified, sysACL)) {
			status = ftErrors.noprivs;
		} else if (!sysUsers.addACL(acl)) {
			status = -4;
		} else if (!acltbl.addACL(acl, privs)) {
			status = -4;
		} else {
			status = added;
		}

		if (status != added)
			app.dump("Can't add acl: " + StringEscapeUtils.escapeHtml(acl));

		return status;
	}

	/**
	 * Request-driven forms used by doUserCmd; they read username, password and useracl from
	 * request parameters.
	 */
	int delUser() {
		return delUser(app.param("username"));
	}

	int modifyUser() {
		return modifyUser(app.param("username"), app.param("password"), app.param("useracl"));
	}

	/**
	 * Needs privilege value 2 (added) on the user table; on success it writes "success" and
	 * returns 1, and it returns -4 when the manager's flush fails.
	 */
	int flushCache() {
		grab();
		if (!hasprivs(added, sysUsers)) {
			app.dump("<br>\nNo access allowed for requested action.");
			return ftErrors.noprivs;
		}
		if (!sysUsers.flushCache())
			return -4;

		app.dump("success");
		return 1;
	}

	/**
	 * Deletion asks for privilege value 8 on the user table; the user manager writes its failure
	 * reason into bf, which is echoed to the page, and any exception becomes -4.
	 */
	int delUser(String user) {
		try {
			grab();
			if (hasprivs(8, sysUsers)) {
				StringBuffer bf = new StringBuffer();
				if (sysUsers.delUser(user, bf)) {
					app.dump("<br>Operation Complete<br>Deleted user &nbsp; " + StringEscapeUtils.escapeHtml(user));
					return nuked;
				} else {
					app.dump(bf.toString());
					return -1;
				}
			} else {
				app.dump("No access allowed for requested action.");
				app.dump("Can't delete user:" + StringEscapeUtils.escapeHtml(user));
				return ftErrors.noprivs;
			}
		} catch (Exception e) {
			return -4;
		}
	}

	/**
	 * Requires privilege value 2 on the user table, whereas addUser asks for 4; it returns
	 * modified, noprivs, or -4 for a manager failure or any exception, and every message
	 * HTML-escapes the user name.
	 */
	public int modifyUser(String user, String password, String acl) {
		try {
			grab();
			if (!hasprivs(added, sysUsers)) {
				app.dump("<br>\nCan't modify user:" + StringEscapeUtils.escapeHtml(user));
				app.dump("<br>\nNo access allowed for requested action.");
				return ftErrors.noprivs;
			}
			boolean res = sysUsers.modifyUser(user, password, acl);
			if (!res) {
				app.dump("<br>\nCan't modify user:" + StringEscapeUtils.escapeHtml(user));
				return -4;
			}
			app.dump("<br>Operation Complete<br>Modified user &nbsp; " + StringEscapeUtils.escapeHtml(user));
			return modified;
		} catch (Exception e) {
			return -4;
		}
	}

	/**
	 * Any exception from the user manager becomes false, so an error and a rejected password give
	 * the same answer.
	 */
	public boolean checkUser(String user, String password) {
		try {
			if (!sysUsers.checkUser(user, password))
				return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean checkPasswordForUser(String user, String password) {
		return sysUsers.checkPasswordForUser(user, password);
	}

	/**
	 * Requires privilege value 4 (modified) on the user table; id goes straight to the user
	 * manager, and addDefaultUsers passes the fixed ids 1 and 2.
	 */
	public int addUser(String username, String password, String acl, String id) {
		try {
			grab();
			if (!hasprivs(modified, sysUsers)) {
				app.dump("<br>\nCan't add user:" + StringEscapeUtils.escapeHtml(username));
				app.dump("<br>\nNo access allowed for requested action.");
				return ftErrors.noprivs;
			}
			boolean res = sysUsers.addUser(username, password, acl, id);
			if (!res) {
				app.dump("<br>\nCan't add user:" + StringEscapeUtils.escapeHtml(username));
				return -4;
			}
			app.dump("<br>Operation Complete<br>Created new user &nbsp; " + StringEscapeUtils.escapeHtml(username));
			return added;
		} catch (Exception e) {
			return -4;
		}
	}

	/**
	 * A property value that ftUtil.goodString accepts selects ExtendedAccessEngine, which runs
	 * that value as the privilege logic; otherwise StandardAccessEngine is used.
	 */
	public static AccessEngine getEngine(ftAppLogic app) {
		String privLogix = app.getProperty("cs.manageUserAccess");

		AccessEngine engine = null;

		if (ftUtil.goodString(privLogix)) {
			engine = new ExtendedAccessEngine(app, privLogix);
		} else {
			engine = new StandardAccessEngine(app);
		}

		return engine;
	}

	/**
	 * Calls grab on both managers and discards the results; doLogin calls grab itself so that it
	 * can fail when a table is missing.
	 */
	public void grab() {
		sysUsers.grab();
		sysACL.grab();
	}

	/**
	 * Defaults to an exact match.
	 */
	public boolean hasprivs(final int priv, final ftDBTable dbt) {
		return hasprivs(priv, dbt, true);
	}

	/**
	 * Returns true without any check when security is off, or when app.systemSecure() is false
	 * (the latter is logged at debug). In secure mode a null table is refused; otherwise the user
	 * id and its ACL list go to dohasprivs, and an exception yields false and sets exceptionerr.
	 */
	public boolean hasprivs(final int priv, final ftDBTable dbt, final boolean bExact) {
		boolean result = true;

		if (security) {
			if (app.systemSecure()) {
				if (null == dbt) {
					log.error("Exception checking security, table does not exist");
					return false;
				}
				try {
					// May be null in server-session mode (see getCurrentUserID); it is passed on
					// as is.
					final String userid = getCurrentUserID();
					// _getUserACL also copies the ACL list into the currentACL session variable,
					// so every secure check refreshes it.
					String useracl = _getUserACL(userid);
					result = dohasprivs(priv, dbt, userid, useracl, bExact);
				} catch (Exception exception) {
					result = false;
					app.setError(ftErrors.exceptionerr);
					log.error("Exception checking security for table " + dbt.getName(), exception);
				}
			} else {
				log.debug("Unsecured request! table/access: " + (dbt == null ? null : dbt.getName()) + "/" + priv);
			}
		}
		return result;
	}

	public final boolean verifyLogin(String username, String userid) {
		return sysUsers.verifyLogin(username, userid);
	}

	/**
	 * Uses the application's session timeout.
	 */
	public final int doLogin(String user, String pass, boolean msg) {
		return doLogin(user, pass, app.getSessionTimeout(), msg);
	}

	public final int doLogin(String user, final String inpass, final int iTimeout, final boolean msg) {
		SecurityBasis basis = SecurityBasis.getInstance();
		/**
		 * decrypt password when passed in as an encrypted value
		 */
		String pass = inpass;
		// Only a value that the crypto helper recognises as encrypted is decrypted; a null or
		// plain password is used as given.
		if (pass != null && basis.getSecurityCrypto().isEncrypted(pass)) {
			pass = basis.decryptAuthpassword(pass);
		}

		int result;
		try {
			// A failed grab on either manager is handled like any other exception and ends in
			// exceptionerr.
			if (!sysUsers.grab() || !sysACL.grab())
				throw new Exception("Can't find user table.");

			StringBuffer sb = new StringBuffer();
			String currentUserID = sysUsers.getUserID(user, pass, sb);
			// An empty or missing id means the credentials were rejected, and the call returns -2.
			if (ftUtil.goodString(currentUserID)) {
				Map map = new HashMap();
				map.put("currentUser", currentUserID);
				// When the password equals the one addDefaultUsers gives DefaultReader, any stored
				// password is removed instead of an encrypted copy being kept.
				if (!"SomeReader".equals(pass)) {
					// only encrypt if not SomeReader
					map.put("currentUserPassword", Utilities.encryptString(pass));
				} else {
					// if SomeReader, drop any stored password
					app.killSV("currentUserPassword");
				}

				// The stored ACL list is validated so that only names the ACL manager maps reach
				// the session; an empty list or a null validation result falls back to Browser.
				String useracl = ftUtil.safeString(sysUsers.getACL(currentUserID));
				Map validACLs = null;
				if (!ftUtil.emptyString(useracl)) {
					validACLs = sysACL.validateACL(useracl);
				}

				if (null != validACLs) {
					useracl = ftUtil.argNamesFromList(validACLs);
				} else {
					useracl = "Browser";
				}

				map.put("currentACL", useracl);
				// A name returned by the user manager through sb replaces the supplied one, both
				// in the stored username and in the welcome text.
				if (sb.length() > 0)
					user = sb.toString();
				map.put("username", user);
				// In secure mode a user whose ACL list is exactly Browser is not counted; with the
				// counter from getCounter, counting has no effect either way.
				boolean countUser = true;
				if (app.systemSecure()) {
					countUser = !"Browser".equals(useracl);
				}
				if (countUser) {
					getCounter().count(currentUserID);
				}

				// SUCCESS !!!
				if (app.systemSession()) {
					// With server sessions, the map becomes the attributes of a session with
					// timeout iTimeout and the session state is reloaded; otherwise each entry is
					// written as a session variable.
					newSession(map, iTimeout);
					app.reloadSS();
				} else {
					Iterator it = map.keySet().iterator();
					while (it.hasNext()) {
						String sKey = (String) it.next();
						app.setSV(sKey, (String) map.get(sKey));
					}
				}

				if (msg) {
					app.dump("Welcome " + StringEscapeUtils.escapeHtml(user) + "<br>\n" + "Username/password validated.");
				}
				log_auth.debug("Logged in user " + user + " with ACLs " + useracl + " and timeout " + iTimeout);
				result = loggedin;
			} else {
				if (msg) {
					app.dump("Unknown  username/password. " + StringEscapeUtils.escapeHtml(user));
				}
				result = -2;
			}
		} catch (UserCounterException uce) {
			log_auth.error(uce.getMessage(), uce);
			app.setError(-8);
			result = -8;
		} catch (Exception exception) {
			log_auth.error("Exception in login attempt for " + user, exception);
			app.setError(ftErrors.exceptionerr);
			result = ftErrors.exceptionerr;
		}
		return result;
	}

	/**
	 * In server-session mode it reads the currentUser attribute, returning null and setting
	 * nosession when the attribute is absent, and returning null when the user manager rejects the
	 * stored id. Otherwise an unset currentUser variable defaults to "2", the id that
	 * addDefaultUsers gives DefaultReader.
	 */
	private final String getCurrentUserID() {
		String result;
		if (app.systemSession()) {
			if ((result = (String) app.iRequestObject.getSessionAttribute("currentUser")) == null) {
				app.dump("No active login session found.");
				app.setError(ftErrors.nosession);
				log.debug("Could not find a current session for " + app.alias());
			} else {
				if (!sysUsers.checkUserID(result)) {
					result = null;
				}
			}
		} else {
			if (null == (result = app.ssparam("currentUser"))) {
				result = "2";
			}
		}
		return result;
	}

	/**
	 * Resolves the id through getCurrentUserID, so it shares that method's null cases.
	 */
	public String getCurrentUserACL() {
		return _getUserACL(getCurrentUserID());
	}

	public String _getUserACL(String sUserId) {
		String acl = sysUsers.getACL(sUserId);
		app.setSV("currentACL", acl);
		return acl;
	}

	/**
	 * Defaults to an exact match.
	 */
	public boolean checkPrivs(int checkpriv, String checkacl) {
		return checkPrivs(checkpriv, checkacl, true);
	}

	/**
	 * Compares the privileges of the ACL names in checkacl with those of the current user's ACLs,
	 * both mapped from names to masks by validateACL. It is always true when the system is not
	 * secure, false with noprivs set when the user's ACLs do not validate, and false on any
	 * exception.
	 */
	public boolean checkPrivs(int checkpriv, String checkacl, boolean bExact) {
		try {
			if (!app.systemSecure())
				return true;
			ftACL acl = sysACL;
			String useracl = getCurrentUserACL();
			Map userprivs = acl.validateACL(useracl); // keys are
														// names,vals privs
			if (userprivs == null) {
				app.setError(ftErrors.noprivs);
				return false;
			}
			Map suppliedprivs = acl.validateACL(checkacl);
			return acl.hasPrivs(suppliedprivs, userprivs, checkpriv, bExact);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Leaves the comparison of the current user's validated ACLs with group's to hasMatch; unlike
	 * checkPrivs, it neither short-circuits when the system is not secure nor catches exceptions.
	 */
	public boolean memberOf(String group) {
		ftACL acl = sysACL;
		Map group1 = acl.validateACL(getCurrentUserACL());
		Map group2 = acl.validateACL(group);
		return acl.hasMatch(group1, group2);
	}

	/**
	 * Checks against the table's own ACL map. A null user map fails with noprivs, a validation
	 * exception writes an error and sets exceptionerr, and a table without ACL data is only logged
	 * before hasPrivs decides; a false result always sets noprivs.
	 */
	protected boolean checkPrivs(final int priv, final ftDBTable dbt, String userid, String useracl, boolean bExact) {
		ftACL acl;
		Map userprivs;
		try {
			acl = sysACL;

			userprivs = acl.validateACL(useracl); // keys are names,vals privs
			if (userprivs == null) {
				app.setError(ftErrors.noprivs);
				return false;
			}

		} catch (Exception e) {
			app.dump("Error in login session or system error.");
			app.setError(ftErrors.exceptionerr);
			return false;
		}
		Map tableprivs = dbt.getACL(); // keys are names, vals privs
		if (tableprivs == null) {
			log.debug("Warning: catalog does not have ACL information :" + dbt.getName());
		}
		boolean privs = acl.hasPrivs(tableprivs, userprivs, priv, bExact);
		if (!privs)
			app.setError(ftErrors.noprivs);
		return privs;
	}

	/**
	 * A missing or empty useracl parameter makes the new user a Browser, and the id comes from
	 * app.genID().
	 */
	int addUser() {
		String acl = app.param("useracl");
		if (!ftUtil.goodString(acl))
			acl = Browser;
		return addUser(app.param("username"), app.param("password"), acl, app.genID());
	}

	/**
	 * Dispatches the four request-driven commands; any other name returns -4, and a null cmd
	 * throws NullPointerException.
	 */
	public int doUserCmd(String cmd) {
		if (cmd.equals("addUser"))
			return addUser();
		else if (cmd.equals("delUser"))
			return delUser();
		else if (cmd.equals("modifyUser"))
			return modifyUser();
		else if (cmd.equals("flushDirectoryCache"))
			return flushCache();
		return -4;
	}

	/**
	 * Comma-joined list of the nine built-in ACL names, for example
	 * "SiteGod,Browser,ElementReader,..."; it becomes the ACL list of the id 1 user.
	 */
	public String allACLs() {
		String comma = ",";
		return SiteGod + comma + Browser + comma + ElementReader + comma + ElementEditor + comma + PageReader + comma + PageEditor + comma + UserReader + comma + UserEditor + comma + TableEditor;
	}

	/**
	 * Creates the id 1 user with every built-in ACL and DefaultReader with id 2 and Browser; both
	 * adds always run, and false means at least one did not return added.
	 */
	public boolean addDefaultUsers() {
		boolean res = true;
		if (this.addUser("ContentServer", "AldeNo", allACLs(), "1") != added)
			res = false;
		if (this.addUser("DefaultReader", "SomeReader", Browser, "2") != added)
			res = false;
		return res;
	}

	/**
	 * Same as addDefaultUsers, except that the caller chooses the name and password of the id 1
	 * user.
	 */
	public boolean addSystemUser(String sUsername, String sPassword) {
		boolean res = true;
		if (this.addUser(sUsername, sPassword, allACLs(), "1") != added)
			res = false;
		if (this.addUser("DefaultReader", "SomeReader", Browser, "2") != added)
			res = false;
		return res;
	}

	/**
	 * Returns false without setting anything when getSession(true) reports no session; otherwise
	 * it sets the inactivity timeout before copying every map entry as an attribute.
	 */
	private final boolean newSession(final Map map, final int iTimeout) {
		boolean result = false;
		if (app.iRequestObject.getSession(true)) {
			app.iRequestObject.setSessionMaxInactiveInterval(iTimeout);

			Iterator iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				app.iRequestObject.setSessionAttribute(key, entry.getValue());
			}

			result = true;
		}
		return result;
	}

	/**
	 * Destroys the ACL manager and then the user manager; an exception from the first skips the
	 * second and is swallowed.
	 */
	public void Release() {
		try {
			if (sysACL != null)
				sysACL.destroy();
			if (sysUsers != null)
				sysUsers.destroy();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Carries the limit that was exceeded, so that doLogin can log it.
	 */
	private static class UserCounterException extends Exception {
		private int m_nMaxCount;

		public UserCounterException(int max) {
			m_nMaxCount = max;
		}

		public int getMaxCount() {
			return m_nMaxCount;
		}

		@Override
		public String getMessage() {
			return "Maximum number of users exceeded: " + m_nMaxCount;
		}
	}

	/**
	 * Limits how many distinct user ids are credited; the id map is static and shared by every
	 * counter, while the limit belongs to each instance.
	 */
	private static class UserCounter {
		private static final HashMap s_hUserIDs = new HashMap();

		private int m_nMaxUsers;

		private UserCounter(int maxUsers) {
			m_nMaxUsers = maxUsers;
		}

		/**
		 * The containsKey test runs before the lock so that ids already counted skip it, while the
		 * size test and put run under the lock. With a limit of 5, puts are allowed while the map
		 * holds 0 to 5 ids, so a sixth id is admitted and a seventh throws.
		 */
		void count(final String userid) throws UserCounterException {
			if (m_nMaxUsers == -1) // unlimited use
				return;

			if (s_hUserIDs.containsKey(userid))
				return; // already have credit for this one

			// lock before counting
			synchronized (s_hUserIDs) {
				if (s_hUserIDs.keySet().size() > m_nMaxUsers)
					throw new UserCounterException(m_nMaxUsers);

				s_hUserIDs.put(userid, userid);
			}
		}
	}
}
