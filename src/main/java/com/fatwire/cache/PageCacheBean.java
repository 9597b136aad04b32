package com.fatwire.cache;

/**
 * A cached page: its query string, headers and body, with its dependencies and times.
 */
public interface PageCacheBean extends Cacheable {

	public String getQuery();

	public String getHeaders();

	public String getBodyAsString();
}
