package com.fatwire.cache;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A cache of named regions. Each entry records its dependencies; invalidating a dependency drops
 * the entries that depend on it, in every region.
 */
public interface ObjectCache {

	public void addRegion(String region, CacheRegionConfig config);

	public void removeRegion(String region);

	public CacheRegionConfig getConfig(String region);

	public CacheStats getCacheStatistics(String region);

	public void put(String region, String key, Cacheable value);

	/**
	 * @return the entry, or null when it is absent, expired or invalidated
	 */
	public Cacheable get(String region, String key);

	/**
	 * Like {@link #get(String, String)}, but an absent or stale entry is built by retriever and
	 * stored.
	 */
	public Cacheable get(String region, String key, CacheableAccessFunction retriever, StalenessFilter staleness);

	public void remove(String region, String key);

	public void removeAll(String region, List<String> keys);

	public void invalidateDependencies(InvalidationData data);

	/**
	 * @param max the most keys returned; 0 or less means no limit
	 */
	public Set<String> getKeysByDeps(String region, List<String> deps, QueryOp op, int max);

	/**
	 * @return the keys of the region's entries that depend on any of targets
	 */
	public Set<String> findDependencies(String region, String[] targets, int max);

	public Set<String> findKeysByExpirationTime(String region, Date time, DateOp op, int max);

	/**
	 * @return how many invalidations this cache has been told of
	 */
	public int getCurrentDepGenCount();

	public Set<String> keys(String region);

	/**
	 * Makes the cache available; memory (may be null) tells of invalidations made elsewhere.
	 */
	public void start(InvalidationMemory memory, Properties props);

	/**
	 * Drops every region.
	 */
	public void shutdown();

	public boolean isAvailable();

	/**
	 * ANY: an entry depending on any of the given dependencies; ALL: on all of them.
	 */
	public enum QueryOp {
		ANY, ALL;
	}

	/**
	 * Compares an entry's expiration time with the given time.
	 */
	public enum DateOp {
		BEFORE, AFTER, EQUAL;
	}
}
