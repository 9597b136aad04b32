package COM.AldeNo.Cache;

import COM.AldeNo.Cache.monitoring.HitMissCounter;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cache.PageCacheBean;
import com.fatwire.cache.PageCacheBeanFactory;
import com.fatwire.cache.PageCachePropagater;
import com.fatwire.cache.ehcache.PageCacheProvider;
import com.fatwire.cs.core.db.Util;

import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides the SysPage features for the cache system using EHCache.
 * 
 * @see com.fatwire.cache.ehcache.PageCacheProvider
 */
@SuppressWarnings("unchecked")
public class SysPageEh extends AbstractSysPage implements ISysPage {
	/**
	 * Shared by every instance, so the JMX hit/miss figures cover all page caches in the JVM.
	 */
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
	private static final HitMissCounter hitMissCounter = new HitMissCounter();
	static {
		log.info("EHCache-based page cache loaded.");
		// A failed MBean registration is only logged; the cache still loads, just without the
		// counter exposed over JMX.
		try {
			final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			final ObjectName pageHitMissCounterName = new ObjectName("ContentServer.PageCache:name=hitcounter");
			server.registerMBean(hitMissCounter, pageHitMissCounterName);
		} catch (Exception e) {
			log.error("Unable to register MBeans " + e);
		}
	}
	private static final Log timelog = LogFactory.getLog("com.fatwire.logging.cs.cache.time");

	private com.fatwire.cache.PageCache accessor;
	String[] lastSearchedKeys;
	private SysItem sItem;
	private boolean propagateCache;

	/**
	 * Creates a Page Cache using the EHCache system
	 * 
	 * @param app
	 */
	public SysPageEh(final ftAppLogic app) {
		super(app);
		InvalidationMemory invalidationMemory = new PageCacheInvalidationMemory(new EHCacheInvalidationMemory(app));
		accessor = PageCacheProvider.getCache();
		accessor.start(invalidationMemory, null);

		sItem = new SysItem(app);
		propagateCache = "true".equals(app.GetProperty("propagatecache"));
	}

	/**
	 * cache page keys based on parameters are stored in upper level, this
	 * method is to let cache upper level know which page keys might need to be
	 * removed.
	 * 
	 * @param ids
	 * 
	 * @return Set - a placeholder set holding a single empty key
	 */
	public Set<String> findPageKeysForItems(final String[] ids) {
		// Kept on the instance for a later expirePagesByQry call; each call overwrites the
		// previous ids.
		lastSearchedKeys = ids;
		// the keys of all matched items are stored and used in the deletion phase
		return Collections.singleton("");
	}

	/**
	 * Retrieve the desired page from EHCache
	 * 
	 * @param qry
	 * @return CachedPage object if found; otherwise an empty CachedPage for the
	 *         query (never null)
	 */
	public CachedPage getPage(final String qry) {
		final PageCacheBean cacheBean = accessor.get(qry);
		CachedPage cachedPage = null;
		if (cacheBean!=null) {
			cachedPage = _pageCacheBean2CachedPage(cacheBean);
			// A hit is counted only when the bean is found; a miss returns an empty page for the
			// query, never null.
			hitMissCounter.addDbHit();
		} else {
			cachedPage = new CachedPage(qry);
			hitMissCounter.addMiss();
		}
		return cachedPage;

	}

	/**
	 * Rebuilds the item list from the stored dependency ids, which include "_NODEP_" and the page
	 * name added at build time.
	 */
	private CachedPage _pageCacheBean2CachedPage(final PageCacheBean cache) {
		IItemList itemList = new ItemList();
		itemList.requestStart(app.getICS());
		for (String s:cache.getDeps()) {
			itemList.recordItem(app.getICS(), s);
		}
		return new CachedPage(cache.getQuery(), cache.getQuery(), cache.getHeaders(), -1, cache.getBodyAsString(), cache
				.getCreatedTime(), cache.getExpireTime(), itemList);
	}

	/**
	 * Cache a new page, ancillary information about dependencies and expiration
	 * will be retrieved from ICS
	 * 
	 * @param qry
	 * @param header
	 * @param pagebits
	 * @param mtime
	 * @param etime
	 */
	public String addPage(final String qry, final String header, final String pagebits, final Date mtime, final Date etime) {


		final PageCacheBean bean = _buildPageCacheBean(qry, header, pagebits, mtime, etime);
		accessor.put(bean.getQuery(), bean);
		// When propagatecache is "true", the cache returned by PageCacheProvider must implement
		// PageCachePropagater, or this cast throws.
		if (propagateCache) {
			((PageCachePropagater) accessor).propagate(bean.getQuery());
		}
		// The query string itself is the cache key.
		return qry;
	}


