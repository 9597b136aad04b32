/*
 * Runs one cache maintenance pass: it flushes expired pages and blobs, or all of them for a
 * privileged request, then releases the helpers it created. execute drives the pass. After init it
 * either stops the service when the cache is frozen, or asks doUserOverride whether an "all" flush
 * is authorized. It then runs flushPages followed by flushBlobs under a JVM-wide lock. Page
 * flushing goes either to the EHCache page cache or to the classic system page table, and always
 * ends by pruning old invalidation records; closeConnections, run in a finally block, destroys
 * whichever helpers were created.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.AbstractSysPage;
import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Cache.ISysPage;
import COM.AldeNo.Cache.SysItem;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.PageCache;
import com.fatwire.cache.ehcache.PageCacheProvider;
import com.fatwire.cs.core.db.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CacheServer extends ftAppLogic
{
	/**
	 * Static, so every instance in the JVM synchronizes on the same object and two passes never
	 * flush pages and blobs at the same time.
	 */
	private static final Integer lock = new Integer(0);
	
	/**
	 * These helpers are created lazily by the flush steps and kept in fields only so
	 * closeConnections can destroy them; each stays null if its path was not taken.
	 */
	private ISysPage spage = null;
	private SysItem sitem = null;
	private SiteCatalog site = null;
	private CacheManager cm = null;
	/**
	 * Column of the inventory result set that holds each blob's key.
	 */
	private static final String sBlobKeyCol = "blobkey";

    public CacheServer(IFTRequest rqo)
    {
        super( rqo );
    }
    
    public CacheServer(ftAppLogic app)
    {
    	super( app );
    }


    public final String alias()
    {
        return "CacheServer";
    }

    
    public void execute()
    {
    	init();
    	
    	try {
	    	if ( getGenericLog().isDebugEnabled() ) { 
		    	logInput();
	    	}
	    	
    		// When the cache is frozen the service destroys its own event registration and returns
    		// without flushing; the finally block still closes connections.
    		if( freezeCache() ) {
    			IFEventEngine ee = iRequestObject.CreateEventEngine(this);
    			ee.ManageEvent(IFEventEngine.destroy, "CacheServer", null);
    			dump("Cache frozen, CacheServer shutdown."); 
    			return;
    		}
    		
			// False unless the request asked for "all" and the user holds the required privilege,
			// in which case both steps flush everything instead of only expired entries.
			boolean bFlushAll = doUserOverride();
	    	
    		synchronized(lock) {
    			flushPages(bFlushAll);
    			flushBlobs(bFlushAll);
    		}
    	} finally {
    		closeConnections();
    	}
    }

    private boolean doUserOverride()
    {
    	// test overall privilege
    	boolean bOverride = false;
    	// Only a request carrying an "all" parameter triggers login and the privilege check;
    	// otherwise the method returns false without touching the session.
    	if (param("all") != null)
    	{
			overrideContainerBackedSessions(false);
			
			// A failed login is ignored, so the privilege check below runs against whatever
			// identity the request ends up with and alone decides the result.
			try
			{
				checkLogin();
			}
			catch (Exception e) {}
			
			// Kept in the site field so closeConnections destroys it.
			site = new SiteCatalog(this);
			if (accEngine.hasprivs(8, site)) bOverride = true;
			else
			{
				String msg = "CacheServer : No access allowed for requested action. (Force-flush all pages.)";
				getPageCacheLog().info(msg);
				dump(msg);
			}
    	}
    	return bOverride;
    }

    
	private void flush(boolean all)
    {
        try {
	    	String date; 
	    	// $$any$$ is passed in place of a date to select every cached entry; otherwise the
	    	// cutoff is the current time in JDBC date form.
	    	if (all) 
	    		date = "$$any$$"; 
	    	else
	    	{
	    		date = Util.formatJdbcDate(new Date());
	    		dump("CacheServer flushing expired pages as of " + date);
	    	}
	    	cm.setByCachedDate(getICS(), true, date);
	    	cm.flushCSEngine(getICS(), 2);
        }
        catch (Exception e)
		{
			getPageCacheLog().error("CacheServer exception flushing cache ", e);
		}
    }
	private void flushPages(boolean all) 
	{
		// With EHCache, only a forced flush clears the page cache here; an expiry run leaves it
		// untouched and goes straight to the invalidation purge.
		if(CacheHelper.USEEHCACHE){
			if (all) {
				PageCache cache = PageCacheProvider.getCache();
		    	cache.clear();
		    	dump("CacheServer flushing all pages.");
			}
		} else {
			flushPages_classic(all);
		}
		// Runs on both cache paths and in both modes, after the pages are handled.
		_purgeInvalidationmemory();
	}
	
	private void _purgeInvalidationmemory(){
		// The default window is 259,200 seconds, three days; a missing or non-numeric
		// cs.invalMemWindow property makes parseLong throw NumberFormatException, which keeps this
		// default.
		long imWindow = 3*24*60*60;
		try {
			imWindow = Long.parseLong(getProperty("cs.invalMemWindow"));
		} catch (NumberFormatException e) {
		}
		// The window is in seconds: with 86400 the cutoff is now minus 86,400,000 ms, and every
		// invalidation recorded before that instant is deleted.
		long before = System.currentTimeMillis() -1000*imWindow;
		EHCacheInvalidationMemory invalMem = new EHCacheInvalidationMemory(this);
		invalMem.deleteInvalidationsBefore(new Date(before));
	}
	
	private void flushPages_classic(boolean all) 
    {
        try {
	    	// Stored in the field so closeConnections can destroy it even if deleteOldPages
	    	// throws.
	    	spage = AbstractSysPage.getSysPage(this);
	    	String date; 
	    	if (all)
	    	{
	    		date = "$$any$$";
	    		dump("CacheServer flushing all pages.");
	    	}
	    	else
	    	{
	    		date = Util.formatJdbcDate(new Date());
	    		dump("CacheServer flushing expired pages as of " + date);
	    	}
	    	spage.deleteOldPages(date);
        }
        catch (Exception e)
		{
			getPageCacheLog().error("Exception in cacheserver.", e);
		}
    }
	
    private void flushBlobs(boolean all) 
    {
    	String since = " "; 
    	if (all) 
    	{
    		since = "$$any$$"; 
    		dump("CacheServer flushing all blobs.");
    	}
    	else
    	{
	    	// The timeout is in seconds; with 3600 the cutoff is one hour ago, and the 1000L
	    	// factor keeps the millisecond product in long arithmetic.
	    	int bTimeOut = getIntProperty("bs.bCacheTimeout");
	    	if (bTimeOut <= -1) return; // means no timeout -> never flush
	    	Date date = new Date(System.currentTimeMillis() - 1000L*bTimeOut);
	    	since = Util.formatJdbcDate(date);
    	}
    	
    	// Created once and reused across calls; closeConnections destroys it.
    	if (sitem == null) sitem = new SysItem(this);
    	
		// with cs.manage.expired.blob.inventory=true the inventory entries of expired blobs are kept
		
		boolean bRetainInventory = "true".equals(getProperty("cs.manage.expired.blob.inventory"));
		
		// The forced path deletes each inventory entry after a successful flush regardless of
		// cs.manage.expired.blob.inventory; the retain flag only affects the expiry path below.
		if (all) 
		{
			// read blobkeys from inventory, flush them from cache and delete their inventory entries
			FResultSet frs = sitem.lookupBlobsByAge(since, true);
	        if (frs == null) return;

	        try 
	        {
	            Map blobArgs = new HashMap();
	    		FTValList ftval = new FTValList();
	            ICS ics = getICS();
	            int rowcount = frs.getRowCount();
	            String sBlobKey;
	            
	            // Rows are 1-based. The argument list and map are reused, so both are cleared per
	            // row, and errno is cleared so GetErrno after a failed call reports this blob's
	            // error.
	            for (int row = 1; row <= rowcount; row++)
	            {
	              frs.setRow(row);
	              sBlobKey = frs.getStringValue(sBlobKeyCol);
	              
				  ftval.clear();
				  blobArgs.clear();
				  ics.ClearErrno();
				  
				  ftUtil.seedTo(sBlobKey, blobArgs, true);
				  // For flush blob call, need to track table name separately.
	              String blobtable = (String) blobArgs.remove("blobtable");
	              blobArgs.put("flushblobtable",blobtable);
				  ftval.putAll(blobArgs);
				  
				  if ((ics.BlobServer(ftval, null, null) == false))
				  {
					  getBlobLog().error("\n Error flushing blob (" + sBlobKey + ") error no :" + ics.GetErrno());
				  }
				  else
				  {
					  getBlobLog().debug("Blobs were flushed from cache and inventory is now being flushed");
					  // The inventory entry is removed only when the flush call succeeded, so a
					  // blob that failed to flush stays in the inventory.
					  if (!sitem.deleteByBlobKey(sBlobKey, null))
					  {
						  getBlobLog().error("Exception deleting blob " + sBlobKey + " from table " + sitem.getName());
					  }
				  }
	            }
	        }
	        catch (Exception exception)
			{
				// Any exception ends the loop, so rows after the failing one are not processed.
				getBlobLog().error("Exception reading blobkeys into BlobCache", exception);
			}
		}
		else
		{
			// flush all blobs older than tick count from cache; flush from inventory if not specified to be retained
	    	if ("true".equals(getProperty("cs.recordBlobInventory")))
	    	{
	    		// On the expiry path this method makes no BlobServer call; it only deletes
	    		// inventory rows older than since, and only when cs.recordBlobInventory is true
	    		// and retention is off.
	    		if (bRetainInventory)
				{
					getBlobLog().debug("Blobs were flushed from cache but inventory is being retained");
				}
	    		else
	    		{
	    			getBlobLog().debug("Blobs were flushed from cache and inventory is now being flushed");
	    			if ( !sitem.deleteOldBlobs(since) )
		            {
		                getBlobLog().error("Exception deleting old blobs from table " + sitem.getName());
		            }
	    		}
	    	}
		}
    }
    
    /**
     * Calls the parent cleanup first, then destroys only the helpers this pass created.
     */
    public void closeConnections()
    {
        super.closeConnections();
    	
    	if (spage != null) spage.destroy();
    	if (sitem != null) sitem.destroy();
    	if (site != null) site.destroy();
    }
}
