package COM.AldeNo.Access;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftErrorsException;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.Seed;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/*
 * This is the command handler for the page ValidateLogin. Each request
 * chooses an INI file (or a ';' separated list of them) whose properties
 * select the user manager used for the request.
 *
 * +------------------------+-----------+-------------------------------------+
 * | Argument Name          | Required? | Value Domain / Description          |
 * |inifile                 |     Y     | path to the Inifile for
 * "User Managers"              |
 * |ftcmd                   |     Y     | "login", "verify", "logout",
 * "addUser", "addACL", "modifyUser", "delUser", "flushDirectoryCache",
 * "refreshACL", "listusers" or "getattributes"                             |
 * |password                |  Varies   | used by "login"                     |
 * |username                |  Varies   | the user the command acts on        |
 *
 * "results" - "true" or "false"
 */

public abstract class ValidateLogin implements Seed
{
	protected static LinkedCache userManagersCache = null;

	protected class UserManagement {
		IUsers m_UserManager = null;
		ISingleSignOn m_SSO = null;
		ftTimedHashtable m_UserCache = null;
		LinkedCache userCache = null;

		UserManagement(IUsers userManager, LinkedCache userCache) {
			this.m_UserManager = userManager;
			if (this.m_UserManager instanceof ISingleSignOn) {
				this.m_SSO = (ISingleSignOn) this.m_UserManager;
			}
			this.userCache = userCache;
		}

		UserManagement(IUsers userManager, ftTimedHashtable userCache) {
			this.m_UserManager = userManager;
			if (this.m_UserManager instanceof ISingleSignOn) {
				this.m_SSO = (ISingleSignOn) this.m_UserManager;
			}
			this.m_UserCache = userCache;
		}
	}

	protected static LinkedCache userCache = null;

	protected static ftTimedHashtable s_hUserManagers = null;
	protected static Integer s_iUserManagerLock = new Integer(0);

	protected IUsers m_UserManager = null;
	protected ISingleSignOn m_SSO = null;

	protected ftTimedHashtable m_UserCache = null;

	private static final String s_ANONYMOUS_ID = "id:DefaultReader";

