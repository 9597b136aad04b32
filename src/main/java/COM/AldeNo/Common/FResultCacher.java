package COM.AldeNo.Common;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Util.TransactionalCacheHelper;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generic object for caching resultsets.
 */
public abstract class FResultCacher {

    /**
     * Debug output for result set cache adds, fetches and removals goes to this logger.
     */
    private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.cache.resultset");

    private final Config config;

    private final String name;

    protected static final String cc = "cc.";

    public FResultCacher(String name, Config cacherConfig) {
        this.name = name;
        this.config = cacherConfig;
    }

    /**
     * Get the name of this resultset.
     *
     * @return The name of this resultset.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the cache key for the given name.
     */
    protected abstract String dsnKey(String dsnName);

    /**
     * Obtain an instance of ftTimedHashtable.
     *
     * @param bCreate Create the hashtable if it doesn't exist. If false, then it
     * only returns the hashtable if it already exists in memory.
     * @param name The name of hashkey
     * @return The cache, or <code>null</code> if none found
     */
    protected ftTimedHashtable getResultsetHash(boolean bCreate, String name) {
        // The hash is created only when asked and cachesize is positive; otherwise this is a
        // lookup and may return null.
        final String key = dsnKey(name);
        ftTimedHashtable result = ftTimedHashtable.findHash(key);
        if (bCreate && result == null && cachesize > 0) {
            // Both flags are refreshed before creating the hash, so doSync and the fourth
            // getInstance argument see current config.
            getCacheAbs();
            getCacheSync();
            // Timeout is held in minutes and passed in milliseconds: 5 minutes becomes 300000.
            result = ftTimedHashtable.getInstance(key, cachesize, cachetimeout * 60 * 1000, !bCacheAbs, true);
        }
        return result;
    }

    /**
     * Obtain an instance of a cache for a given result set.
     *
     * @param create Create the caching object if not already allocated
     * @param name The key under which to store the resultset
     *
     * @return The cache for the given resultset, or <code>null</code> if none
     * found and create is <code>false</code>
     */
    protected LinkedCache getLinkedCache(boolean create, String name, boolean notifiable) {
        final String key = dsnKey(name);
        LinkedCache ret = LinkedCacheProvider.INSTANCE.getCache(key);
        if (null == ret && create) {
            CacheRegionConfig cacheConfig = _getCacheConfig();
            ret = LinkedCacheProvider.INSTANCE.createIfAbsent(key, cacheConfig, notifiable, isMemoryEfficient());
        }
        return ret;
    }

    protected boolean bCacheAbs = false;

    protected boolean bCacheNoSync = false;

    protected boolean bUseSoftRef = false;

    /**
     * The flag latches: either config setting can turn it on, but nothing here turns it back off,
     * so a later false from config leaves it true.
     */
    protected boolean getCacheAbs() {
        if (config.defaultCacheAbs()) {
            bCacheAbs = true;
        }
        if (config.cacheAbs()) {
            bCacheAbs = true;
        }
        return (bCacheAbs);
    }

    /**
     * Latches like getCacheAbs; doSync reads it, so calling this can turn cluster syncing off for
     * good.
     */
    protected boolean getCacheSync() {
        if (config.defaultCacheNoSync()) {
            bCacheNoSync = true;
        }
        if (config.cacheNoSync()) {
            bCacheNoSync = true;
        }
        return (bCacheNoSync);
    }

    protected boolean isMemoryEfficient() {
        // The non-short-circuit | asks both config methods every time, and bUseSoftRef is
        // recomputed on each call rather than latched.
        return (bUseSoftRef = config.defaultCacheMemoryEfficient() | config.isMemoryEfficient());
    }

    protected int cachesize = 0;

    protected int cachetimeout = 0;

    protected IFTCacheManager getCacheManager() {
        return config.getCacheManager();
    }

    protected int getCacheSize() {
        int sz = config.cacheSize();
        if (sz == 0) {
            sz = config.defaultCacheSize();
        }
        return sz;
    }

    /**
     * The specific timeout wins unless it is 0; if both are 0 the result is -1, which
     * _getCacheConfig treats as never expiring.
     */
    protected int getCacheTimeout() {
        int sz = config.cacheTimeout();
        if (sz == 0) {
            sz = config.defaultCacheTimeout();
        }
        if (sz == 0) {
            sz = -1;
        }
        return sz;
    }

    /**
     * Save the recordset to the cache.
     *
     * @param keystr The cache key.
     * @param frs The resultset record to store.
     */
    public void saveFRS(String keystr, FSet frs) {
        saveFRS(keystr, frs, null);
    }

