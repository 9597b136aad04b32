package com.fatwire.cache;

/**
 * The {@link CacheRegionConfig} the callers build. A negative time means no limit.
 */
public class CacheRegionConfigImpl implements CacheRegionConfig {
	private final int maxElements;
	private final boolean eternal;
	private final long timeToLive;
	private final long timeToIdle;
	private final boolean overflowToDisk;
	private final boolean diskPersistent;
	private final long diskExpiryThreadInterval;
	/**
	 * When false, only the time to live counts (absolute timing), not the time since last read.
	 */
	private boolean idleTimeout = true;

	/**
	 * A region whose entries do not expire by time.
	 */
	public CacheRegionConfigImpl(int maxElements) {
		this(maxElements, true, 0L, 0L);
	}

	public CacheRegionConfigImpl(int maxElements, boolean eternal, long timeToLive, long timeToIdle) {
		this(maxElements, eternal, timeToLive, timeToIdle, false, false, 0L);
	}

	public CacheRegionConfigImpl(int maxElements, boolean eternal, long timeToLive, long timeToIdle,
			boolean overflowToDisk, boolean diskPersistent, long diskExpiryThreadInterval) {
		this.maxElements = maxElements;
		this.eternal = eternal;
		this.timeToLive = timeToLive;
		this.timeToIdle = timeToIdle;
		this.overflowToDisk = overflowToDisk;
		this.diskPersistent = diskPersistent;
		this.diskExpiryThreadInterval = diskExpiryThreadInterval;
	}

	public void setIdleTimeout(boolean idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public int getMaxElements() {
		return maxElements;
	}

	public boolean isEternal() {
		return eternal;
	}

	public long getTimeToLive() {
		return Math.max(0L, timeToLive);
	}

	public long getTimeToIdle() {
		return idleTimeout ? Math.max(0L, timeToIdle) : 0L;
	}

	public boolean isOverflowToDisk() {
		return overflowToDisk;
	}

	public boolean isDiskPersistent() {
		return diskPersistent;
	}

	public long getDiskExpiryThreadInterval() {
		return diskExpiryThreadInterval;
	}
}
