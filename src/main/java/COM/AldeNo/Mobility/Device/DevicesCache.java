/*
 * Keeps a single shared string cache keyed by user agent. It uses a LinkedCache region when
 * LinkedCacheProvider was active at class load, and a timed hashtable otherwise. put, get, remove
 * and clear each branch on that same flag, so only the chosen store is ever touched.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Util.ftTimedHashtable;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;

/**
 * DevicesCache serves as a central caching provider keyed by user agent.
 */
public class DevicesCache {
	public static final String cacheName = "DevicesCache";
	public static final String wuflCacheName = "wuflCacheName";


	// Flag to store cache over linkedcache or cs-cache
	private static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
	private static boolean initialized = false;
	// -- for standalone engine
	private static ftTimedHashtable deviceCacheTimedHashtable=null;
	// -- for rs this is enabled
	private static LinkedCache deviceCacheLinkedCache=null;

	/**
	 * Declared after the flag fields, so they are already set when this constructor runs.
	 */
	private static DevicesCache _instance=new DevicesCache();

	private DevicesCache(){
		if(!initialized){
			if (rsCacheOverLinkedCache){
				// 3600L*24*365*10 evaluates to 315,360,000 and is passed for both timing
				// arguments. The long literal keeps the product in long arithmetic.
				CacheRegionConfig config = new CacheRegionConfigImpl(20, false, 3600L*24*365*10, 3600L*24*365*10, false, false, 0L);
				deviceCacheLinkedCache = LinkedCacheProvider.INSTANCE.createIfAbsent(cacheName, config);
			}else {
				deviceCacheTimedHashtable = ftTimedHashtable.getInstance(cacheName,20,3600L*24*365*10,false,false);
			}
		}
	}

	public static DevicesCache getInstance(){
		return _instance;
	}

	public void put(String userAgent, String value) {
		if (rsCacheOverLinkedCache){
			deviceCacheLinkedCache.put(userAgent, value);
		}else{
			deviceCacheTimedHashtable.put(userAgent, value);
		}
	}

	public String get(String userAgent) {
		String ret = null;
		if (rsCacheOverLinkedCache){
			// Values are only ever stored through put as Strings, so the cast back holds.
			ret = (String)deviceCacheLinkedCache.get(userAgent);
		}else{
			ret = (String)deviceCacheTimedHashtable.get(userAgent);
		}
		return ret;
	}

	public void remove(String userAgent) {
		if (rsCacheOverLinkedCache){
			deviceCacheLinkedCache.remove(userAgent);
		}else{
			deviceCacheTimedHashtable.remove(userAgent);
		}
	}

	public static void clear() {
		// When the flag is set but the region is null, control falls to the hashtable check, whose
		// field is null in that mode, so nothing is cleared.
		if ( rsCacheOverLinkedCache && null != deviceCacheLinkedCache ) {
			deviceCacheLinkedCache.clear();
		} else if ( null != deviceCacheTimedHashtable ) {
			deviceCacheTimedHashtable.clear();
		}
	}
}
