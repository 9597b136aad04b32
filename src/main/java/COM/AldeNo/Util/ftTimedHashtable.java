package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.INotify;

import com.fatwire.cs.core.cache.RuntimeCacheStats;
import com.fatwire.cs.core.util.BuildBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A thread safe hashtable that is used for the caching in various parts of the system. The hashtable is scanned for expired elements if necessary at a rate given by the
 * timeout.
 */
public class ftTimedHashtable {
	private static final Log log_rscache = LogFactory.getLog("com.fatwire.logging.cs.cache.resultset");
	private static final Log log_sync = LogFactory.getLog("com.fatwire.logging.cs.sync");
	private final Log log_rscache_named;

	/**
	 * Holds a list of all the caches for which we currently maintain objects in memory
	 */
	private static final Map mAllHashes = new Hashtable();

	/**
	 * The default wake up interval of the house cleaner in milliseconds (one hour)
	 */
	private static final long mDefaultTime = 3600000;

	/**
	 * Default amount of time in MS at which the house cleaner runs
	 */
	private static long mSmallestTimeout = mDefaultTime;

	/**
	 * The amount of time that the cache lives for
	 */
	private long mLifetime;
	
	private long mHalfLifetime;

	/**
	 * The last time the cache was completely flushed
	 */
	private long mLastFlush = System.currentTimeMillis();

	private static final int mDefTimeout = 30;

	/**
	 * The default size of a timed hashtable
	 */
	private static final int mDefSize = 500;

	/**
	 * The number of 'idle' cycles after which an empty cache is removed
	 */
	private static final int mMaxIdle = 2;

	/**
	 * Do cached objects expire after being idle rather than after an absolute lifetime
	 */
	private boolean mbIdle = true;

	/**
	 * The maximum number of elements that can be added to this cache, if -1 the there is no maximum
	 */
	private int mMaxCount = -1;

	/**
	 * The actual hash table map
	 */
	private Map mHash = new HashMap();

	/**
	 * True if this cache holds any objects that implement INotify
	 */
	private boolean mbHasINotifyObjects = false;

	/**
	 * The link count...Basically the number of entries in all of the other caches that are associated with this one . . .
	 */
	private int mnLinked = 0;

	/**
	 * Holds all of the keys in the cache in least recently used order...Technically should always contain the same number of entries that are in mHash (but may
	 * not)
	 */
	private final LinkedList m_oLinkedList = new LinkedList();

	/**
	 * Scratch calendar shared by prune
	 */
	private static GregorianCalendar mTempCal = new GregorianCalendar();

	/**
	 * Scratch calendar shared by prune
	 */
	private static GregorianCalendar mNowCal = new GregorianCalendar();

	/**
	 * Lock guarding the shared date and calendar objects used by prune
	 */
	private static final String lockObject = "lockObject";

	/**
	 * Shared date reused by prune to avoid allocating a new one each time
	 */
	private static Date mRightNow = new Date();

	/**
	 * A map contains the cache names mapped to their CacheLink objects this object just contains the list of linked caches for my cache name . . .
	 */
	private static final Hashtable s_hLinks = new Hashtable();

	/**
	 * Count of the links from this cache to each linked cache name
	 */
	private final HashMap m_hLinks = new HashMap();

	/**
	 * The time of the last prune
	 */
	private Date mLastChanged = new Date();

	/**
	 * The number of cleaner cycles this cache has been idle
	 */
	private int mIdleCount = 0;

	/**
	 * Set if you want the hash table to expire and remove itself when it goes empty
	 */
	private boolean mbExpireWhenEmpty = false;

	/**
	 * The logical name assigned to this cache
	 */
	private String mOwner;

	/**
	 * Number of cache hits, misses, clears, and removes
	 */
	private RuntimeCacheStatsImpl _runtimeCacheStats;

	/**
	 * The house cleaner thread that prunes all caches
	 */
	private static CleanerThread mThread = new CleanerThread();

	static {
		// The cleaner starts when the class loads, before any table exists.
		mThread.start();
	}


	/**
	 * replace current dictionary
	 */
	public synchronized void replaceDictionary(Map d) {
		// Clearing first releases the old entries and their links. The LRU list is left empty, so
		// entries already in d are not counted by sizeCheck until they are put or read. Values in
		// d must be TimedObject, since get and prune cast to it.
		clear();
		mHash = d;
	}

	/**
	 * find a ftTimedHashtable by name; if found, reset its idle count
	 */
	public static synchronized ftTimedHashtable findHash(String key) {
		ftTimedHashtable ht = (ftTimedHashtable)mAllHashes.get(key);
		if (ht != null) {
			// Finding a table counts as use and restarts its idle count.
			ht.mIdleCount = 0;
		}
		return ht;
	}


	/**
	 * @param name the name of the cache
	 * @param capacity sets the size of the cache
	 * @param timeout The time in milliseconds for the hash can be 0
	 * @param idleTimeot
	 * @param removeIfEmpty
	 */
	public static synchronized ftTimedHashtable getInstance(String name, int capacity, long timeout, boolean idleTimeot, boolean removeIfEmpty) {
		// An existing table is returned as it is. The capacity, timeout and flags passed here
		// apply only when the table is first created.
		ftTimedHashtable ret = (ftTimedHashtable)mAllHashes.get(name);
		if (null == ret) {
			// Every table made here is a TransactionAwareWrapper, so get and put are gated by
			// TransactionalCacheHelper.
			ret = new TransactionAwareWrapper(name, capacity, timeout, idleTimeot, removeIfEmpty);
			mAllHashes.put(name, ret);
			_recalcSleepTime();
		}
		ret.mIdleCount = 0;
		return ret;
	}

	
	/**
	 * A sorted copy, so callers can iterate while tables are added or removed.
	 */
	public static final Set getAllCacheNames() {
		synchronized (mAllHashes) {
			return Collections.unmodifiableSet(new TreeSet(mAllHashes.keySet()));
		}
	}

