package com.fatwire.cache.ehcache;

import com.fatwire.cache.ObjectCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the {@link ObjectCache} of a name, one per name in the JVM, held by Ehcache.
 */
public final class CacheProvider {

	private static final Map<String, ObjectCache> caches = new HashMap<String, ObjectCache>();

	private CacheProvider() {
	}

	/**
	 * The cache is made on the first call for its name; it is available once started.
	 */
	public static synchronized ObjectCache getCache(String name) {
		ObjectCache ret = caches.get(name);
		if (null == ret) {
			caches.put(name, ret = new EhObjectCache(name));
		}
		return ret;
	}
}
