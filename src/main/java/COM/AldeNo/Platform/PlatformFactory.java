/*
 * Builds the runtime service objects for cache management, cluster synchronization, request
 * caching, events and JSPs from platform values parsed elsewhere. Each getter returns null for a
 * null platform, serves the kinds it knows itself, and otherwise asks the subclass hook; if that
 * also returns null it logs the lack of support, naming getPlatformUI, and returns null.
 * getPlatformFactory is the entry point, and the constructor captures the application object and
 * its alias once for all later calls.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Platform.Common.DefaultENGINEEventManager;
import COM.AldeNo.Platform.FileSystem.FileSystemPlatformFactory;
import COM.AldeNo.Platform.SystemEvents.EventManagerImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PlatformFactory {

	/**
	 * One logger per category; cache manager and cluster synchronizer requests both log to the
	 * sync category.
	 */
	final Log log_blobserver = LogFactory.getLog("com.fatwire.logging.cs.blobserver");
	final Log log_sync = LogFactory.getLog("com.fatwire.logging.cs.sync");
	final Log log_event = LogFactory.getLog("com.fatwire.logging.cs.event");
	final Log log_jsp = LogFactory.getLog("com.fatwire.logging.cs.jsp");

	protected final ftAppLogic m_App;
	protected final IProperties m_IProps;
	protected final String alias;

	/**
	 * Always returns a new FileSystemPlatformFactory, so every call builds a separate factory.
	 */
	public static PlatformFactory getPlatformFactory(ftAppLogic cs) {
		PlatformFactory instance = null;

		instance = new FileSystemPlatformFactory(cs);

		return instance;
	}

	protected PlatformFactory(ftAppLogic cs) {
		m_App = cs;
		// The same object serves as both application and property source, so ftAppLogic must be
		// assignable to IProperties for this to compile.
		m_IProps = cs;
		alias = cs.alias();
	}

	protected abstract String getPlatformUI();

	public IFTClusterSynchronizer getClusterSynchronizer(ClusterSynchronizePlatform platform) {
		log_sync.debug(alias + " requesting cluster synchronizer.");
		IFTClusterSynchronizer synchronizer;
		if (platform == null) {
			log_sync.debug("\tCluster synchronization not available.");
			return null;
		}
		// FILESYSTEM is handled here for every subclass, passing the platform, which carries the
		// folder path returned by getSyncDir; NAS and DEFAULT go to the subclass hook.
		if (platform.isFILESYSTEM()) {
			log_sync.debug("\tCluster synchronization provided by shared filesystem: " + platform.getPlatformUIString());
			return new COM.AldeNo.Platform.FileSystem.FILESYSTEMClusterSynchronizer(platform);
		}
		if ((synchronizer = getPlatformClusterSynchronizer(platform)) != null)
			return synchronizer;
		log_sync.debug("\tCluster synchronization mechanism not supported by " + getPlatformUI() + ": " + platform.getPlatformUIString());
		log_sync.debug("\tCluster synchronization not available.");
		return null;
	}
	protected abstract IFTClusterSynchronizer getPlatformClusterSynchronizer(ClusterSynchronizePlatform platform);

	public IFTCacheManager getCacheManager(CacheManagerPlatform platform) {
		log_sync.debug(alias + " requesting synchronized cache manager.");
		IFTCacheManager manager;
		if (platform == null) {
			log_sync.debug("\tSynchronized cache management not available.");
			return null;
		}
		if (platform.isFILESYSTEM()) {
			log_sync.debug("\tSynchronized cache management provided by shared filesystem: " + platform.getPlatformUIString());
			return new COM.AldeNo.Platform.FileSystem.FILESYSTEMCacheManager(m_IProps);
		}
		// Both known kinds get a new manager on each call, built from m_IProps.
		if (platform.isJMS()) {
			log_sync.debug("\tSynchronized cache management provided by JMS: " + platform.getPlatformUIString());
			return new COM.AldeNo.Platform.FileSystem.JMSCacheManager(m_IProps);
		}
		if ((manager = getPlatformCacheManager(platform)) != null)
			return manager;
		log_sync.debug("\tSynchronized cache management not supported by " + getPlatformUI() + ": " + platform.getPlatformUIString());
		log_sync.debug("\tSynchronized cache management not available.");
		return null;
	}
	protected abstract IFTCacheManager getPlatformCacheManager(CacheManagerPlatform platform);

	public IFTRequestCacher getRequestCacher(RequestCachePlatform platform, String cachename) {
		log_blobserver.debug(alias + " requesting request cacher.");
		IFTRequestCacher cacher;
		if (platform == null) {
			log_blobserver.debug("\tRequest caching not available.");
			return null;
		}
		// Only MEMORY is built in, as a fresh cacher per call named by cachename; FILESYSTEM, NAS
		// and DEFAULT request platforms are left to getPlatformRequestCacher.
		if (platform.isMEMORY()) {
			log_blobserver.debug("\tRequest caching provided by per engine memory: " + platform.getPlatformUIString());
			return new COM.AldeNo.Platform.Common.DefaultMEMORYRequestCacher(m_App, cachename);
		}
		if ((cacher = getPlatformRequestCacher(platform, cachename)) != null)
			return cacher;
		log_blobserver.debug("\tRequest caching mechanism not supported by " + getPlatformUI() + ": " + platform.getPlatformUIString());
		log_blobserver.debug("\tRequest caching not available.");
		return null;
	}
	protected abstract IFTRequestCacher getPlatformRequestCacher(RequestCachePlatform platform, String cachename);

	public IFTEventManager getEventManager(EventManagerPlatform platform) {
		log_event.debug(alias + " requesting event manager.");
		IFTEventManager eventmanager;
		if (platform == null) {
			log_event.debug("\tEvent management not available.");
			return null;
		}
		if (platform.isENGINE()) {
			log_event.debug("\tEvent engine provided by content server engine: " + platform.getPlatformUIString());
			// The system property defaults to "true" when unset, and only the exact string "true"
			// selects EventManagerImpl; any other value, such as "TRUE" or "false", selects
			// DefaultENGINEEventManager built on m_App.
			boolean advancedSysEvents = "true".equals(System.getProperty("advancedSysEvents","true"));
			return advancedSysEvents ? new EventManagerImpl() : new DefaultENGINEEventManager(m_App);
		}
		if ((eventmanager = getPlatformEventManager(platform)) != null)
			return eventmanager;
		log_event.debug("\tEvent management mechanism not supported by " + getPlatformUI() + ": " + platform.getPlatformUIString());
		log_event.debug("\ttEvent management not available.");
		return null;
	}
	protected abstract IFTEventManager getPlatformEventManager(EventManagerPlatform platform);

	/**
	 * Uses the cs argument rather than m_App and returns a new FILESYSTEMJSPManager on each call,
	 * with no subclass hook.
	 */
	public IFTJSPManager getJSPManager(ftAppLogic cs) {
		log_jsp.debug(alias + " requesting JSP manager.");
		return new COM.AldeNo.Platform.FileSystem.FILESYSTEMJSPManager(cs);
	}
}