	/**
	 * Constructor for a cache
	 * 
	 * @param sKey The name of the hash table which
	 * @param capacity sets the size of the cache
	 * @param timeout The time in milliseconds for the hash can be 0
	 * @param idleTimeot
	 * @param removeIfEmpty
	 */
	protected ftTimedHashtable(String sKey, int capacity, long timeout, boolean idleTimeot, boolean removeIfEmpty) {
		mOwner = sKey;
		mMaxCount = capacity;
		// negative timeouts mean the items never expire
		mLifetime = timeout < 0 ? -1 : timeout;
		// This is half the lifetime, which prune adds to mLastChanged for its check. Example: a
		// timeout of 600000 ms gives 300000 ms, added there as 300 seconds. Zero and -1 are kept
		// as they are.
		mHalfLifetime = mLifetime <= 0 ? mLifetime : mLifetime >> 1;
		mbExpireWhenEmpty = removeIfEmpty;
		mbIdle = idleTimeot;
		_runtimeCacheStats = new RuntimeCacheStatsImpl(System.currentTimeMillis());
		log_rscache_named = LogFactory.getLog("com.fatwire.logging.cs.sync." + sKey);
		if (log_rscache_named.isDebugEnabled()) {
			StringBuilder b = new StringBuilder("Creating new ftTimedHashtable named ").append(mOwner).append(".  ");
			b.append("capacity: ").append(capacity).append(", timeout: ").append(timeout);
			if (idleTimeot) {
				b.append("ms idle");
			} else {
				b.append("ms absolute");
			}
			if (removeIfEmpty) {
				b.append(", will be removed if empty.");
			} else {
				b.append(", will not be removed if empty.");
			}
			log_rscache_named.debug(b);
		}
	}


	/**
	 * Polls runtime caching stats
	 * @return a dump of runtime caching statistics
	 */
	public synchronized RuntimeCacheStats getRuntimeStats() {
		// Values held on the table are copied into the stats object before cloning, so the
		// snapshot reflects them at this moment.
		_runtimeCacheStats.setHasINotifyObjects(mbHasINotifyObjects);
		_runtimeCacheStats.setLastPruned(mLastChanged.getTime());
		_runtimeCacheStats.setLastFlushed(mLastFlush);
		return (RuntimeCacheStats)_runtimeCacheStats.clone();
	}

	/**
	 * Recalculate the amount of time that the house keeper thread sleeps between wakes
	 */
	private static synchronized void _recalcSleepTime() {
		long save = mSmallestTimeout;

		mSmallestTimeout = mDefaultTime;

		for (Iterator i = mAllHashes.values().iterator(); i.hasNext();) {
			ftTimedHashtable ht = (ftTimedHashtable)i.next();
			// Only positive lifetimes count, so tables that never expire or have a zero lifetime
			// leave the cleaner at the one-hour default. Example: lifetimes of 600000 ms and 2000
			// ms give 2000, which is raised to the 5000 ms floor below.
			if (ht.mLifetime > 0 && ht.mLifetime < mSmallestTimeout) {
				mSmallestTimeout = ht.mLifetime;
			}
		}

		// The thread is told only when the value changed, and the 5000 ms floor is applied only on
		// that path.
		if (mThread != null && save != mSmallestTimeout) {
			// This should be the smallest the wakeup sleep time should be...
			if (mSmallestTimeout < 5000) {
				mSmallestTimeout = 5000;
			}
			mThread.setSleepTime(mSmallestTimeout);
		}
	}

	/**
	 * Remove a timed hash table
	 * 
	 * @param name
	 */
	public static synchronized void removeHash(String name) {
		ftTimedHashtable ht = (ftTimedHashtable)mAllHashes.remove(name);
		if (ht != null) { // Make sure all entries are released
			ht.clear();
		}
	}

	/**
	 * sets the timeout in minutes...note this does not adjust items currently in the cache...so whatever had been put into the cache will live till it gets flushed
	 */
	public void setTimeOut(int minutes) {
		synchronized (this) {
			// Any negative value turns expiry off. The product is computed in int, so values above
			// 35791 minutes wrap before being stored as a long. Example: 10 minutes gives 600000 ms
			// and a half lifetime of 300000 ms.
			if (minutes < 0) {
				mHalfLifetime = mLifetime = -1; 
			} else {
				mLifetime = minutes * 60 * 1000;
				mHalfLifetime = mLifetime >> 1;
			}
			if (log_rscache_named.isDebugEnabled()) {
				log_rscache_named.debug("Explicitly setting timeout for ftTimedHashtable " + mOwner + " to " + minutes + " minutes."); 
			}
		}
		// A shorter lifetime may lower the cleaner's sleep time.
		_recalcSleepTime();
	}

	/**
	 * Same as setCacheExpiresWhenEmpty
	 */
	public synchronized void setExpireIfIdle(boolean b) {
		setCacheExpiresWhenEmpty(b);
	}

