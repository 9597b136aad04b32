package COM.AldeNo.Platform.Common;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Common.FResultCacher;
import COM.AldeNo.Common.RequestCaching.FTCachedResponse;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * In-memory request cache with two modes chosen at construction: a named LinkedCache region, or a
 * named ftTimedHashtable kept in sync through FResultCacher.
 */
public class DefaultMEMORYRequestCacher extends FResultCacher implements IFTRequestCacher {
    private final Log log = LogFactory.getLog("com.fatwire.logging." + "cs.blobserver");

    /**
     * Unique name for cache type
     */
    private String m_Name;

    /**
     * Array of positional parameters needed to get the unique cache __hashcode
     */
    private static Hashtable s_hCriteria = new Hashtable();

    /**
     * Caching engine state
     */
    private static boolean s_bCaching = true;

    /**
     * the number of seconds after a result has been cached that a cached version of this request should be served
     */
    private int m_nTimeout = 0;

    /**
     * Current ft application
     */
    protected ftAppLogic app;
    
    private LinkedCache requestCache = null;
    
    boolean rsCacheOverInache = false;
    /**
     * Constructor
     * 
     * @param app
     *            Calling ft Application
     * @param cachename
     *            The name of the cache
     */

    public DefaultMEMORYRequestCacher(final ftAppLogic app, final String cachename) {
    	super(cachename, app.getFResultCacherConfig(cachename));
        
    	final String rsCacheOverInCacheStr = app.getProperty(ftMessage.rsCacheOverInCache);
    	// Any value other than the exact string "false", including a missing property, selects the
    	// LinkedCache mode.
    	this.rsCacheOverInache = !"false".equals(rsCacheOverInCacheStr);
        this.app = app;
        // Colons become dashes, e.g. "a:b" becomes "a-b". m_Name keys both s_hCriteria and the
        // cache registry.
        this.m_Name = cachename.replace(":", "-");
    }

    public void ErrorHandler(ftAppLogic ft) {
    }

    /**
     * Gets the cached response matching the given criteria.
     * 
     * @param app
     *            Calling ft Application
     * @param criteria
     *            Values identifying the cached response
     * @return the cached response, or null if none was found
     */

    public FTCachedResponse getFromCache(ftAppLogic app, FTValList criteria) {
    	log.trace("MEMORYRequestCacher.getFromCache begin");
        // s_bCaching is static, so DeleteCache on any instance turns caching off for every
        // instance.
        if (!s_bCaching) {
            return null;
        }
        
        if(this.rsCacheOverInache){
        	// requestCache exists only after SetCacheCriteria has run, so until then every lookup
        	// misses.
        	if(null == requestCache){
        		return null;
        	}	
        	final String hashCode = this.getHashcode(criteria);
        	
        	return (FTCachedResponse) this.requestCache.get(hashCode);
        } else {
	        // app is set only for the duration of syncKillHash and then cleared. The lock keeps
	        // another thread from changing it in between.
	        synchronized(this) {
	            this.app = app;
	    		// Runs before findHash, so the lookup sees the table as it is after this sync.
	    		this.syncKillHash(m_Name);
	    		this.app = null;
	        }
	        ftTimedHashtable hCache = ftTimedHashtable.findHash(m_Name);
	
	        if (hCache == null) {
	            return null;
	        }
	
	        String __hashcode = this.getHashcode(criteria);
	
	        cacheTimerElement ele = (cacheTimerElement) hCache.get(__hashcode);
	        if (log.isTraceEnabled()) {
	        	if(ele == null) {
		        	log.trace("MEMORYRequestCacher.getFromCache (" + this.m_Name +") did not locate a result for: " + __hashcode);
	        	}
	        	else {
		        	log.trace("MEMORYRequestCacher.getFromCache (" + this.m_Name +") returned a result for: " + __hashcode);
	        	}
	        }
	        return null == ele ? null : (FTCachedResponse) ele.getData();
        }
    }

