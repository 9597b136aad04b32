/*
 * Supplies the platform pieces for a plain file-system deployment: a display name, no cluster
 * synchronizer or cache manager, and a per-engine memory request cacher and built-in event manager
 * when the requested platform is the default one. Any other platform choice gets null for the
 * cacher and event manager.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Platform.CacheManagerPlatform;
import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Platform.Common.DefaultENGINEEventManager;
import COM.AldeNo.Platform.Common.DefaultMEMORYRequestCacher;
import COM.AldeNo.Platform.EventManagerPlatform;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Platform.PlatformFactory;
import COM.AldeNo.Platform.RequestCachePlatform;
import COM.AldeNo.Platform.SystemEvents.EventManagerImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileSystemPlatformFactory extends PlatformFactory {

	public FileSystemPlatformFactory(ftAppLogic app) {
		super(app);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.Platform.PlatformFactory#getPlatformUI()
	 */
	protected String getPlatformUI() {
		return "Generic J2EE";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Platform.PlatformFactory#getPlatformClusterSynchronizer
	 * (COM.AldeNo.Platform.ClusterSynchronizePlatform)
	 */
	public IFTClusterSynchronizer getPlatformClusterSynchronizer(
			ClusterSynchronizePlatform platform) {
		// No cluster synchronizer exists on this platform, whatever platform is passed.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Platform.PlatformFactory#getPlatformCacheManager(COM.
	 * AldeNo.Platform.CacheManagerPlatform)
	 */
	public IFTCacheManager getPlatformCacheManager(CacheManagerPlatform platform) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Platform.PlatformFactory#getPlatformRequestCacher(COM.
	 * AldeNo.Platform.RequestCachePlatform, java.lang.String)
	 */
	public IFTRequestCacher getPlatformRequestCacher(
			RequestCachePlatform platform, String cachename) {
		IFTRequestCacher iReq = null;
		// Only the default platform gets a cacher, one memory cacher per cache name; any other
		// platform gets null.
		if (platform.isDEFAULT()) {
		    Log log = LogFactory.getLog("com.fatwire.logging.cs.blobserver");
		    log.debug("\tRequest caching provided by per engine memory: "+platform.getPlatformUIString());

			iReq = new DefaultMEMORYRequestCacher(m_App, cachename);
		}
		return iReq;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Platform.PlatformFactory#getPlatformEventManager(COM.AldeNo
	 * .Platform.EventManagerPlatform)
	 */
	public IFTEventManager getPlatformEventManager(EventManagerPlatform platform) {
		IFTEventManager iEvent = null;
		if (platform.isDEFAULT()) {
		    Log log = LogFactory.getLog("com.fatwire.logging.cs.event");
		    log.debug("\tEvent engine provided by content server engine: "+platform.getPlatformUIString());
            // The system property defaults to "true"; only the exact string "true" selects
            // EventManagerImpl, and any other value selects the engine event manager.
            final boolean advancedSysEvents = "true".equals(System.getProperty("advancedSysEvents", "true"));
            iEvent =  advancedSysEvents ? new EventManagerImpl() : new DefaultENGINEEventManager(m_App);
		}
		return iEvent;
	}

}