	/*
	 * examine the parameters and then run the requested ftcmd. At this time,
	 * assumes that only valid fields are supplied.
	 */
	@Override
	public String Execute (FTValList valIn, FTValList valOut) {
		try {
// initialize the user manager cache, if needed
			if (LinkedCacheProvider.isActive()) {
				if (null == userManagersCache) {
					CacheRegionConfig conf = new CacheRegionConfigImpl(32, false, -1, 60 * 30, false, false, 0);
					userManagersCache = LinkedCacheProvider.INSTANCE.createIfAbsent("ValidateLoginUserManagers", conf);
				}
			} else {
				if (s_hUserManagers == null) {
					synchronized (s_iUserManagerLock) {
						if (s_hUserManagers == null) {
							s_hUserManagers = ftTimedHashtable.getInstance("ValidateLoginUserManagers", 32, -1, true, false);
						}
					}
				}
			}

// GetUserManagement throws if it can't create
			UserManagement userManagement = GetUserManagement(valIn);
			m_UserManager = userManagement.m_UserManager;
			m_SSO = userManagement.m_SSO;
			LinkedCache userCache = null;
			if (LinkedCacheProvider.isActive()) {
				userCache = userManagement.userCache;
			} else {
				m_UserCache = userManagement.m_UserCache;
			}

			if (m_UserManager == null)
				throw UserError.USERMANAGER();

			String cmd = valIn.getValString("ftcmd");
			String user = ftUtil.safeString(valIn.getValString("username"));

			if ("login".equals(cmd)) {
				String userid = null;
				String password = ftUtil.safeString(valIn.getValString("password"));

				if (isAnonymousLogin(user, password)) {
					valOut.setValString("aclList", getAnonymousACLs(getICS(valIn)));
					valOut.setValString("userId", getAnonymousID());
					valOut.setValString("results", "true");
				} else {
					if (userid == null) {
						userid = m_UserManager.Login(user, password, valIn, valOut);
					}

					String acls = null;
					if (LinkedCacheProvider.isActive()) {
						if (userCache != null) {
							acls = (String) userCache.get(userid);
						}
						if (!ftUtil.goodString(acls)) {
							if (m_UserManager instanceof ICSUsers) {
								acls = ((ICSUsers) m_UserManager).GetACLs(userid, valIn, valOut);
							} else {
								acls = m_UserManager.GetACLs(userid);
							}
							if (!ftUtil.goodString(acls)) {
								acls = "Browser";
							}
							if (userCache != null) {
								userCache.put(userid, acls);
							}
						}
					} else {
						if (m_UserCache != null) {
							acls = (String) m_UserCache.get(userid);
						}
						if (!ftUtil.goodString(acls)) {
							if (m_UserManager instanceof ICSUsers) {
								acls = ((ICSUsers) m_UserManager).GetACLs(userid, valIn, valOut);
							} else {
								acls = m_UserManager.GetACLs(userid);
							}
							if (!ftUtil.goodString(acls)) {
								acls = "Browser";
							}
							if (m_UserCache != null) {
								m_UserCache.put(userid, acls);
							}
						}
					}

					valOut.setValString("aclList", acls);
					valOut.setValString("userId", userid);
					valOut.setValString("results", "true");
				}
			} else if ("verify".equals(cmd)) {
				boolean result = true;

				if (m_SSO != null) {
					String id = ftUtil.safeString(valIn.getValString("userId"));
					result = m_SSO.verifyLogin(getICS(valIn), user, id);
				}

				valOut.setValString("results", result ? "true" : "false");
			} else if ("logout".equals(cmd)) {
				m_UserManager.Logout(user, valIn, valOut);
				valOut.setValString("results", "true");
			} else if ("addUser".equals(cmd)) {
				if (!(m_UserManager instanceof IManageUsers))
					throw UserError.UNSUPPORTEDACTION(cmd);

				IManageUsers manageUsers = (IManageUsers) m_UserManager;

				manageUsers.AddUser(user, valIn, valOut);
				valOut.setValString("results", "true");
			} else if ("addACL".equals(cmd)) {
				if (!(m_UserManager instanceof IManageUsers))
					throw UserError.UNSUPPORTEDACTION(cmd);

				IManageUsers manageUsers = (IManageUsers) m_UserManager;

				manageUsers.AddACL(valIn.getValString("useracl"), valIn, valOut);
				valOut.setValString("results", "true");
			} else if ("modifyUser".equals(cmd)) {
				if (!(m_UserManager instanceof IManageUsers))
					throw UserError.UNSUPPORTEDACTION(cmd);

				IManageUsers manageUsers = (IManageUsers) m_UserManager;

				manageUsers.ModifyUser(user, valIn, valOut);
				valOut.setValString("results", "true");
			} else if ("delUser".equals(cmd)) {
				if (!(m_UserManager instanceof IManageUsers))
					throw UserError.UNSUPPORTEDACTION(cmd);

				IManageUsers manageUsers = (IManageUsers) m_UserManager;

				manageUsers.DeleteUser(user, valIn, valOut);
				valOut.setValString("results", "true");
			} else if ("flushDirectoryCache".equals(cmd)) {
				if (LinkedCacheProvider.isActive()) {
					if (userCache != null) {
						userCache.clear();
					}
				} else {
					if (m_UserCache != null) {
						m_UserCache.clear();
					}
				}

				if (m_UserManager instanceof ICSUsers) {
					((ICSUsers) m_UserManager).FlushCache(valIn, valOut);
				} else {
					m_UserManager.FlushCache();
				}

				valOut.setValString("results", "true");
			} else if ("refreshACL".equals(cmd)) {
				String id = ftUtil.safeString(valIn.getValString("userId"));
				if (isAnonymousID(id)) {
					valOut.setValString("aclList", getAnonymousACLs(getICS(valIn)));
					valOut.setValString("results", "true");
				} else {
					String acls = null;
					if (LinkedCacheProvider.isActive()) {
						if (userCache != null) {
							acls = (String) userCache.get(id);
						}
					} else {
						if (m_UserCache != null) {
							acls = (String) m_UserCache.get(id);
						}
					}

					if (!ftUtil.goodString(acls)) {
						if (m_UserManager instanceof ICSUsers) {
							acls = ((ICSUsers) m_UserManager).GetACLs(id, valIn, valOut);
						} else {
							acls = m_UserManager.GetACLs(id);
						}
						if (!ftUtil.goodString(acls)) {
							acls = "Browser";
						}
						if (LinkedCacheProvider.isActive()) {
							if (userCache != null) {
								userCache.put(id, acls);
							}
						} else {
							if (m_UserCache != null) {
								m_UserCache.put(id, acls);
							}
						}
					}

					valOut.setValString("aclList", acls);
					valOut.setValString("results", "true");
				}
			} else if ("listusers".equals(cmd)) {
//	only supported by IListUsers implementations
				String group = ftUtil.safeString(valIn.getValString("group"));
				if (!(m_UserManager instanceof IListUsers))
					throw UserError.UNSUPPORTEDACTION(cmd);
				IListUsers listUsers = (IListUsers) m_UserManager;

				List userList = listUsers.ListUsers(group, valIn, valOut);
				valOut.setValString("results", "true");

				int i = 1;
				for (Iterator it = userList.iterator(); it.hasNext(); i++) {
					String userid = (String) it.next();

					valOut.setValString("user" + i, userid);
				}
			} else if ("getattributes".equals(cmd)) {
				String userid = ftUtil.safeString(valIn.getValString("userid"));

//	only supported by IListUsers implementations
				if (!(m_UserManager instanceof IListUsers))
					throw UserError.UNSUPPORTEDACTION(cmd);

				IListUsers listUsers = (IListUsers) m_UserManager;

				List requestedAtts = new ArrayList();
				String reqatt;
				for (int i = 1; Utilities.goodString(reqatt = valIn.getValString("att" + i)); ++i) {
					requestedAtts.add(reqatt);
				}

				List attList = listUsers.GetAttributes(userid, requestedAtts, valIn, valOut);
				valOut.setValString("results", "true");

				int i = 1;
				Iterator it = attList.iterator();
				while (it.hasNext()) {
					IListUsers.AttributeList atts = (IListUsers.AttributeList) it.next();
					valOut.setValString("attname" + i, atts.m_strName);
					int j = 1;
					for (Iterator jt = atts.m_lstValues.iterator(); jt.hasNext(); ++j) {
						valOut.setValString(atts.m_strName + j, (String) jt.next());
					}
					++i;
				}

			} else {
				throw UserError.UNKNOWNCOMMAND(cmd);
			}
		} catch (ftErrorsException e) {
			e.SetValOut(valOut);
		} catch (Exception e) {
			UserError.USEREXCEPTION().SetValOut(valOut);
		}

		return "";
	}

