package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * User API to perform Cache Management operations. Manages the active engines,
 * and supports methods to set or flush pages and blobs from the caches on active engines.
 */
public class CacheManager {
	/**
	 * The logger is per instance but uses the same page-cache category as CachedPage.
	 */
	Log     log = LogFactory.getLog("com.fatwire.logging.cs.cache.page");

	CacheContext mContext;

	static String CM_ICS = "ICS";
	static String CM_IDLIST = "IDLIST";
	static String CM_NAME = "NAME";
	static String CM_VALUE = "VALUE";
	static String CM_PAGEAGE = "PAGEAGE";
	static String CM_SINCETIME = "SINCETIME";
	static String CM_DETAIL = "DETAIL";
	static String CM_MODE = "MODE";

	BlobCache blobcache;
	PageCache pgcache;
	/**
	 * This starts as an empty set. If the engine lookup below fails, it stays empty, and the
	 * satellite operations then have no hosts to contact.
	 */
	Set engines = new HashSet();
	boolean bEnableBlobs = true;
	
	/**
	 * Creates a new CacheManager.  The constructor fetches the active engines from
	 * the system satellite table.  If the property cs.recordBlobInventory is "false",
	 * blob caching is disabled for this instance.
	 * @param ctx the current context
	 */
	public CacheManager(ICS ctx) throws InvalidParameterException {
		try {
			// This lookup only works when ctx is a CS whose native object is a ContentServer.
			// Otherwise the ClassCastException is logged and construction continues with no
			// engines.
			engines = ((ContentServer)((CS)ctx).GetNative()).getSysSat().get();
		} catch (ClassCastException cce) {
			log.error("Exception in CacheManager constructor", cce);
		}
		
		// Only the exact value "false" disables blobs. A missing or any other value keeps them
		// enabled. The constant is on the left, so a null property cannot throw.
		if ( "false".equals(ctx.GetProperty("cs.recordBlobInventory")) )
			bEnableBlobs = false;
		
		// PageCache and BlobCache share this one context, so it must hold the hosts and ICS before
		// they are built.
		mContext = new CacheContext();
		mContext.setHosts(engines, ctx);
		mContext.setICS(ctx);
		pgcache = new PageCache(mContext);
		blobcache = new BlobCache(mContext);
	}

	/**
	 * Creates a new CacheManager, using the engines of the given system satellite.
	 * @param ctx the current context
	 * @param satellites the system satellite providing the engines
	 */
	public CacheManager(ICS ctx, SystemSatellite satellites) {
		try {
			engines = satellites.get();
		} catch (ClassCastException cce) {
			log.error("Exception in CacheManager constructor", cce);
		}
		
		if ( "false".equals(ctx.GetProperty("cs.recordBlobInventory")) )
			bEnableBlobs = false;
		
		mContext = new CacheContext();
		mContext.setHosts(engines, ctx);
		mContext.setICS(ctx);
		pgcache = new PageCache(mContext);
		blobcache = new BlobCache(mContext);
}
	
	/**
	 * Alternate constructor, using only the satellites with the given IDs.
	 * Unknown IDs are logged and set errno to -106.
	 * @param ctx the current context
	 * @param ids the satellite IDs
	 */
	public CacheManager(ICS ctx, String[] ids) {
		SystemSatellite sysSat = null;
		
		try {
			sysSat = ((ContentServer)((CS)ctx).GetNative()).getSysSat();
		} catch (ClassCastException cce) {
			// A cast failure is reported through errno -100 as well as the log.
			ctx.SetErrno(ftErrors.exceptionerr);
			log.error("Exception in CacheManager constructor", cce);
		}
		
		// An unknown ID is skipped with errno -106 rather than failing construction. The valid IDs
		// in the same array still become engines.
		for (int i = 0; sysSat != null && i < ids.length; i++) {
			Satellite sat;
			if ((sat = sysSat.get(ids[i])) != null)
				engines.add(sat);
			else {
				log.error("Invalid id " + ids[i] + " for Satellite Server in CacheManager constructor");
				ctx.SetErrno(ftErrors.badparams);
			}
		}
		
		if ( "false".equals(ctx.GetProperty("cs.recordBlobInventory")) )
			bEnableBlobs = false;

		mContext = new CacheContext();
		mContext.setHosts(engines, ctx);
		mContext.setICS(ctx);
		pgcache = new PageCache(mContext);
		blobcache = new BlobCache(mContext);
	}
	/** 
	 * Sets whether the results are streamed.
	 * @param b
	 */
	public void streamResults(boolean b) {
		mContext.streamResults(b);
	}
	