    /**
     * Set cacheing criteria. Stores cacheing information for caching engine. This required function will be called by the standard ftCacheSetCriteria tag.
     * 
     * @param app
     *            The calling ft Application
     * @param sPropString
     *            Valid properties for this caching engine. Default properties are defined in ftCacheSetCriteria.
     * @param nMaxObjects
     *            Max number of objects allowed in cache
     * @param nTimeout
     *            Default cache timeout in seconds
     * @return True Criteria set False Criteria not set
     */

    public boolean SetCacheCriteria(ftAppLogic app, String sPropString, int nMaxObjects, int nTimeout) {
        // m_nTimeout stays in seconds for the per-entry timer, while cachetimeout is held in
        // minutes.
        m_nTimeout = nTimeout;

        cachesize = nMaxObjects;

        if (nTimeout > 0) {
            // Minutes rounded up, e.g. 90 seconds gives 90/60 = 1, and the remainder of 30 bumps
            // it to 2. 120 seconds gives exactly 2. A value of zero or less gives 5256000 minutes,
            // which is 60*24*365*10.
            cachetimeout = nTimeout / 60; // store in minutes, so convert value passed in (which
							// is seconds)
		} else {
            cachetimeout = 5256000; // no timeout, so set ten years into future
		}

        // For nTimeout of zero or less, Java's remainder is zero or negative, so the ten-year
        // value is never incremented.
        if ((nTimeout % 60) > 0) {
            ++cachetimeout; // make the timeout definitely longer than what was
						// requested
		}

        ftTimedHashtable hCache = null;
        
        if(this.rsCacheOverInache){
        	if(null == this.requestCache){
        		// cachetimeout * 60 converts the rounded minutes back to seconds, e.g. 2 gives
        		// 120.
        		final CacheRegionConfig config = new CacheRegionConfigImpl(nMaxObjects, false, cachetimeout * 60, cachetimeout * 60, false, false, 0L);
        		this.requestCache = LinkedCacheProvider.INSTANCE.createIfAbsent(m_Name, config);
        	}
            // Criteria are stored only once per name, so a later call with a different property
            // string keeps the first criteria.
            Vector oldCriteria = (Vector) s_hCriteria.get(m_Name);
            if (oldCriteria != null) {
                return true;
            }
            Vector v = ftUtil.arguments(sPropString, ',');
            s_hCriteria.put(m_Name, v);
        } else {
	        hCache = ftTimedHashtable.findHash(m_Name);
	        Vector oldCriteria = (Vector) s_hCriteria.get(m_Name);
	
	        // Unlocked check first. It is repeated inside the lock so only one thread stores
	        // criteria and builds the table for this name.
	        if ((oldCriteria != null) && (hCache != null)) {
	            // if it was set and the cache was set up then return true but do not reset the criteria and 
				// recreate the cache
	            return true;
	        }
	
	        synchronized (s_hCriteria) {
	            hCache = ftTimedHashtable.findHash(m_Name);
	            oldCriteria = (Vector) s_hCriteria.get(m_Name);
	            if ((oldCriteria != null) && (hCache != null)) {
	                // if it was set and the cache was set up then return true but do not reset the criteria and 
					// recreate the cache
	                return true;
	            }
	
	            Vector v = ftUtil.arguments(sPropString, ',');
	            s_hCriteria.put(m_Name, v);
	
	            // Timeout in milliseconds, e.g. 2 minutes gives 120000. The returned table is not
	            // kept, so later calls find it by name through findHash.
	            hCache = ftTimedHashtable.getInstance(m_Name, nMaxObjects, cachetimeout * 60 * 1000, true, false);
	            log.debug("Setting cache criteria [" + sPropString + "] for [" + m_Name + "]");
	            return (true);
	        }
        }

		return (true);
    }

