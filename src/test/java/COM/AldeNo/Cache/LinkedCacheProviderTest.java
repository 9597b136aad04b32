/*
 * Checks LinkedCacheProvider regions. An entry put with a dependency name goes when that name is
 * invalidated, and the first region keeps only two keys after b, c and d are put. Entries are gone
 * after a 1.5 second wait. Removing a cache drops entries elsewhere that name it as a dependency,
 * and clear empties a region.
 */
package COM.AldeNo.Cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fatwire.cache.CacheRegionConfigImpl;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LinkedCacheProviderTest {

	@Test
	void regionKeepsEntriesUntilTheirDependencyIsInvalidatedOrTheyExpire() throws Exception {
		LinkedCache cache = LinkedCacheProvider.INSTANCE.createIfAbsent("test->timed",
				new CacheRegionConfigImpl(2, false, 1, 60), true);
		cache.put("a", "A", "dep");
		cache.put("b", "B");
		assertEquals("A", cache.get("a"));
		cache.invalidateDependencies(Arrays.asList("dep"));
		assertNull(cache.get("a"));
		assertEquals("B", cache.get("b"));
		cache.put("c", "C");
		cache.put("d", "D");
		assertEquals(2, cache.keys().size());
		// The wait outlasts the region's expiry, so even d, the most recently put entry, is gone.
		Thread.sleep(1500);
		assertNull(cache.get("d"));
	}

	@Test
	void clearAndRemovingALinkedCacheDropEntries() {
		LinkedCache users = LinkedCacheProvider.INSTANCE.createIfAbsent("test->users", new CacheRegionConfigImpl(10));
		LinkedCache table = LinkedCacheProvider.INSTANCE.createIfAbsent("test->table", new CacheRegionConfigImpl(10));
		users.put("u1", "U1", "test->table");
		users.put("u2", "U2");
		table.put("t", "T");
		LinkedCacheProvider.INSTANCE.removeCache("test->table");
		assertNull(users.get("u1"));
		assertEquals("U2", users.get("u2"));
		users.clear();
		assertNull(users.get("u2"));
	}
}
