/*
 * Sorts a version string into one of four shared instances: first, last, a number or a date.
 * Callers compare the result by identity, and the two-argument form also returns the parsed number
 * through an IntStatus.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftUtil;

final class VersionType {

    final static int m_nUnknown = 0; // The type is unknown

    final static int m_nFirst = 1;

    final static int m_nLast = 2;

    final static int m_nNum = 3;

    final static int m_nDate = 4;

    public final static VersionType First = new VersionType(m_nFirst);

    public final static VersionType Last = new VersionType(m_nLast);

    public final static VersionType Num = new VersionType(m_nNum);

    public final static VersionType Date = new VersionType(m_nDate);

    private int m_nType = m_nUnknown;

    private VersionType(int status) {
        m_nType = status;
    }

    static VersionType typeFromString(String strVersion) {
        return typeFromString(strVersion, null);
    }

    static VersionType typeFromString(String strVersion, IntStatus nVersion) {
        if (nVersion == null)
            nVersion = new IntStatus();
        // A string that ftUtil.goodString rejects means the latest version; in that case, and for
        // "first", nVersion is left unchanged.
        if (("last".equals(strVersion)) || (!ftUtil.goodString(strVersion)))
            return (Last);
        if ("first".equals(strVersion))
            return (First);
        // -1 is the marker for a string that did not parse. Example: "12" sets 12 and gives Num,
        // and "abc" leaves -1 and gives Date; the string "-1" itself also ends as Date.
        nVersion.value = -1;
        try {
            nVersion.value = Integer.parseInt(strVersion);
        } catch (Exception e) {
            // not a number, treated as a date below
        }
        if (nVersion.value == -1)
            return (Date);
        return (Num);
    }

}
