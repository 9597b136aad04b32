/*
 * Declares item and blob recording: each request and recording call takes the ICS context plus
 * String values, and getList and getBlobList return raw Iterators.
 */
package COM.AldeNo.Interfaces;

import java.util.Iterator;

public interface IItemList {

	boolean requestStart(ICS ics);

	boolean recordItem(ICS ics, String id, String time);

	boolean recordItem(ICS ics, String id);

	boolean recordItem(ICS ics, String id, String startDate, String time,
					   String blobKey);

	boolean requestEnd(ICS ics, boolean usedCaches);

	/** returns the recorded items */
	Iterator getList();

	boolean recordBlob(ICS ics, String id, String blobKey);

	boolean recordBlob(ICS ics, String id, String blobKey, String time);

	Iterator getBlobList();

}
