/*
 * Declares the write side of revision tracking: locking an asset, committing an annotated
 * revision, releasing by version date and rolling an asset back.
 */
package COM.AldeNo.RevisionTracking;

public interface IRevisionTracker
{
	void Lock(String AS_Asset) throws RevisionTrackingError;
	void Commit(String AS_Annotation, String As_Asset, boolean ab_CreateNewRevision) throws RevisionTrackingError;
	void Release(String AS_VersionDate) throws RevisionTrackingError;
	void Rollback(String AS_Asset, String AS_VersionDate) throws RevisionTrackingError;
}
