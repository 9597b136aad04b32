/*
 * Starts the page cache with an invalidation memory backed by the recorded list, puts pages built
 * by PageCacheBeanFactory and reads them back. Invalidating a dependency drops pages that list it,
 * and a page with an expiry date is gone after that date. On get, a page built before a recorded
 * invalidation of its asset is gone.
 */
package COM.AldeNo.Cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cache.PageCache;
import com.fatwire.cache.PageCacheBeanFactory;
import com.fatwire.cache.ehcache.PageCacheProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The page cache as SysPageEh drives it: started with a PageCacheInvalidationMemory, pages built
 * by PageCacheBeanFactory with the page name among their dependencies.
 */
class PageCacheInvalidationTest {
	/** Invalidations recorded elsewhere (by another server, in the database table). */
	final List<InvalidationData> recorded = new ArrayList<InvalidationData>();
	/**
	 * JUnit builds a new instance per test method, so the constructor below starts the cache once
	 * for each test.
	 */
	final PageCache cache = PageCacheProvider.getCache();

	PageCacheInvalidationTest() {
		cache.start(new PageCacheInvalidationMemory(new InvalidationMemory() {
			public Iterable<InvalidationData> getInvalidationsSince(Date since) {
				return getInvalidationsSince(since.getTime());
			}

			public Iterable<InvalidationData> getInvalidationsSince(long time) {
				List<InvalidationData> ret = new ArrayList<InvalidationData>();
				for (InvalidationData d : recorded) {
					// Strictly later, so an invalidation stamped exactly at the given time is not
					// returned.
					if (d.getTime() > time) {
						ret.add(d);
					}
				}
				return ret;
			}
		}), null);
	}

	void addPage(String qry, long created, long expires, String... deps) {
		// An expires of 0 means no expiry date; the body is the UTF-8 bytes of a string with é, so
		// getBodyAsString must decode with the given charset to match.
		cache.put(qry, PageCacheBeanFactory.newBean(qry, "h", new Date(created), expires == 0 ? null : new Date(expires),
				"UTF-8", "body \u00e9".getBytes(StandardCharsets.UTF_8), Arrays.asList(deps)));
	}

	@Test
	void pageIsFoundUntilItsDependencyIsInvalidatedOrItExpires() throws Exception {
		long now = System.currentTimeMillis();
		addPage("pagename=A&x=1", now, 0, "_NODEP_", "A");
		addPage("pagename=B", now, now + 1000, "_NODEP_", "B");
		assertEquals("body \u00e9", cache.get("pagename=A&x=1").getBodyAsString());
		cache.invalidateDependencies(new InvalidationData(Arrays.asList("A"), now));
		assertNull(cache.get("pagename=A&x=1"));
		assertEquals("pagename=B", cache.get("pagename=B").getQuery());
		// 1.5 s outlasts the 1 s expiry set on page B.
		Thread.sleep(1500);
		assertNull(cache.get("pagename=B"));
	}

	@Test
	void pageBuiltBeforeARecordedInvalidationIsDropped() {
		long now = System.currentTimeMillis();
		addPage("pagename=C&cid=42", now - 2000, 0, "asset-42:Page_C");
		addPage("pagename=D", now, 0, "asset-42:Page_C");
		addPage("pagename=E", now - 2000, 0, "asset-7:Page_C");
		// Recorded 1 s ago for Page_C:42, this invalidation postdates C, built 2 s ago with
		// asset-42:Page_C, so C is dropped. D, built now, is kept, and so is E, whose dependency
		// is asset-7.
		recorded.add(new InvalidationData(Arrays.asList("Page_C:42"), now - 1000));
		assertNull(cache.get("pagename=C&cid=42"));
		assertEquals("pagename=D", cache.get("pagename=D").getQuery());
		assertEquals("pagename=E", cache.get("pagename=E").getQuery());
	}
}