    /**
     * Check to see if result is in the cache. If it is, output the result to the client.
     * 
     * @param app
     *            Calling ft Application
     * @param criteria
     *            Valid ft hashtable of name/value pairs set with ftSend Most users will use ICS.GetPassed to make this hashtable.
     * @param headerNames
     *            Header names to set on the response
     * @param headerValues
     *            Header values to set on the response
     * @return true if a cached result was served
     */
    public boolean ServeFromCache(ftAppLogic app, FTValList criteria, List headerNames, List headerValues) {
        log.trace("Begin: MEMORYRequestCacher.ServeFromCache");
        boolean bRC = false;
        String __hashcode;
        FTCachedResponse response;

        if (!s_bCaching) {
            return bRC;
        }

        if(this.rsCacheOverInache){
        	if (null == this.requestCache) {
        		return bRC;
        	}
        	
        	__hashcode = this.getHashcode(criteria);
        	response = (FTCachedResponse) this.requestCache.get(__hashcode);
        	
        	if (response != null) {
                // set headers
            	response.setM_aHeaderNames(headerNames);
                response.setM_aHeaderValues(headerValues);

                // respond to client
                response.respond(app.iRequestObject);
                
                bRC = true;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Failed to find result in MEMORY cache (" + m_Name + "): " + __hashcode);
                }
            }
        }

        synchronized(this) {
	    	log.trace("MEMORYRequestCacher.ServeFromCache about to sync cache with cluster");
	        this.app = app;
			this.syncKillHash(m_Name);
			this.app = null;
        }
        
        ftTimedHashtable hCache = ftTimedHashtable.findHash(m_Name);
        if (hCache == null) {
            return bRC;
        }
        if (log.isTraceEnabled()) {
        	log.trace("Fetched cache: " + m_Name + " in MEMORYRequestCacher.ServeFromCache");
        }
        
        __hashcode = this.getHashcode(criteria);
        
        cacheTimerElement ele = (cacheTimerElement) hCache.get(__hashcode);
        if (ele != null) {
            if (log.isDebugEnabled()) {
                log.debug("Fetched result from MEMORY cache (" + m_Name + "): " + __hashcode);
            }
            response = (FTCachedResponse) ele.getData();

            if (response != null) {
                // respond to client
                response.respond(app.iRequestObject);
                    
                bRC = true;
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Failed to find result in MEMORY cache (" + m_Name + "): " + __hashcode);
            }
        }

