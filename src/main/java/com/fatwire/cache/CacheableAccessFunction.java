package com.fatwire.cache;

/**
 * Builds the entry for a key that is missing from a cache or stale; the cache stores what it
 * returns.
 */
public interface CacheableAccessFunction {

	public Cacheable retrieve(String key);
}