	/**
	 * returns the ICS pointer from the request, if any.
	 */
	public ICS getICS (FTValList vIn) {
		ICS ics = null;
		try {
			ics = (ICS) vIn.getVal("_ICS").GetObj();
		} catch (Exception e) {
			// ics = null on throw
		}
		return ics;
	}

	/**
	 * checks whether the credentials are those of the anonymous reader
	 * account.
	 */

	public static boolean isAnonymousLogin (String user, String password) {
		return user.equals("DefaultReader") && password.equals("SomeReader");
	}

	/**
	 * checks to see if the user ID should be treated as an anonymous user ID.
	 */
	public static boolean isAnonymousID (String id) {
		return s_ANONYMOUS_ID.equals(id);
	}

	/**
	 * gets the hardcoded anonymous ID.
	 */
	public static String getAnonymousID () {
		return s_ANONYMOUS_ID;
	}

	/**
	 * gets the hardcoded anonymous ACL list.
	 */
	public static String getAnonymousACLs () {
		return "Browser";
	}

	/**
	 * gets the anonymous ACL list; subclasses may use ics to supply their
	 * own.
	 */
	protected String getAnonymousACLs (ICS ics) {
		return "Browser";
	}

	/**
	 * query method to either return an already created manager, or returns a
	 * new instance after creating the necessary caches. because this is called
	 * with the ID of the ini file, the cache is checked with the pointers
	 * put/gotten from the cache. On the off chance that LRU flushes an entry,
	 * and it still being used, simple re-creation and caching will occur.
	 *
	 * @throws UserError
	 */
	protected UserManagement GetUserManagement(FTValList valIn) throws UserError {
		synchronized (s_iUserManagerLock) {
			String propertyFile = valIn.getValString("inifile");
			String iniKey = propertyFile;

			UserManagement userManagement;
			if (LinkedCacheProvider.isActive()) {
				userManagement = (UserManagement) userManagersCache.get(propertyFile);
			} else {
				userManagement = (UserManagement) s_hUserManagers.get(propertyFile);
			}

			if (userManagement != null)
				return userManagement;

			if (!ftUtil.goodString(propertyFile))
				throw UserError.INIFILE_NOTSUPPLIED();

			FileInputStream fis = null;
			Properties props = new Properties();
			propertyFile = ftUtil.osSafeSpec(propertyFile);

			// determine if multiple related files are being used
			// a single file will be flagged with no vector object
			Vector filenames = null;
			String path = null;

			StringBuilder hashBase = new StringBuilder("ValidateLoginHash");
			int numFiles = 1;

			if (propertyFile.indexOf(';') >= 0) {
				filenames = ftUtil.arguments(propertyFile, ';');
				numFiles = filenames.size();

				// remove path and store it
				String s = (String) filenames.elementAt(0);
				int i = s.lastIndexOf(File.separatorChar);
				path = s.substring(0, i);
				filenames.setElementAt(s.substring(i + 1), 0);
			}

			for (int j = 0; j < numFiles; j++) {
				if (filenames != null) {
					propertyFile = path + File.separatorChar + filenames.elementAt(j);
				}

				try {
					fis = new FileInputStream(propertyFile);
					props.load(fis);
					fis.close();
				} catch (FileNotFoundException fnfe) {
					if (j == 0) {
						throw UserError.INIFILE_NOTFOUND(propertyFile);
					}
				} catch (IOException ioe) {
					try {
						fis.close();
					} catch (IOException e) {
						// ignore
					}
					if (j == 0) {
						throw UserError.INIFILE_READ(propertyFile);
					}
				}

				hashBase.append(':').append(ftUtil.fileFromSpec(propertyFile));
			}

			IUsers userManager = CreateIUsers(props);

			if (userManager == null)
				throw UserError.USERMANAGER();

			ftTimedHashtable userHash = null;
			LinkedCache uCache = null;

			int cachesize = valIn.getValInt("SystemUsersCSz");
			int cachetimeout = valIn.getValInt("SystemUsersTimeout");
			String sCacheAbs = valIn.getValString("SystemUsersCAbs");
			valIn.getValString("SystemUsersCSync");

// if the user asked for a cache, add it.
			if (cachesize > 0) {
				if (LinkedCacheProvider.isActive()) {
					// timeout is given in minutes
					CacheRegionConfig conf = new CacheRegionConfigImpl(cachesize, false, cachetimeout * 60, cachetimeout * 30, false, false, 0);
					uCache = LinkedCacheProvider.INSTANCE.createIfAbsent("users->users", conf);
				} else {
					hashBase.toString();
// if absolute timeout IS set, then timedhashtable needs to have the "other" time ("count from access") set to true!
					userHash = ftTimedHashtable.getInstance("users->users", cachesize, cachetimeout * 60 * 1000, !"true".equals(sCacheAbs), false);
				}
			}

// add it into the hash table under the requested inifile so it can be used later
			if (LinkedCacheProvider.isActive()) {
				userManagement = new UserManagement(userManager, uCache);
				userManagersCache.put(iniKey, userManagement);
			} else {
				userManagement = new UserManagement(userManager, userHash);
				s_hUserManagers.put(iniKey, userManagement);
			}
			return userManagement;
		}
	}

	/**
	 * create the user management interface. the caller rejects a null
	 * result.
	 */
	protected abstract IUsers CreateIUsers(Properties props) throws UserError;
}
