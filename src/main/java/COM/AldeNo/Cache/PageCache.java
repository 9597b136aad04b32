/*
 * Selects a set of cached page query strings (by item ids, by one argument name and value, or by
 * page or item age) and then flushes or regenerates those pages in the local ContentServer cache
 * and on the Satellite hosts; it also reports cache inventories. The selection lives in
 * mQryStrings. Each select method replaces it, and the page-based flush and refresh methods read
 * it, so a select call has to come before them. Satellite flushes start one thread per host; each
 * thread appends status strings to a shared buffer, and all threads are joined before that buffer
 * becomes one ftStatusCode. Refreshes and the ContentServer flush run inline and can stream each
 * status back through ICS. When CacheHelper.USEEHCACHE is set, Satellite flushes send dependency
 * keys instead of page tags, and both refresh methods return an empty status.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.ContentServer.CacheInfo;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.fatwire.cs.core.util.ChunkedListIterator;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Page level cache controls used by the cache manager.
 *
 * Page contexts: 0 = ContentServer pages, 1 = Satellite Server pages,
 * 2 = combined, 3 = only pages that already exist.
 */
public class PageCache {

    /**
     * Three separate logging categories: page-level progress messages, selection queries with
     * their optional trace dump, and the per-host timing written by the Satellite flush threads.
     */
    static final Log log            = LogFactory.getLog("com.fatwire.logging.cs.cache.page");
    static final Log dblog          = LogFactory.getLog("com.fatwire.logging.cs.cache.db");
    private static final Log timelog        = LogFactory.getLog("com.fatwire.logging.cs.cache.time");

    /**
     * Shared array that getSSInventory returns when there are no hosts, so every such caller
     * receives the same array instance.
     */
    private final static String[] NO_SS_ENGINES_ERROR_MESSAGE = { "No Satellite Server engines configured" };

    /**
     * Current selection of page query strings. It starts as the immutable empty set, so an action
     * called before any selection finds no pages. setCacheByID and setPages replace it wholesale
     * rather than merging into it.
     */
    private Set<String> mQryStrings      = Collections.emptySet();
    /**
     * Page store resolved from the ICS manager. It performs every page lookup, expiry, deletion,
     * search-key read and inventory read in this class.
     */
    private ISysPage sPage           = null;
    /**
     * Catalog consulted by shouldRegenerate to read each page's ContentServer or Satellite cache
     * settings.
     */
    private SiteCatalog mSiteCatalog = null;

    /**
     * The context's ICS must be a CS, because both the page store and the catalog are built from
     * its manager; any other ICS implementation fails with ClassCastException here.
     */
    PageCache(CacheContext c ) {

        ICS ics = c.getICS();
        sPage = AbstractSysPage.getSysPage(((CS)ics).getManager());
        mSiteCatalog = new SiteCatalog(((CS)ics).getManager());

    }

    /**
     * Replaces the selection with the page keys that the page store links to any of the given item
     * ids, and returns their count. The result is a Set, so a page tied to several of the ids
     * counts once.
     */
    int setCacheByID(String[] ids) {

        if (dblog.isDebugEnabled()) dblog.debug("Getting pages for " + ids.length + " ids");
        mQryStrings = sPage.findPageKeysForItems(ids);
        if (dblog.isDebugEnabled()) {
            dblog.debug(mQryStrings.size() + " pages found from " + ids.length + " ids");
            // The trace dump sits inside the debug check, so it only appears when both debug and
            // trace are enabled; it lists every input id on one line and then each returned key.
            if (dblog.isTraceEnabled()) {
                dblog.trace(">>>>>> Cache select for these items... \n");
                StringBuilder sb = new StringBuilder();
                for (String id:ids) {
                    sb.append(id+" ");
                }
                dblog.trace(sb);
                dblog.trace("   ... returned these pages: \n");
                for (String qry:mQryStrings) {
                    dblog.trace(qry);
                }
                dblog.trace("<<<<<<< Cache select report completed. \n");
            }
        }
        return mQryStrings.size();
    }

    /**
     * Reads the argument name and value from the CM_NAME and CM_VALUE params, finds the cached
     * pages that carry that argument, and lets setPages replace the selection with their distinct
     * query strings.
     */
    int setCacheByArg(CacheContext c) {

        List pgs;
        ICS           ics    = c.getICS();
        Map           argMap = c.getParams();
        String n      = (String) argMap.get(CacheManager.CM_NAME);
        String v     = (String) argMap.get(CacheManager.CM_VALUE);
        ContentServer cs = (ContentServer)((CS) ics).GetNative();

        pgs = sPage.findPagesByArg(n, v);
        return setPages(pgs);
    }