	/**
	 * Sets pages, and blobs if enabled, in the cache by the given IDs.
	 * @param idlist array of IDs
	 * @return the count of objects set -- blobs and pages
	 */
	public int setPagesByID(ICS ctx, String[] idlist) {
		int numSet = 0;

		// Every operation follows the same order: fill the shared context, call the caches, then
		// reset. This instance can therefore run only one operation at a time.
		mContext.setOperationCode(CacheHelper.CM_SETPAGESBYID);
		Map argMap = new HashMap();
		argMap.put(CM_IDLIST, idlist); 
		mContext.setParams(argMap);
		mContext.setICS(ctx);

		// The result adds page and blob counts. For example, 3 pages and 2 blobs return 5.
		numSet = pgcache.setCacheByID(idlist);
		
		if (bEnableBlobs) 
			numSet += blobcache.setCacheByID(idlist);
		mContext.reset();
		
		return numSet;
	}
		
	/** 
	 * User method to set all pages that match a particular 
	 * name/value pair in the cache.
	 * @param ctx the satellite's context
	 * @param n supplied string that is used to filter
	 * @param v supplied string value used against field to match
	 * @return int indicating number of items matching the set request
	 */
	public int setPagesByArg(ICS ctx, String n, String v) {

		mContext.setOperationCode(CacheHelper.CM_SETPAGESBYARG);
		mContext.setICS(ctx);
		Map argMap = new HashMap();
		argMap.put(CM_NAME, n); 
		argMap.put(CM_VALUE, v);
		mContext.setParams(argMap);
		mContext.setICS(ctx);
		int res = pgcache.setCacheByArg(mContext);
		mContext.reset();
		return res;
	}

	/** 
	 * API method to set cache for blobs and pages by their cached date
	 * @param ctx the context containing the satellite with the objects to be set
	 * @param before whether to set objects before or after the given date
	 * @param mtime the date threshold
	 * @return the count of pages set
	 */

	public int setByCachedDate(ICS ctx, boolean before, String mtime) {
		mContext.setOperationCode(CacheHelper.CM_SETCACHEBYPAGEDATE);
		mContext.setICS(ctx);
		Map argMap = new HashMap();
		argMap.put(CM_SINCETIME, mtime); 
		// The boolean is autoboxed, so the caches read it from the map as a Boolean.
		argMap.put(CM_PAGEAGE, before);
		mContext.setParams(argMap);
		int res = pgcache.setByCachedDate(mContext);
		// Only the page count is returned. The blob count from this call is discarded.
		blobcache.setByCachedDate(mContext);
		mContext.reset();
		return res;
	}
	
	/** 
	 * API method to set cache for pages, and blobs if any pages were set, by item date
	 * @param ctx the context containing the satellite with the objects to be set
	 * @param before whether to set objects before or after the given date
	 * @param mtime the date threshold
	 * @return the count of pages set
	 */

	public int setByItemDate(ICS ctx, boolean before, String mtime) {
		mContext.setOperationCode(CacheHelper.CM_SETCACHEBYITEMDATE);
		mContext.setICS(ctx);
		Map argMap = new HashMap();
		argMap.put(CM_SINCETIME, mtime); 
		argMap.put(CM_PAGEAGE, before);
		mContext.setParams(argMap);
		int res = pgcache.setByItemDate(mContext);
		// Blobs are set by item date only when at least one page was set. A page count of 0 skips
		// the blob pass.
		if (res != 0) blobcache.setByItemDate(mContext);
		mContext.reset();
		return res;
	}
	
	/** API method to set all cached pages in a particular satellite
	 * by date.  Invokes pgcache setPageCacheByDate
	 * @param ctx the satellite's context
	 * @param sinceTime the string representing the date threshold
	 * @param bPageAge boolean indicating whether to set pages of before or after the
	 * given date
	 * @return int indicating number of items matching the set request
	 */
	public int setPagesByDate(ICS ctx, String sinceTime, boolean bPageAge) {
		mContext.setOperationCode(CacheHelper.CM_SETPAGESBYARG);
		mContext.setICS(ctx);
		Map argMap = new HashMap();
		argMap.put(CM_SINCETIME, sinceTime); 
		argMap.put(CM_PAGEAGE, bPageAge);
		mContext.setParams(argMap);
		mContext.setICS(ctx);
		int res =  pgcache.setPageCacheByDate(mContext);
		mContext.reset();
		return res;
	}

	/** Gets set of pages that match criteria
	 * specified by most recent call to a setXXX method in PageCache.
	 * 
	 * @return set of pagenames matching most recent call to PageCache setXXX method.  
	 */
	
