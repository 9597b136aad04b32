/*
 * Stand-in for the revision tracking handler of the asset application that runs on top of this
 * server; cs.revisionTrackingHandler names it by default. There is no asset application here, so no
 * table keeps its rows in serialized form: every tracked table is tracked column by column by
 * TrackerTable itself, and the members reached only for serialized data have nothing to give.
 */
package com.openmarket.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.RevisionTracking.RevisionTrackingDataHandler;

public class AssetRevisionTrackingHandler implements RevisionTrackingDataHandler {

	/** @return false: no table keeps serialized rows */
	public boolean isDataSerialized(ICS ics, String currentRow) {
		return false;
	}

	/** @return null: there is no serialized data to save */
	public String getSerializedData(ICS ics, String serializerName, String currentRow, String assetName,
			String lastChanged) {
		return null;
	}

	/** Nothing to revert: there is no serialized data. @return null */
	public Object revertTo(ICS ics, String currentRow, String assetName, String lastChanged, String data) {
		return null;
	}

	/** @return null: there is no serialized data to build an object from */
	public Object getObject(ICS ics, String currentRow, String assetName, String lastChanged) {
		return null;
	}

	/** Nothing kept for a table, so nothing to drop. */
	public void untrack(String assetName) {
	}
}