    /**
     * CM_PAGEAGE must hold a Boolean, because unboxing a missing value throws
     * NullPointerException. The flag chooses which lookup runs, not a before/after direction.
     */
    int setPageCacheByDate(CacheContext c) {

        ICS ics = c.getICS();

        ContentServer cs    = (ContentServer)((CS) ics).GetNative();
        Map           argMap = c.getParams();

        boolean       bPageAge  = ((Boolean) argMap.get(CacheManager.CM_PAGEAGE)).booleanValue();
        String        sinceTime = (String) argMap.get(CacheManager.CM_SINCETIME);
        // false selects pages whose items were replaced since sinceTime; true selects pages by
        // their own cached age, always with before set to false.
        List          pgs       = !bPageAge?
                                    sPage.findPagesByItemAge(sinceTime):
                                    sPage.findPagesByAge(sinceTime,false);

        if (log.isDebugEnabled()) {
            // A null list is logged as zero pages.
            int sz=0;
            if (pgs != null) {
                sz = pgs.size();
            }
            log.debug(sz + " old pages found with items replaced since " + sinceTime);
        }
        return setPages(pgs);
    }

    /**
     * Unlike setPageCacheByDate, here CM_PAGEAGE is passed straight through as the before flag of
     * the age lookup, so it sets the direction of the time comparison on the pages' cached age.
     */
    int setByCachedDate(CacheContext c) {

        ICS ics = c.getICS();
        //
        // Get map of key criteria
        //
        ContentServer cs = (ContentServer)((CS) ics).GetNative();
        Map         argMap = c.getParams();
        boolean     before = (Boolean) argMap.get(CacheManager.CM_PAGEAGE);
        String      mTime  = (String) argMap.get(CacheManager.CM_SINCETIME);

        List pgs = sPage.findPagesByAge(mTime,before);
        if (log.isDebugEnabled()) {
            int sz =0;
            if (pgs!=null)
                sz = pgs.size();
            log.debug(sz + " old pages found with items replaced since " + mTime);
        }
        return setPages(pgs);
    }


  /**
   * Selects the pages whose items were changed relative to the given time.
   * @param c Cache context
   * @return Number of pages set
   */
  int setByItemDate(CacheContext c) {

        ICS ics = c.getICS();
        //
        // Get map of key criteria
        //
        ContentServer cs = (ContentServer)((CS) ics).GetNative();
        Map         argMap = c.getParams();
        boolean     before = (Boolean) argMap.get(CacheManager.CM_PAGEAGE);
        String      mTime  = (String) argMap.get(CacheManager.CM_SINCETIME);

        // Queries the native ContentServer's item table for cache entries relative to mTime, in
        // the direction given by before.
        FResultSet frs = cs.getSysItem().lookUpCacheByItemDate(mTime,before);
        // The result set is stored in the param map using the time string itself as the key, and
        // setParams below writes the map back so the caller can reach it.
        argMap.put(mTime,frs);

        // Converts the result set rows into cached pages before the selection is replaced.
        List pgs = sPage.pagesFromFRS(frs);
        if (log.isDebugEnabled()) {
            int sz =0;
            if (pgs!=null)
                sz = pgs.size();
            log.debug(sz + " old pages found with items replaced since " + mTime);
        }
        // keep the generated result set in the context params
        c.setParams(argMap);
        return setPages(pgs);
    }


    /**
     * Returns the selection set itself, not a copy. A later select call replaces the field, so a
     * set obtained earlier keeps the old selection.
     */
    public Set<String> getSelectedPages() {
        return mQryStrings;
    }

    /*
     * Flushes the selected pages from the configured Satellite Server engines.
     */
    ftStatusCode flushSSEngines(CacheContext c)
    {
        // With Ehcache, hosts are flushed by dependency keys; otherwise they are flushed by page
        // tags generated from the selection.
        if (CacheHelper.USEEHCACHE)
            return flushSSEnginesDeps(c);
        else
            return flushSSEnginesPages(c);
    }

    ftStatusCode flushSSEnginesPages(CacheContext c) {
        ICS       ics = c.getICS();
        List qryStringsList  = null;
        // -1 marks flushall mode, so the empty-selection check below never fires when every host
        // is told to flush everything.
        int      numQryStrings = -1;
        // Upper bound on how many page keys go into each tag post to one host.
        int batchMaxSize   = 100;

        Satellite[] mSatellites = c.getHosts();

        // Only a null host array is reported here. An empty array starts no threads and returns a
        // status built from an empty string.
        if (mSatellites == null) {
            return getNoSSStatusCode("Flush SS Engines");
        }

        // The ss.flushall property set to "true" in any case makes every host receive a single
        // flushall command, and the selection is then ignored.
        boolean flushall = "true".equalsIgnoreCase(ics.GetProperty("ss.flushall"));

        if (!flushall) {
          // Context 1 with force on and markers off yields every selected key with its marker
          // stripped, whatever context it was cached in.
          String[] qryStrings = getPagesForContext(1, true, false).toArray(new String[0]);
          numQryStrings = qryStrings.length;
          qryStringsList = Arrays.asList(qryStrings);
        }else {
          numQryStrings = -1;
        }


        if (numQryStrings == 0) {
            return getNoPagesStatusCode("Flush SS Engines");
        }

        if (log.isDebugEnabled()) log.debug("Flushing Satellite engines in batches of "+batchMaxSize+" pages per engine");
        //
        // Dispatching queries in parallel
        //

        StringBuffer codeStrings = new StringBuffer();
        List threads = new ArrayList();
        for (int x=0;x<mSatellites.length;x++) {
            // Thread names carry the host index and id, for example SSFlush-0- followed by the
            // first host's id, so log lines can be traced to a host.
            String tid = "SSFlush-"+x+"-"+mSatellites[x].getId();

            Thread t = !flushall ?
                    new Thread(
                            new SSFlushRunnable(ics,mSatellites[x], qryStringsList,batchMaxSize,codeStrings,c.m_bStreamCodes),
                            tid):
                    new Thread(
                            new SSFlushRunnable(ics,mSatellites[x],codeStrings,c.m_bStreamCodes),
                            tid);

            threads.add(t);
            t.start();

        }

        ftStatusCode result = null;
        // join all threads
        joinAll(threads);
        result = new ftStatusCode();
        // The result is built from all host statuses concatenated in the order they were appended.
        result.setFromData(codeStrings.toString());

        log.debug("Finished flushing Satelite engines. See returned ftStatusCode for details " + result.toString());
        return result;

    }

