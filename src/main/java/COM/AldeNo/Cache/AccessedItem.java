/*
 * Immutable record of one accessed item: its ID, an access time, and optionally a blob key or a
 * start/end date pair. Each constructor fills only the fields it takes and leaves the rest null.
 * Where a constructor defaults the time, a null time is replaced by the current date in JDBC
 * format.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Interfaces.IItem;

import com.fatwire.cs.core.db.Util;

import java.util.Date;

public class AccessedItem implements IItem {

	private final String mTime;

	private final String mID;

	private final String mBlobKey;
	
	private final String startdate;
	
	private final String enddate;

	/**
	 * 
	 * @param id
	 * @param time
	 * @param sdate
	 * @param edate
	 */

	protected AccessedItem(String id, String time,
			String sdate, String edate) {
		mID = id;
		mBlobKey = null;
		if (time == null)
			mTime = Util.formatJdbcDate(new Date());
		else
			mTime = time;
		startdate = sdate;
		enddate = edate;
	}

	/**
	 * This constructor keeps a null time as null rather than substituting the current date.
	 */
	protected AccessedItem(String id, String time) {
		mTime = time;
		mID = id;
		mBlobKey = null;
		startdate = null;
		enddate = null;
	}

	protected AccessedItem(String id) {
		mID = id;
		mTime = Util.formatJdbcDate(new Date());
		mBlobKey = null;
		startdate = null;
		enddate = null;
	}

	/**
	 * The blob key is stored as given. Only the time falls back to now when null.
	 */
	protected AccessedItem(String id, String blobkey, String mtime) {
		mID = id;
		mBlobKey = blobkey;
		if (mtime == null)
			mTime = Util.formatJdbcDate(new Date());
		else
			mTime = mtime;
		startdate = null;
		enddate = null;
	}

	@Override
	public final String getID() {
		return mID;
	}

	@Override
	public final String getTime() {
		return mTime;
	}

	@Override
	public final String getBlobKey() {

		return mBlobKey;
	}

	@Override
	public final String getStartDate() {
		return startdate;
	}

	@Override
	public final String getEndDate() {
		return enddate;
	}

}
