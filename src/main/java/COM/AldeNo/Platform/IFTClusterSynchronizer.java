package COM.AldeNo.Platform;

import COM.AldeNo.Interfaces.FTValList;

/**
 * Shared keyed state store. PlatformFactory.getClusterSynchronizer returns null when no
 * implementation is available, so callers must check for null.
 */
public interface IFTClusterSynchronizer {

	/*
	 lookup the given key in the synchronizer store.
	 */
	public FTValList getState(String synckey, boolean bMultiKey,
							  boolean bUpdateLastAccess, boolean bRemoveStorageAfterRead);

	/*
	 put the given state in the store.
	 */
	public boolean setState(String synckey, FTValList payload,
							boolean bMultiKey, boolean bUpdateLastAccess,
							boolean bCreateOnly);

	/*
	 remove the given state from the store.
	 */
	public boolean removeState(String synckey, boolean bMultiKey,
							   boolean bDeleteMultikeyCacheDir);
}
