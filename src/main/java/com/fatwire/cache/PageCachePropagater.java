package com.fatwire.cache;

/**
 * A page cache that passes a newly cached page on to other caches.
 */
public interface PageCachePropagater {

	public void propagate(String key);
}
