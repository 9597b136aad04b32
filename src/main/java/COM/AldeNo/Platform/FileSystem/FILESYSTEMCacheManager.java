/*
 * Coordinates cache clearing across processes through an IFTClusterSynchronizer state store. A
 * local clear or entry removal runs ftTimedHashtable.sync for each named cache and, when
 * signalling is requested, stores a flush command and a timestamp under a key derived from the
 * first cache name. syncCache reads that state back and, when it holds a flush command, clears the
 * listed caches using the stored time as the request id. Keys combine the ft.sync property with
 * the cache name, lowercased when cc.ignoreTblCase is yes or true, and are memoized in a static
 * map shared by all instances.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FILESYSTEMCacheManager
    implements IFTCacheManager
{
    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.sync");
    /**
     * When this property is empty, _syncKey returns null, so syncing and signalling both do
     * nothing.
     */
    private final String syncKey;
    private final boolean ignoreTblCase;

    private static final String flush = "flush";
    private static final String cache = "cache";
    private static final String date = "date";

    public FILESYSTEMCacheManager(IProperties props)
    {
        syncKey = props.GetProperty("ft.sync");
        ignoreTblCase = "yes".equals(props.GetProperty("cc.ignoreTblCase"))||"true".equals(props.GetProperty("cc.ignoreTblCase"));
    }

    public void syncCache(IFTClusterSynchronizer synchronizer, List lCaches)
    {
    	log.trace("Begin: FILESYSTEMCacheManager.syncCache");
        // Only the first cache name picks the key, so lCaches must be non-empty.
        String strCache = (String)lCaches.get(0);
        String key=_syncKey(strCache);
        if(log.isTraceEnabled()) 
            log.trace("Sync key: " + key);
        if(key==null)
            return;
        
        if(log.isDebugEnabled())
            log.debug("Checking for hash sync " + strCache); 
        try {
            if(log.isDebugEnabled()) 
                log.debug("Syncing with " + strCache + "(" + key + ")"); 
            FTValList ivl=synchronizer.getState(key,false,false,false);
            // no state stored for this key
            if(ivl==null) {
                if(log.isDebugEnabled()) 
                    log.debug(key + " produced NO object info for " + strCache);
                return;
            }
            
            String cmd  = ftUtil.safeString(ivl.getValString(cache));
            String dates = ivl.getValString(date);
            
            // Only the flush command triggers clearing; any other value is ignored.
            if(cmd.equals(flush)) {
                if(log.isDebugEnabled()) 
                    log.debug("Responding to cache change " + strCache + "(" + key + ") @" + (new Date()).toString() + " for " + ivl);
                // Whole caches are cleared, with the stored signal time as request id. A
                // non-numeric date throws here and reaches the catch block.
                _clearCache(synchronizer,lCaches,null,_getTime(dates),false);
            } 
        } catch (Exception ee) {
            log.error("Unexpected exception syncing cache (" + strCache + ")",ee);
            // On any failure the caches are cleared using the current time.
            _clearCache(synchronizer,lCaches,null,_getTime(null),false);
        }
    }
    

    public List removeCacheEntry(IFTClusterSynchronizer synchronizer,List lCaches,List lEntries,boolean bSignal)
    {
        // Local operations pass -1 as the request id.
        return _clearCache(synchronizer,lCaches,lEntries,-1,bSignal);
    }

    
    public void clearCache(IFTClusterSynchronizer synchronizer,List lCaches,boolean bSignal)
    {
        _clearCache(synchronizer,lCaches,null,-1,bSignal);
    }

    
    private List _clearCache(IFTClusterSynchronizer synchronizer,List lCaches,List lEntries,long request_id,boolean bSignal)
    {
        List clearedEntries = null;
        Iterator  iCache = lCaches.iterator();
        Iterator  iEntries = null;
        if(lEntries!=null){
            iEntries=lEntries.iterator();
            clearedEntries = new ArrayList();
        }
        String strCache   = null;
        long  signalTime = -1;

        // The signal time is taken before any clearing, so the stored time is never later than the
        // local clear.
        if(bSignal)
            signalTime=_getTime(null);
        
        // Caches and entries are paired by position and the loop stops at the shorter list: caches
        // [A,B] with entries [e1] process only A with e1.
        while(iCache.hasNext() && (iEntries==null || iEntries.hasNext())) {
            String hashname = (String)iCache.next();
            String entry = iEntries==null?null:(String)iEntries.next();
            
            if(strCache==null)
                strCache = hashname;
            // The value returned by sync is collected as the removed entry for that position.
            Object oldEntry = ftTimedHashtable.sync(hashname,entry,request_id);
            if(iEntries!=null)
                clearedEntries.add(oldEntry);            
        }
        if(bSignal) 
            _signal(synchronizer,strCache,signalTime);
        // Null when no entry list was given.
        return clearedEntries;
    }

    
    private void _signal(IFTClusterSynchronizer synchronizer,String strCache,long clearTime)
    {
        String key = _syncKey(strCache);
        if (!ftUtil.goodString(key))
            return;
        FTValList ivl=new FTValList();
        ivl.setValString(cache,flush);
        ivl.setValString(date,Long.toString(clearTime));
        if(synchronizer.setState(key,ivl,false,false,false)){
            if(log.isDebugEnabled())
                log.debug("Signaling " + strCache + "(" + key + ")" + " @" + (new Date(clearTime)).toString() + " reason:" + flush);
        } else {
            if(log.isDebugEnabled())
                log.debug("FAILED to signal " + strCache + "(" + key + ")" + " @" + (new Date(clearTime)).toString() + " reason:" + flush);
        }
    }
    
    private static final Map<String,String> s_SyncKeys = new HashMap<String,String>();
    private static final int MAXLN = 64;
    private String _syncKey(String strCache) 
    {
        String cSync;
        synchronized(s_SyncKeys){
            cSync=s_SyncKeys.get(strCache);
        }
        if(cSync==null) {
            // The lookup is repeated under the lock so that two threads missing together build the
            // key only once.
            synchronized(s_SyncKeys){
                cSync=s_SyncKeys.get(strCache);
                if(cSync==null){
                    if(!ftUtil.emptyString(syncKey)) {
                        String n = strCache;
                        if(ignoreTblCase)
                            n = strCache.toLowerCase();
                        String sValue = syncKey + n;
                        // Values longer than 64 characters are replaced by the absolute hash code
                        // written in base 36, which gives a short key.
                        if(sValue.length()>MAXLN)
                            cSync=Integer.toString(Math.abs(sValue.hashCode()),36); 
                        else 
                            cSync=sValue;
                    }
                    s_SyncKeys.put(strCache,cSync);
                }
            }
        }
        // Empty or null keys are reported as null.
        return ftUtil.goodString(cSync)?cSync:null;
    }
    
    private long _getTime(String date) 
    {
    	// A null date means now; otherwise the string must be milliseconds since the epoch.
    	return date==null?System.currentTimeMillis():Long.parseLong(date);
    }    
}
