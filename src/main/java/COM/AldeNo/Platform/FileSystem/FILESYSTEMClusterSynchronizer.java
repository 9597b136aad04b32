/*
 * Provides the cluster state store over the sync directory named by the platform. Each get, set
 * and remove is handed to a stateObject looked up by name, with this synchronizer as its owner,
 * and the lock flags are passed through. Each call is logged at debug level.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Platform.IFTClusterSynchronizer;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FILESYSTEMClusterSynchronizer
    implements IFTClusterSynchronizer
{
    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.sync");
    protected String m_strSyncDir;
    Hashtable  objects;

    public FILESYSTEMClusterSynchronizer(ClusterSynchronizePlatform platform)
    {
      m_strSyncDir = platform.getSyncDir();
      objects      = new Hashtable(50);
    }
        
    public FTValList getState(String name,boolean doLock,boolean bLock,boolean bWait)
    {
        if(log.isDebugEnabled())
            log.debug("Trying to get state " + name );
        
        stateObject od = stateObject.getObject(this,name);
        // The two lock flags go to fetch; a null result means no state is stored under the name.
        FTValList vl = od.fetch(doLock,bLock);
        if(log.isDebugEnabled()) {
            if(vl!=null)
                log.debug("State found for " + name);
            else
                log.debug("State not found for " + name);
        }
        return vl;
    }
    
    
    public boolean setState(String oname,FTValList sstate,boolean doLock,boolean bLock,boolean bWait)
    {
        if(log.isDebugEnabled()) 
            log.debug("Trying to set state " + oname );
        // The start time is read only when info logging is on; any set that takes longer than 500
        // ms is logged as a warning.
        long startTime = log.isInfoEnabled()?System.currentTimeMillis():0;
        stateObject od = stateObject.getObject(this,oname);
        boolean bRes=od.put(sstate,doLock,bLock);
        if(log.isInfoEnabled()) {
            long delta = System.currentTimeMillis() - startTime;
            if(delta > 500)
                log.warn("Setting state for " + oname + " took " + delta + " ms !!!");
        }
        if(log.isDebugEnabled()) 
            log.debug("Set state " + oname + " success:" + bRes );
        return bRes;
    }

    
    public boolean removeState(String name,boolean doLock,boolean bLock)
    {
        if(log.isDebugEnabled()) 
            log.debug("Trying to destroy state " + name );
        // Removal goes through a static stateObject call rather than a looked-up instance.
        boolean bRes=stateObject.remove(this,name,doLock,bLock);
        if(log.isDebugEnabled())
            if( bRes) 
                log.debug("Destroyed state " + name);
            else 
                log.debug("Failed to destroy state " + name);
        return bRes;
    }
}