    /**
     * The keys sent come from the page store's search keys via getDepsForContext, not from
     * mQryStrings, so this path does not depend on a prior select call.
     */
    ftStatusCode flushSSEnginesDeps(CacheContext c) {
        ICS       ics = c.getICS();
        boolean shouldFlush = true;
        Collection<String> deps = null;
        int batchMaxSize   = 100;

        Satellite[] mSatellites = c.getHosts();

        if (mSatellites == null) {
            return getNoSSStatusCode("Flush SS Engines");
        }

        boolean flushall = "true".equalsIgnoreCase(ics.GetProperty("ss.flushall"));

        if (!flushall) {
          deps = getDepsForContext();
          // An empty key set means there is nothing to flush, and the no-pages status is returned
          // without contacting any host.
          shouldFlush = deps.size() > 0;
        }else {
          shouldFlush = true;
        }

        if (!shouldFlush) {
            return getNoPagesStatusCode("Flush SS Engines");
        }

        if (log.isDebugEnabled()) log.debug("Flushing Satellite engines in batches of "+batchMaxSize+" pages per engine");
        //
        // Dispatching queries in parallel
        //

        StringBuffer codeStrings = new StringBuffer();
        List threads = new ArrayList();
        // The keys are joined into one string once and shared by every host thread.
        String depsStr = CacheHelper.depsToString(deps);
        for (int x=0;x<mSatellites.length;x++) {
            String tid = "SSFlush-"+x+"-"+mSatellites[x].getId();

            // In dependency mode, each host gets the whole key string in a single post.
            Thread t = !flushall ?
                    new Thread(
                            new SSFlushRunnable(ics,mSatellites[x], depsStr,batchMaxSize,codeStrings,c.m_bStreamCodes),
                            tid):
                    new Thread(
                            new SSFlushRunnable(ics,mSatellites[x],codeStrings,c.m_bStreamCodes),
                            tid);

            threads.add(t);
            t.start();

        }

        // join all threads
        joinAll(threads);
        ftStatusCode result = new ftStatusCode();
        result.setFromData(codeStrings.toString());

        log.debug("Finished flushing Satelite engines. See returned ftStatusCode for details " + result.toString());
        return result;

    }

    /**
     * Posts a flush to one Satellite host in one of three modes chosen by the constructor:
     * flushall, page tags in groups, or one dependency-key string. Results are appended to the
     * shared buffer owned by the caller.
     */
    private static class SSFlushRunnable implements Runnable {
        private Satellite _satellite ;
        private String    _deps;
        private List      _strings;
        private ICS       _ics;
        private StringBuffer _buf;
        private boolean   _streamStatus;
        private int       _batchSize;
        private boolean   _flushall = false;
        private boolean   _sendTags = false;

        /**
         * Dependency mode: _sendTags stays false and _flushall keeps its default false, so run
         * takes the last branch.
         */
        SSFlushRunnable(ICS ics, Satellite satellite, String depsStr, int batchSize,StringBuffer buf, boolean streamStatus) {
            _satellite    = satellite;
            _deps = depsStr;
            _ics          = ics;
            _buf          = buf;
            _streamStatus = streamStatus;
            _batchSize    = batchSize;
            _sendTags     = false;
        }


        /**
         * Tag mode: the keys are later turned into page tags group by group.
         */
        SSFlushRunnable(ICS ics, Satellite satellite, List strings, int batchSize,StringBuffer buf, boolean streamStatus) {
            _satellite    = satellite;
            _strings      = strings;
            _ics          = ics;
            _buf          = buf;
            _streamStatus = streamStatus;
            _batchSize    = batchSize;
            _sendTags     = true;
        }

