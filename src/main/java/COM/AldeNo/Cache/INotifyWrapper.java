/*
 * Adds INotify callbacks to a LinkedCacheOverObjectCache: each get that returns an INotify value
 * calls fetched() on it, and remove, removeAll and clear call release() on INotify values before
 * the entries are dropped.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Interfaces.INotify;

import com.fatwire.cache.CacheableAccessFunction;
import com.fatwire.cache.ObjectCache;
import com.fatwire.cache.StalenessFilter;

import java.util.List;

final class INotifyWrapper extends LinkedCacheOverObjectCache {

	INotifyWrapper(String name,ObjectCache cache,boolean localOnly){
		super(name,cache,localOnly);	
	}
	
	public Object get(String key){
		Object ret = super.get(key);
	    if(ret instanceof INotify)
	    	((INotify)ret).fetched();
		return ret;
	}
	
	public Object get(String key, CacheableAccessFunction store, StalenessFilter stalenessFilter) {
		Object ret = super.get(key, store, stalenessFilter);
	    if(ret instanceof INotify)
	    	((INotify)ret).fetched();
		return ret;
	}
	
    public void clear() {
    	// Values are read through super.get, so clearing does not trigger fetched() on them.
    	for(String key : super.keys()) {
        	Object o = super.get(key);
        	if(o instanceof INotify) {
        		((INotify)o).release();
        	}
    	}
    	super.clear();
    }

    public void remove(String key) {
    	// For a missing key the value is null, instanceof is false, and only super.remove runs.
    	Object o = super.get(key);
    	if(o instanceof INotify) {
    		((INotify)o).release();
    	}    	
    	super.remove(key);
    }
    
    public void removeAll(List<String> keylist) {
    	for (String key : keylist) {
    		Object o = super.get(key);
        	if(o instanceof INotify) {
        		((INotify)o).release();
        	}    		
    	}
    	super.removeAll(keylist);
    }

}
