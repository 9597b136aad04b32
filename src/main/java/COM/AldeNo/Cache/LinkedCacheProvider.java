package COM.AldeNo.Cache;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.ObjectCache;
import com.fatwire.cache.ehcache.CacheProvider;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class abstracts away {@link ObjectCache}.
 */
public final class LinkedCacheProvider {

	public static final LinkedCacheProvider INSTANCE = new LinkedCacheProvider();
	public static final String LINKED_CACHE = "linked-cache";

	/**
	 * Set to true by every createIfAbsent call, including calls that find an existing cache.
	 */
	private static boolean isActive = false;
	
	private Map<String, LinkedCache> cacheList = new ConcurrentHashMap<String, LinkedCache>();
	/**
	 * One ObjectCache shared by all linked caches; each LinkedCache is a region inside it.
	 */
	private ObjectCache oc = CacheProvider.getCache(LINKED_CACHE);

	private LinkedCacheProvider() {

		// Started here only if not already available, so a cache started elsewhere keeps its own
		// settings.
		if (!oc.isAvailable()){
			Properties props	=	new Properties();
			props.put("flush.entries", String.valueOf(Boolean.FALSE));
			oc.start(null, props);
		}		
	}
	
	public static boolean isActive(){
		return isActive;
	}
	
	public static void setActive(boolean isActive){
		LinkedCacheProvider.isActive = isActive;
	}

	/**
	 * Retrieves a Cache for <code>cacheName</code> if it already exists.
	 * Creates one, otherwise.
	 * 
	 * @param cacheName
	 * @return LinkedCache instance
	 */
	public LinkedCache createIfAbsent(String cacheName, CacheRegionConfig config) {
		return createIfAbsent(cacheName, config, false);
	}
	/**
	 * Retrieves a Cache for <code>cacheName</code> if it already exists.
	 * Creates one, otherwise.
	 * 
	 * @param cacheName
	 * @param bNotifiable to indicate whether the cache can be notifiable
	 * @return LinkedCache instance
	 */
	public synchronized LinkedCache createIfAbsent(String cacheName, CacheRegionConfig config, boolean bNotifiable) {
		return createIfAbsent(cacheName, config, bNotifiable, false);
	}
	public synchronized LinkedCache createIfAbsent(String cacheName, CacheRegionConfig config, boolean bNotifiable, boolean memoryEfficient) {
		LinkedCache ret;
		// config and the flags take effect only when the cache is first created. Later calls
		// return the existing instance unchanged.
		if (null == (ret = cacheList.get(cacheName))) {
			oc.addRegion(cacheName, config);
			cacheList.put(cacheName, ret = (bNotifiable) ? new INotifyWrapper(
					cacheName, oc, memoryEfficient) : new LinkedCacheOverObjectCache(cacheName,
							oc, memoryEfficient));
		}
		isActive	=	true;
		return ret;
	}

	/**
	 * Entries are invalidated before the region is dropped. The region is removed even when no
	 * cache is registered under the name.
	 */
	public synchronized void removeCache(String cacheName) {
		LinkedCache cache = getCache(cacheName);
		if(null != cache){
			cache.invalidateDependencies(Collections.singletonList(cacheName));
			cacheList.remove(cacheName);
		}
		oc.removeRegion(cacheName);
	}

	public LinkedCache getCache(String cacheName) {
		return cacheList.get(cacheName);
	}

	/**
	 * Live key view of the map, so it reflects caches added or removed later.
	 */
	public Set<String> getCacheNames() {
		return cacheList.keySet();
	}

}