	public Set<String> getSelectedPages() {
		// The result reflects whichever set call last ran on this instance's PageCache.
		return pgcache.getSelectedPages();
	}
	/**
	 * API for flushing pages and/or blobs out of cache on the local CS engine.
	 *@param ctx is the current pageengine thread's context  
	 *@param mode indicates what gets flushed
	 * @return ftStatusCode containing any errors
	 */
	public ftStatusCode flushCSEngine(ICS ctx, int mode) {
		ftStatusCode blobresult = null;

		mContext.setOperationCode(CacheHelper.CM_FLUSHCSENGINE);
		mContext.setICS(ctx);
		Map argMap = new HashMap();
		// The mode travels boxed in the parameter map, so the caches read it as an Integer.
		argMap.put(CM_MODE, new Integer(mode)); 
		mContext.setParams(argMap);	
		mContext.setICS(ctx);
		ftStatusCode pgresult = pgcache.flushCSEngine(mContext);
		if (bEnableBlobs) blobresult = blobcache.flushCSEngine(mContext);
		mContext.reset();
		return getCMStatus(pgresult, blobresult);	
	}
	/**
	 * API for refreshing all objects in the cache on local CS engine only
	 * @param ctx the current context
	 * @param mode the refresh mode
	 * @return status of the call
	 */
	public ftStatusCode refreshCSEngine(ICS ctx, int mode) throws InvalidParameterException {
		ftStatusCode ftStatus = null;
		try {			
			mContext.setOperationCode(CacheHelper.CM_FLUSHCSENGINE);
			mContext.setICS(ctx);
			Map argMap = new HashMap();
			argMap.put(CM_MODE, new Integer(mode)); 
			mContext.setParams(argMap);		
			mContext.setICS(ctx);
			ftStatusCode blobresult = null;
			ftStatusCode pgresult = pgcache.refreshCSEngine(mContext);
			if (bEnableBlobs) blobresult = blobcache.refreshCSEngine(mContext);
			ftStatus = getCMStatus(pgresult, blobresult);
		} catch (Exception e) {
			log.error("Exception refreshing CS engine", e);
			ftStatus = new ftStatusCode();
			ftStatus.setCommand("Refresh CS Engines");
			ftStatus.setError(ftErrors.unknownerror);
			ftStatus.setResult("failure");
		} finally {
			// The reset is in finally, so a failed refresh leaves no operation state in the
			// context for the next call.
			mContext.reset();
		}
		
		return ftStatus;
	}

	/**
	 * API for flushing all pages and/or blobs out of cache on satellite engines.
	 *@param ctx is the current pageengine thread's context  
	 * @return ftStatusCode if any errors from Satellite engines
	 */
	public ftStatusCode flushSSEngines(ICS ctx) {
		ftStatusCode blobresult = null;
		
		mContext.setOperationCode(CacheHelper.CM_FLUSHSSENGINE);
		// Hosts are applied again from engines before each satellite operation, so this call does
		// not depend on hosts surviving an earlier reset().
		mContext.setHosts(engines, ctx);
		mContext.setICS(ctx);
		ftStatusCode pgresult = pgcache.flushSSEngines(mContext);
		if (bEnableBlobs) blobresult = blobcache.flushSSEngines(mContext);
		mContext.reset();
		
		return getCMStatus(pgresult, blobresult);
	}

	/**
	 * API for refreshing all pages and/or blobs in cache on satellite engines.
	 * @param ctx the current pageengine thread's context  
	 * @return ftStatusCode if any errors from Satellite engines
	 */
	public ftStatusCode refreshSSEngines(ICS ctx) {
		ftStatusCode blobresult = null;

		mContext.setOperationCode(CacheHelper.CM_REFRESHSSENGINE);
		mContext.setICS(ctx);
		mContext.setHosts(engines, ctx);
		ftStatusCode pgresult = pgcache.refreshSSEngines(mContext);
		if (bEnableBlobs) blobresult = blobcache.refreshSSEngines(mContext);
		mContext.reset();
		
		return getCMStatus(pgresult, blobresult);
	}
	
	/**
	 * Static method which can be used to record a blob.
	 * @param ics
	 * @param itemID
	 * @param blobkey
	 * @return true if the blob was recorded
	 */
	public static boolean RecordBlobItem(ICS ics, String itemID, String blobkey) {
		// A null date selects the recordBlob overload that takes no date.
		return  RecordBlobItem(ics, itemID, blobkey, null);
	}

	/**
	 * Static method which can be used to record a blob.  The item itself
	 * is recorded first.
	 * @param ics
	 * @param itemID
	 * @param blobkey
	 * @param dateModified can be null
	 * @return false if no item list is available, otherwise the result of recording the blob
	 */
	public static boolean RecordBlobItem(ICS ics, String itemID, String blobkey, String dateModified) {

		// The item is recorded first, and its result is ignored. The item stays recorded even if
		// the blob recording below returns false.
		RecordItem(ics, itemID);	
        IItemList il = (IItemList)ics.GetObj("COM.AldeNo.Interfaces.IItemList");
        if (il == null) {
        	return false;	
        }	
        if (dateModified == null)
        	return il.recordBlob(ics, itemID, blobkey);
        return il.recordBlob(ics, itemID, blobkey, dateModified);
	}

