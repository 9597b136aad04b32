/*
 * Declares the read side of revision tracking: querying tracker rows, retrieving one revision of
 * an asset by date and number, reading status and updating times.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Interfaces.FTValList;

public interface IRevisionQuery
{
	public RTResultSet Query(FTValList args) throws RevisionTrackingError;
	public RetrievedResultSet RetrieveRevision(String As_Asset, String As_VersionDate, String AS_VersionNum) throws RevisionTrackingError;
	public RevisionTrackingStatus GetStatus(String As_AssetName);
	public boolean UpdateTimes(String AS_CurDateTime, boolean AB_CheckIsUpdate);
}
