/*
 * Declares callbacks for data kept with tracked rows: checking whether a row is serialized,
 * producing serialized data, reverting an asset to stored data, fetching an object and untracking
 * an asset.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Interfaces.ICS;

public interface RevisionTrackingDataHandler
{
    boolean isDataSerialized(ICS ics, String currentRow);
    String getSerializedData(ICS ics, String serializerName, String currentRow, String assetName, String lastChanged);
    Object revertTo(ICS ics, String currentRow, String assetName, String lastChanged, String data)
            throws RevisionTrackingError;
    Object getObject(ICS ics, String currentRow, String assetName, String lastChanged);
    void untrack(String assetName);
}
