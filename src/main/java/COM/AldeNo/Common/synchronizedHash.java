/*
 * Presents a named result-set cache from the FResultCacher base as a key/value map implementing
 * ISyncHash. get, size and keySet fetch the underlying timed hashtable without creating it, while
 * puts create it on demand. remove goes through the cache manager together with the cluster
 * synchronizer, and clear kills the whole cache. Link names given at construction are stored and
 * attached to the hashtable by addLinks.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.ISyncHash;
import COM.AldeNo.Util.ftTimedHashtable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class synchronizedHash extends COM.AldeNo.Common.FResultCacher implements
		COM.AldeNo.Interfaces.ISyncHash {

	Collection mLinks;
	boolean mbAbs;
	boolean mbSync;
	String mName;
	IFTRequest iRequestObject;

	/**
	 * Cluster sync is on only when the caller requests it and the app does not turn cache sync
	 * off. Links pass through dsnKey, which in this class returns its key unchanged.
	 */
	synchronizedHash(ftAppLogic app, String name, int timeout,
			int size, boolean bAbs, boolean bClusterSync, Collection links) {
		super(name, app.getFResultCacherConfig(name));
		iRequestObject = app.iRequestObject;
		cachetimeout = timeout;
		cachesize = size;
		mbAbs = bAbs;
		mbSync = !app.cacheNoSync() && bClusterSync;
		mName = name;
		if (links != null) {
			mLinks = new ArrayList();
			Iterator i = links.iterator();
			while (i.hasNext()) {
				mLinks.add(dsnKey((String) i.next()));
			}

		}
	}

	/**
	 * Creates the hashtable if needed and attaches the stored links; does nothing when no links
	 * were given.
	 */
	void addLinks() {
		ftTimedHashtable oftTimedHashtable;
		boolean bHasLinks = mLinks != null;
		if ((bHasLinks == true)
				&& (null != (oftTimedHashtable = getResultsetHash(true,
						getName()))))
			oftTimedHashtable.addLinks(mLinks);
	}

	protected boolean getCacheAbs() {
		return mbAbs;

	}

	protected boolean getCacheSync() {
		return !mbSync;
	}

	protected final String dsnKey(String key) {
		return key;
	}

	/**
	 * A null value is rejected with a NullPointerException that names the key; the hashtable is
	 * created if absent.
	 */
	public Object put(String key, Object v) throws NullPointerException {
		if (v == null) {
			throw new NullPointerException("Key " + key + " has a null value");
		}
		return (getResultsetHash(true, getName()).put(key, v));
	}

	public Object put(String key, Object v, Calendar cal) {
		return put(key, v, cal.getTime());
	}

	public Object put(String key, Object v, java.util.Date date) {
		if (v == null) {
			throw new NullPointerException("Key " + key + " has a null value");
		}
		return getResultsetHash(true, getName()).put(key, v, date);
	}

	/**
	 * Calls syncKillHash before reading, and returns null when the hashtable does not exist.
	 */
	public Object get(String key) {
		Object result = null;
		ftTimedHashtable oftTimedHashtable;
		syncKillHash(key);
		if (null != (oftTimedHashtable = getResultsetHash(false, getName())))// read only
			result = oftTimedHashtable.get(key);
		return result;
	}

	public void clear() {
		killCacheHash();

	}

	/**
	 * Removes one entry of this named cache through the cache manager, passing the cluster
	 * synchronizer and doSync, and returns the first removed value or null.
	 */
	public Object remove(String key) {

		ArrayList cache = new ArrayList();
		ArrayList entry = new ArrayList();
		cache.add(dsnKey(getName()));
		entry.add(key);
		List removed = getCacheManager().removeCacheEntry(
				iRequestObject.GetClusterSynchronizer(), cache, entry, doSync());

		return removed.size() > 0 ? removed.get(0) : null;
	}

	public int size() {
		int result = 0;
		ftTimedHashtable oftTimedHashtable;
		if (null != (oftTimedHashtable = getResultsetHash(false, getName())))// read only
			result = oftTimedHashtable.size();
		return result;
	}

	/**
	 * Copies the keys into a new set, which is empty when there is no hashtable; changing the set
	 * does not affect the cache.
	 */
	public Set keySet() {

		Set result = new HashSet();
		ftTimedHashtable oftTimedHashtable;
		if (null != (oftTimedHashtable = getResultsetHash(false, getName())))// read only
		{

			Enumeration keys = oftTimedHashtable.keys();
			while (keys.hasMoreElements()) {
				result.add(keys.nextElement());
			}
		}
		return result;
	}

}
