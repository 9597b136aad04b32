/*
 * Caches Device objects keyed by user-agent string in one shared, named store. The store is a
 * LinkedCache region when LinkedCacheProvider reports active at class load, otherwise an
 * ftTimedHashtable. The constructor reads size and timeout properties through a new ICS and puts
 * the store into static fields. put, get and remove then delegate to whichever backing the static
 * flag selects, and the static clear empties it.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftTimedHashtable;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheRegionConfigImpl;
import com.fatwire.cs.core.mobility.device.Device;

public class DeviceCacheOverObjectCache {

    private static final String tableName = "DeviceRepository";
    private static final String cacheName = tableName + "Cache";
    /**
     * Read once when the class loads, so every instance and the static clear use the same backing.
     */
    private static boolean  rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
    private static boolean initialized = false;

    private static ftTimedHashtable deviceCacheTimedHashtable = null;
    private static LinkedCache deviceCacheLinkedCache = null;

    public  DeviceCacheOverObjectCache() {
        if (!initialized) {

            int size = 5000;
            // Default is 10 * 31,536,000 = 315,360,000, ten 365-day years counted in seconds.
            int timeout = 10 * ( 365 * 24 * 60 * 60);
            try {
                ICS ics = COM.AldeNo.CS.Factory.newCS();
                // Reads properties such as cc.DeviceRepositoryCacheCSz; a missing property keeps
                // the default.
                if(null != ics.GetProperty("cc." + cacheName + "CSz"))
                    size = Integer.parseInt(ics.GetProperty("cc." + cacheName + "CSz"));
                if(null != ics.GetProperty("cc." + cacheName + "Timeout"))
                    timeout= Integer.parseInt(ics.GetProperty("cc." + cacheName + "Timeout"));
            } catch(Exception e) {
                size = 5000;
                timeout = 10 * ( 365 * 24 * 60 * 60);
            }
            if (rsCacheOverLinkedCache ) {
                // The same timeout value is passed for both time arguments.
                final CacheRegionConfig config = new CacheRegionConfigImpl(size, false, timeout, timeout, false, false, 0);
                deviceCacheLinkedCache = LinkedCacheProvider.INSTANCE.createIfAbsent(cacheName, config);
            } else {
                deviceCacheTimedHashtable = ftTimedHashtable.getInstance(cacheName, size, timeout, false, false);
            }
        }
    }

    /**
     * A constructor must have run first; otherwise the selected static field is still null.
     */
    public void put(String userAgent, Device device) {

        if (rsCacheOverLinkedCache) {
            deviceCacheLinkedCache.put(userAgent, device);
        } else {
            deviceCacheTimedHashtable.put(userAgent, device);
        }
    }

    public Device get(String userAgent) {
        // Stays null when the user agent is not cached.
        Device ret = null;

        if (rsCacheOverLinkedCache) {
            ret = (Device)deviceCacheLinkedCache.get(userAgent);
        } else {

            ret = (Device)deviceCacheTimedHashtable.get(userAgent);
        }
        return ret;
    }

    public void remove(String userAgent) {

        if (rsCacheOverLinkedCache) {
            deviceCacheLinkedCache.remove(userAgent);
        } else {
            deviceCacheTimedHashtable.remove(userAgent);
        }
    }
    public static void clear() {

        // The null checks let clear run before any instance exists; with no store built it does
        // nothing.
        if (rsCacheOverLinkedCache && null != deviceCacheLinkedCache) {
            deviceCacheLinkedCache.clear();
        } else {
            if ( null != deviceCacheTimedHashtable)
                deviceCacheTimedHashtable.clear();
        }
    }

}
