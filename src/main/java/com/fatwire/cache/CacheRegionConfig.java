package com.fatwire.cache;

/**
 * Size and expiry of one cache region. Times are in seconds; 0 means no limit.
 */
public interface CacheRegionConfig {

	/**
	 * @return the most entries held; 0 means no limit
	 */
	public int getMaxElements();

	/**
	 * @return true when entries never expire by time
	 */
	public boolean isEternal();

	/**
	 * @return seconds an entry lives after it is stored
	 */
	public long getTimeToLive();

	/**
	 * @return seconds an entry lives after it was last read
	 */
	public long getTimeToIdle();

	public boolean isOverflowToDisk();

	public boolean isDiskPersistent();

	public long getDiskExpiryThreadInterval();
}
