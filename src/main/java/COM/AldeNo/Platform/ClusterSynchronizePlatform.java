/*
 * Turns a cluster-synchronization setting into a platform value: "NAS" and "DEFAULT" give shared
 * constants, while any other string is treated as a folder path and, if usable, yields a new
 * FILESYSTEM instance carrying that path. PlatformFactory.getClusterSynchronizer reads
 * isFILESYSTEM to choose a filesystem synchronizer, and getSyncDir exposes the path only for that
 * kind.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.LogFactory;

/**
 * Design pattern which let's you use named objects as parameter list, and have
 * different types of objects.
 **/
public class ClusterSynchronizePlatform {

	private static final int s_nDEFAULT = 0;
	private static final int s_nNAS = 1;
	private static final int s_nFILESYSTEM = 2;

	public static final ClusterSynchronizePlatform DEFAULT =
		new ClusterSynchronizePlatform(s_nDEFAULT, "DEFAULT");
	public static final ClusterSynchronizePlatform NAS =
		new ClusterSynchronizePlatform(s_nNAS, "NAS");

	private int m_nPlatform = s_nDEFAULT;
	private String m_strPlatform = null;

	private ClusterSynchronizePlatform(int nPlatform, String strPlatform) {
		m_nPlatform = nPlatform;
		m_strPlatform = strPlatform;
	}

	public static final ClusterSynchronizePlatform parsePlatform(String strPlatform) {
		if ("NAS".equals(strPlatform))
			return NAS;

		if ("DEFAULT".equals(strPlatform))
			return DEFAULT;

		// A path becomes FILESYSTEM only if it is a directory after ensureFolder runs and
		// ftFileLock.checkLoadOk succeeds; each failure logs its own warning and falls back to
		// DEFAULT. Each success builds a new instance, so test with isFILESYSTEM rather than ==.
		if (ftUtil.goodString(strPlatform)) {
			ftUtil.ensureFolder(strPlatform);
			if (!ftUtil.isDirectory(strPlatform)) {
				LogFactory.getLog("com.fatwire.logging.cs.sync")
					.warn("Invalid folder specification for cluster synchronization: " + strPlatform);
			} else {
				if (ftFileLock.checkLoadOk())
					// the specified folder exists, do I have access to the file lock module
					return new ClusterSynchronizePlatform(s_nFILESYSTEM, strPlatform);
				LogFactory.getLog("com.fatwire.logging.cs.sync")
					.warn("Error in loading of file lock module for cluster synchronization.");
			}
		}
		// fall back on DEFAULT
		return DEFAULT;
	}

	public final boolean isNAS() {
		return m_nPlatform == s_nNAS;
	}

	public final boolean isFILESYSTEM() {
		return m_nPlatform == s_nFILESYSTEM;
	}

	public final boolean isDEFAULT() {
		return m_nPlatform == s_nDEFAULT;
	}

	public final String getPlatformUIString() {
		return m_strPlatform;
	}

	public final String getSyncDir() {
		return isFILESYSTEM() ? m_strPlatform : null;
	}
}
