/*
 * Declares table-administration operations: start or stop tracking, forced unlock, revision delete
 * and version-limit change, each reporting failure with RevisionTrackingError.
 */
package COM.AldeNo.RevisionTracking;

public interface IRevisionAdministrator {
    public void TrackTable(int nVersions, String strStorage) throws RevisionTrackingError;

    public void UnTrackTable() throws RevisionTrackingError;

    public void UnlockRecord(String strAsset) throws RevisionTrackingError;

    public void DeleteRevision(String strAsset, String strVersion) throws RevisionTrackingError;

    public void SetVersions(int nVersions) throws RevisionTrackingError;
}
