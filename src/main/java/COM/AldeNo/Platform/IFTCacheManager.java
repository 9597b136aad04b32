package COM.AldeNo.Platform;

import java.util.List;

/**
 * This abstraction enables coordinated runtime cache management between the
 * different engines that form a cluster.
 **/
public interface IFTCacheManager {
	/**
	 * Each call is given the synchronizer rather than the manager holding one.
	 */
	public void syncCache(IFTClusterSynchronizer synchronizer, List lst);
	public List removeCacheEntry(IFTClusterSynchronizer synchronizer, List lstCache, List cacheRequests, boolean bMultiKey);
	public void clearCache(IFTClusterSynchronizer synchronizer, List lst, boolean bMultiKey);
}