        /**
         * Flushall mode: only the host, ICS, buffer and stream flag are set.
         */
        SSFlushRunnable(ICS ics, Satellite satellite, StringBuffer buf,boolean streamStatus) {
            _satellite    = satellite;
            _ics          = ics;
            _buf          = buf;
            _streamStatus = streamStatus;
            _flushall     = true;
        }



        @Override
        public void run() {

            // The start time is only taken when timing will be logged; otherwise 0 is stored and
            // never read.
            long startTime = timelog.isDebugEnabled() ? System.currentTimeMillis():0;

            if (_flushall) {
                // The flushall post's result is not appended, so in this mode the host adds no
                // status to the shared buffer.
                CacheHelper.postRefresh(new Satellite[]{_satellite},"flushall-command","",null);
            }
          else
            if (_sendTags) {
                // The iterator is built from the key list and _batchSize, and each element it
                // yields is a List of keys that become one tag post.
                for (ChunkedListIterator iterator =new ChunkedListIterator(_strings,_batchSize);iterator.hasNext();) {
                    List keys = (List)iterator.next();
                    String [] keyArrays = new String[0];
                    String tags = CacheHelper.genPageTags(_ics,(String[])keys.toArray(keyArrays));
                    // The ICS is passed only when statuses are to be streamed; null keeps the post
                    // from writing to the response.
                    ftStatusCode result = CacheHelper.postRefresh(new Satellite[]{_satellite}, tags,_streamStatus?_ics:null);
                    _buf.append(result.getString());
                  }
            } else {
                // Dependency mode sends an empty tag string together with the key string, and its
                // single status is appended.
                ftStatusCode result = CacheHelper.postRefresh(new Satellite[]{_satellite}, "",_deps, _streamStatus?_ics:null);
                _buf.append(result.getString());
            }
            if (timelog.isDebugEnabled()) {
                timelog.debug("Flushed SS " + _satellite.flushServerUrl() + " in " + (System.currentTimeMillis() - startTime) + "ms");
            }
        }


    }

    /**
     * With Ehcache, no host is contacted and an empty default status is returned.
     */
    ftStatusCode refreshSSEngines(CacheContext c) {
        if (CacheHelper.USEEHCACHE)
            //in the case of Ehcache, we don't handle ss refresh
            return new ftStatusCode();
        else
            return refreshSSEnginesInline(c);
    }

    /**
     * Regenerates the selected pages on every host by issuing one GET per host and page, one after
     * another on the calling thread. The total number of requests is hosts times pages.
     */
    private ftStatusCode refreshSSEnginesInline(CacheContext c)
    {

        ICS             ics       = c.getICS();
        Satellite[]     mSatellites = c.getHosts();
        if (mSatellites == null) {
            return getNoSSStatusCode("Refresh SS Engines");
        }

        int     numSSPages = 0;
        // Uses the same selection rule as the page flush: every selected key with its marker
        // stripped.
        String[] ssQryStrings = getPagesForContext(1, true, false).toArray(new String[0]);
        numSSPages = ssQryStrings.length;
        if (numSSPages == 0) {
            return getNoPagesStatusCode("Refresh SS Engines");
        }

        StringBuilder codeStrings = new StringBuilder();
        // Adds each page back into the selection with the Satellite marker for context 1, so
        // afterwards the selection also holds the marked forms.
        updatePageList(ssQryStrings, 1);


        StringBuilder url = new StringBuilder();
        // One poster is reused for every request and reset before each one, so no settings carry
        // over from the previous page.
        FormPoster fp = new FormPoster();

        int numHosts = mSatellites.length;
        //
        // Filter out requests to not cacheable pages
        //


        for (int i=0;i<numHosts; i++) {
            // The buffer is cleared per host and holds the host's base URL plus '?'; each page's
            // query string is appended when its URL is built.
            url.setLength(0);
            url.append(mSatellites[i].satelliteServerUrl());
            url.append('?');

            for (int j=0; j< numSSPages ; j++) {

                fp.reset();
                try {
                    fp.setAction("GET" );
                }
                catch (Exception e) {
                    //
                    // Should never happen, the method is hard coded to an acceptable value.
                    //
                    throw new IllegalStateException("Impossible situation setting method into formposter: " + e);

                }

                fp.setHeaderInformation(CacheHelper.vlHTTP_CONNECTION_close);
                fp.setTimeout(60000);

                String qryStr =  ssQryStrings[j];
                ftStatusCode ftStatus = new ftStatusCode();
                ftStatus.setCommand("Refresh SS Engines");
                Map params = new HashMap();
                // Fills params from the query string; pagename is taken out so the remaining
                // entries are the page arguments used for validation.
                ftUtil.seedTo(qryStr,params,true);
                String pagename = (String) params.remove("pagename");
                // Pages whose Satellite cache settings no longer cache them are skipped but
                // reported as success, so they do not appear as failures.
                if (shouldRegenerate(pagename, true)) {

                    // A page that fails validation gets the ICS error number as its status, and no
                    // request is sent.
                    if (CacheHelper.validatePageCriteria(ics,pagename,params)) {

                        String s = url.toString() + qryStr;
                        fp.setURL(s);

                        if (log.isDebugEnabled()) log.debug("Refreshing Satellite page " + s);
                        boolean fpSuccess = fp.post();
                        if (fpSuccess) {
                            ftStatus.setError(ftErrors.success);
                            ftStatus.setResult("success");
                            ftStatus.setReason("Successfully refreshed SS for " + s);
                        } else {
                            ftStatus.setError(-100);
                            ftStatus.setResult("failure");
                            ftStatus.setReason("FormPoster post failed refreshing URL " + s);
                        }
                    }
                    else {
                        ftStatus.setError(ics.GetErrno());
                        ftStatus.setReason(qryStr);
                        ftStatus.setResult("failure");
                        if (log.isDebugEnabled())
                            log.debug("Did not refresh invalid Satellite page " + qryStr);
                    }

                } else {
                    ftStatus.setError(ftErrors.success);
                    ftStatus.setResult("success");
                    ftStatus.setReason("Did not refresh SS for " + qryStr + " because it should no longer be cached");
                }

                // When streaming is on, each page's status is written out as soon as it is known,
                // before the combined result is returned.
                if (c.m_bStreamCodes)  {
                    ics.StreamEvalBytes(ftStatus.getString());
                }

                codeStrings.append(ftStatus.getString());

            } //of mSSPages array
        }  //of hosts array

        ftStatusCode result = new ftStatusCode();
        result.setFromData(codeStrings.toString());

        return result;
    }

