package COM.AldeNo.Platform;

import COM.AldeNo.Common.RequestCaching.FTCachedResponse;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;

import java.util.List;

/**
 * Wrappers through which other classes reach the request cache functionality,
 * so they need not be concerned about which cache implementation is actually
 * being used.
 */
public interface IFTRequestCacher {

    /**
     * PlatformFactory.getRequestCacher creates implementations per cache name, and returns null
     * when the platform offers no cacher.
     */
    public boolean SetCacheCriteria(ftAppLogic cs, String model, int min_code,
            int max_code);

    public boolean ServeFromCache(ftAppLogic cs, FTValList vlArgs,
            List lstCGIVars, List l);

    public void DeleteCache(ftAppLogic cs);

    public void AddToCache(ftAppLogic cs, FTValList arguments,
            FTCachedResponse crOut);

    public void RemoveFromCache(ftAppLogic cs, FTValList vlArgs);

    public void ClearCache(ftAppLogic cs);

    public void ErrorHandler(ftAppLogic cs);

    /**
     * Returns the cached response itself, whereas ServeFromCache reports only a boolean.
     */
    public FTCachedResponse getFromCache(ftAppLogic cs, FTValList ValList);

}
