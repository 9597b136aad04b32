/*
 * Stores values in one named region of a shared ObjectCache, wrapping each in a private Cacheable
 * that carries an optional expiry and a list of dependency names. Every put, and addLinks, adds
 * the region's own name to those dependencies, so clear can invalidate the whole region through
 * that single name. The put methods and the plain get do nothing while
 * TransactionalCacheHelper.canCacheFor refuses the region. In memory-efficient mode values are
 * held through soft references, and reads drop entries whose value comes back null.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Util.TransactionalCacheHelper;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheStats;
import com.fatwire.cache.Cacheable;
import com.fatwire.cache.CacheableAccessFunction;
import com.fatwire.cache.InvalidationData;
import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cache.ObjectCache;
import com.fatwire.cache.StalenessFilter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * {@link LinkedCache} backed by a region of an {@link ObjectCache}.
 * In memory-efficient mode the cached values are held through soft references.
 */
class LinkedCacheOverObjectCache implements LinkedCache {
	/**
	 * Region searched by findDependencies in place of this cache's own region.
	 */
	private static final String	_DEP	= "dependencyRepository";
	private String		name;
	private ObjectCache	objectCache;
	/**
	 * Read by getCacheble to choose between wrapping the value in a SoftReference and holding it
	 * directly.
	 */
	private boolean		memoryEficient;

