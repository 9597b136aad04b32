package COM.AldeNo.Access;

import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Security.Context.SitesSecurity;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.TableConstraintDefinition;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Management for users.
 * 
 */
public abstract class ftUsers extends ftDBTable {
	protected static Log				log				= LogFactory.getLog("com.fatwire.logging.cs.session");
	protected static Log				logger			= LogFactory.getLog("com.fatwire.logging.security.context");
	protected static final Log			log_auth		= LogFactory.getLog("com.fatwire.logging.cs.auth");

	/**
	 * Static, so the column-size check in updateDB runs once per class load for all instances and
	 * subclasses. It is set even when no recreate was needed.
	 */
	private static boolean				updatedDB		= false;

	/**
	 * Legacy ids that recreaterows maps back to the reserved ids 1 and 2.
	 */
	private static final String			m_sOldSiteGodUserID	= "999900000000000000001";
	private static final String			m_sOldSiteReaderUserID	= "999900000000000000002";


	static final String				userhashKey		= "users->users";

	/**
	 * Width given to the password column in createTable, and the minimum updateDB accepts before
	 * it recreates the table.
	 */
	protected final static int			passwordLength		= 256;
	private final static int			shortpasswordLength	= 256;
	private final static int			longpasswordLength	= 256;
	/**
	 * Prepended to the result of encrypt(password, true).
	 */
	protected final static String		mLongPasswordPrefix		= "LRP";

	/**
	 * @return the user id if the username/password combination is valid
	 */
	abstract String getUserID(String user, String pass, StringBuffer pwdError);

	/**
	 * @param id
	 *            id to check
	 * @param pass
	 *            password to compare
	 * @return true if the password for the specified user matches the
	 *         specified password
	 */
	abstract boolean checkPasswordForUser(String id, String pass);

	abstract void logout(String id);

	/**
	 * @param username
	 *            username to check
	 * @return acl (public, admin, etc.) for the given user name
	 */
	protected abstract String getACL(String username);

	/**
	 * Delete a user
	 */
	protected abstract boolean delUser(String username, StringBuffer msg);

	/**
	 * Add a user
	 * 
	 * @param username
	 *            name of the user to add
	 * @param password
	 *            password of the user to add
	 * @param validation
	 * @param acl
	 * @return true if the user was added.
	 */
	abstract boolean addUser(String username, String password, String validation, String acl);

	/**
	 * Modify a user
	 */
	abstract boolean modifyUser(String username, String password, String acl);

	/**
	 * Always reports success; this class holds nothing to flush.
	 */
	public boolean flushCache() {
		return true;
	}
	
	abstract boolean addACL(String acl);

	/**
	 * References if using a cache
	 */
	@Override
	public void getLinkedCaches(List caches) {
		// Ties the users cache key to this table.
		caches.add(userhashKey);
	}

	/**
	 * No SEE directory.
	 */
	@Override
	protected boolean seedir() {
		return false;
	}

	@Override
	public boolean systemt() {
		return true;
	}

	/**
	 * Column names of the SystemUsers table; getKey uses username().
	 */
	public static final String username() {
		return "username";
	}

	public static final String password() {
		return "password";
	}

	public static final String acl() {
		return "acl";
	}

	public static final String id() {
		return "id";
	}

	/**
	 * @return username()
	 */
	@Override
	public String getKey() {
		return username();
	}

	/**
	 * A non-empty cs.manageUser property selects ExtendedUsers built with that value; otherwise
	 * StandardUsers is used.
	 */
	public static ftUsers getUserManager(ftAppLogic app) {
		String logic = app.getProperty("cs.manageUser");
		if (ftUtil.goodString(logic)) {
			return new ExtendedUsers(app, logic);
		}
		return new StandardUsers(app);
	}

	@Override
	public boolean updateDB() {
		boolean result = false;
		if (!updatedDB) {
			boolean bBad = getColSize(username()) < 64;
			bBad |= getColSize(password()) < passwordLength;
			bBad |= getColSize(acl()) < app.intVarChar255();
			if (bBad) {
				result = recreate();
			}
			updatedDB = true;
		}
		return result;
	}

	/**
	 * For use by derived classes. If they want to check more info, go for it.
	 */
	public boolean verifyLogin(String u, String p) {
		// Default accepts every login; subclasses may add checks.
		return true;
	}

	protected ftUsers(ftAppLogic parent) {
		super(parent, "SystemUsers");
		addColName(username(), -1);
		addColName(password(), -1);
		addColName(id(), -1);
		addColName(acl(), -1);
	}

	@Override
	protected FResultSet graboldrows(IDBResult rs) {
		return new FResultSet(app, rs, true, -1, this);
	}