    /**
     * Expires or deletes the selected pages in the local page cache and returns one status for the
     * whole batch.
     */
    ftStatusCode flushCSEngine(CacheContext c){

        ICS       ics = c.getICS();

        // With Ehcache this is a single null entry, so the empty check below passes and the expire
        // or delete call receives that one-element array.
        String[] qryStrings =_getQryStrings(c);

        int numQryStrings = qryStrings.length;
        if (numQryStrings == 0) {
            return getNoPagesStatusCode("Flush CS Engines");
        }

        ftStatusCode ftStatus = new ftStatusCode();
        ftStatus.setCommand("Flush CS Engines");
        //
        // If the cs.expireonly is configured not be false,
        // then only mark pages as expired so recache can occur on the next Url read.
        //
        boolean expireonly = true;
        if(((CS)ics).getManager() instanceof ContentServer) {
            ContentServer cs = (ContentServer)((CS) ics).GetNative();
            expireonly =!"false".equalsIgnoreCase(cs.getProperty("cs.expireonly"));
        }
        else {
            // For a non-ContentServer manager the property comes from ICS. If that read throws,
            // the error is logged and expiring stays selected.
            try {
                expireonly = !"false".equalsIgnoreCase(ics.GetProperty("cs.expireonly"));
            }catch (Exception e) {
                log.error("Error trying to read property from non ContentServer ftAppLogic",e);
            }
        }
        int rv = expireonly?
                sPage.expirePagesByQry(qryStrings):
                sPage.deletePagesByQry(qryStrings);


        // -1 means an unexpected failure and 0 means nothing matched; every other value, including
        // other negatives, counts as success.
        switch (rv) {
            case -1:
                ftStatus.setError(-302);
                ftStatus.setReason("check log");
                ftStatus.setResult("failure");
                log.error("Unexpected failure flushing ContentServer page.  Check the log for details.");
                break;

            case 0:
                ftStatus.setError(ftErrors.pagenotfound);
                ftStatus.setReason("No pages found matching criteria");
                ftStatus.setResult("failure");
                log.debug("Unable to flush the requested pages because they are no longer in cache");
                break;
            default:
                ftStatus.setError(ftErrors.success);
                ftStatus.setResult("success");
                if (log.isDebugEnabled()) log.debug("Successfully flushed ContentServer pages ");
                break;
        }
        if (c.m_bStreamCodes) {
            ics.StreamEvalBytes(ftStatus.getString());
        }

        return ftStatus;
    }

    /**
     * Without Ehcache, this uses CM_MODE as the context with force off and markers kept. Context 0
     * keeps only non-Satellite keys, 1 keeps only Satellite keys, and 2 or 3 keep all of them.
     */
    private String[] _getQryStrings(CacheContext c) {
        String[]    qryStrings = null;
        if (!CacheHelper.USEEHCACHE) {
             Map    argMap = c.getParams();
                int mode   = ((Integer)argMap.get(CacheManager.CM_MODE)).intValue();
                qryStrings = getPagesForContext(mode, false, true).toArray(new String[0]);
            }
        else {
            qryStrings = new String[1];
        }
        return qryStrings;
    }

    /**
     * With Ehcache, the ContentServer cache is not regenerated and an empty status is returned.
     */
    ftStatusCode refreshCSEngine(CacheContext c) throws InvalidParameterException {
        if (CacheHelper.USEEHCACHE)
            //in the case of Ehcache, we don't handle cs refresh
            return new ftStatusCode();
        else
            return refreshCSEngineInline(c);
    }

