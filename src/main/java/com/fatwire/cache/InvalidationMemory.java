package com.fatwire.cache;

import java.util.Date;

/**
 * Remembers which dependencies were invalidated and when, so that a cache can drop an entry built
 * before one of its dependencies changed.
 */
public interface InvalidationMemory {

	public Iterable<InvalidationData> getInvalidationsSince(Date since);

	/**
	 * @param time epoch milliseconds
	 */
	public Iterable<InvalidationData> getInvalidationsSince(long time);
}
