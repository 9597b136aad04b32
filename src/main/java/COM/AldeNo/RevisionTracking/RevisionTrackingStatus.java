package COM.AldeNo.RevisionTracking;

/**
 * Fixed set of six instances with a private constructor, so statuses can be compared by identity.
 */
public final class RevisionTrackingStatus {

    final static int m_nUnknown = 0; // The status of the understanding is

    // unknown

    final static int m_nNone = 1; // That the status is none, such as the asset

    // used for the query is created AFTER the data
    // store

    final static int m_nNotLocked = 2; // Asset not locked, but available

    final static int m_nLocked = 3; // Asset has been locked by another user

    final static int m_nUserLocked = 4; // Asset has been locked by this user,

    // so
    // available

    final static int m_nNoAccess = 5; // User does not have access to this table

    public final static RevisionTrackingStatus Unknown = new RevisionTrackingStatus(
        m_nUnknown);

    public final static RevisionTrackingStatus None = new RevisionTrackingStatus(
        m_nNone);

    public final static RevisionTrackingStatus NotLocked = new RevisionTrackingStatus(
        m_nNotLocked);

    public final static RevisionTrackingStatus Locked = new RevisionTrackingStatus(
        m_nLocked);

    public final static RevisionTrackingStatus UserLocked = new RevisionTrackingStatus(
        m_nUserLocked);

    public final static RevisionTrackingStatus NoAccess = new RevisionTrackingStatus(
        m_nNoAccess);

    private int m_nStatus = m_nUnknown;

    private RevisionTrackingStatus(int status) {
        m_nStatus = status;
    }

    /**
     * Gives the numeric code, for example "3" for Locked.
     */
    public final String toString() {
        return Integer.toString(m_nStatus);
    }

}