    private ftStatusCode refreshCSEngineInline(CacheContext c) throws InvalidParameterException
     {
         //
         // Refreshes the content server cache for the selected pages.
         // The mode param selects the page context; the combined context (2) is not allowed here.
         //

         ICS ics             = c.getICS();
         Map argMap          = c.getParams();
         int mode;

         // Context 2 would mean both caches and is rejected with an exception before any page is
         // read. CM_MODE must be a present Integer, because it is unboxed twice.
         if (((Integer) argMap.get(CacheManager.CM_MODE)).intValue() == 2) {
             log.error("Invalid mode for refreshCSEngine");
             throw new InvalidParameterException("Invalid mode for CacheManager.refreshCSEngine");

         } else {
             mode = ((Integer) argMap.get(CacheManager.CM_MODE)).intValue();
         }

         // Mode 3 must not be forced, since getPagesForContext throws for a forced context 3.
         // Unforced, it keeps every selected key. Modes 0 and 1 are forced, so every key is
         // re-marked with that context's marker.
         boolean bForce = mode != 3;
         String[] qryStrings = getPagesForContext(mode, bForce, true).toArray(new String[0]);
         int numQryStrings = qryStrings.length;
         if (numQryStrings == 0) {
             return getNoPagesStatusCode("Refresh CS Engines");
         }

         StringBuilder codeStrings = new StringBuilder();
         for (int i=0;i<numQryStrings;i++) {
             String           qryStr  = qryStrings[i];
             // Parses the query string into a value list; pagename is removed so that only the
             // page arguments are passed to validation and to ReadPage.
             FTValList  params  = Utilities.getParams(qryStr);
             String           pname   = (String) params.remove("pagename");
             ftStatusCode ftStatus = new ftStatusCode();
             ftStatus.setCommand("Refresh CS Engines");

             // Validation comes before the cache-settings check here, which is the reverse of the
             // Satellite refresh order, so an invalid page is reported as a failure even if it
             // would no longer be cached.
             if (CacheHelper.validatePageCriteria(ics,pname,params)) {
                 if (shouldRegenerate(pname, false)) {
                     // Reading the page through ICS regenerates its cache entry. A negative error
                     // number afterwards marks that page as failed.
                     ics.ReadPage(pname, params);
                     int errno = ics.GetErrno();
                     if (errno < 0) {
                         ftStatus.setError(errno);
                         ftStatus.setReason(qryStr);
                         ftStatus.setResult("failure");
                         if (log.isDebugEnabled()) log.debug("Failure refreshing CS page " + qryStr);
                     } else {
                         ftStatus.setError(ftErrors.success);
                         ftStatus.setReason(qryStr);
                         ftStatus.setResult("success");
                         if (log.isDebugEnabled()) log.debug("Success refreshing ContentServer page " + qryStr);
                     }
                 } else {
                     ftStatus.setError(ftErrors.success);
                     ftStatus.setReason(qryStr);
                     ftStatus.setResult("success");
                     if (log.isDebugEnabled()) log.debug("Did not refresh ContentServer page " + qryStr + " because it will no longer be cached.");
                 }
                 // Progress is logged at every hundredth index and at the last one; for 250 pages
                 // that is 0, 100, 200 and 249, but only when that page passed validation.
                 if (i%100==0 || i==numQryStrings-1)
                     log.info("PAGE_REGEN: " + i  + "/" + numQryStrings) ;
             }else {
                 ftStatus.setError(ics.GetErrno());
                 ftStatus.setReason(qryStr);
                 ftStatus.setResult("failure");

                 if (log.isDebugEnabled()) log.debug("Did not refresh invalid ContentServer page " + qryStr);
             }

             if (c.m_bStreamCodes) {
                 ics.StreamEvalBytes(ftStatus.getString());
             }

             codeStrings.append(ftStatus.getString());
         }

         ftStatusCode result = new ftStatusCode();
         result.setFromData(codeStrings.toString());
         return result;
     }