	LinkedCacheOverObjectCache(String name, ObjectCache objectCache, boolean memoryEficient) {
		this.name = name;
		this.objectCache = objectCache;
		this.memoryEficient = memoryEficient;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Cache.LinkedCache#put(java.lang.String,
	 * java.lang.Object)
	 */
	public void put(String key, Object thing) {
		if (TransactionalCacheHelper.canCacheFor(name)) {
			// The only dependency is the region name itself, which clear relies on; no expiry is
			// passed, so 0 is stored.
			objectCache.put(name, key, getCacheble(thing, null,name));
		} 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Cache.LinkedCache#put(java.lang.String,
	 * java.lang.Object, java.util.Date)
	 */
	public void put(String key, Object value, Date expTime) {
		if (TransactionalCacheHelper.canCacheFor(name)) {
			// Depends only on the region name; a null expTime is stored as 0, meaning no expiry.
			objectCache.put(name, key, getCacheble(value, expTime,name));
		} 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Cache.LinkedCache#put(java.lang.String,
	 * java.lang.Object, String[])
	 */
	public void put(String key, Object value, String... linked) {
		if (TransactionalCacheHelper.canCacheFor(name)) {
			// A TreeSet drops duplicates and sorts, so with region "r" and linked "b", "a", "r"
			// the dependencies become ["a", "b", "r"].
			Set<String> linkedCaches = new TreeSet<String>();
			linkedCaches.add(name);
			if(null != linked){
				linkedCaches.addAll(Arrays.asList(linked));
			}
			objectCache.put(name, key, getCacheble(value, null, linkedCaches.toArray(new String[0])));
		} 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Cache.LinkedCache#put(java.lang.String,
	 * java.lang.Object, java.util.Date, String[])
	 */
	public void put(String key, Object value, Date expTime, String... linked) {
		if (TransactionalCacheHelper.canCacheFor(name)) {
			// Builds the dependencies as the put without expiry does, and keeps expTime on the
			// entry.
			Set<String> linkedCaches = new TreeSet<String>();
			linkedCaches.add(name);
			if(null != linked){
				linkedCaches.addAll(Arrays.asList(linked));
			}
			objectCache.put(name, key, getCacheble(value, expTime, linkedCaches.toArray(new String[0])));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.Cache.LinkedCache#get(java.lang.String)
	 */
	public Object get(String key) {
		// When caching is refused, returns null without touching the cache, the same as a miss.
		return TransactionalCacheHelper.canCacheFor(name)
				? _dataFromCacheable(objectCache.get(name, key), key)
				: null;		
	}
	
	/**
	 * Unwraps an entry; the cast holds for entries written by this class. In memory-efficient mode
	 * a null result removes the key, whether it comes from a missing key or a cleared soft
	 * reference, so an empty wrapper does not stay in the region.
	 */
	private Object _dataFromCacheable(Cacheable cacheable, String key){
		Object	ret =	null == cacheable
				? null
				: ((ObjectCacheable) cacheable).getObject();
		if( ret== null && memoryEficient){
			objectCache.remove(name, key);
		}
		return ret;
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Cache.LinkedCache#get(java.lang.String,
	 * CacheableAccessFunction, StalenessFilter)
	 */
	public Object get(String key, CacheableAccessFunction store, StalenessFilter stalenessFilter) {
		// Passes store and stalenessFilter through to the ObjectCache, then unwraps the result as
		// get(key) does.
		return _dataFromCacheable(objectCache.get(name, key, store, stalenessFilter), key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.Cache.LinkedCache#remove(java.lang.String)
	 */
	public void remove(String key) {
		objectCache.remove(name, key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * COM.AldeNo.Cache.LinkedCache#removeAll(java.util.List)
	 */
	public void removeAll(List<String> keys) {
		objectCache.removeAll(name, keys);		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.Cache.LinkedCache#invalidateDependencies(java.util.List)
	 */
	public void invalidateDependencies(List<String> names) {
		// Stamps the invalidation with the current time.
		objectCache.invalidateDependencies(new InvalidationData(names,Calendar.getInstance().getTime()) );
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#getKeysByDeps(java.util.List, COM.AldeNo.Cache.LinkedCache.QueryOp, int)
	 */
	public Set<String> getKeysByDeps(List<String> deps, LinkedCache.QueryOp op, int max) {
		// ALL maps to ALL; any other op maps to ANY.
		ObjectCache.QueryOp objCcaheOp = op == LinkedCache.QueryOp.ALL ? ObjectCache.QueryOp.ALL : ObjectCache.QueryOp.ANY;
		return objectCache.getKeysByDeps(name, deps, objCcaheOp, max);

	}

	public int getCurrentDepGenCount() {
		
		return objectCache.getCurrentDepGenCount();
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.Cache.LinkedCache#clear()
	 */
	public void clear() {
		// Invalidates the dependency equal to the region name, which each entry written by this
		// class carries.
		objectCache.invalidateDependencies(new InvalidationData(Collections.singletonList(name),System.currentTimeMillis()));
		
	}

	/* (non-Javadoc)
	 * @see com.fatwire.cache.Region#keys()
	 */
	public Set<String> keys() {
		return objectCache.keys(name);
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#findKeys(java.lang.String[], int)
	 */
	public Set<String> findKeys(String[] targets, int max) {
		// Searches this region's entries for the target dependencies.
		return objectCache.findDependencies(name, targets,max);
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#findDependencies(java.lang.String[], int)
	 */
	public Set<String> findDependencies(String[] targets, int max) {
		return objectCache.findDependencies(_DEP, targets,max);
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#findKeysByExpirationTime(java.util.Date, COM.AldeNo.Cache.LinkedCache.DateOp, int)
	 */
	public Set<String> findKeysByExpirationTime(Date etime, LinkedCache.DateOp op,int max) {
		// AFTER and BEFORE map directly; any other op maps to EQUAL.
		com.fatwire.cache.ObjectCache.DateOp dateOp = op == LinkedCache.DateOp.AFTER ? ObjectCache.DateOp.AFTER : op == LinkedCache.DateOp.BEFORE ? ObjectCache.DateOp.BEFORE : ObjectCache.DateOp.EQUAL;  
		return objectCache.findKeysByExpirationTime(name, etime, dateOp, max);
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#start(com.fatwire.cache.InvalidationMemory, java.util.Properties)
	 */
	public void start(InvalidationMemory invalMem, Properties props) {
		objectCache.start(invalMem, props);
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#shutdown()
	 */
	public void shutdown() {
		objectCache.shutdown();
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#isAvailable()
	 */
	public boolean isAvailable() {
		return objectCache.isAvailable();
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#getCacheStats()
	 */
	public CacheStats getCacheStats() {
		return objectCache.getCacheStatistics(name);
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Cache.LinkedCache#getConfig()
	 */
	public CacheRegionConfig getConfig() {
		return objectCache.getConfig(name);
	}
	
	private static interface ObjectCacheable extends Cacheable{
		Object getObject();
	}
	
	/**
	 * The constructor used decides whether the value sits in ref or in obj, and getObject reads
	 * ref whenever it is non-null.
	 */
	private static class ObjectCacheableImpl implements ObjectCacheable{
		private	SoftReference		ref;
		private	Object		obj;
		private	long		expTime;
		private	long		createdTime;
		List<String>		deps;
		ObjectCacheableImpl(SoftReference sref, long expTime,String... depList){
			this.ref	=	sref;
			this.expTime	=	expTime;
			deps	=new ArrayList<String>();
			if (null != depList) {
				deps.addAll(Arrays.asList(depList));
			}			
			// Created time is the moment of wrapping, so each put or addLinks resets it.
			this.createdTime	=	System.currentTimeMillis();
		}
		ObjectCacheableImpl(Object data, long expTime, String... depList){
			this.obj	=	data;
			this.expTime = expTime;
			deps			=	new ArrayList<String>();
			if (null != depList) {
				deps.addAll(Arrays.asList(depList));
			}			
			this.createdTime	=	System.currentTimeMillis();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * COM.AldeNo.Cache.LinkedCacheOverObjectCache.ObjectCacheable
		 * #getObject()
		 */
		public Object getObject() {
			// With a soft reference, returns null once the referent has been collected.
			return null == ref ? obj :ref.get();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.fatwire.cache.Cacheable#getExpireTime()
		 */
		public Date getExpireTime() {
			// 0 marks "no expiry" and is returned as null.
			return 0 == expTime ? null : new Date(expTime);
		}

		public Date getCreatedTime() {
			return new Date(createdTime);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.fatwire.cache.Cacheable#getDeps()
		 */
		public List<String> getDeps() {
			return deps;
		}
	}
	
	/**
	 * A null expTime becomes 0, which getExpireTime reads back as no expiry.
	 */
	private Cacheable getCacheble(Object data, Date expTime, String... depList){
		long	exTime = 0;
		if (null != expTime) {
			exTime = expTime.getTime();			
		}
		return memoryEficient ? new ObjectCacheableImpl(new SoftReference(data), exTime,depList) : new ObjectCacheableImpl(data, exTime,depList); 
	}

	/**
	 * Replaces the dependency list of an entry with the region name plus linked; dependencies from
	 * the earlier put are not kept. Value and expiry are copied from the current entry, so an
	 * entry under key must already exist, and the new wrapper gets a fresh created time.
	 */
	public void addLinks(String key,String... linked) {
		ObjectCacheable c	=	(ObjectCacheable) objectCache.get(name, key);
		Set<String> linkedCaches = new TreeSet<String>();
		linkedCaches.add(name);
		if(null != linked){
			linkedCaches.addAll(Arrays.asList(linked));
		}
		objectCache.put(name, key, getCacheble(c.getObject(), c.getExpireTime(),linkedCaches.toArray(new String[0])));
		
	}



}