	/**
	 * Static method which can be used to record all dependencies of a page.
	 * @param ics
	 * @param itemID
	 */
	public static boolean RecordItem(ICS ics, String itemID) {
		return RecordItem(ics, itemID, null);
	}
	
	/**
	 * Static method which can be used to record all dependencies of a page.
	 * @param itemID the item id string
	 * @param dateModified an optional date modified string
	 * @return true if dependencies were successfully noted
	 */

	public static boolean RecordItem(ICS ics, String itemID, String dateModified) {
		return RecordItem(ics, itemID, dateModified, null, null);
	}
		
	/**
	 * Static method to record an item's dependencies through the IItemList
	 * obtained from the context.
	 * @param itemID the item id string
	 * @param dateModified an optional date modified string
	 * @param startdate an optional start date string
	 * @param enddate an optional end date string
	 * @return false if no item list is available, otherwise true if dependencies were successfully noted
	 */
	public static boolean RecordItem(ICS ics, String itemID, String dateModified, String startdate, String enddate) {
		// With no item list on the context, nothing is recorded and false is returned.
		IItemList il = (IItemList)ics.GetObj("COM.AldeNo.Interfaces.IItemList");
		if (il == null) 
			return false;

		return il.recordItem(ics, itemID, dateModified, startdate, enddate);
	}
	/** Get all cache entries from Satellite engines 
	 * @param ctx the current context
	 * @param detail how much detail to return
	 * @return String array from the request
	 */

	public String[] getSSInventory(ICS ctx, String detail) {
		mContext.setOperationCode(CacheHelper.CM_GETSSINVENTORY);
		mContext.setICS(ctx);
		mContext.setHosts(engines, ctx);
		Map argMap = new HashMap();
		// Only the satellite inventory passes the ICS itself as a parameter as well.
		argMap.put(CM_ICS, ctx);
		argMap.put(CM_DETAIL, detail);
		mContext.setParams(argMap);
		String[] res = pgcache.getSSInventory(mContext);
		mContext.reset();
		return res;
	}

	/** Get all cache entries from local CS engine
	 * @param ics the current context
	 * @param detail how much detail to return
	 * @return a String of pages and blobs on the CS engine
	 */
	public String getCSInventory(ICS ics, String detail) {
		mContext.setOperationCode(CacheHelper.CM_GETCSINVENTORY);
		mContext.setICS(ics);
		Map argMap = new HashMap();
		argMap.put(CM_DETAIL, detail);
		mContext.setParams(argMap);
		// The page inventory comes first and the blob inventory is appended directly, with no
		// separator. Blobs are included even when blob caching is disabled.
		StringBuilder res = new StringBuilder(pgcache.getCSInventory(mContext));
		res.append(blobcache.getCSInventory(mContext));
		mContext.reset();
		return res.toString();
	}
	/** Answers whether this is a satellite engine client
	 * @return true if running on Satellite
	 */
	public static boolean clientIsSS(ICS ctx) {
		// Unlike the constructors, a non-CS context here throws ClassCastException to the caller.
		CS cs = (CS)ctx;
		return cs.GetNative().clientIsSS();
	}
	
	/** Returns Page Cache status if there is no blob status, otherwise
	 * the Page Cache status concatenated with the Blob Cache status
	 * @param pagestatus the page cache status
	 * @param blobstatus the blob cache status, may be null
	 */
	 private ftStatusCode getCMStatus(ftStatusCode pagestatus, ftStatusCode blobstatus) {
			// Blob status is null exactly when blob caching is disabled, so the page status is
			// returned untouched.
			if (blobstatus == null) {
				return pagestatus;
			} else {
				StringBuilder statuscodes = new StringBuilder();
				statuscodes.append(pagestatus.getString());
				// setNextError advances the status's own cursor, so the input statuses are
				// consumed by this walk. For example, a page status with 2 errors and a blob
				// status with 1 produce 3 entries in the combined status.
				while (pagestatus.setNextError())
					statuscodes.append(pagestatus.getString());
				statuscodes.append(blobstatus.getString());
				while (blobstatus.setNextError())
					statuscodes.append(blobstatus.getString());
				ftStatusCode res = new ftStatusCode(); 
				res.setFromData(statuscodes.toString());
				return res;
			}
		}

	/**
	 * Use to remove all dependencies, by calling requestStart on the IItemList
	 * obtained from the context.
	 * 
	 * @param ics
	 */
	public static void removeAllDeps(ICS ics) {
	        IItemList il = (IItemList)ics.GetObj("COM.AldeNo.Interfaces.IItemList");
	        if (il == null) 
	        	return;	
	        // Dependencies are cleared by restarting the item list's request, not by deleting
	        // entries one at a time.
	        il.requestStart(ics);      	
	}
}
