package COM.AldeNo.Cache;

import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.ftUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for ISysPage implementations. Each query method here only logs an error and returns an
 * empty or null result, so a subclass has to override any method it supports.
 */
public abstract  class AbstractSysPage implements  ISysPage{

	  static private final Log log = LogFactory
	  .getLog("com.fatwire.logging.cs.cache.page");


	
	/**
	 * Constructor Abstract class
	 * @param app
	 */
	public AbstractSysPage(ftAppLogic app) {
		super();
		this.app = app;
	}

	protected ftAppLogic app;

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#findPagesByAge(java.lang.String)
	 */
	@Override
	public List findPagesByAge(String sinceTime)
	{
		log.error("findPagesByAge is not implemented");
		return Collections.emptyList();
	}
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#findPagesByAge(java.lang.String, boolean)
	 */
	@Override
	public List findPagesByAge(String sinceTime, boolean before)
	{
		log.error("findPagesByAge is not implemented");
		return Collections.emptyList();
	}
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#findPagesByItemAge(java.lang.String)
	 */
	@Override
	public List findPagesByItemAge(String sinceTime)
	{
		log.error("findPagesByItemAge is not implemented");
		return Collections.emptyList();
	}
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#findCacheByItem(java.lang.String)
	 */
	@Override
	public FResultSet findCacheByItem(String id)
	{
	   log.error("findCacheByItem is not implemented");
	   // This method and the ones below it return null rather than an empty list. Callers must
	   // null-check the results of findCacheByItem, findPagesByItem, findPagesByArg, pagesFromFRS
	   // and getSearchKeys.
	   return null;
	}
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#findPagesByItem(java.lang.String)
	 */
	@Override
	public List findPagesByItem(String id)
	{
		log.error("findPagesByItem is not implemented");
		return null;
	}
	
	/**
	 * find all cached pages with specified arguments.
	 * 
	 * @param Name
	 * @param Value
	 * @return
	 */
	@Override
	public List findPagesByArg( java.lang.String Name, java.lang.String Value)
	{
		log.error("findPagesByArg is not implemented");
		return null;
	}
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#deleteOldPages(java.lang.String)
	 */
	@Override
	public int deleteOldPages(String datestr)
	{
		log.error("deleteOldPages is not implemented");
		// Reports that zero pages were deleted.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#deletePagesName(java.lang.String)
	 */
	@Override
	public int deletePagesName(String page)
	{
		log.error("deletePagesByName is not implemented");
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#pagesFromFRS(COM.AldeNo.Common.FResultSet)
	 */
	@Override
	public List pagesFromFRS(FResultSet frs)
	{
		log.error("pagesFromFRS is not implemented");
		return null;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#getSearchKeys()
	 */
	@Override
	public String[] getSearchKeys()
	{
		log.error("getSearchKeys is not implemented");
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#grab()
	 */
	@Override
	public boolean grab() {
		// Always reports success. Nothing is acquired, so destroy has nothing to release.
		return true;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.ISysPage#destroy()
	 */
	@Override
	public void destroy() {
	}
	

	/**
	 * get the pagename from the query string (key, value)
	 * 
	 * @param qry
	 * @return
	 */
	static final String pagenameFromQueryString(String qry)
	{
		Map m = new HashMap();
		// Parses the query string into a map. The result is null when the string holds no pagename
		// entry.
		ftUtil.seedTo(qry, m, false);
		return (String)m.get("pagename");
	}

	
	/**
	 * get the SysPage instance
	 * @param app
	 * @return
	 */
	public static ISysPage getSysPage(ftAppLogic app){
		// The flag is checked on every call, and each call returns a new instance of the selected
		// implementation.
		if(CacheHelper.USEEHCACHE) {
			return new SysPageEh(app);
		} else {
			return new SysPage(app);
		}
	}


}
