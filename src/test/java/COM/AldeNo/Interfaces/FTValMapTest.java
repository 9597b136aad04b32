/*
 * Checks that both read-only forms of FTValMap, the shared EMPTY_MAP and the wrapper returned by
 * unmodifiableMap, throw UnsupportedOperationException from the default Map update methods while
 * reads still work, and that the wrapper's views agree with its size.
 */
package COM.AldeNo.Interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class FTValMapTest {

	@Test
	void unmodifiableMapRefusesEveryChange() {
		FTVAL val = new FTVAL("v");
		// putIfAbsent, merge and compute are Map default methods, so they must be refused as well
		// as put.
		assertThrows(UnsupportedOperationException.class, () -> FTValMap.EMPTY_MAP.putIfAbsent("a", val));
		assertThrows(UnsupportedOperationException.class, () -> FTValMap.EMPTY_MAP.merge("a", val, (o, n) -> n));
		assertThrows(UnsupportedOperationException.class, () -> FTValMap.EMPTY_MAP.compute("a", (k, o) -> val));
		assertTrue(FTValMap.EMPTY_MAP.isEmpty());
		FTValMap map = new FTValMap();
		map.setValString("a", "v");
		FTValMap readOnly = FTValMap.unmodifiableMap(map);
		assertThrows(UnsupportedOperationException.class, () -> readOnly.replace("a", val));
		// remove with the current value would succeed on a writable map, so only an explicit
		// refusal makes it throw here.
		assertThrows(UnsupportedOperationException.class, () -> readOnly.remove("a", readOnly.get("a")));
		assertEquals("v", readOnly.getValString("a"));
	}

	@Test
	void unmodifiableMapViewsShowWhatGetAndSizeShow() {
		FTValMap map = new FTValMap();
		map.setValString("a", "v");
		FTValMap readOnly = FTValMap.unmodifiableMap(map);
		// Added to the source after wrapping; the test expects the wrapper's keySet to still hold
		// only "a".
		map.setValString("b", "w");
		assertEquals(Set.of("a"), readOnly.keySet());
		assertEquals(readOnly.size(), readOnly.entrySet().size());
	}
}