	/**
	 * Retrieve a parameter value given a query string
	 * 
	 * @param qry
	 * @param parameterName
	 * @return String containing the parameter value if found or null otherwise
	 */
	static final String parameterFromQueryString(final String qry, final String parameterName) {
		Map m = new HashMap();
		ftUtil.seedTo(qry, m, false);
		return (String) m.get(parameterName);
	}

	private PageCacheBean _buildPageCacheBean(final String qry, final String header, final String pagebits, final Date mtime, final Date etime) {
		List<String> deps = new ArrayList<String>();
		IItemList oIItemList;
		// Item dependencies and blobs are recorded only when the request holds an item list;
		// otherwise the page depends on the placeholder and page name only.
		if ((oIItemList = (IItemList) app.getICS().GetObj("COM.AldeNo.Interfaces.IItemList")) != null) {
			// A logdep query parameter is recorded as an extra dependency of this page.
			String logdep = parameterFromQueryString(qry, ftMessage.logdep);
			if (null != logdep) {
				oIItemList.recordItem(app.getICS(), logdep);
			}

			for (Iterator iter = oIItemList.getList(); iter.hasNext();) {
				IItem i = (IItem) iter.next();
				deps.add(i.getID());
			}
			
			sItem.addBlobs(oIItemList);
		}
		// The dependency list is never empty, so a page with no item dependencies still gets an
		// entry.
		if (deps.size() == 0) {
			deps.add("_NODEP_");
		}
		// The page name is always a dependency, which lets deletePagesName invalidate every cached
		// variant of a page.
		deps.add(pagenameFromQueryString(qry));
		byte[] bdata = null;
		try {
			bdata = pagebits.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this is not expected to run; the same
			// charset name is stored with the bean.
			throw new RuntimeException(e);
		}
		return PageCacheBeanFactory.newBean(qry, header, mtime, etime, "UTF-8", bdata, deps);
	}

	/**
	 * Same as {@link #expirePagesByQry(String[])}
	 */
	public int deletePagesByQry(final String[] qrystrings) {
		return this.expirePagesByQry(qrystrings);
	}

	/**
	 * expire all the pages depending on the keys stored by the last call to
	 * {@link #findPageKeysForItems(String[])}; the passed qry strings are not
	 * used
	 * 
	 * @param qrystrings -
	 *            a list of Strings - usually the result of previous calls to
	 *            {@link #findPageKeysForItems(String[])}
	 * @return always 0
	 */
	public int expirePagesByQry(final String[] qrystrings) {
		// Null or empty keys invalidate nothing. The keys are not cleared afterwards, so a second
		// call invalidates the same dependencies again.
		if(null!=lastSearchedKeys && lastSearchedKeys.length>0) {
			List<String> list = Arrays.asList(lastSearchedKeys);
			InvalidationData invalidationData = new InvalidationData(list, System.currentTimeMillis());
			accessor.invalidateDependencies(invalidationData);
		}
		return 0;
	}

	public Collection getInventory() {
		return accessor.keys();
	}

	public String[] getSearchKeys() {
		return this.lastSearchedKeys;
	}

	/**
	 * Delete a specific page
	 * 
	 * @param page
	 * @return always -1
	 */
	final public int deletePagesName(final String page) {
		int numPagesDeleted = -1;
		// The page name is treated as a dependency id, matching the name added in
		// _buildPageCacheBean.
		InvalidationData invalidationData = new InvalidationData(Arrays.asList(new String[] { page }), System.currentTimeMillis());
		accessor.invalidateDependencies(invalidationData);
		return numPagesDeleted;
	}

	/**
	 * Remove all the elements from the cache that have expired prior to the
	 * specified date
	 * 
	 * @param datestr -
	 *            a JDBC date or the literal string $$any$$
	 * @return int returns the number of pages deleted
	 */
	final public int deleteOldPages(final String datestr) {
		long startTime = 0;
		if (timelog.isDebugEnabled()) {
			startTime = System.currentTimeMillis();
			timelog.debug("Starting removal of pages expired since " + datestr);
		}
		// "$$any$$" means now, so every page whose expiry is already past is removed.
		Date date = new Date(System.currentTimeMillis());
		if (!"$$any$$".equals(datestr)) {
			date = Util.parseJdbcDate(datestr);
		}
		int numPagesDeleted = 0;
		// Integer.MAX_VALUE places no practical limit on how many keys are returned.
		Set<String> keys = accessor.findKeysByExpirationTime(date, com.fatwire.cache.PageCache.DateOp.BEFORE, Integer.MAX_VALUE);
		// A null result counts as zero pages deleted.
		if (null != keys) {
			numPagesDeleted = keys.size();
			List<String> listKeys = new ArrayList<String>();
			listKeys.addAll(keys);
			accessor.removeAll(listKeys);
		}
		if (timelog.isDebugEnabled()) {
			timelog.debug("Completed removal of " + numPagesDeleted + " pages from cache in " + (System.currentTimeMillis() - startTime) + "ms");
		}
		return numPagesDeleted;
	}

}
