package COM.AldeNo.Access;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.StringLengthComparator;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * This class implements the ACL System Table.
 */

public abstract class ftACL extends ftDBTable  {
	static final Log log = LogFactory.getLog("com.fatwire.logging.cs.session");

	protected static final Log log_auth = LogFactory.getLog("com.fatwire.logging.cs.auth");

	/**
	 * adds the named ACL with the given privileges.
	 */
	abstract boolean addACL(String aclname, int priv);

	abstract boolean updateACL(String aclname, int newAccess);

	@Override
	public abstract boolean grab();

	@Override
	protected boolean seedir() {
		return false;
	}

	@Override
	public boolean systemt() {
		return true;
	}

	static ftTimedHashtable aclhash = null;
	private static LinkedCache aclCache = null;
	private boolean rsCacheOverInCache;
	final static String aclhashKey = "acl->aclhash";

	public static final int read = 1;
	public static final int write = 2;
	public static final int create = 4;
	public static final int destroy = 8;
	public static final int retrieve = 16;
	public static final int rtaudit = 32;
	public static final int rtadmin = 64;

	static final int allprivs = 0x7f; // all of the privileges above
	static final int reqprivs = 0xf;
	static final public String aclname() {
		return "aclname";
	}

	static final public String access() {
		return "cataccess";
	}

	static final public String description() {
		return "description";
	}

	@Override
	final public String getKey() {
		return aclname();
	}

	/**
	 * creates the core ACL table object based on the ACL Management object
	 * the app is configured with.
	 */
	public static ftACL getACLManager (ftAppLogic app) {
		String logic = app.getProperty("cs.manageACL");
		if (!ftUtil.goodString(logic)) {
			return new StandardACL(app);
		}
		return new ExtendedACL(app, logic);
	}

	public static ftACL newACL(ftAppLogic app) {
		return new StandardACL(app);
	}

	protected boolean dograb() {
		return super.grab();
	}

	protected ftACL(ftAppLogic app) {
		super(app,"SystemACL");
		addColName(aclname(),-1);
		addColName(access(),-1);
		addColName(description(),-1);
		rsCacheOverInCache = !"false".equals(app.getProperty(ftMessage.rsCacheOverInCache)); //default to true
	}


	@Override
	public boolean updateDB() {
		// ensure that the DB columns are wide enough
		boolean bBad = getColSize(aclname())<32;
		bBad |= getColSize(access())<4;
		bBad |= getColSize(description())<128;

		if (bBad) {    // recreate if bad
			return recreate();
		}
		return true;
	}

	@Override
	public final boolean createTable(java.util.List  oList) {
		oList.add(new ColumnDefinition(app, aclname(), Types.VARCHAR, new Integer(32),null,new ColumnConstraint(app, ColumnConstraint.SQL_PRIMARYKEY)));
		oList.add(new ColumnDefinition(app, access(), Types.INTEGER, null,null,new ColumnConstraint(app, ColumnConstraint.SQL_NOTNULL)));
		oList.add(new ColumnDefinition(app, description(), Types.VARCHAR, new Integer(128),null,new ColumnConstraint(app, ColumnConstraint.SQL_NULL)));
		return super.createTable(oList);
	}

	// this verifies that the table is "clean" before it is written.
	@Override
	protected String validateParam(int colnum, String n, String v,int type) {
		String result=v;
		try {
			if (access().equals(n)) {
				// number is the combination of all
				int iValue = Integer.parseInt(v);
				if ((iValue & reqprivs)==0) {
					log.debug(getName() + ": " + "No access allowed for requested action." + " = " + v);
					result=null;
				} else if ((iValue & allprivs) != iValue) {
					log.debug(getName() + ": " + "No access allowed for requested action." + " = " + v);
					result=Integer.toString(iValue & allprivs);
				}
			}
		} catch (Exception exception) {
			log.error("Exception validating data for table "+getName(),exception);
			// ignore exception, just ensure no add occurs
			result = null;
		}
		return result;
	}