	@Override
	protected void recreaterows(FResultSet frs, String tname, String tnamesave) throws Exception {
		if (frs != null) {
			int rows = frs.getRowCount();
			for (int i = 1; i <= rows; i++) {
				if (!frs.setRow(i)) {
					throw new Exception("Attempt to move to unknown row (" + i + ") " + tname);
				}
				if (!tablePrepare()) {
					throw new Exception("Error attempting addrow " + tname);
				}

				String sId = frs.getStringValue(id());
				String sUser = frs.getStringValue(username());
				String sPassword = frs.getStringValue(password());
				String sAcl = frs.getStringValue(acl());

				/*
				 * certain users (id's 1 and 2) are hard coded and no longer DB
				 * dependent in order to retain compatibility with older website
				 * files which refer directly to those users. Also need to
				 * change any 99000... case to the old id 1 and 2 users
				 */
				if ("2".equals(sId) && !"DefaultReader".equals(sUser)) {
					sId = app.genID();
					log.info("Conversion of reserved user id 2 to " + sId + " during upgrade of table " + getName());
				} else if ("1".equals(sId) && !"ContentServer".equals(sUser)) {
					sId = app.genID();
					log.info("Conversion of reserved user id 1 to " + sId + " during upgrade of table " + getName());
				} else if (m_sOldSiteReaderUserID.equals(sId)) {
					/*
					 * oldID is now 2
					 */
					String oldID = sId;
					sId = "2";
					log.info("Conversion of site reader user id " + oldID + " to " + sId + " during upgrade of table " + getName());
				} else if (m_sOldSiteGodUserID.equals(sId)) {
					/*
					 * oldID is now 1
					 */
					String oldID = sId;
					sId = "1";
					log.info("Conversion of site god user id " + oldID + " to " + sId + " during upgrade of table " + getName());
				} else {
					// The id is written with tableSetLong, so an id that does not parse as a long
					// gets a new generated id. For example, "12345" is kept and "u-7" is replaced.
					try {
						Long.valueOf(sId);
					} catch (Exception exception) {
						String oldID = sId;
						sId = app.genID();
						log.info("Conversion of user id " + oldID + " to " + sId + " during upgrade of table " + getName());
					}
				}

				tableSetLong(id(), sId);
				tableSetText(username(), sUser);
				tableSetText(password(), sPassword);
				tableSetText(acl(), sAcl);
				if (!tableAddRow(null)) {
					log.error("Error converting user " + sUser + " with id " + sId + " in table " + getName());
				}
			}
		}
	}

	@Override
	public final boolean createTable(List oList) {
		// These widths must stay in step with the minimums checked in updateDB, or updateDB will
		// recreate the table again on the next start.
		oList.add(new ColumnDefinition(app, username(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		oList.add(new ColumnDefinition(app, password(), Types.VARCHAR, new Integer(passwordLength), null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, acl(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		oList.add(new ColumnDefinition(app, id(), Types.BIGINT, null, null, new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new TableConstraintDefinition(app, TableConstraintDefinition.SQL_UNIQUE, id()));
		return super.createTable(oList);
	}

	@Override
	protected String validateParam(int colnum, String n, String v, int type) throws Exception {
		if (password().equals(n)) {
			if (type == 5) {
				return "";
			}
			return encrypt(v);
		}
		return super.validateParam(colnum, n, v, type);
	}

	/**
	 * Failure is logged and null is returned, so callers get null rather than an exception.
	 */
	protected String encrypt(String password) {
		String result;
		try {
			password = ftUtil.safeString(password);
			result = SitesSecurity.Context().encryptPassword(password);
		} catch (Exception exception) {
			logger.error("Exception getting SHA hash for password", exception);
			result = null;
		}
		return result;
	}

	/**
	 * A null password is treated as "" and the password is trimmed before ftCrypto. Over-long
	 * results are cut to 255 characters, so a 256-character result is kept whole and a
	 * 257-character one becomes 255.
	 */
	protected String encrypt(String password, boolean bLongFormat) {
		if (password == null)
			password = "";

		String p = ftCrypto.encrypt(password.trim());

		if (bLongFormat)
		{
			p = mLongPasswordPrefix + p;
			if (p.length() > longpasswordLength)
				p = p.substring(0, 255);
		}
		else
		{
			// Both lengths are 256, so this is the same as length > 256.
			if (p.length() > passwordLength && p.length() > shortpasswordLength)
				p = p.substring(0, 255);
		}

		return p;
	}


	/**
	 * @param id
	 *            user ID to look up
	 * @return true if the given user ID exists
	 */
	public boolean checkUserID(String id) {
		// The id is passed to getACL; a non-null acl means the user exists.
		String acl = getACL(id);
		return acl != null;
	}

	@Override
	public boolean autoKey() {
		return true;
	}

	/**
	 * Allows a self-modifying user to change only their own password.
	 */
	@Override
	public boolean allowUpdateRow(FTValList val) {
		// Allows the update only if self-modify covers password, the request sets password but
		// neither acl nor username, and the target id equals the session's currentUser. Every
		// other update is refused here.
		if (app.selfModify().contains(password()) &&
			valOrParam(val, password()) != null &&
			valOrParam(val, acl()) == null &&
			valOrParam(val, username()) == null) {

			String id = val == null ? app.param(id()) : val.getValString(id());
			String sessionid = app.ssparam("currentUser");
			return id != null && sessionid != null && id.equals(sessionid);
		}

		return false;
	}

	private String valOrParam(FTValList val, String name) {
		return val == null ? app.param(name) : val.getValString(name);
	}

	protected boolean checkUser(String user, String pass) {
		// The password error text is discarded; only a non-empty id counts as success.
		String userId = getUserID(user, pass, new StringBuffer(""));
		if (ftUtil.goodString(userId)) {
			return true;
		}
		return false;
	}
}