        return bRC;
    }

    /**
     * Public wrapper for deleteCache. Turns caching off. All cacheing and serving from cache attempts will fail after this call.
     * 
     * @param app
     *            Calling ft Application
     */
    public void DeleteCache(ftAppLogic app) {
        // Nothing in this class sets the flag back to true, so caching stays off for all instances
        // until the class is reloaded.
        s_bCaching = false;
    }

    /**
     * Adds page to cache
     * 
     * @param app
     *            The calling ft application.
     * @param criteria
     *            Valid ft hashtable of name/value pairs set with ftSend Most users will use ICS.GetPassed to make this hashtable.
     * @param response
     *            A FTCachedResponse object that encapsulates the request
     */

    public void AddToCache(ftAppLogic app, FTValList criteria, FTCachedResponse response) {
        if (!s_bCaching) {
            return;
        }
        // In LinkedCache mode, m_nTimeout is not applied per entry. Only the region settings from
        // SetCacheCriteria apply.
        if(this.rsCacheOverInache){
        	if(null == this.requestCache){
        		log.debug("Failed to cache [" + m_Name + "] result to memory. Cache criteria has not been set.");
        	} else {
	        	final String __hashcode = this.getHashcode(criteria);
	            
	            // getHashcode gives null when no criteria were set for this name, and then nothing
	            // is stored.
	            if (__hashcode == null) {
	            	log.debug("Failed to cache [" + m_Name + "] result to memory.");
	                return;
	            }
	            
	            this.requestCache.put(__hashcode, response);
        	}
        	return;
        }
        
        log.debug("Adding cached request for [" + m_Name + "].");
        ftTimedHashtable hCache = ftTimedHashtable.findHash(m_Name);
        if (hCache == null) {
        	log.debug("Failed to cache [" + m_Name + "] result to memory. Cache criteria has not been set.");
            return;
        }
        String __hashcode = this.getHashcode(criteria);
        if (__hashcode == null) {
        	log.debug("Failed to cache [" + m_Name + "] result to memory.");
            return;
        }

        // Uses cacheTimerElement since it works like FResultCacher cache
        // processes.
        cacheTimerElement newElement = new cacheTimerElement(__hashcode, response, this.m_nTimeout, hCache);

        newElement.add();

        log.debug("Added cached results for [" + m_Name + "] to memory");
    }

    /**
     * Public wrapper for deleteCache Remove a page from the cache
     * 
     * @param app
     *            Calling ft Application
     * @param criteria
     *            Valid ft hashtable of name/value pairs set with ftSend Most users will use ICS.GetPassed to make this hashtable.
     */

    public void RemoveFromCache(ftAppLogic app, FTValList criteria) {
    	log.debug("Removing cached result for [" + m_Name + "].");

    	if(this.rsCacheOverInache){
    		if(null == this.requestCache){
    			log.debug("Failed to delete cached [" + m_Name + "] result from memory. Cache criteria has not been set.");
                return;
    		} else {
    	    	final String __hashcode = this.getHashcode(criteria);
    	        if (__hashcode == null) {
    	        	log.debug("Failed to delete cached [" + m_Name + "] results.");
    	            return;
    	        }
    	        
    	        this.requestCache.remove(__hashcode);
    	        
    	        return;
    		}
    	}
        ftTimedHashtable hCache = ftTimedHashtable.findHash(m_Name);
        if (hCache == null) {
        	log.debug("Failed to delete cached [" + m_Name + "] result from memory. Cache criteria has not been set.");
            return;
        }
        String __hashcode = this.getHashcode(criteria);
        if (__hashcode == null) {
        	log.debug("Failed to delete cached [" + m_Name + "] results.");
            return;
        }

        // The entry is removed locally first, then killCacheHash runs with app set under the lock.
        hCache.remove(__hashcode); // remove cached element from hashtable
        
        // get cluster updated
        synchronized(this) {
            this.app = app;
            super.killCacheHash();
    		this.app = null;
        }

        log.debug("Deleted cached [" + m_Name + "] results from memory.");
    }

    /**
     * Public wrapper for deleteCache Clear all objects from cache
     * 
     * @param app
     *            Calling ft Application
     */

    public void ClearCache(ftAppLogic app) {
        log.debug("Clearing result cache for [" + m_Name + "].");

        // update the cluster
        synchronized(this) {
            this.app = app;
            // app must be set before killCacheHash and is cleared right after, under the same lock
            // as the other sync calls.
            killCacheHash();
            this.app = null;
        }
    }

    /**
     * Gets the cache entry __hashcode it is case sensitive.
     * 
     * @param criteria
     *            object with criteria needed to identify this cachedResponse
     * @return String with the criteria values joined by File.separatorchar. Returns null in the case of an error
     * 
     */

    protected String getHashcode(FTValList criteria) {
        // The key joins each criterion's value in stored order, each prefixed by
        // File.separatorChar. For example, criteria "c,cid" with c=Page and cid=12 give "/Page/12"
        // where the separator is '/'. Keys are case sensitive.
        Vector cacheCriteria = (Vector) s_hCriteria.get(m_Name);

        if (cacheCriteria == null) {
            log.debug("Failed to map criteria to memory cache for [" + m_Name + "], no cache criteria set.");
			// quick exit if cache does not exist in hashtable
            return null;
        }

        StringBuilder __hashcode = new StringBuilder();
        try {
            Enumeration crit = cacheCriteria.elements();
            while (crit.hasMoreElements()) {
                __hashcode.append(File.separatorChar).append(criteria.getValString((String) crit.nextElement()));
            }
        } catch (java.lang.NullPointerException npe) {
            // done this way because of overhead required to derive this info
			// every try
            if (log.isDebugEnabled()) {
                // This second pass over the criteria runs only with debug enabled, so it adds no
                // cost otherwise.
                StringBuilder missingCriteria = new StringBuilder();
                Enumeration crit = cacheCriteria.elements();
                String critName;
                String critVal;
                while (crit.hasMoreElements()) {
                    critName = (String) crit.nextElement();
                    critVal = criteria.getValString(critName);
                    if (critVal == null) {
                        missingCriteria.append('[').append(critName).append("] ");
                    }
                }
                log.debug("Failed to map criteria to memory cache for [" + m_Name + "], missing criteria values for "
                    + missingCriteria.toString());
                return null;
            }
            return null;
        }
        return __hashcode.toString();
    }
    
    /**
     * Returns the key unchanged.
     */
    protected final String dsnKey(final String key) {
    	return key;
    }
}
