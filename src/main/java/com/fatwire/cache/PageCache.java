package com.fatwire.cache;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The cache of rendered pages, keyed by query string.
 */
public interface PageCache {

	/**
	 * Makes the cache available; memory tells of invalidations made elsewhere.
	 */
	public void start(InvalidationMemory memory, Properties props);

	/**
	 * @return the page, or null when it is absent, expired or invalidated
	 */
	public PageCacheBean get(String key);

	public void put(String key, PageCacheBean page);

	public void invalidateDependencies(InvalidationData data);

	public Set<String> keys();

	public Set<String> findKeysByExpirationTime(Date time, DateOp op, int max);

	public void removeAll(List<String> keys);

	public void clear();

	/**
	 * Compares a page's expiration time with the given time.
	 */
	public enum DateOp {
		BEFORE;
	}
}
