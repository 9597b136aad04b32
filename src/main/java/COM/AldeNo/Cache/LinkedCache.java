/*
 * Contract for a key/value cache whose entries carry expiration times and dependency strings.
 * Entries can be removed by key or by invalidating their dependencies, and can be searched by
 * dependencies, search keys or expiration time. An InvalidationMemory is attached through start,
 * and shutdown ends use.
 */
package COM.AldeNo.Cache;

import com.fatwire.cache.CacheRegionConfig;
import com.fatwire.cache.CacheStats;
import com.fatwire.cache.CacheableAccessFunction;
import com.fatwire.cache.InvalidationMemory;
import com.fatwire.cache.StalenessFilter;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * LinkedCache is an object cache with dependency based invalidation.
 * It works together with an InvalidationMemory.
 */
public interface LinkedCache {


	public void put(String key,Object value);
	public void put(String key,Object value,Date expirationTime);
	
	/**
	 * The varargs deps are the dependency strings that invalidateDependencies and getKeysByDeps
	 * match against.
	 */
	public void put(String key,Object value,String ... deps);
	public void put(String key,Object value,Date expirationTime,String ...deps);

	public Object get(String key);
	public Object	get(String key,CacheableAccessFunction retriever,StalenessFilter staleness);

	public void remove(String key);
	public void removeAll(List<String> keys);
	public void invalidateDependencies(List<String> deps);
	/**
	 * QueryOp chooses whether a key needs any or all of the given deps; firstResult offsets the
	 * result.
	 */
	public Set<String> getKeysByDeps(List<String> deps,QueryOp op,int firstResult);
	public int getCurrentDepGenCount();
	public void clear();
	
	public Set<String> keys(); 
	public Set<String> findKeys(String[] searchkeys,int op);
	
	public Set<String> findDependencies(String[] keys,int op);
	
	/**
	 * DateOp compares each entry's expiration time to time as BEFORE, AFTER or EQUAL, capped at
	 * maxresults.
	 */
	public Set<String> findKeysByExpirationTime(Date time,DateOp op,int maxresults);
	
	
	
    /* attach InvalidationMemory to the cache */
    public void start(InvalidationMemory memory,Properties prop);
    public void shutdown();
	public boolean isAvailable();
	
	public enum QueryOp {
		ANY,ALL;		
	}

	public enum DateOp {
		BEFORE,AFTER,EQUAL;		
	}
	public CacheStats getCacheStats();
	public CacheRegionConfig getConfig();

    public void addLinks(String cacheKey, String ... linkKeys);

	
}
