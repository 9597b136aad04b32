/*
 * Maps a cache-management setting string to one of two shared constants, FILESYSTEM or JMS, which
 * callers test with isFILESYSTEM and isJMS; parsePlatform is the only way to obtain one, and it
 * never returns null.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.LogFactory;

/**
 * Design pattern which let's you use named objects as parameter list, and have
 * different types of objects.
 **/
public class CacheManagerPlatform {

	private static final int s_nFILESYSTEM = 0;
	private static final int s_nJMS = 1;

	private static final CacheManagerPlatform FILESYSTEM =
		new CacheManagerPlatform(s_nFILESYSTEM, "FILESYSTEM");

	private static final CacheManagerPlatform JMS =
		new CacheManagerPlatform(s_nJMS, "JMS");

	private int m_nPlatform;
	private String m_strPlatform;

	private CacheManagerPlatform(int nPlatform, String strPlatform) {
		m_nPlatform = nPlatform;
		m_strPlatform = strPlatform;
	}

	/**
	 * Matching is exact and case-sensitive, so "jms" falls through; any input other than "JMS"
	 * yields FILESYSTEM, with a warning logged unless the input is "DEFAULT" or ftUtil.goodString
	 * rejects it.
	 */
	public static final CacheManagerPlatform parsePlatform(String strPlatform) {
		if ("JMS".equals(strPlatform))
			return JMS;

		if ("FILESYSTEM".equals(strPlatform))
			return FILESYSTEM;

		if (!"DEFAULT".equals(strPlatform) && ftUtil.goodString(strPlatform))
			LogFactory.getLog("com.fatwire.logging.cs.cache.resultset").warn("Invalid platform specification for cache management: " + strPlatform);
		// fall back to default
		return FILESYSTEM;
	}

	public final boolean isFILESYSTEM() {
		return m_nPlatform == s_nFILESYSTEM;
	}

	public final boolean isJMS() {
		return m_nPlatform == s_nJMS;
	}

	public final String getPlatformUIString() {
		return m_strPlatform;
	}
}
