package com.fatwire.cs.core.cache;

import java.util.Date;

/**
 * A snapshot of how an in-memory cache has been used since it was created.
 */
public interface RuntimeCacheStats
{
	long getHits();

	long getMisses();

	long getClearCount();

	long getRemoveCount();

	/**
	 * @return true when the cache holds objects that want to be told of their removal
	 */
	boolean hasINotifyObjects();

	Date getCreatedDate();

	Date getLastPrunedDate();

	Date getLastFlushedDate();
}