     /**
     * Returns the cache inventory reported by each Satellite Server host.
     */
    String[] getSSInventory(CacheContext c) {
        ICS ics = c.getICS();
        Satellite[] mSatellites = c.getHosts();
        int numHosts = mSatellites == null ? 0 : mSatellites.length;

        // The privilege check comes before the host check. A user outside the SiteGod group gets a
        // one-entry message array and the noprivs error number, with no exception.
        if (!ics.UserIsMember("SiteGod")) {
            String[] error = new String[] { "Insufficient Privileges to access remote Satellite" };
            ics.SetErrno(ftErrors.noprivs);
            return error;
        }

        if (numHosts == 0) {
            return NO_SS_ENGINES_ERROR_MESSAGE;
        }

        Map argMap        = c.getParams();
        String detail = (String) argMap.get(CacheManager.CM_DETAIL);

        String[] results  = new String[numHosts];
        StringBuilder url      = new StringBuilder();
        FormPoster fp = new FormPoster();
        for (int i=0; i<numHosts; i++ ) {
            url.setLength(0);
            url.append(mSatellites[i].inventoryServerUrl());
            url.append('?');
            // Each host's credentials and the detail param are appended to the query string as
            // they are.
            url.append("username").append('=').append(mSatellites[i].username());
            url.append('&');
            url.append("password").append('=').append(mSatellites[i].password());
            url.append('&');
            url.append("detail").append('=').append(detail);

            fp.reset();
            try {
                fp.setAction("GET");
            }
            catch (Exception e) {
                //
                // Should never happen, the method is hard coded to an acceptable value.
                //
                throw new IllegalStateException("Impossible situation setting method in FormPoster: " + e);
            }
            fp.setHeaderInformation(CacheHelper.vlHTTP_CONNECTION_close);
            fp.setTimeout(60000);

            fp.setURL(url.toString());
            if (log.isDebugEnabled()) log.debug("Reading inventory for " + mSatellites[i].inventoryServerUrl());
            if (fp.post()) {
                results[i] = fp.cleanResponse();
            }else {
                results[i] = "Error reading inventory for " + mSatellites[i].inventoryServerUrl();
            }
        }
        return results;
    }

    /**
     * Builds an HTML listing of the local page cache inventory; only the detail value "basic" is
     * accepted.
     */
    String getCSInventory(CacheContext c) {

        ICS oics                  = c.getICS();

        // The cast happens before the privilege check, so a non-CS ICS throws ClassCastException
        // even for an unprivileged user.
        ContentServer oContentServer = (ContentServer)((CS) oics).GetNative();
        if (!oics.UserIsMember("SiteGod")) {
            String error = "Insufficient Privileges to access CS Cache";
            oics.SetErrno(ftErrors.noprivs);
            return error;
        }


        Map    argMap    = c.getParams();
        String detail    = (String) argMap.get(CacheManager.CM_DETAIL);
        StringBuilder output = new StringBuilder();
        try {
            // Any other detail value yields an error line and the badparams error number. A null
            // detail is escaped to null, which the builder appends as the text "null".
            if (!"basic".equals(detail)) {
                output.append("Invalid input param PageCache Inventory").append(escapeHtml(detail)).append("<hr/>");
                oics.SetErrno(ftErrors.badparams);
                return output.toString();
            }

            Collection oCollection = sPage.getInventory();
            output.append("<hr/>");

            // An empty or null inventory returns the separator and an empty notice without opening
            // a table.
            if (oCollection == null || oCollection.isEmpty()) {
                output.append("Page Cache Empty<hr/>");
                return output.toString();
            }else {
                output.append("<table>");
            }

            for (Iterator iterator = oCollection.iterator();iterator.hasNext();) {
                output.append("<tr><td>");
                // Each entry's string form is escaped before it is placed in a table cell.
                output.append("<strong>Page:</strong> ").append(escapeHtml(String.valueOf(iterator.next())));
                output.append("</td></tr>");
            }

            output.append("</table>");
        }catch (Exception exception) {
            log.error("Exception get Content Server cache inventory",exception);
        }
        return output.toString();
    }

