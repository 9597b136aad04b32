/*
 * Pairs the dependency list of one invalidation with its time in epoch milliseconds; two instances
 * are equal only when both parts are equal.
 */
package com.fatwire.cache;

import java.util.Date;
import java.util.List;

/**
 * One invalidation: the dependencies that changed, and when (epoch milliseconds).
 */
public final class InvalidationData {
	private final List<String> deps;
	private final long time;

	public InvalidationData(List<String> deps, long time) {
		this.deps = deps;
		this.time = time;
	}

	public InvalidationData(List<String> deps, Date time) {
		this(deps, time.getTime());
	}

	public List<String> getDeps() {
		return deps;
	}

	public long getTime() {
		return time;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof InvalidationData && time == ((InvalidationData) o).time
				&& deps.equals(((InvalidationData) o).deps);
	}

	@Override
	public int hashCode() {
		// Folds the time's high 32 bits into its low ones, as Long.hashCode does.
		return deps.hashCode() * 31 + (int) (time ^ (time >>> 32));
	}
}