	/**
	 * for input lists with names longer than 32 characters.
	 * Will filter long acl (aclName) values and ref to acl tables.
	 *
	 */
	protected List getFilteredACL(List list)
	{
		List filteredList = new ArrayList();;
		if( list != null) {
			for(Iterator it = list.iterator(); it.hasNext();) {
				String acl = (String) it.next();
				if( acl != null && acl.length() <= 32) {
					filteredList.add(acl);
				}
			}
		}
		return filteredList;
	}

	/**
	 * This method return a map object filtered according to the acl list and store privileges
	 * into a cache. The map structural is Map {acl name (key): privilege number (value)}
	 */
	public Map validateACL(String vallist) {
		if (ftUtil.emptyString(vallist)) {
			log_auth.debug("Validating against an empty acl list");
			return null;
		}
		try {
			Map saved = null;
			if (rsCacheOverInCache) {
				saved = aclCache != null ? (Map) aclCache.get(dsnKey(vallist)) : null;
			} else {
				syncKillHash(aclhashKey);
				saved = aclhash != null ? (Map) aclhash.get(dsnKey(vallist)) : null;
			}
			if (null != saved)
				return saved;
		} catch (Exception e) {
			log_auth.error(e.getMessage(), e);
		}
		ArrayList allacls = (ArrayList) ftUtil.arguments(new ArrayList(), vallist, ",");
		if (allacls.isEmpty()) {
			return null;
		}

		List list = getFilteredACL(allacls);
		//filter done

		Map aclList = new TreeMap(StringLengthComparator.COMPARATOR);

		processStringList(aclList, list);

		if (!list.isEmpty() && log_auth.isWarnEnabled()) {
			StringBuilder bf = new StringBuilder("Unknown or duplicate acls in acl list: ");
			bf.append(vallist);
			Iterator it = list.iterator();
			while (it.hasNext())
				bf.append("\n ").append(it.next());
			log_auth.warn(bf);
		}

		if (rsCacheOverInCache) {
			if (null == aclCache && cachesize > 0) {
				getCacheAbs();
				getCacheSync();

				CacheRegionConfig conf = (0 == cachetimeout) ? new CacheRegionConfigImpl(cachesize)
						//  minutes to seconds
						: new CacheRegionConfigImpl(cachesize, false, cachetimeout * 60, cachetimeout * 60, false, false, -1);

				aclCache = LinkedCacheProvider.INSTANCE.createIfAbsent(aclhashKey, conf);
			}
			if (null != aclCache) {
				aclCache.put(dsnKey(vallist), aclList, dsnKey(getName()));
			}
		} else {
			if (aclhash == null && cachesize > 0) {
				getCacheAbs();
				getCacheSync();
				aclhash = ftTimedHashtable.getInstance(aclhashKey, cachesize, cachetimeout * 60 * 1000, !bCacheAbs, false);
			}
			if (aclhash != null) {
				aclhash.put(dsnKey(vallist), aclList);
			}
		}
		return aclList;
	}


	/**
	 * Fills aclMap with the privileges of the named ACLs; names left in
	 * aclNames afterwards are reported as unknown or duplicate.
	 */
	abstract void processStringList(Map aclMap,List aclNames);

	/**
	 *
	 * Test users list against asset, return true if a match is found.
	 *
	 * the asset ACLs are given as a Map keyed by ACL name
	 */
	public boolean hasMatch(Map tblhash, Map userhash) {
		boolean result = false;
		if(null != tblhash && null != userhash){
			for (Iterator iterator = tblhash.keySet().iterator(); iterator.hasNext()
						&& !result; ) {
				result = userhash.containsKey(iterator.next());
			}
		}
		return result;
	}

        /**
         * Returns true if the asset has one or more of the returned privs.
         */
        protected boolean hasPrivs(Map tblhash, Map userhash, int requestedPrivs, boolean bExact) {
		// all ACLs always allowed.
		if (tblhash==null || tblhash.size()==0) return true;
		if (userhash==null || userhash.size()==0) return false;
		for (Iterator iterator = tblhash.keySet().iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			Integer ii;
			if ((ii = (Integer) userhash.get(name)) != null) {
				int mask = ii.intValue();
				if (bExact) {
					if ((mask & requestedPrivs)== requestedPrivs) {
						return true;
					}
				} else {
					if ((mask & requestedPrivs)!=0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void getLinkedCaches(List caches) {
		caches.add(aclhashKey);
	}
}
