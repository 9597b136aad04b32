/*
 * Resolves a request-cache setting to a platform value: "DEFAULT", "NAS" and "MEMORY" give shared
 * constants, and any other usable directory gives a new FILESYSTEM instance holding that path,
 * which getCacheDir returns. PlatformFactory.getRequestCacher serves MEMORY itself and passes the
 * other kinds to its subclass.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.LogFactory;

/**
 * Design pattern which let's you use named objects as parameter list, and have
 * different types of objects.
 **/
public class RequestCachePlatform {

	private static final int s_nDEFAULT = 0;
	private static final int s_nNAS = 1;
	private static final int s_nMEMORY = 2;
	private static final int s_nFILESYSTEM = 3;

	public static final RequestCachePlatform DEFAULT =
		new RequestCachePlatform(s_nDEFAULT, "DEFAULT");
	public static final RequestCachePlatform NAS =
		new RequestCachePlatform(s_nNAS, "NAS");
	public static final RequestCachePlatform MEMORY =
		new RequestCachePlatform(s_nMEMORY, "MEMORY");

	private int m_nPlatform = s_nDEFAULT;
	private String m_strPlatform = null;

	public static String s_strRequestCacheProperty = null;

	private RequestCachePlatform(int nPlatform, String strPlatform) {
		m_nPlatform = nPlatform;
		m_strPlatform = strPlatform;
	}

	public static final RequestCachePlatform parsePlatform(String strPlatform) {
		if ("DEFAULT".equals(strPlatform))
			return DEFAULT;

		if ("NAS".equals(strPlatform))
			return NAS;

		if ("MEMORY".equals(strPlatform))
			return MEMORY;

		// Unlike the cluster-sync parser, the directory and file-lock checks share one condition
		// and one warning, so a failed folder and an unloadable lock module are logged alike;
		// every input that matches no keyword and fails these checks ends at DEFAULT.
		if (ftUtil.goodString(strPlatform)) {
			ftUtil.ensureFolder(strPlatform);
			if (ftUtil.isDirectory(strPlatform) && ftFileLock.checkLoadOk())
				return new RequestCachePlatform(s_nFILESYSTEM, strPlatform);
		}

		LogFactory.getLog("com.fatwire.logging.cs.blobserver").warn("Invalid platform specified for request caching: " + strPlatform);
		// fall back and use default
		return DEFAULT;
	}

	public final boolean isNAS() {
		return m_nPlatform == s_nNAS;
	}

	public final boolean isFILESYSTEM() {
		return m_nPlatform == s_nFILESYSTEM;
	}

	public final boolean isMEMORY() {
		return m_nPlatform == s_nMEMORY;
	}

	public final boolean isDEFAULT() {
		return m_nPlatform == s_nDEFAULT;
	}

	public final String getPlatformUIString() {
		return m_strPlatform;
	}

	/**
	 * Null for every kind but FILESYSTEM, including the three shared constants.
	 */
	public final String getCacheDir() {
		return isFILESYSTEM() ? m_strPlatform : null;
	}
}