    /**
     * Waits for every thread of the list to end. An interrupt is printed and noted, and the wait
     * goes on so that every server's status is in the result; the interrupt is set again after.
     */
    static void joinAll(List threads) {
        boolean interrupted = false;
        for(Iterator it = threads.iterator();it.hasNext();) {
            Thread t = (Thread)it.next();

            // Join is retried until the thread has ended, so an interrupt never leaves a thread
            // unwaited.
            while (t.isAlive()) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    System.err.println(e);
                    e.printStackTrace();
                    interrupted = true;
                }
            }

        }
        if (interrupted) {
            // The interrupt status is restored only after every thread has been joined, so callers
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }

    // Escapes text so it is shown literally inside HTML or XML output, also in attribute values
    public static String escapeHtml(String s) {
        // Null is passed through. For example, "a<b" becomes "a&lt;b".
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }


    /**
     * Replaces the selection with the distinct query strings of the given pages; two pages with
     * the same query string count once in the returned size. The new set is a fresh HashSet.
     */
    private int setPages(Collection pgs) {

        HashSet qryStrSet = new HashSet();
        for (Iterator it = pgs.iterator();it.hasNext();) {
            CachedPage c = (CachedPage)it.next();
            qryStrSet.add(c.qrystr());
        }

        mQryStrings = qryStrSet;

        if (log.isDebugEnabled())
            log.debug("CacheManager successfully found " + mQryStrings.size() + " pages");
        return mQryStrings.size();

    }


    /**
     * Turns the selection into query strings for one page context. With force on, each key's
     * marker is stripped first: contexts 0 and 1 re-mark it for that context when includeMarker is
     * set, context 2 with markers yields two strings per key (Satellite and ContentServer), and
     * context 3 throws. With force off, each key is parsed and kept only if its Satellite flag
     * fits the context; 2 and 3 keep all. Any other context adds nothing. Results go into a set,
     * so keys that become equal after stripping merge into one.
     */
    private Set<String> getPagesForContext(int context, boolean force, boolean includeMarker) {
        Set pages = new java.util.HashSet();
        for (String qry:mQryStrings) {
                    StringBuilder qrystr = new StringBuilder(qry);
                    if (force) {
                        CacheHelper.removeSSMarker(qrystr);
                        switch (context) {
                            case 0:
                            case 1:
                                if (includeMarker)
                                    CacheHelper.appendSSMarker(qrystr, context);
                                pages.add(qrystr.toString());

                                break;
                            case 2:
                                    if (includeMarker) {
                                        // Each marked copy starts from the stripped key, so one
                                        // selected key yields exactly one Satellite form and one
                                        // ContentServer form.
                                        StringBuilder ss = new StringBuilder(qrystr.toString());
                                        CacheHelper.appendSSMarker(ss,1);
                                        pages.add(ss.toString());
                                        StringBuilder cs = new StringBuilder(qrystr.toString());
                                        CacheHelper.appendSSMarker(cs,0);
                                        pages.add(cs.toString());
                                    }else {
                                        pages.add(qrystr.toString());
                                    }


                                break;
                            case 3:
                                throw new IllegalArgumentException("Cannot override selection of pages with SS context while requesting only pages that already exist.");
                        }

                    }else {
                        //
                        // Forced refresh has not been requested, so need to
                        // check if the page is actually in this context.
                        Map m = new java.util.HashMap();
                        // The parsed arguments decide, through ssContext, whether this key belongs
                        // to a Satellite page.
                        ftUtil.seedTo(qrystr.toString(), m, false);
                        switch (context) {
                            case 0:
                                if (!CacheHelper.ssContext(m)) {
                                    if (!includeMarker) {
                                        CacheHelper.removeSSMarker(qrystr);
                                    }
                                    pages.add(qrystr.toString());

                                }
                                break;
                            case 1:
                                if (CacheHelper.ssContext(m)) {
                                    if (!includeMarker) {
                                        CacheHelper.removeSSMarker(qrystr);
                                    }
                                    pages.add(qrystr.toString());

                                }
                                break;

                            case 2:
                            case 3:
                                if (!includeMarker) {
                                    CacheHelper.removeSSMarker(qrystr);
                                }
                                pages.add(qrystr.toString());
                                break;
                        }

                    }

            }
            return pages;
    }



        /**
         * Re-adds every given page to the selection, stripped and re-marked for mode. Mode 2
         * leaves the selection unchanged, since no single marker fits it.
         */
        private void updatePageList(String[] pagelist, int mode) {

            if (mode == 2)
                return;

            Set<String> newPages = new HashSet<String>();
            newPages.addAll(mQryStrings);

            int pagelistlength = pagelist.length;
            for (int i=0; i<pagelistlength ; i++ ) {
                StringBuilder bf = new StringBuilder(pagelist[i]);
                CacheHelper.removeSSMarker(bf);
                CacheHelper.appendSSMarker(bf, mode);
                mQryStrings.add(bf.toString());
            }
        }

        /**
         * Copies the page store's search keys into a set; a null array gives an empty set, and
         * duplicate keys collapse into one.
         */
        private Set<String> getDepsForContext() {
            Set<String> retval = new HashSet<String>();
            String[] sKeys = sPage.getSearchKeys();
            if (sKeys == null)
                return retval;

            for (String s:sKeys)
                retval.add(s);
            return retval;

        }

        /**
         * Builds a failure status with the emptylist error, using cmd as the command name; it is
         * used whenever a selection turns out empty.
         */
        private ftStatusCode getNoPagesStatusCode(String cmd) {
            if (log.isDebugEnabled())
                log.debug(cmd+" error: " + "No pages found matching criteria");
            ftStatusCode ftStatus = new ftStatusCode();
            ftStatus.setError(ftErrors.emptylist);
            ftStatus.setCommand(cmd);
            ftStatus.setResult("failure");
            ftStatus.setReason("No pages found matching criteria" );
            return ftStatus;
        }

        /**
         * Same error code and result as the no-pages status, but the reason names the missing
         * hosts; msg becomes the command.
         */
        private ftStatusCode getNoSSStatusCode(String msg) {
            if (log.isDebugEnabled()) log.debug(msg+" error: " + "No Satellite Server engines configured");

            ftStatusCode ftStatus = new ftStatusCode();
            ftStatus.setError(ftErrors.emptylist);
            ftStatus.setResult("failure");
            ftStatus.setCommand(msg);
            ftStatus.setReason("No Satellite Server engines configured");
            return ftStatus;
        }

        /**
         * Looks up the page in the site catalog and returns whether its Satellite cache settings
         * (when ss is true) or its ContentServer cache settings still allow caching.
         */
        private boolean shouldRegenerate(String pagename, boolean ss) {
            PageData pd = mSiteCatalog.get(pagename);
            CacheInfo ci = ss ? pd.getSSCacheInfo() : pd.getCSCacheInfo();
            return ci.shouldCache();
        }

    }
