/*
 * Stores users as rows holding username, password, acl and id, and checks credentials against
 * them. Lookups go through getUserRecord, which reads one row and puts it in a static cache shared
 * by all instances under both the username key and the id key. The property read in the
 * constructor chooses the cache: a LinkedCache region, or the older ftTimedHashtable. getUserID
 * tries, in order, an optional SingleSignOn validator class, local password validation, and an SSO
 * provider ticket. Deleting a user also deletes its rows in SystemUserAttr.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Security.Context.PasswordValidation;
import COM.AldeNo.Security.Context.SecurityContext;
import COM.AldeNo.Security.Context.SitesSecurity;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;
import com.fatwire.cs.sso.SingleSignOn;
import com.fatwire.wem.sso.DynamicInjector;
import com.fatwire.wem.sso.SSOProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class StandardUsers extends ftUsers 
{
			// hashtable cache needs synchronization of deletes
	static ftTimedHashtable userhash = null;
  /**
   * Shared region named "users->users"; it is created lazily by getUserRecord on the first row
   * read with a positive cachesize, so it may still be null.
   */
  static LinkedCache 			 userCache;
  

	/**
	 * Attribute rows keyed by the user id; delUser removes them after the user row is deleted.
	 */
	private final SystemUserAttr 	 m_oSystemUserAttr;
  /**
   * True unless the property is exactly "false", so an unset property selects the LinkedCache
   * path.
   */
  boolean    rsCacheOverInCache;
	protected StandardUsers(ftAppLogic oApp)
	{
		super(oApp);
		m_oSystemUserAttr = new SystemUserAttr(oApp);
        rsCacheOverInCache =!"false".equals(oApp.getProperty(ftMessage.rsCacheOverInCache));
	}


		/**
		 * Succeeds only if both this table and the attribute table can be grabbed; the && skips
		 * the second grab when the first fails.
		 */
		public boolean grab()
	{
		return super.grab() && m_oSystemUserAttr.grab();
	}

	void logout(String userID) {} 

		/**
		 * Expects a user id, not a username; the cache finds it because every record is stored
		 * under its id as well. Returns null when no row matches.
		 */
		protected String getACL(String user) 
	{
        if(rsCacheOverInCache)
        {
           userRecord usr = (null == userCache) ? null : (userRecord) userCache.get(dsnKey(user));
           if (null == usr) usr = getUserRecord(condition(id(), user, false));
           return (null == usr) ? null : usr.acl; 
        }
		String result = null;

		try
		{
			// Lets removals made elsewhere take effect on the shared hashtable before it is read;
			// any exception, including a not-yet-created hashtable, falls through to the database
			// read below.
			syncKillHash("users->users");  // check for removed objects
			userRecord usr = (userRecord) userhash.get(dsnKey(user));
			if (usr != null)
				return usr.acl;
		} 
		catch (Exception ex) { } 

		userRecord ui = getUserRecord(condition(id(), user, false));
		if (ui != null)
			result = ui.acl;

		return result;

	}


	/**
	 * Returns false for an unknown user or a row without a password. The stored name must equal
	 * the argument exactly, case included.
	 */
	boolean checkPasswordForUser(String user, String pass)
	{
    userRecord usr = lookupUser(user);
    if (usr == null || usr.passwd == null) 
       return false; // No user present.
    SecurityContext context = SitesSecurity.Context();
    PasswordValidation validator = 
              context.validatePassword(pass, usr.passwd);
    return user.equals(usr.user) && validator.isSuccess(); 
	}


	/**
	 * Returns the user id on success, or null. Null or non-good user or password strings are
	 * rejected before any lookup. The StringBuffer argument is not used here.
	 */
	String getUserID(String user, String pass, StringBuffer bf)
	{
		String result = null;
		PasswordValidation validator;

    if (!ftUtil.goodString(pass) || !ftUtil.goodString(user)) 
	    return null;

		updateDB();

    userRecord usr = null;
    if ((usr = lookupUser(user)) == null || usr.passwd==null)
      return null; // No user present.

        // When set, names a SingleSignOn class that is instantiated on every call; an existing SSO
        // login whose "username" matches the user, ignoring case, returns its "currentUser" value
        // without checking the password.
        String SSOValidator= app.getProperty("cs.ssovalidator");
        if(ftUtil.goodString(SSOValidator))
        {
            try
            {
                Class c=Class.forName(SSOValidator);
                SingleSignOn obj=(SingleSignOn)c.newInstance();
                HashMap<String, String> out= new HashMap<String, String>();
                boolean ssoLoggedIn=obj.validateLogin(new HashMap<String,String>(), out);
                if(ssoLoggedIn)
                {
                    if(usr.user.equalsIgnoreCase(out.get("username")))
                    {
                        result=out.get("currentUser");
                        return result;
                    }
                }
            
            }
            catch(Exception ex)
            {
                // No msg. Just proceed with normal checks
            }
           
        }

    SecurityContext context = SitesSecurity.Context();
     validator = context.validatePassword(pass, usr.passwd);
		// The case-sensitive name check still matters after the lookup, because a cached or
		// database match may differ from the given name in case.
		if (user.equals(usr.user) && 
        validator.isSuccess())
			result = usr.id; 

    // An override from the validator causes the password to be stored again through modifyUser
    // with the same plain value; a failed update is only traced and does not undo the login.
    if (result != null && validator.getOverride() != null) {
      boolean modified = modifyUser(usr.user, pass, usr.acl);
      if (!modified && logger.isTraceEnabled()) {
        logger.trace("user=" + usr.user + " password not modified even though there is override requested.");
      }
    }

        // fall back to a ticket check against the SSO provider
        if ( result == null )
        {
            try
            {
                // Used only when the local check fails and the provider type is not "cas". A
                // ticket issued for these credentials is invalidated at once, so it only proves
                // the password and leaves no session. Any exception here leaves the result null.
                SSOProvider ssoProvider = (SSOProvider) DynamicInjector.instance().get("ssoprovider");
                if(!ssoProvider.getProviderType().equalsIgnoreCase("cas"))
                {
                    String ticket=ssoProvider.getTicket("*", user, pass);
                    if (ticket != null)
                    {
                        ssoProvider.invalidate(ticket, null); 
                        result = usr.id; 
                    }
                }
            }
            catch (Exception exx)
            {
                // ignored; the user is simply not authenticated
            }
        }

		return result; 
	}

	/**
	 * Looks up by username, checking the cache first. Errors are logged at debug level and give
	 * null.
	 */
	private final userRecord lookupUser(String user)
	{
		userRecord result = null;
        if(rsCacheOverInCache)
        {
           userRecord ur = (null == userCache) ? null : (userRecord) userCache.get(dsnKey(user));
           return (null == ur) ? getUserRecord(condition(username(), user, false)) : ur; 
        }
        if(rsCacheOverInCache)
        {
           userRecord ur = (null == userCache) ? null : (userRecord) userCache.get(dsnKey(user));
           return (null == ur) ? getUserRecord(condition(username(), user, false)) : ur; 
        }
		try
		{
			syncKillHash("users->users");  // check for removed objects

			if (userhash != null)
                result = (userRecord) userhash.get(dsnKey(user));

			if (result == null)
            	result = getUserRecord(condition(username(), user, false));

		}
		catch (Exception exception)
		{
        log_auth.debug("Exception on lookup of user "+user,exception);
		}
		return result;
	}

	/**
	 * Reads at most one matching row (limit 1) and caches it. Returns null when grab fails, no row
	 * matches or reading throws; the result set is always released.
	 */
	private userRecord getUserRecord(ConditionalExpression oConditionalExpression)
	{
		IDBResult rs = null;
		userRecord result = null;

		if (grab())
		{
			rs = selectTo(oConditionalExpression, null, false, null, null, 1, null);
			try
			{

				if (rs != null && rs.HasData())
				{

					result = new userRecord();

					result.id = rs.GetColumnValueString(id());
					result.acl = rs.GetColumnValueString(acl());
					result.passwd = rs.GetColumnValueString(password()); 
					result.user = rs.GetColumnValueString(username()); 


           if(rsCacheOverInCache)
           {
             // Cache capacity is cachesize*2 because each record takes two entries; for example,
             // cachesize 100 gives 200 entries. A cachetimeout of 0 creates the region with no
             // timeout.
             getCacheAbs();getCacheSync();
              if (null == userCache && cachesize > 0 )
              {
                   CacheRegionConfig config = 
                   	               (cachetimeout == 0) ?
                                    new CacheRegionConfigImpl(cachesize*2)
                                    :
                                    new CacheRegionConfigImpl(cachesize*2,false,cachetimeout*60,cachetimeout*60);
                   userCache = LinkedCacheProvider.INSTANCE.createIfAbsent("users->users", config);
               }

               // The same record goes under the username key and the id key, tagged with this
               // table's name.
               userCache.put(dsnKey(result.user), result,dsnKey(this.getName()));
               userCache.put(dsnKey(result.id),result,dsnKey(this.getName()));
           }
           else
           {
						// The hashtable gets the same timeout scaled by 60*1000 instead of 60;
						// !bCacheAbs is passed as a flag to the hashtable.
						if (userhash == null && cachesize > 0) 
            {
                getCacheAbs();getCacheSync();
							userhash = ftTimedHashtable.getInstance("users->users",
							             cachesize*2, cachetimeout * 60 * 1000, !bCacheAbs, false);
            }

						try
							{
								userhash.put(dsnKey(result.user), result);
								userhash.put(dsnKey(result.id), result);
							} 
							catch (Exception e)
							{
								log.warn(e);
							}
          }

				}
			} 
			catch (Exception e)
			{
				log.warn(e);
			} 
			finally
			{
				if (rs != null)
					rs.Release();
			}
		}
		return result;

	}
	/**
	 * Looks up the user by name and deletes by its id. Attribute rows are removed only after the
	 * user row has been deleted. An unknown user or a failed delete appends two lines to sErr and
	 * returns false.
	 */
	protected boolean delUser(String sUser, StringBuffer sErr)
	{
    boolean result = false;
		userRecord usr = null;
    if ((usr = lookupUser(sUser)) != null) 
    {
      result = super.deleteRow(condition(id(), usr.id, false), false); 
      if (result == true)
      {
        m_oSystemUserAttr.deleteRow(m_oSystemUserAttr.condition(SystemUserAttr.id(),usr.id,false),false);
      }
    }
		if (!result)
		{
			sErr.append("Unknown  username/password. " + sUser + "\n");
			sErr.append("Can't delete user:" + sUser);
		}

		return result;
	}

	/**
	 * Matches by username. An empty password or acl leaves that column unchanged, so the username
	 * cannot be renamed here.
	 */
	protected boolean modifyUser(String user, String pass, String acl)
	{
		FTValList ivl = new FTValList();
		boolean bRes = false;

		ivl.setValString(username(), user);
		if (!ftUtil.emptyString(pass))
			ivl.setValString(password(), pass);
		if (!ftUtil.emptyString(acl))
			ivl.setValString(acl(), acl);

		bRes = super.updateRow(condition(username(), user, false), ivl, "updaterow");
		return bRes;

	}

	protected boolean addUser(String user, String passwd, String acl, String uid)
	{
		FTValList ivl = new FTValList();

		ivl.setValString(username(), user);
		ivl.setValString(password(), passwd);
		ivl.setValString(acl(), acl);
		ivl.setValString(id(), uid);

		return super.insertRow(ivl);
	}

    protected boolean addACL(String acl)
    {
        return true; 
    }

	/**
	 * Always puts a newly generated id into the map, replacing any id supplied by the caller.
	 */
	public final boolean allocateRow(Map oMap)
	{
		oMap.put(id(), app.genID());
		return super.allocateRow(oMap);
	}

	/**
	 * Drops the id column from the input, so an update can never change a user's id.
	 */
	public boolean updateRow(
		ConditionalExpression oConditionalExpression,
		FTValList input,
		String cmd,
		boolean allRows,
		Collection newFileReferences,
		Map oldFileReferences,
    IDBTrans transaction)
	{
		if (input != null)
			input.remove(id());
		return super.updateRow(oConditionalExpression, input, cmd, allRows, newFileReferences, oldFileReferences, transaction);
	}
}