    /**
     * Save the recordset to the cache.
     *
     * @param keystr The cache key.
     * @param frs The resultset record to store.
     * @param linkedTables linked tables
     */
    public void saveFRS(String keystr, FSet frs, Collection linkedTables) {
        if (config.isUseInCache()) {
            LinkedCache lc = _getLinkedCache();
            List<String> linked = new ArrayList<String>();
            if (linkedTables != null) {
                for (Object l : linkedTables) {
                    // Linked table names go through dsnKey so they match the cache keys other
                    // cachers register under.
                    linked.add(dsnKey((String) l));
                }
            }
            lc.put(keystr, frs, linked.toArray(new String[0]));
        } else {
            final ftTimedHashtable oftTimedHashtable;
            // When no hash can be created (cachesize not positive) the set is not stored.
            if ((oftTimedHashtable = getResultsetHash(true, getName())) != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Adding to result set cache for " + getName() + " with key " + keystr);
                }
                oftTimedHashtable.put(keystr, frs);
                if (linkedTables != null) {
                    Collection links = new ArrayList(linkedTables.size());
                    for (Object linkedTable : linkedTables) {
                        links.add(dsnKey((String) linkedTable));
                    }
                    oftTimedHashtable.addLinks(keystr, links);
                }
            }
        }
    }

    private LinkedCache _getLinkedCache() {
        String cacheName = dsnKey(getName());
        LinkedCache ret = LinkedCacheProvider.INSTANCE.getCache(cacheName);
        if (null == ret) {
            CacheRegionConfig cacheConfig = _getCacheConfig();
            // Unlike getLinkedCache, the cache made here is always created with notifiable false.
            ret = LinkedCacheProvider.INSTANCE.createIfAbsent(cacheName, cacheConfig, false, isMemoryEfficient());
        }
        return ret;
    }

    private CacheRegionConfig _getCacheConfig() {

        // With a timeout of 10 both times passed are 600 seconds; with -1 the region is eternal
        // and -60 is passed for both.
        boolean eternal = getCacheTimeout() < 0;

        CacheRegionConfigImpl ret = new CacheRegionConfigImpl(getCacheSize(), eternal, getCacheTimeout() * 60, getCacheTimeout() * 60);

        // The region's idle-timeout setting is the inverse of the absolute-timing flag.
        ret.setIdleTimeout(!getCacheAbs());
        return ret;
    }

    /**
     * Fetch the cached recordset entry.
     *
     * @param keystr The cache key to check in the cache.
     * @return The resultset, or <code>null</code> if none could be found.
     */
    public FSet cachedFRS(String keystr) {
        if (config.isUseInCache()) {
            final LinkedCache lc = _getLinkedCache();
            final FSet result = (FSet) lc.get(keystr);
            if (result != null && log.isDebugEnabled()) {
                log.debug("Fetched from result set cache for " + getName() + " with key " + keystr);
            }
            return result;
        } else {
            FSet result = null;
            try {
                // Cluster-wide flushes are applied before the lookup. Any exception is logged and
                // treated as a miss, so this returns null.
                syncKillHash(keystr);
                final ftTimedHashtable oftTimedHashtable;
                // Lookup only: a read never creates the hash.
                if ((oftTimedHashtable = getResultsetHash(false, getName())) != null) {
                    result = (FSet) oftTimedHashtable.get(keystr);
                    if (result != null && log.isDebugEnabled()) {
                        log.debug("Fetched from result set cache for " + getName() + " with key " + keystr);
                    }
                }
            } catch (Exception exception) {
                log.error("Exception locating key " + keystr + " in result set cache for " + getName(), exception);
            }
            return result;
        }
    }

    /**
     * Remove a cache entry.
     *
     * @param s The key to remove.
     */
    public void removeFRS(String s) {
        if (config.isUseInCache()) {
            LinkedCache lc = _getLinkedCache();
            lc.remove(s);
            if (log.isDebugEnabled()) {
                log.debug("Removing key " + s + " from result set cache for " + getName());
            }
        } else {
            try {
                ArrayList cache = new ArrayList();
                ArrayList entry = new ArrayList();
                cache.add(dsnKey(getName()));
                entry.add(s);
                // Removal goes through the cache manager as one-element lists, and doSync decides
                // whether it reaches other nodes.
                getCacheManager().removeCacheEntry(config.getClusterSynchronizer(), cache, entry, doSync());
                if (log.isDebugEnabled()) {
                    log.debug("Removing key " + s + " from result set cache for " + getName());
                }
            } catch (Exception exception) {
                log.error("Exception removing key " + s + " from result set cache for " + getName(), exception);
            }
        }
    }

    /**
     * Should we sync the cache through the synchronizer.
     *
     * @return <code>true</code> if we should.
     */
    protected boolean doSync() {
        // Syncing needs a non-empty sync key, a non-negative cachesize and the no-sync flag off.
        return (ftUtil.goodString(config.syncKey()) && cachesize >= 0 && !getCacheSync());
    }

    private final static HashMap s_hLinkedCaches = new HashMap();

    private List m_lLinkedCaches = null;

    /**
     * The list is built once per cache name and shared through s_hLinkedCaches by every instance
     * with that name. It starts with the cache's own name, then subclass additions. Later calls
     * return the memoized list whatever name is passed, so callers must not change it.
     */
    private List getLinked(String cacheName) {
        if (m_lLinkedCaches == null) {
            synchronized (s_hLinkedCaches) {
                if (m_lLinkedCaches == null) {
                    List caches;
                    if ((caches = (List) s_hLinkedCaches.get(cacheName)) == null) {
                        caches = new ArrayList();
                        caches.add(cacheName);
                        getLinkedCaches(caches);
                        s_hLinkedCaches.put(cacheName, caches);
                    }
                    m_lLinkedCaches = caches;
                }
            }
        }
        return m_lLinkedCaches;
    }

    /**
     * Flush caches across nodes.
     */
    public void syncKillHash(String msgstr) {
        if (config.isUseInCache()) {
            return;
        }
        // Linked-cache mode and non-syncing setups skip cluster sync entirely.
        if (!doSync()) {
            return;
        }
        IFTCacheManager cm = getCacheManager();
        cm.syncCache(config.getClusterSynchronizer(), getLinked(dsnKey(getName())));
        final ftTimedHashtable oftTimedHashtable;
        if ((oftTimedHashtable = getResultsetHash(false, getName())) != null) {
            // get all linked regions that contain this Key and sync them
            final List linked = oftTimedHashtable.getLinks();
            if (!linked.isEmpty()) {
                List sync = new ArrayList();
                for (Object aLinked : linked) {
                    String next = (String) aLinked;
                    // A single list is reused so each link is synced on its own, one element at a
                    // time.
                    sync.add(0, next);
                    cm.syncCache(config.getClusterSynchronizer(), sync);
                    sync.remove(0);
                }
            }
        }
    }

    /**
     * Flush all caches.
     */
    public boolean killCacheHash() {
        if (config.isUseInCache()) {
            // Any nonzero size flushes here, negatives included, whereas the hash branch flushes
            // only for a positive size or exactly -1.
            if (cachesize != 0) {
                List<String> linked = getLinked(dsnKey(getName()));
                LinkedCache lc = _getLinkedCache();
                lc.invalidateDependencies(linked);
                TransactionalCacheHelper.markTablesWrittenTo(linked.toArray(new String[0]));
            }
            // Both branches return true.
            return true;
        } else {
            boolean bRes = true;
            if (cachesize > 0 || cachesize == -1) {
                List<String> linked = getLinked(dsnKey(getName()));
                getCacheManager().clearCache(config.getClusterSynchronizer(), linked, doSync());
                String[] allNames = new String[linked.size()];
                linked.toArray(allNames);
                TransactionalCacheHelper.markTablesWrittenTo(allNames);
            }
            return bRes;
        }

    }

    /**
     * Add the names of linked caches to the given list.
     *
     * @param linkedCaches
     */
    public void getLinkedCaches(List linkedCaches) {
        // default implementation does nothing
    }

    /**
     * Are we allowed to cache anything?
     *
     * @return <code>true</code> if we can.
     */
    public final boolean canCache() {
        // Only a positive size counts, so -1 reports no caching even though killCacheHash still
        // flushes for it.
        return cachesize > 0;
    }

    /**
     * Each setting comes as a default and a specific value: booleans are OR'd, and the specific
     * int wins unless it is 0.
     */
    public interface Config {

        boolean defaultCacheAbs();

        boolean cacheAbs();

        boolean defaultCacheNoSync();

        boolean cacheNoSync();

        int defaultCacheSize();

        int cacheSize();

        int defaultCacheTimeout();

        int cacheTimeout();

        String syncKey();

        IFTCacheManager getCacheManager();

        IFTClusterSynchronizer getClusterSynchronizer();

        boolean isUseInCache();

        boolean defaultCacheMemoryEfficient();

        boolean isMemoryEfficient();
    }
}
