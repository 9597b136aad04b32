package com.fatwire.cache.ehcache;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheStats;
import com.fatwire.cache.Cacheable;
import com.fatwire.cache.CacheableAccessFunction;
import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cache.ObjectCache;
import com.fatwire.cache.StalenessFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Statistics;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

/**
 * {@link ObjectCache} whose regions are the caches of one Ehcache CacheManager: Ehcache holds the
 * entries and enforces the size bound and the expiry times. Dependencies are checked here: an
 * invalidation drops the matching entries of every region, and a read drops an entry when the
 * invalidation memory tells that one of its dependencies changed after the entry was built.
 * Operations on a region that was not added find nothing and store nothing.
 */
final class EhObjectCache implements ObjectCache {
	private final CacheManager manager;
	private final Map<String, CacheRegionConfig> configs = new ConcurrentHashMap<String, CacheRegionConfig>();
	private final AtomicInteger depGenCount = new AtomicInteger();
	private volatile InvalidationMemory memory;
	private volatile boolean available;

	EhObjectCache(String name) {
		Configuration conf = new Configuration().name(name);
		conf.setUpdateCheck(false);
		manager = new CacheManager(conf);
	}

	/**
	 * A start keeps the entries already cached; props are not read.
	 */
	public void start(InvalidationMemory memory, Properties props) {
		this.memory = memory;
		available = true;
	}

	public void shutdown() {
		available = false;
		manager.removalAll();
		configs.clear();
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * A region that exists already keeps its config.
	 */
	public synchronized void addRegion(String region, CacheRegionConfig config) {
		if (!manager.cacheExists(region)) {
			manager.addCache(new Cache(new CacheConfiguration(region, config.getMaxElements())
					.eternal(config.isEternal()).timeToLiveSeconds(config.getTimeToLive())
					.timeToIdleSeconds(config.getTimeToIdle()).overflowToDisk(config.isOverflowToDisk())
					.diskPersistent(config.isDiskPersistent())
					.diskExpiryThreadIntervalSeconds(config.getDiskExpiryThreadInterval())));
			configs.put(region, config);
		}
	}

	public synchronized void removeRegion(String region) {
		manager.removeCache(region);
		configs.remove(region);
	}

	public CacheRegionConfig getConfig(String region) {
		return configs.get(region);
	}

	public CacheStats getCacheStatistics(String region) {
		Ehcache cache = manager.getEhcache(region);
		if (null == cache) {
			return null;
		}
		final Statistics stats = cache.getStatistics();
		return new CacheStats() {
			public String toString() {
				return stats.toString();
			}
		};
	}

	/**
	 * An entry with an expire time lives until then (to the second above), or less when the
	 * region's time to live is shorter; one already expired is not stored.
	 */
	public void put(String region, String key, Cacheable value) {
		Ehcache cache = manager.getEhcache(region);
		if (null == cache) {
			return;
		}
		Element element = new Element(key, value);
		Date expires = value.getExpireTime();
		if (null != expires) {
			long left = expires.getTime() - System.currentTimeMillis();
			if (left <= 0) {
				cache.remove(key);
				return;
			}
			CacheConfiguration conf = cache.getCacheConfiguration();
			long ttl = (left + 999) / 1000;
			if (!conf.isEternal() && conf.getTimeToLiveSeconds() > 0) {
				ttl = Math.min(ttl, conf.getTimeToLiveSeconds());
			}
			element.setTimeToLive((int) Math.min(ttl, Integer.MAX_VALUE));
			element.setTimeToIdle(conf.isEternal() ? 0 : (int) conf.getTimeToIdleSeconds());
		}
		cache.put(element);
	}

	public Cacheable get(String region, String key) {
		Ehcache cache = manager.getEhcache(region);
		Element element = null == cache ? null : cache.get(key);
		if (null == element) {
			return null;
		}
		Cacheable ret = (Cacheable) element.getObjectValue();
		if (_invalidatedSinceBuilt(ret)) {
			cache.remove(key);
			ret = null;
		}
		return ret;
	}

	private boolean _invalidatedSinceBuilt(Cacheable c) {
		InvalidationMemory mem = memory;
		if (null != mem) {
			for (InvalidationData data : mem.getInvalidationsSince(c.getCreatedTime())) {
				if (!Collections.disjoint(data.getDeps(), c.getDeps())) {
					return true;
				}
			}
		}
		return false;
	}

	public Cacheable get(String region, String key, CacheableAccessFunction retriever, StalenessFilter staleness) {
		Cacheable ret = get(region, key);
		if (null == ret || (null != staleness && staleness.isStale(ret))) {
			ret = retriever.retrieve(key);
			if (null != ret) {
				put(region, key, ret);
			}
		}
		return ret;
	}

	public void remove(String region, String key) {
		Ehcache cache = manager.getEhcache(region);
		if (null != cache) {
			cache.remove(key);
		}
	}

	public void removeAll(String region, List<String> keys) {
		Ehcache cache = manager.getEhcache(region);
		if (null != cache) {
			cache.removeAll(keys);
		}
	}

	public void invalidateDependencies(InvalidationData data) {
		depGenCount.incrementAndGet();
		for (String region : manager.getCacheNames()) {
			Ehcache cache = manager.getEhcache(region);
			if (null != cache) {
				cache.removeAll(getKeysByDeps(region, data.getDeps(), QueryOp.ANY, 0));
			}
		}
	}

	public Set<String> getKeysByDeps(String region, final List<String> deps, QueryOp op, int max) {
		return _select(region, op == QueryOp.ALL ? (c -> c.getDeps().containsAll(deps))
				: (c -> !Collections.disjoint(c.getDeps(), deps)), max);
	}

	public Set<String> findDependencies(String region, String[] targets, int max) {
		return getKeysByDeps(region, Arrays.asList(targets), QueryOp.ANY, max);
	}

	/**
	 * Entries without an expire time are never found.
	 */
	public Set<String> findKeysByExpirationTime(String region, final Date time, final DateOp op, int max) {
		return _select(region, c -> {
			if (null == c.getExpireTime()) {
				return false;
			}
			int cmp = Long.compare(c.getExpireTime().getTime(), time.getTime());
			return op == DateOp.BEFORE ? cmp < 0 : op == DateOp.AFTER ? cmp > 0 : cmp == 0;
		}, max);
	}

	/**
	 * The keys of the live entries of region that pass test, at most max of them (0 or less: all).
	 */
	private Set<String> _select(String region, Predicate<Cacheable> test, int max) {
		Set<String> ret = new HashSet<String>();
		Ehcache cache = manager.getEhcache(region);
		if (null != cache) {
			for (Object key : cache.getKeys()) {
				Element element = cache.getQuiet(key);
				if (null != element && test.test((Cacheable) element.getObjectValue())) {
					ret.add((String) key);
					if (ret.size() == max) {
						break;
					}
				}
			}
		}
		return ret;
	}

	public int getCurrentDepGenCount() {
		return depGenCount.get();
	}

	public Set<String> keys(String region) {
		return _select(region, c -> true, 0);
	}
}