	/**
	 * set expire when empty flag to true or false.
	 * @param b whether or not this cache should expire when it returns to empty
	 */
	public synchronized void setCacheExpiresWhenEmpty(boolean b) {
		if (log_rscache_named.isDebugEnabled()) {
			if (b) {
				log_rscache_named.debug("Explicitly enabling expire when empty for ftTimedHashtable " + mOwner);
			} else {
				log_rscache_named.debug("Explicitly disabling expire when empty for ftTimedHashtable " + mOwner);
			}
		}
		mbExpireWhenEmpty = b;
	}
	
	/**
	 * @return whether or not this cache should be removed once it has no more items
	 */
	public synchronized boolean getCacheExpiresWhenEmpty() {
		return mbExpireWhenEmpty;
	}
	
	/**
	 * Same as setCacheItemsExpireWhenIdle
	 */
	public synchronized void setExpireOnIdle(boolean mbIdle) {
		setCacheItemsExpireWhenIdle(mbIdle);
	}

	/**
	 * set expire when idle flag to switch between using either an idle or an absolute (created time) timeout or lifetime for objects in the cache.
	 * - idle flag is initialized to be set
	 * - switching this switches the timeout mode: true is idle timeout, false is absolute timeout (lifetime)
	 * @param in the mode to use
	 */
	public synchronized void setCacheItemsExpireWhenIdle(boolean in) {
		if (log_rscache_named.isDebugEnabled()) {
			if (in) {
				log_rscache_named.debug("Explicitly enabling IDLE expiry mode for ftTimedHashtable " + mOwner);
			} else {
				log_rscache_named.debug("Explitly enabling ABSOLUTE expiry mode fro ftTimedHashtable " + mOwner);
			}
		}
		mbIdle = in;
	}
	
	/**
	 * @return whether or not items in this cache expire when idle
	 */
	public synchronized boolean getCacheItemsExpireWhenIdle() {
		return mbIdle;
	}
	
	/**
	 * Same as getCacheItemsExpireWhenIdle
	 */
	public synchronized boolean getExpireOnIlde() {
		return mbIdle;
	}

	/**
	 * @return how many items this cache can hold
	 */
	public synchronized int getCapacity() {
		return mMaxCount;
	}
	
	/**
	 * @return how long items in this cache will live in milliseconds
	 */
	public synchronized long getTimeout() {
		return mLifetime;
	}

	private static class Data {
		private Object object = null;
		private TimedObject handle = null;
	}

	public synchronized Object put(Object key, Object o) {
		Data d = _put(key, o);
		return d.object;
	}

	private Data _put(Object key, Object v) {
		if (log_rscache_named.isTraceEnabled()) {
			log_rscache_named.trace("Put with key: '" + key + "'", new Exception());
		}
		Data d = new Data();
		// Only create a new object if one hasn't already been created . . .
		TimedObject oo = (TimedObject)mHash.get(key);
		
		if (v instanceof IList  && log_rscache_named.isDebugEnabled()) {
			int s = ((IList)v).numRows();
			if (s > 5) {
				log_rscache_named.debug("adding an IList with key: '" + key + "' and a size of " + s + "' to FTTH '" + getName());
			}
		}
		

		if (oo != null) {
			d.handle = oo;
			// grab the old object
			d.object = oo.mObject;
			// replace the old object, only for idle timed objects
			if (!oo.forceExpires()) {
				oo.reset(v);
			}
		} else {
			mHash.put(key, d.handle = oo = new TimedObject(v));
		}
		adjustLRU(key, oo);
		sizeCheck();
		// A put counts as activity for the expire-when-empty check.
		mIdleCount = 0;
		if (v instanceof INotify) {
			mbHasINotifyObjects = true;
		}
		return d;
	}

	/**
	 * @param key the key of the object
	 * @param o the object
	 * @param expire the time to expire
	 */
	public synchronized Object put(Object key, Object o, Date expire) {
		Data d = _put(key, o);
		if (d.handle != null) {
			// From here on the entry is a TIMESTAMP entry. Reads no longer refresh it, and later
			// plain puts leave its stored value unchanged.
			d.handle.reset(expire);
		} else {
			log_rscache_named.error("Invalid size, null object on reset of hash table " + getName() + " with key " + key);
			return null;
		}
		return d.object;
	}

	/**
	 * Put an object that expires at the given time
	 */
	public synchronized Object put(Object k, Object o, Calendar t) {
		return put(k, o, t.getTime());
	}

	/**
	 * Put an object that expires when the time pattern matches
	 */
	public synchronized Object put(Object key, Object o, TimePattern tpat) {
		Data d = _put(key, o);
		if (d.handle != null) {
			d.handle.reset(tpat);
		} else {
			log_rscache_named.error("Invalid size, null object on reset of hash table " + getName() + " with key " + key);
			return null;
		}
		return d.object;
	}

	/**
	 * get whatever is at a particular key, removing it first if it has expired
	 */
	public synchronized Object get(Object key) {
		TimedObject o = (TimedObject)mHash.get(key);
		if (o != null) {
			// An expired dated or patterned entry is removed on read and counted as both a remove
			// and a miss.
			if (o.forceExpire()) { // the object expired and needs to be gotten rid of
				remove(key);
				o = null;
			} else {
				// In absolute mode reads leave the clock alone, so entries expire a lifetime after
				// their last put. In idle mode each read restarts it.
				if (!o.forceExpires() && mbIdle) {
					o.reset();
				}
				adjustLRU(key, o);
				if (o.mObject instanceof INotify) {
					try {
						((INotify)o.mObject).fetched();
					} catch (ClassCastException ee) {} // ignore
				}
			}
		}
		// Any read, hit or miss, counts as activity and keeps an expire-when-empty table from
		// being dropped.
		mIdleCount = 0;
		if (o == null) {
			_runtimeCacheStats.addMiss();
		} else {
			_runtimeCacheStats.addHit();
		}
		return (o == null) ? null : o.mObject;
	}

