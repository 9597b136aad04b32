package com.fatwire.cache;

/**
 * Tells whether an entry found in a cache is stale, so that it is built again.
 */
public interface StalenessFilter {

	public boolean isStale(Cacheable cached);
}
