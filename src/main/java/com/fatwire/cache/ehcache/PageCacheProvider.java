package com.fatwire.cache.ehcache;

import com.fatwire.cache.CacheRegionConfigImpl;
import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cache.ObjectCache;
import com.fatwire.cache.PageCache;
import com.fatwire.cache.PageCacheBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Gives the page cache of the JVM: one region of the object cache "page-cache". The region has
 * no size or time limit of its own; a page expires at its own expire time.
 */
public final class PageCacheProvider {

	private static final String PAGES = "pages";
	private static final PageCache cache = new Pages(CacheProvider.getCache("page-cache"));

	private PageCacheProvider() {
	}

	public static PageCache getCache() {
		return cache;
	}

	private static final class Pages implements PageCache {
		private final ObjectCache oc;

		Pages(ObjectCache oc) {
			this.oc = oc;
		}

		/**
		 * Each start replaces the invalidation memory; the pages already cached are kept.
		 */
		public void start(InvalidationMemory memory, Properties props) {
			oc.start(memory, props);
			oc.addRegion(PAGES, new CacheRegionConfigImpl(0));
		}

		public PageCacheBean get(String key) {
			return (PageCacheBean) oc.get(PAGES, key);
		}

		public void put(String key, PageCacheBean page) {
			oc.put(PAGES, key, page);
		}

		public void invalidateDependencies(InvalidationData data) {
			oc.invalidateDependencies(data);
		}

		public Set<String> keys() {
			return oc.keys(PAGES);
		}

		public Set<String> findKeysByExpirationTime(Date time, DateOp op, int max) {
			return oc.findKeysByExpirationTime(PAGES, time, ObjectCache.DateOp.valueOf(op.name()), max);
		}

		public void removeAll(List<String> keys) {
			oc.removeAll(PAGES, keys);
		}

		public void clear() {
			oc.removeAll(PAGES, new ArrayList<String>(oc.keys(PAGES)));
		}
	}
}
