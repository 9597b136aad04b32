/*
 * Maps string keys to FTVAL values on top of HashMap, adding conversions to and from FTValList and
 * plain string maps, plus public factories for FTVAL's protected constructors. unmodifiableMap
 * builds a read-only copy whose mutators throw and whose collection views come from a separate
 * unmodifiable copy. EMPTY_MAP is one such empty instance, built once at class load. Both copies
 * are taken when the read-only map is created, so later changes to the source map do not show
 * through.
 */
package COM.AldeNo.Interfaces;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

public class FTValMap extends HashMap<String, FTVAL> {
	public static final FTValMap EMPTY_MAP;

	/**
	 * The anonymous subclass copies the source entries through the Map constructor, so get,
	 * containsKey and size read that copy, while every overridden mutator throws
	 * UnsupportedOperationException.
	 */
	public static FTValMap unmodifiableMap(final FTValMap toBeReadOnly) {
		return new FTValMap(toBeReadOnly){

			@Override
			public void clear() {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public FTVAL put(String key, FTVAL val) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public void putAll(@SuppressWarnings("rawtypes") Map all) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public FTVAL remove(Object key) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public FTVAL putIfAbsent(String key, FTVAL val) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public boolean remove(Object key, Object val) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public boolean replace(String key, FTVAL oldVal, FTVAL newVal) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public FTVAL replace(String key, FTVAL val) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public void replaceAll(BiFunction<? super String, ? super FTVAL, ? extends FTVAL> function) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public FTVAL computeIfAbsent(String key, Function<? super String, ? extends FTVAL> function) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public FTVAL computeIfPresent(String key, BiFunction<? super String, ? super FTVAL, ? extends FTVAL> function) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public FTVAL compute(String key, BiFunction<? super String, ? super FTVAL, ? extends FTVAL> function) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			@Override
			public FTVAL merge(String key, FTVAL val, BiFunction<? super FTVAL, ? super FTVAL, ? extends FTVAL> function) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

			// A read-only view of the same entries as the copy that get and size read; its entries refuse setValue too.
			private final Map<String, FTVAL> readOnly = Collections.unmodifiableMap(new HashMap<String, FTVAL>(toBeReadOnly));

			/** {@inheritDoc} */
			@Override
			public Set<java.util.Map.Entry<String, FTVAL>> entrySet() {
				return readOnly.entrySet();
			}

			/** {@inheritDoc} */
			@Override
			public Set<String> keySet() {
				return readOnly.keySet();
			}

			/** {@inheritDoc} */
			@Override
			public Collection<FTVAL> values() {
				return readOnly.values();
			}

			/** {@inheritDoc} */
			@Override
			public FTVAL setValString(final String key, final String val) {
				throw new UnsupportedOperationException("This instance is unmodifiable");
			}

		};
	}

	static {
		// Built in the static block as a single shared read-only empty map, so any attempt to add
		// to it throws.
		EMPTY_MAP = unmodifiableMap(new FTValMap());
	}

	public FTValMap() {
		super();
	}

	public FTValMap(int initialCapacity) {
		super(initialCapacity);
	}

	public FTValMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public FTValMap(Map<String, FTVAL> m) {
		super(m);
	}

	@SuppressWarnings("rawtypes")
	public static FTValMap newInstance(final Map map) {
		if (map instanceof FTValMap) {
			final FTValMap vm = (FTValMap) map;
			return new FTValMap(vm);
		} else if (map instanceof FTValList) {
			final FTValMap result = new FTValMap(map.size());
			final FTValList vl = (FTValList) map;
			for (Object o : vl.keySet()) {
				// Non-string keys are stored by their toString form, and the FTValList value is
				// then looked up with that same string key.
				final String key = o instanceof String ? (String) o : o.toString();
				result.put(key, vl.getVal(key));
			}
			return result;
		} else {
			final FTValMap result = new FTValMap(map.size());
			for (Object o : map.keySet()) {
				final String key = o instanceof String ? (String) o : o.toString();
				result.put(key, new FTVAL(map.get(o)));
			}
			return result;
		}
	}

	/**
	 * setVal goes through Hashtable.put, which rejects a null key or value; setVal catches that
	 * exception and returns -1, so such an entry is left out of the result.
	 */
	public FTValList toFTValList() {
		final FTValList result = new FTValList(this.size());
		for (String key : this.keySet())
			result.setVal(key, this.get(key));
		return result;
	}

	/**
	 * Values are converted by getString, so BLOB and UNKNOWN entries map to null, just as null
	 * values do.
	 */
	public Map<String, String> toStringMap() {
		final Map<String, String> result = new HashMap<String, String>(this.size());
		for (String key : this.keySet()) {
			final FTVAL val = this.get(key);
			result.put(key, val == null ? null : val.getString());
		}
		return result;
	}

	/**
	 * Returns the value previously stored under key, or null; a null val is still stored, as an
	 * LPSTR FTVAL with no data.
	 */
	public FTVAL setValString(final String key, final String val) {
		return this.put(key, new FTVAL(val));
	}

	public String getValString(final String key) {
		final FTVAL val = this.get(key);
		return val == null ? null : val.getString();
	}

	/**
	 * These factories give code outside this package access to FTVAL's protected constructors;
	 * each fixes the tag from the parameter type, e.g. a File gives a file-backed BLOB.
	 */
	public static FTVAL newFTVAL(final String s) {
		return new FTVAL(s);
	}

	public static FTVAL newFTVAL(final byte[] b) {
		return new FTVAL(b);
	}

	public static FTVAL newFTVAL(final Integer i) {
		return new FTVAL(i);
	}

	public static FTVAL newFTVAL(final Long l) {
		return new FTVAL(l);
	}

	public static FTVAL newFTVAL(final File f) {
		return new FTVAL(f);
	}
}
