/*
 * Resolves an event-manager setting string to one of three shared constants, NAS, ENGINE or
 * DEFAULT, which PlatformFactory.getEventManager tests through isENGINE and the other predicates.
 */
package COM.AldeNo.Platform;

import org.apache.commons.logging.LogFactory;

/**
 * Design pattern which let's you use named objects as parameter list, and have
 * different types of objects.
 **/
public class EventManagerPlatform {

	private static final int s_nDEFAULT = 0;
	private static final int s_nNAS = 1;
	private static final int s_nENGINE = 2;

	public static final EventManagerPlatform DEFAULT =
		new EventManagerPlatform(s_nDEFAULT, "DEFAULT");
	public static final EventManagerPlatform NAS =
		new EventManagerPlatform(s_nNAS, "NAS");
	public static final EventManagerPlatform ENGINE =
		new EventManagerPlatform(s_nENGINE, "ENGINE");

	/**
	 * Overwritten by the constructor; every instance is one of the three constants above.
	 */
	private int m_nPlatform = s_nDEFAULT;
	private String m_strPlatform = null;

	private EventManagerPlatform(int nPlatform, String strPlatform) {
		m_nPlatform = nPlatform;
		m_strPlatform = strPlatform;
	}

	/**
	 * Matching is exact and case-sensitive; every other input, including null, logs a warning and
	 * returns DEFAULT, so the result is never null. For example "engine" in lower case gives
	 * DEFAULT, not ENGINE.
	 */
	public static final EventManagerPlatform parsePlatform(String strPlatform) {
		if ("NAS".equals(strPlatform))
			return NAS;

		if ("ENGINE".equals(strPlatform))
			return ENGINE;

		if ("DEFAULT".equals(strPlatform))
			return DEFAULT;

		LogFactory.getLog("com.fatwire.logging.cs.event").warn("Invalid platform specification for event manager: " + strPlatform);
		// fall back on DEFAULT
		return DEFAULT;
	}

	public final boolean isNAS() {
		return m_nPlatform == s_nNAS;
	}

	public final boolean isENGINE() {
		return m_nPlatform == s_nENGINE;
	}

	public final boolean isDEFAULT() {
		return m_nPlatform == s_nDEFAULT;
	}

	public final String getPlatformUIString() {
		return m_strPlatform;
	}
}
