/*
 * Serves and flushes cached responses for an application that also acts as a request generator. A
 * static map, filled lazily by get, holds one manager per application alias plus cache key. Each
 * manager copies the cache settings once, in its constructor, and handleRequest reapplies them on
 * every request before dispatching to flush or serve. serve answers from the cacher when it can.
 * On a miss it runs a GenerateResponse through the shared static KeyThrottle under the query key,
 * and that worker checks the cache again before generating and storing a response. Each path sets
 * the application's cache status, and failures come out as RequestCacheError.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Common.RequestCaching.FTCachedResponse;
import COM.AldeNo.Common.RequestCaching.FTRequestCacheCommand;
import COM.AldeNo.Common.RequestCaching.IFTRequestGenerator;
import COM.AldeNo.Errors.RequestCacheError;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Util.ftCacheStatus;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.util.KeyThrottle;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FTRequestCacheManager
{			
	//logger
    private final Log log = LogFactory.getLog("com.fatwire.logging.cs.blobserver");

	//one manager per application alias and cache key
	private static Map<String, FTRequestCacheManager> requestHash = new HashMap<String, FTRequestCacheManager>(4);
	
	/**
	 * Static, so every manager uses this one throttle object and the same qryKey from different
	 * applications reaches the same key.
	 */
	private static KeyThrottle _throttle = new KeyThrottle();
	
	protected static synchronized 
	FTRequestCacheManager get(ftAppLogic app, String key)
	{
		// The class lock covers both lookup and insert, so concurrent callers with one key get one
		// manager, built from the first caller's app. The key is the alias joined to the caller's
		// key, e.g. alias "news" and key "q1" give "newsq1". Entries are never removed here.
		key = app.alias() + key;
		FTRequestCacheManager cm = requestHash.get(key);
		if (cm == null)
		{
			cm = new FTRequestCacheManager(app);
			requestHash.put(key, cm);
		}
		return cm;
	}
	
	//copy of properties for this cache.
	boolean m_bSecurity = false;
    int m_nCacheTimeout;
    int m_nCacheSize;
    String m_strCacheCriteria;

	
	/**
	 * Casts app to IFTRequestGenerator, so an app that does not implement it fails here. If init
	 * returns false the fields keep their defaults: security off, size 0, timeout 0, null
	 * criteria. With size 0, serve never uses the cache.
	 */
	FTRequestCacheManager(ftAppLogic app)
	{
		IFTRequestGenerator reqGen = (IFTRequestGenerator)app;
		if (app.init())
		{
			reqGen.loadProperties();
			m_bSecurity = reqGen.useSecurity();
		    m_nCacheSize = reqGen.getCacheSize();
		    m_nCacheTimeout =reqGen.getCacheTimeout();
		    m_strCacheCriteria = reqGen.getCacheCriteria();			
		}
	}
	
	/**
	 * Returns what serve returns: 1 only after a cache miss was filled and sent. Flush, a cache
	 * hit and an uncached response all give 0. error only supplies the exceptions that are thrown.
	 */
	int handleRequest(ftAppLogic app, 
			RequestCacheError error) throws RequestCacheError
	{
		int iRes = 0;
		IFTRequestGenerator reqGen = (IFTRequestGenerator)app;
		IFTRequestCacher reqCacher = null;
		try
		{
			// init and loadProperties run on every request, yet size, timeout, criteria and the
			// security flag still come from the constructor's copy.
			if (!app.init())
				throw error.INIT();
			reqGen.loadProperties();
			reqCacher = reqGen.getRequestCacher();
			reqGen.requestInit();

			if (log.isDebugEnabled())
					app.logInput();
	
			FTRequestCacheCommand rcCommand = reqGen.getRequestCacheCommand();		
		
			//go ahead and set cache criteria for each request
		    if (m_bSecurity)
		    {
		        // With security on, the app's cache is deleted on every request and criteria are
		        // never set. In the other branch a false from SetCacheCriteria is only logged and
		        // the request goes on.
		        reqCacher.DeleteCache(app);
		        log.debug(app.alias() + " not caching. Security enabled.");
		    }
		    else if (!reqCacher.SetCacheCriteria(app,
		                                                      m_strCacheCriteria,
		                                                      m_nCacheSize,
		                                                      m_nCacheTimeout))
		    	//failed to set cache critera!
		        log.debug("Failed to set cache criteria for "+app.alias());		        	           	        	               			

			String qryKey = reqGen.getCriteriaKey();
			FTValList qryList = reqGen.getCriteria();
				
			// A flush reports success through the status line and wrapper page whenever flush
			// returns, including when qryList is null without flush-all and nothing was removed. A
			// command that is neither flush nor serve raises INIT_COMMAND.
			if (rcCommand.isFlush())
			{
				app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
				flush(app, error, rcCommand, qryKey, qryList);
				String strCmd = rcCommand.getCommandString();
				ftStatusCode estatus = new ftStatusCode();
			    estatus.setCommand(strCmd);
			    estatus.setReason(strCmd);
			    estatus.setResult(true);
			    app.addToResults(estatus.getString()+"\n");
			    app.dump(app.alias()+" flush succeeded.");
			    app.wrapperPage ( "formbase.html" );
			}
			else if (rcCommand.isServe())
				iRes = serve(app, error, qryKey, qryList);
			else
				throw error.INIT_COMMAND();
		} catch (RequestCacheError rqce) {
			// RequestCacheError, including those raised by flush and serve, is rethrown unchanged;
			// any other exception is wrapped by error.EXCEPTION. Both paths mark the request not
			// cached.
			app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
			throw rqce;
		} catch (Exception e) {
			app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
			throw error.EXCEPTION(e);
		} finally {
	        // ErrorHandler runs whenever iRes is still 0 and a cacher was obtained, which covers
	        // successful flushes and cache hits as well as failures. requestExit runs on every
	        // exit, even when init failed.
	        if (iRes == 0 && reqCacher != null)
	            reqCacher.ErrorHandler(app);
	        reqGen.requestExit();
		}
		return iRes;
	}

    /**
     * Login is checked first, then serve privileges; either failure sets not cached and throws
     * SECURITY_SERVE. Returns 1 after a miss was filled and sent, 0 after a hit or when caching is
     * off.
     */
    int serve(ftAppLogic app, 
			RequestCacheError error, 
			String qryKey,
			FTValList qryList) throws RequestCacheError
    {
	    IFTRequestGenerator reqGen = (IFTRequestGenerator)app;
	    IFTRequestCacher reqCacher = reqGen.getRequestCacher();
	    //test for read privs.
	    try {
	    	app.checkLogin();
	    } catch (Exception e) {
			app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
	    	throw error.SECURITY_SERVE();
	    }

	    //now see if we have read privs
	    if (!reqGen.hasServePrivs())
	    {
			app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
	        throw error.SECURITY_SERVE();
	    }
	    //ask the cacher if we have the page in cache
	       
		boolean bCache = (m_nCacheSize > 0 && reqGen.useCache());
	    // Caching needs both a positive copied cache size and the generator's per-request
	    // useCache. On a hit, ServeFromCache writes the response itself using the generator's
	    // header names and values.
	    if (bCache)
	    {
	        if (reqCacher.ServeFromCache(app, qryList,
	                                                  reqGen.getHeaderNames(),
	                                                  reqGen.getHeaderValues()))
	        {
	    		app.setCacheStatus(ftCacheStatus.STATUS_CACHED);
	            return 0;
	        }
	        	
	        // A fresh worker for each miss. Its result is read only after execute returns and
	        // stays null unless doWork ran.
	        GenerateResponse throttleOp = new GenerateResponse(app, reqGen, reqCacher, qryList);

	        try
	        {
	            _throttle.execute(qryKey, throttleOp);
	        } catch (Exception e) {
	            // Errors from the throttle or from doWork are wrapped here; handleRequest's catch
	            // then marks the request not cached.
	            throw error.EXCEPTION(e);
	        }
	        
			app.setCacheStatus(ftCacheStatus.STATUS_CACHED);
	        throttleOp.getCachedResponse().respond(app.iRequestObject);
	            
	    }
	    else
	    {
			app.setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
	        // The false argument goes to generateResponse, and the cacher is never given this
	        // response.
	        reqGen.generateResponse(app.iRequestObject, false);
	        log.debug(app.alias() + " generated response for " + qryKey +
	                  ". Response will not be cached");      
	    }
	    return bCache ? 1 : 0;
    }
	  
    /**
     * Carries one miss from serve into the throttle and holds the response that doWork finds or
     * builds until serve sends it.
     */
    private static class GenerateResponse
    implements KeyThrottle.Function
    {
        private COM.AldeNo.Common.ftAppLogic _app;
        private IFTRequestGenerator _reqGenerator;
        private IFTRequestCacher _reqCacher;
        private COM.AldeNo.Interfaces.FTValList _criteria;
        private FTCachedResponse _cachedResponse;

        
        public void doWork() throws Exception
        {
            // Looks in the cache again first, so a response stored between serve's miss and this
            // call is reused rather than regenerated and added twice.
            _cachedResponse = _reqCacher.getFromCache(_app, _criteria);
            if (null == _cachedResponse)
            {
                _cachedResponse = _reqGenerator.generateResponseInMemory();
                _reqCacher.AddToCache(_app, _criteria, _cachedResponse );
            }
        }

        GenerateResponse(ftAppLogic app,
                         IFTRequestGenerator reqGenerator,
                         IFTRequestCacher reqCacher,
                         COM.AldeNo.Interfaces.FTValList criteria)
        {
            this._app = app;
            this._reqGenerator = reqGenerator;
            this._reqCacher = reqCacher;
            this._criteria = criteria;
        }

        FTCachedResponse getCachedResponse()
        {
            return _cachedResponse;
        }
    }

	/**
	 * Checks login, then flush privileges, and either failure throws SECURITY_FLUSH. It then
	 * clears the app's whole cache, or removes only the entry matching qryList, the same list
	 * serve looks up.
	 */
	void flush(ftAppLogic app, 
			RequestCacheError error, 
			FTRequestCacheCommand rcCommand,			
			String qryKey,
			FTValList qryList) throws RequestCacheError
	{
		try {
			app.checkLogin();		
		} catch (Exception e) {
			throw error.SECURITY_FLUSH();
		}
		IFTRequestGenerator reqGen = (IFTRequestGenerator)app;
		IFTRequestCacher reqCacher = reqGen.getRequestCacher();
		if (!reqGen.hasFlushPrivs())
			throw error.SECURITY_FLUSH();
		
		if (rcCommand.isFlushAll())
		{
		    log.debug(app.alias() + " flushing all entries from cache.");
		    reqCacher.ClearCache(app);
		} 
		else if ( qryList != null)
		{
			log.debug(app.alias() + " flushing " + qryKey
			          + " from cache.");
			reqCacher.RemoveFromCache(app, qryList);
		}
	}

	/**********************************************************
	 *  list from comma separated list if available
	 *  used for ccriteria
	 */
	public static final int listFromCC(ftAppLogic app, String ccriteria, @SuppressWarnings("hiding") FTValList vlist, String skey, String svalue)
    {
        // Each name in ccriteria, split on ',' by ftUtil.arguments, takes svalue when it equals
        // skey and otherwise the request parameter of that name. Only values ftUtil.goodString
        // accepts go into vlist, and their count is returned. E.g. "a,b" with skey "b", svalue "7"
        // and parameter a set to "x" stores a=x and b=7 and returns 2.
        Vector cc = ftUtil.arguments(ccriteria, ',');
        int added = 0;
        for (int i = 0, sz=cc.size(); i< sz; i++)
        {
            String s = (String)cc.elementAt(i);
            String v;
            if (skey.equals(s))
            	v = svalue;
            else
            	v = app.param(s);
            if (ftUtil.goodString(v))
            {
                vlist.setValString(s, v);
                added++;
            }
        }
        return added;
    }
}
