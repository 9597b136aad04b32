/*
 * Management view of the page cache tallies: five reads and a reset.
 */
package COM.AldeNo.Cache.monitoring;

public interface PageCacheCounterMBean {

	int getAddedCount();
	int getExpiredCount();
	int getDeletedCount();
	int getSelectedByIdCount();
	int getSelectedByDateCount();

	void reset();

}