	public final String getName() {
		return mOwner;
	}

	/**
	 * This does not check expiry, count a hit or miss, or reset the idle count. An expired entry
	 * not yet pruned still counts as present.
	 */
	public synchronized boolean containsKey(Object key) {
		return mHash.get(key) != null;
	}

	public synchronized int size() {
		return mHash.size();
	}

	public synchronized String toString() {
		return mHash.toString();
	}

	public synchronized void clear() {
		m_oLinkedList.clear();
		Map oldHash;
		boolean bScan = false;
		synchronized (mHash) {
			// Entries need a pass only if some may be INotify objects or carry links; otherwise
			// the old map is simply dropped. mbHasINotifyObjects is reset only here, so after one
			// INotify put every clear scans until this point.
			bScan = (mbHasINotifyObjects || mnLinked > 0);
			// The map is swapped first and released afterwards, so the release calls and link
			// removal work on a map no other method of this table sees.
			oldHash = mHash;
			mHash = new HashMap();
			mbHasINotifyObjects = false;
		}
		if (bScan && oldHash != null) {
			Iterator it = oldHash.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry)it.next();
				TimedObject oo = (TimedObject)e.getValue();
				if (oo.mObject instanceof INotify) {
					try {
						((INotify)oo.mObject).release();
					} catch (ClassCastException ee) {} // ignore
				}
				oo.removeLinks(e.getKey());
			}
		}
		_runtimeCacheStats.addClear();
	}

	public synchronized Object remove(Object key) {
		// Counted even when the key is absent.
		_runtimeCacheStats.addRemove();
		TimedObject oo = (TimedObject)mHash.remove(key);
		if (oo == null) {
			return null;
		}
		m_oLinkedList.remove(key);
		Object o = oo.mObject;
		if (o instanceof INotify) {
			try {
				((INotify)o).release();
			} catch (ClassCastException e) {} // ignore
		}
		oo.removeLinks(key);
		return o;
	}

	/**
	 * The enumeration walks the live map without holding the table's lock. Changing the table
	 * while it is in use can make it throw ConcurrentModificationException. Expired entries not
	 * yet pruned are returned too.
	 */
	public synchronized Enumeration elements() {
		return new TimedEnumeration(mHash, false);
	}

	public synchronized Enumeration keys() {
		return new TimedEnumeration(mHash, true);
	}

	/**
	 * Does nothing.
	 */
	public static void setdoit(boolean b) {
	}

	public static final void killCleanerThread() {
		mThread.kill();
	}

	protected synchronized void prune() {
		// A negative lifetime never expires anything, and an empty table has nothing to scan. Both
		// return before touching the shared calendars.
		if (mLifetime < 0 || size() < 1) {
			return;
		}
		long tmNowTime;
		synchronized (lockObject) {
			tmNowTime = System.currentTimeMillis();
			// sync here cos the shared date objects are used only by this method
			mRightNow.setTime(tmNowTime);
			mNowCal.setTime(mRightNow);
			mTempCal.setTime(mLastChanged);
			mTempCal.add(Calendar.SECOND, (int)mHalfLifetime / 1000);

			// Only prune once half the lifetime has passed since the last prune
			if (!mTempCal.before(mNowCal)) {
				return;
			}
			// The calendar is moved back by the full lifetime, so the cutoff is now minus
			// lifetime. Example: a lifetime of 600000 ms moves it back 600 s, and an idle entry
			// last touched 11 minutes ago falls before the cutoff. With a zero lifetime the cutoff
			// is the current second, so nearly every plain entry goes.
			mNowCal.add(Calendar.SECOND, (int)-mLifetime / 1000);

			tmNowTime = mNowCal.getTime().getTime();

			// anything created before this will expire
			mLastChanged.setTime(tmNowTime);
		}

		Iterator it = mHash.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			TimedObject oo = (TimedObject)e.getValue();
			boolean bExpired = false;
			// Entries with an expiry date or time pattern are judged only by forceExpire. Plain
			// entries are judged only by their refresh time against the cutoff.
			if (oo.forceExpires()) {
				bExpired = oo.forceExpire();
			} else if (oo.expired(tmNowTime)) {
				bExpired = true;
			}

			if (bExpired) {
				// Remove through the iterator. Calling remove(key) here would change mHash during
				// iteration and make the next step throw ConcurrentModificationException, so the
				// release, link cleanup and LRU update that remove does are repeated by hand
				// below.
				it.remove();
				if (oo.mObject instanceof INotify) {
					try {
						((INotify)oo.mObject).release();
					} catch (ClassCastException ee) {} // ignore
				}
				oo.removeLinks(e.getKey());
				m_oLinkedList.remove(e.getKey());
				if (log_rscache_named.isDebugEnabled()) {
					log_rscache_named.debug("Object " + oo.toString() + " has expired");
				}
			}
		}
	}

	private void sizeCheck() {
		if (mMaxCount >= 0) {
			// Evicts from the tail, the least recently used key, until the list fits. Example:
			// with capacity 2, puts of a, b, c leave the list as c, b, a, so a is removed. -1
			// turns the check off, and 0 removes every entry right after its put. Each eviction
			// counts as a remove in the stats.
			while (m_oLinkedList.size() > mMaxCount) {
				Object key = m_oLinkedList.getLast();
				if (remove(key) == null) {
					log_rscache_named.error("Timed hash " + getName() + " missing key " + key);
				}
				if (log_rscache_named.isTraceEnabled()) {
					log_rscache_named.trace("Removed key " + key + " from LRU");
				}
			}
		}
	}

	protected void adjustLRU(Object key, TimedObject to) {
		m_oLinkedList.remove(key);
		m_oLinkedList.addFirst(key);
	}

	protected static final void CheckForExpired() {
		if (log_rscache.isDebugEnabled()) {
			log_rscache.debug("Total number of timed hash tables are " + mAllHashes.size());
		}

		for (Iterator i = new ArrayList(mAllHashes.values()).iterator(); i.hasNext();) { // iterate over a copy, tables may be removed meanwhile
			ftTimedHashtable ht = (ftTimedHashtable)i.next();
			if (BuildBase.isBeta()) {
				// Marker for the debug line: blank for no lifetime, "- " for a lifetime, "+ " when
				// the table is also removed when empty.
				String key = "  ";
				if (ht.mLifetime > 0) {
					key = "- ";
					if (ht.mbExpireWhenEmpty) {
						key = "+ ";
					}
				}
				if (log_rscache.isDebugEnabled()) {
					StringBuilder bf = new StringBuilder("(").append(key).append(ht.getName()).append(") has ");
					bf.append(ht.size()).append(" of ").append(ht.mMaxCount).append(" elements, timeout ").append(ht.mLifetime);
					bf.append(" LRU count: ").append(ht.m_oLinkedList.size());
					bf.append(" linked caches: ").append(Integer.toString(ht.mnLinked));
					log_rscache.debug(bf);
				}
			}
			ht.prune();
			if (ht.mbExpireWhenEmpty) {
				// The idle count goes up on every cycle, empty or not. Example: with mMaxIdle 2
				// the count goes 0, 1, 2 over two cycles and the table is dropped on the third,
				// unless a get, put, findHash or getInstance sets it back to 0.
				ftTimedHashtable removed = null;
				// This uses the class lock that getInstance, findHash and removeHash hold
				// while they read or change mAllHashes.
				synchronized (ftTimedHashtable.class) {
					if (ht.size() == 0 && ht.mIdleCount >= mMaxIdle) {
						if (mAllHashes.get(ht.mOwner) == ht) {
							removed = (ftTimedHashtable)mAllHashes.remove(ht.mOwner);
						}
					} else {
						ht.mIdleCount++;
					}
				}
				if (removed != null) {
					log_rscache.debug("Timed hash table " + removed.getName() + " has been removed");
				}
			}
		}

		if (log_rscache.isDebugEnabled()) {
			if (BuildBase.isBeta()) {
				synchronized (s_hLinks) {
					log_rscache.debug("Cache links:");
					for (Enumeration linkenum = s_hLinks.elements(); linkenum.hasMoreElements();) {
						CacheLink link = (CacheLink)linkenum.nextElement();
						log_rscache.debug("\t" + link.m_strCacheName);
						for (Iterator i = link.m_hLinkedEntries.keySet().iterator(); i.hasNext();) {
							String key = (String)i.next();
							log_rscache.debug("\t\t" + key);
							HashMap entries = (HashMap)link.m_hLinkedEntries.get(key);
							for (Iterator ei = entries.keySet().iterator(); ei.hasNext();) {
								log_rscache.debug("\t\t\t" + ei.next());
							}
						}
					}
				}
			}
			long mtotal = Runtime.getRuntime().totalMemory();
			long mfree = Runtime.getRuntime().freeMemory();
			log_rscache.debug("Memory used: " + (mtotal - mfree) + " Total: " + mtotal);
		}

	}

	/**
	 * Link the entry at the given key to the named caches, so flushing those caches flushes the entry.
	 * 
	 * @param key the key of the entry that depends on the linked caches
	 */
	public void addLinks(Object key, Collection linked) {
		// Does nothing if the key is not in the table.
		TimedObject o = (TimedObject)mHash.get(key);
		if (o != null) {
			o.addLinks(linked, key);
		}
	}

	/**
	 * Add the links without specifying the key. Use addLinks(Object, Collection) instead
	 * 
	 * @param linked
	 */
	public void addLinks(Collection linked) {
		link(linked, null);
	}

	/**
	 * Each link counts once in m_hLinks for the linked name and once in mnLinked, and removeLinks
	 * undoes both. A null key records the link for this cache as a whole.
	 */
	private void link(Collection linked, Object key) {
		if (linked != null) {
			synchronized (s_hLinks) {
				for (Iterator i = linked.iterator(); i.hasNext();) {
					String toLink = (String)i.next();
					// Keep count of how many of us link to any particular cache entry
					Integer count = (Integer)m_hLinks.get(toLink);
					if (count == null) {
						count = new Integer(1);
					} else {
						count = new Integer(count.intValue() + 1);
					}
					m_hLinks.put(toLink, count);
					CacheLink link = (CacheLink)s_hLinks.get(toLink);
					if (link == null) {
						s_hLinks.put(toLink, link = new CacheLink(toLink));
					}
					link.addLink(getName(), key);
					++mnLinked;
				}
			}
		}
	}

	/**
	 * For use by the caches with regards to sync.
	 */
	public List getLinks() {
		return new ArrayList(m_hLinks.keySet());
	}


	/**
	 * We maintain a map (s_hLinks) of all of the s_hLinks between our known caches and any other caches that we might be related to. This object maintains that data which is a
	 * map where the hash value is this cache name and the map data is a hashmap of all the caches that are linked and the keys into those caches that are linked (are
	 * hierarchial).
	 */
	private static class CacheLink {

		private String m_strCacheName;

		private HashMap m_hLinkedEntries;

		/**
		 * @param cache
		 */
		private CacheLink(String cache) {
			m_strCacheName = cache;
			m_hLinkedEntries = new HashMap();
		}

		/**
		 * Perform the link for the named cache entry
		 * 
		 * @param linkedCache The name of the cache to link to
		 * @param linkedKey the linked cache entry
		 */
		private void addLink(String linkedCache, Object linkedKey) {
			synchronized (m_hLinkedEntries) {
				HashMap hTable = (HashMap)m_hLinkedEntries.get(linkedCache);
				if (hTable == null) {
					m_hLinkedEntries.put(linkedCache, hTable = new HashMap());
				}
				// A null key still leaves an empty map for this cache. clear later treats that as
				// a link of the whole cache.
				if (linkedKey != null) {
					hTable.put(linkedKey, linkedKey);
				}
			}
		}


		/**
		 * Remove a single link to an entry in the linked cache
		 * 
		 * @param linkedCache The name of the cache to unlink from
		 * @param linkedKey
		 * @return true if there are no more entries left in this object's linked cache entries (since we should only remove ourselves from the cache list iff no entries).
		 */
		private boolean removeLink(String linkedCache, Object linkedKey) {
			synchronized (m_hLinkedEntries) {
				HashMap hTable = (HashMap)m_hLinkedEntries.get(linkedCache);
				if (hTable != null) {
					hTable.remove(linkedKey);
					if (hTable.size() == 0) {
						m_hLinkedEntries.remove(linkedCache);
					}
				}
				// Returns true once no cache depends on this one, so the caller can drop it from
				// s_hLinks.
				return m_hLinkedEntries.size() == 0;
			}
		}

		/**
		 * Copy the linked names and keys while holding the lock, then call sync without it. sync
		 * takes table locks and may recurse into other CacheLink objects.
		 */
		private void clear(long syncTime) {
			HashMap caches = new HashMap();

			// Make a copy of all the caches that this entry links to
			// and a copy of the entries that are linked in those caches
			// so we don't do a recursive mutual exclusive.
			// However, this means that the send to the linked cache
			// really shouldn't hold onto the queue.
			synchronized (m_hLinkedEntries) {
				Set linkedCaches = m_hLinkedEntries.keySet();
				for (Iterator i = linkedCaches.iterator(); i.hasNext();) {
					String linkedCacheName = (String)i.next();

					HashMap linkedEntries = (HashMap)m_hLinkedEntries.get(linkedCacheName);
					if (linkedEntries != null) {
						caches.put(linkedCacheName, new ArrayList(linkedEntries.keySet()));
					} else {
						caches.put(linkedCacheName, new ArrayList());
					}
				}
			}

			// Now send all our links (and who's key is linked) to the linked caches
			Set linkedCaches = caches.keySet();
			for (Iterator i = linkedCaches.iterator(); i.hasNext();) {
				String linkedCacheName = (String)i.next();
				List linkedEntries = (List)caches.get(linkedCacheName);
				// An empty key list means the whole cache was linked through addLinks(Collection)
				// with no key, so the whole linked cache is cleared.
				if (linkedEntries == null || linkedEntries.isEmpty()) {
					// No entries are linking
					sync(linkedCacheName, null, syncTime);
				} else {
					for (Iterator j = linkedEntries.iterator(); j.hasNext();) {
						sync(linkedCacheName, (String)j.next(), syncTime);
					}
				}
			}
		}
	}

	/**
	 * Synchronize. If the cache has been loaded clear all the entries in this cache that are linked to the have the matching keys.
	 * 
	 * @param cacheName The cache to sync
	 * @param cacheEntry The key id to sync (may be null meaning that all entries are dirty)
	 * @param syncTime if this is not -1, and if the timed hash has been modified since this time do nothing. If the hash has been modified since the syncTime then for the
	 *        ftTimedHashtable and each of its linked objects, delete just the entry if it's up to date or clear if it's not up to date.
	 * @param bSyncDebug unused
	 */
	public static Object sync(String cacheName, String cacheEntry, long syncTime, boolean bSyncDebug) {
		return sync(cacheName, cacheEntry, syncTime);
	}

	/**
	 * Synchronize. If the cache has been loaded clear all the entries in this cache that are linked to the have the matching keys.
	 * 
	 * @param cacheName The cache to sync
	 * @param cacheEntry The key id to sync (may be null meaning that all entries are dirty)
	 * @param syncTime if this is not -1, and if the timed hash has been modified since this time do nothing. If the hash has been modified since the syncTime then for the
	 *        ftTimedHashtable and each of its linked objects, delete just the entry if it's up to date or clear if it's not up to date.
	 */
	public static Object sync(String cacheName, String cacheEntry, long syncTime) {

		Object o = null;

		// findHash also resets the idle count, so a sync delays the removal of an
		// expire-when-empty table.
		ftTimedHashtable table = findHash(cacheName);
		if (table != null) {
			// Synchronize on this timedhashtable to make sure we don't do any caching when it's flushing.
			synchronized (table) {
				// Determine whether or not the clear should be done
				boolean bDoFlush = true;

				if (ftUtil.goodString(cacheEntry)) {

					// Only do the flush if this time is older then the timedhashtable modification time.
					if (syncTime != -1) {

						TimedObject to = (TimedObject)table.mHash.get(cacheEntry);
						if (to != null) {
							// An entry created at or before the sync time is removed. One created
							// later is kept. Example: syncTime 1000 removes an entry created at
							// 900 but keeps one created at 1100. mRealCreatedTime is set once and
							// is not moved by idle refreshes.
							if (to.mRealCreatedTime <= syncTime) {
								bDoFlush = true;
								if (log_sync.isDebugEnabled()) {
									log_sync.debug(new StringBuilder().append("Synchronization flush for ").append(cacheEntry).append(" from ").append(cacheName).append('[').append(
										to.mObject).append(']').append(" ").append(debugDate(syncTime)).append(" >= ").append(debugDate(to.mRealCreatedTime)).toString());
								}
							} else {
								bDoFlush = false;
								if (log_sync.isDebugEnabled()) {
									log_sync.debug("Synchronization Flush ignored for " + cacheEntry + " in " + cacheName + " " + debugDate(syncTime) + " < "
										+ debugDate(to.mRealCreatedTime));
								}
							}
						}
					} else {
						if (log_sync.isDebugEnabled()) {
							log_sync.debug("Explicit flush for " + cacheEntry + " from " + cacheName);
						}
					}
					if (bDoFlush) {
						o = table.remove(cacheEntry);
					}
				} else {
					if (syncTime != -1) {
						// The same rule applies to the whole table: a clear that happened after
						// syncTime already covers this request.
						if (table.mLastFlush <= syncTime) {
							bDoFlush = true;
							if (log_sync.isDebugEnabled()) {
								log_sync.debug("Synchronization flush for " + cacheName + " " + debugDate(syncTime) + " >= " + debugDate(table.mLastFlush));
							}
						} else {
							bDoFlush = false;
							if (log_sync.isDebugEnabled()) {
								log_sync.debug("Synchronization flush ignored for " + cacheName + " " + debugDate(syncTime) + " < " + debugDate(table.mLastFlush));
							}
						}
					} else {
						if (log_sync.isDebugEnabled()) {
							log_sync.debug("Explicit flush for " + cacheName);
						}
					}
					if (bDoFlush) {
						table.clear();
						table.mLastFlush = System.currentTimeMillis();
					}
				}
			}
		} else {
			if (log_sync.isDebugEnabled()) {
				log_sync.debug("Flush ignored for " + cacheName + " : Cache has not yet been constructed.");
			}
		}

		// if there's no entry then the flush is passed on to any cache linked to this one
		if (!ftUtil.goodString(cacheEntry)) {
			CacheLink link = (CacheLink)s_hLinks.get(cacheName);
			if (link != null) {
				link.clear(syncTime);
			}
		}
		return o;
	}

	private static String debugDate(long time) {
		// -1 means now
		return new Date(time == -1 ? System.currentTimeMillis() : time).toString();
	}
	/**
	 * Wraps one cached value. IDLE entries are aged by mCreatedTime, which reset() moves forward.
	 * TIMESTAMP and TIMEPATTERN entries ignore it and use forceExpire. mRealCreatedTime is set
	 * once and read by sync.
	 */
	class TimedObject {
		private static final int IDLE = 0;
		private static final int TIMESTAMP = 1;
		private static final int TIMEPATTERN = 2;
		private Object mObject;
		private long mRealCreatedTime = System.currentTimeMillis();
		private int mType = IDLE;
		private GregorianCalendar mLastCheck = null;
		private TimePattern mPattern = null;
		private long mCreatedTime = System.currentTimeMillis();
		private long mForceExpire;

		/*
		 * This is the set of cache objects that the cache that holds our entry relies upon to keep us good.
		 */
		private Collection mLinkedCaches = null;

		protected boolean forceExpires() {
			return mType != IDLE;
		}

		protected TimedObject(Object o) {
			mObject = o;
			reset();
		}

		final Object getObject() {
			return mObject;
		}

		public String toString() {
			return (mObject != null) ? mObject.toString() : super.toString();
		}

		/**
		 * The collection is kept so removeLinks can undo these links when the entry leaves the
		 * table.
		 */
		public final void addLinks(Collection linked, Object key) {
			mLinkedCaches = linked;
			link(mLinkedCaches, key);
		}

		/**
		 * Remove all the links from the linked caches to that's keys so that we don't leak mem.
		 * 
		 * @param key
		 */
		protected final void removeLinks(Object key) {
			if (mLinkedCaches != null) {
				synchronized (s_hLinks) {
					for (Iterator i = mLinkedCaches.iterator(); i.hasNext();) {
						String toLink = (String)i.next();
						CacheLink link = (CacheLink)s_hLinks.get(toLink);
						if (link != null) {
							if (link.removeLink(getName(), key)) {
								// The CacheLink is dropped once no cache depends on that name, so
								// s_hLinks does not keep empty records.
								s_hLinks.remove(link.m_strCacheName);
							}
							Integer count = (Integer)m_hLinks.get(toLink);
							if (count != null) {
								int val = (count).intValue();
								if (val > 1) {
									count = new Integer(val - 1);
									m_hLinks.put(toLink, count);
								} else {
									m_hLinks.remove(toLink);
								}
							}
							// mnLinked goes down once per link removed, matching the increment in
							// link, so clear stops scanning once no links remain.
							--mnLinked;
						}
					}
				}
			}
		}

		/**
		 * nowTime is the cutoff computed by prune, not the current time. An entry last refreshed
		 * before it has expired.
		 */
		protected final boolean expired(long nowTime) {
			if (mType != IDLE) {
				log_rscache_named.error("INVALID expired call!");
			}
			return mCreatedTime < nowTime;
		}

		protected final synchronized void reset() {
			mCreatedTime = System.currentTimeMillis();
			mType = IDLE;
		}

		protected final synchronized void reset(Object o) {
			reset();
			mObject = o;
		}

		protected final synchronized void reset(TimePattern tpat) {
			mPattern = tpat;
			if (mLastCheck == null) {
				mLastCheck = new GregorianCalendar();
			}
			mType = TIMEPATTERN;
		}

		protected final synchronized void reset(Date date) {
			mForceExpire = date.getTime();
			mType = TIMESTAMP;
		}

		protected boolean forceExpire() {
			if (mType == IDLE) {
				return false;
			}
			long tmNow = System.currentTimeMillis();
			switch (mType) {
				case IDLE:
					 // Already checked! but just in case we come here...
					break;
				case TIMESTAMP:
					synchronized (this) {
						if (mForceExpire <= tmNow) {
							return true;
						}
					}
					break;
				case TIMEPATTERN:
					synchronized (mLastCheck) {
						if (mPattern.matches(mLastCheck)) {
							return true;
						}
					}
					break;
			}
			return false;
		}
	}

	private static class TimedEnumeration implements Enumeration {
		private Iterator mElements = null;
		private Iterator mKeys = null;

		TimedEnumeration(Map hash, boolean bKeys) {
			if (bKeys) {
				mKeys = hash.keySet().iterator();
			} else {
				mElements = hash.entrySet().iterator();
			}
		}

		public boolean hasMoreElements() {
			if (mElements != null) {
				return mElements.hasNext();
			}
			if (mKeys != null) {
				return mKeys.hasNext();
			}
			return false;
		}

		/**
		 * Values are unwrapped from their TimedObject, so callers see only the stored objects.
		 */
		public Object nextElement() {
			if (mKeys != null) {
				return mKeys.next();
			}
			if (mElements != null) {
				Map.Entry e = (Map.Entry)mElements.next();
				ftTimedHashtable.TimedObject o = (ftTimedHashtable.TimedObject)e.getValue();
				return o.getObject();
			}
			throw new NoSuchElementException();
		}
	}

	/**
	 * Runtime Cache Statistics. Current stats are Hit/Miss Rate Clear and Remove Rate Has INotify Interface Objects, created date and last pruned date.
	 */
	private static final class RuntimeCacheStatsImpl implements Cloneable, RuntimeCacheStats {
		private long _hits;
		private long _misses;
		private long _clears;
		private long _removes;
		private boolean _hasNotify;
		private long _createdDate;
		private long _pastPrunedDate;
		private long _lastFlushedDate;

		RuntimeCacheStatsImpl(long createdDate) {
			_createdDate = createdDate;
		}

		synchronized void addHit() {
			_hits++;
		}

		synchronized void addMiss() {
			_misses++;
		}

		synchronized void addClear() {
			_clears++;
		}

		synchronized void addRemove() {
			_removes++;
		}

		synchronized void setHasINotifyObjects(boolean b) {
			_hasNotify = b;
		}

		synchronized void setLastPruned(long lastPruned) {
			_pastPrunedDate = lastPruned;
		}

		synchronized void setLastFlushed(long lastFlushed) {
			_lastFlushedDate = lastFlushed;
		}

		public synchronized long getHits() {
			return _hits;
		}

		public synchronized long getMisses() {
			return _misses;
		}

		public synchronized long getClearCount() {
			return _clears;
		}

		public synchronized long getRemoveCount() {
			return _removes;
		}

		public synchronized boolean hasINotifyObjects() {
			return _hasNotify;
		}

		public synchronized Date getCreatedDate() {
			return new Date(_createdDate);
		}

		public synchronized Date getLastPrunedDate() {
			return new Date(_pastPrunedDate);
		}

		public synchronized Date getLastFlushedDate() {
			return new Date(_lastFlushedDate);
		}

		/**
		 * All fields are primitives, so the shallow copy is an independent snapshot.
		 */
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	/**
	 * An extension of ftTimedHashtable that only gets and puts when TransactionalCacheHelper allows caching for this cache.
	 */
	private static class TransactionAwareWrapper extends ftTimedHashtable {

		protected TransactionAwareWrapper(String sKey, int capacity, long timeout, boolean idleTimeot, boolean removeIfEmpty) {
			super(sKey, capacity, timeout, idleTimeot, removeIfEmpty);
		}

		/**
		 * When caching is not allowed for this name, get returns null without touching the stats
		 * or idle count, and put stores nothing. The put overloads with an expiry date or pattern
		 * call _put directly and are not gated.
		 */
		public Object get(Object key) {
			return TransactionalCacheHelper.canCacheFor(getName()) ? super.get(key) : null;
		}

		public Object put(Object key, Object value) {
			return TransactionalCacheHelper.canCacheFor(getName()) ? super.put(key, value) : null;
		}
	}
}
